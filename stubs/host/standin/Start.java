/*
 * THE START: the host's part, as the device and its launcher would play it. It starts the
 * stand-in servers, launches bubblebird in Robolectric (the host) through create, start and
 * resume, then prints the views on screen and the native calls that the engine stand-in received.
 * Run it with: mvn -q test-compile exec:exec@start
 */
package standin;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynovia.bubble.bubblebird;
import com.ralnomex.kittypong.HostRunner;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;

public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(HostRunner.class)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            final bubblebird game = HostRunner.launchGame();
            HostRunner.await(() -> game.getSharedPreferences("tracerPref", 0).contains("tracerResultCode"));
            System.out.println("On screen:");
            print(game.getWindow().getDecorView(), "  ");
            System.out.println("Native calls:");
            for (String call : ShadowNatives.calls) System.out.println("  " + call);
            System.out.println("Tracer: " + game.getSharedPreferences("tracerPref", 0).getString("tracerResultMessage", ""));
        }

        private static void print(View view, String indent) {
            String state = view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " (gone)" : " (invisible)";
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight() + text + state);
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}

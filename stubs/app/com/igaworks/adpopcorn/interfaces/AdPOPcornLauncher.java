/*
 * STAND-IN for the AdPOPcorn ad SDK (an ad service, not rebuilt): only the members that the app
 * and its example screens call.
 */
package com.igaworks.adpopcorn.interfaces;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.style.AdPOPcornStyler;

/**
 * openOfferWall shows a plain offer wall, a dialog styled by AdPOPcornStyler with no offers in it;
 * closing it reports OnClosedOfferWallPage and then OnClosedAdPage to the event listener.
 */
public class AdPOPcornLauncher {
    private static IAdPOPcornEventListener listener;
    private static String usn;

    public static void initAdPOPcorn(Context context) {
    }

    public static void useBridgeDialogPage(Context context, boolean use) {
    }

    public static void setAdEventListener(Context context, IAdPOPcornEventListener eventListener) {
        listener = eventListener;
    }

    public static void setUsn(Context context, String userId) {
        usn = userId;
    }

    public static void openOfferWall(Context context) {
        Dialog wall = new Dialog(context);
        wall.setTitle(AdPOPcornStyler.offerwall.Title);
        LinearLayout page = new LinearLayout(context);
        page.setBackgroundColor(AdPOPcornStyler.offerwall.BackgroundColor);
        TextView empty = new TextView(context);
        empty.setTextColor(AdPOPcornStyler.offerwall.TitleColor);
        empty.setText("No offers for user " + usn);
        page.addView(empty);
        wall.setContentView(page);
        wall.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.OnClosedOfferWallPage();
                    listener.OnClosedAdPage();
                }
            }
        });
        wall.show();
    }
}

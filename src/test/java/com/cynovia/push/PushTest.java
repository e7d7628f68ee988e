/*
 * Feeds push intents straight into GCMReceiver and inspects the effects: registration data in
 * PreferenceSaver, the notification, the launcher badge broadcast, toasts and the unread message
 * count. A registration id is kept only once a device key exists, and the test withholds the key
 * by reporting a null Wi-Fi MAC address. When a known device's id changes, the device is updated.
 * If that update is refused, the registered flag is cleared, so the next id is sent as a full
 * registration.
 */
package com.cynovia.push;

import static com.ralnomex.kittypong.HostRunner.launchGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.cynovia.bubble.bubblebird;
import com.ralnomex.kittypong.GCMReceiver;
import com.ralnomex.kittypong.HostRunner;
import com.ralnomex.zalvovan.push.protocol.MobileDeviceInfo;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(HostRunner.class)
public class PushTest {
    private bubblebird game;

    @Before
    public void setUp() throws Exception {
        game = launchGame();
    }

    /** What the push platform delivers to the app's receiver. */
    private void deliver(Intent intent) {
        new GCMReceiver().onReceive(game, intent);
        // Idling the main looper runs any work the receiver posted before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private void registration(String id) {
        deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", id));
    }

    private int badge() {
        List<Intent> sent = shadowOf(game.getApplication()).getBroadcastIntents();
        // The loop walks backwards so the latest badge broadcast wins, and -1 means none was sent.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).getAction().equals("android.intent.action.BADGE_COUNT_UPDATE")) return sent.get(i).getIntExtra("badge_count", -1);
        }
        return -1;
    }

    @Test
    public void registrationMessagesAndAllReadGoThroughThePushService() {
        // no MAC address, so no device key yet: the id is not kept, and the next delivery registers
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress(null);
        shadowOf((WifiManager) game.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        registration("REG-1");
        assertEquals("", PreferenceSaver.readPushRegistrationId(game));
        shadowOf(wifi).setMacAddress("00:11:22:33:44:55");
        registration("REG-1");
        assertEquals("REG-1", PreferenceSaver.readPushRegistrationId(game));
        assertTrue(PreferenceSaver.readPushRegistraion(game));

        // The alert arrives URL-encoded and is shown decoded, with %20 turned into a space.
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "News").putExtra("alert", "Winter%20event"));
        NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(GCMReceiver.NOTIFICATION_ID);
        assertEquals("Winter event", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // After the first message, the notification number, the badge and the stored unread count
        // are each 1.
        assertEquals(1, shown.number);
        assertEquals(1, badge());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(1, PreferenceSaver.readMessageCnt(game));
        // a message with a type shows no toast
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "t").putExtra("alert", "a").putExtra("messageType", "1"));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(2, badge());

        // Initialising the helper resets the stored unread count to 0, yet the badge below still
        // continues from 2 to 3.
        new NSPHelper().init(game);
        ShadowLooper.idleMainLooper();
        assertEquals(0, PreferenceSaver.readMessageCnt(game));

        // testPush behaves like a received message without a type, so it adds both a badge step
        // and a toast.
        new NSPHelper().testPush();
        assertEquals(3, badge());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void anIdChangeUpdatesAKnownDeviceAndRegistersAgainAfterARefusal() {
        registration("REG-A");
        assertTrue(PreferenceSaver.readPushRegistraion(game));
        registration("REG-B");
        assertTrue(PreferenceSaver.readPushRegistraion(game));

        // a device key the push service does not know: the update is refused
        MobileDeviceInfo info = PreferenceSaver.readMobileInfo(game);
        // This replaces the stored device key with one the push service refuses, so the next id
        // change fails as an update.
        info.deviceKey = "not-registered";
        PreferenceSaver.writeMobileInfo(game, info);
        registration("REG-C");
        assertFalse(PreferenceSaver.readPushRegistraion(game));
        // so the next id is sent as a full registration
        registration("REG-D");
        assertTrue(PreferenceSaver.readPushRegistraion(game));
    }

    @Test
    public void soundAndVibrationOnlyFromEightToTwentyTwo() {
        // Each offset lands 30 seconds past the given minute. Because 21:59 and 8:00 are allowed
        // while 22:00 and 7:59 are not, the window runs from 8:00 up to but not including 22:00.
        assertTrue(GCMReceiver.isSoundAndVibratorFromTime(secondsUntil(21, 59)));
        assertFalse(GCMReceiver.isSoundAndVibratorFromTime(secondsUntil(22, 0)));
        assertFalse(GCMReceiver.isSoundAndVibratorFromTime(secondsUntil(7, 59)));
        assertTrue(GCMReceiver.isSoundAndVibratorFromTime(secondsUntil(8, 0)));
    }

    /** Seconds from now to the next hh:mm:30. */
    private static int secondsUntil(int hour, int minute) {
        Calendar now = Calendar.getInstance();
        Calendar at = (Calendar) now.clone();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, 30);
        // A time already past today moves to tomorrow so the offset stays positive. For example,
        // at 23:00:00 a request for 8:00 gives 9 hours 30 seconds, which is 32430 seconds.
        if (at.before(now)) at.add(Calendar.DAY_OF_MONTH, 1);
        // Division truncates to whole seconds, and the 30-second mark keeps the result clear of
        // minute boundaries.
        return (int) ((at.getTimeInMillis() - now.getTimeInMillis()) / 1000);
    }
}

/*
 * Handles a broadcast by URL-decoding optional title and msg extras, raising bubblebird's
 * pending-notification count, and posting a notification through GCMReceiver. Sound and vibration
 * are both turned off when GCMReceiver's time check fails.
 */
package com.cynovia.bubble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnomex.kittypong.GCMReceiver;
import com.ralnomex.kittypong.R;

import java.net.URLDecoder;

public class ReminderService extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent)
    {
    	String title = "";
    	String msg = "";
    	if (intent.hasExtra("title")) {
    		title = URLDecoder.decode(intent.getStringExtra("title"));
    	}
    	if (intent.hasExtra("msg")) {
    		msg = URLDecoder.decode(intent.getStringExtra("msg"));
    	}
    	// The count rises on every broadcast, even one with an empty title that posts nothing.
    	int val = bubblebird.getPendingNotificationsCount() + 1;
    	bubblebird.setPendingNotificationsCount(val);
    	
		boolean isSound = true;
		boolean isVibrate = true;
		if (!GCMReceiver.isSoundAndVibratorFromTime(0)) {
			isSound = isVibrate = false;
		}
		
    	if (title != null && title.length() > 0) {
    		GCMReceiver.notificationWithColorFont(context, title, msg, R.drawable.icon, bubblebird.class, 0, isSound, isVibrate);
    	}
    }
}

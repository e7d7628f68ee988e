/*
 * Handles push broadcasts: onReceive sends registration results to handleRegistration, which
 * stores a new ID through PreferenceSaver, and incoming messages to handleReceiveMessage, which
 * URL-decodes them and posts a notification, with an optional custom toast. Each message raises
 * the pending-notifications count held by bubblebird and broadcasts that count as a launcher badge
 * update; cancelNotify sets it back to zero. The static helpers start registration or
 * unregistration with the Google Play services package, and the outcome later returns here as a
 * REGISTRATION broadcast. Every entry point catches its own exceptions and reports them through
 * Debug.alter, so a malformed intent does not escape the receiver.
 */
package com.ralnomex.kittypong;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.cynovia.Debug;
import com.cynovia.Util;
import com.cynovia.bubble.bubblebird;
import com.cynovia.push.PreferenceSaver;

import java.net.URLDecoder;
import java.util.Calendar;

public class GCMReceiver extends BroadcastReceiver
{	
	/**
	 * Every notification is posted under this single ID, so a new message replaces the one already
	 * shown, and the count passed to setNumber tells how many have arrived.
	 */
	public static final int NOTIFICATION_ID = 1;
	
	public static String SytleContent;
	public static String SytleTitle;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{	
			// An intent with no action throws here and ends in the catch below.
			if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION"))
			{
				handleRegistration(context, intent);
			}
			else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE"))
			{
				handleReceiveMessage(context, intent);
			}
        }
		catch (Exception e)
		{
			Debug.alter("onReceive:" + e.getMessage());
        }
	}
	
	private void handleReceiveMessage(final Context context, final Intent intent)
	{
		try
		{
			String alert = "";
			String title = "";
            if (intent.hasExtra("alert"))
            {
            	// The one-argument URLDecoder.decode uses the platform default charset; a missing
            	// extra leaves the field as an empty string.
            	alert = URLDecoder.decode(intent.getStringExtra("alert"));
            }
            
            if (intent.hasExtra("title"))
            {
            	title = URLDecoder.decode(intent.getStringExtra("title"));
            }
            
            boolean toast = true;            
            boolean isSound = true;
            boolean isVibrate = true;
            
            // If messageType is present, the message goes to quiet mode: no toast, and sound only
            // during daytime hours; a message at 23:10 gives hour 23, so the notification is
            // silent.
            if (intent.hasExtra("messageType"))
            {
            	URLDecoder.decode(intent.getStringExtra("messageType"));
            	toast = false;
            	isSound = isSoundAndVibratorFromTime(0);
            	isVibrate = isSound; //소리가 나는 시간과 진동이 동일
            }

            // Send BADGE_COUNT_UPDATE intent
            int cnt = bubblebird.getPendingNotificationsCount() + 1;		

			// The count is stored before the badge and the notification use it, so both show the
			// same number; a stored 2 becomes 3 in each.
			bubblebird.setPendingNotificationsCount(cnt);
			
			Intent badge = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
			badge.putExtra("badge_count", cnt);
			// Fixed package and class names make the badge always target bubblebird's launcher
			// entry, whichever context received the push.
			badge.putExtra("badge_count_package_name", "com.ralnomex.kittypong");
			badge.putExtra("badge_count_class_name", "com.cynovia.bubble.bubblebird");
			context.sendBroadcast(badge);  
            
          	notificationWithColorFont(context, title, alert, R.drawable.icon, bubblebird.class, cnt, isSound, isVibrate);
			if (toast) showToast(context, title, alert);
			
            PreferenceSaver.writeMessageCnt(context, 1);          
		}
		catch(Exception e)
		{
			Debug.alter("handleReceiveMessage:" + e.getMessage());
		}		
	}
	
	private void handleRegistration(final Context context, final Intent intent)
	{
        try
        {
        	// The error and unregistered extras are checked first, so an ID is saved only when
        	// neither of them is present.
        	String registration = intent.getStringExtra("registration_id"); 
	        
			if (intent.getStringExtra("error") != null)
			{
	            // 수신 오류를 표시합니다.
	        	String error = intent.getStringExtra("error");
	        	Debug.alter("[handleRegistration]: GCM error - " + error);
	        }
	        else if (intent.getStringExtra("unregistered") != null)
	        {
	            // 수신 해제 이벤트를 처리합니다.
	        	Debug.alter("[handleRegistration]: unregistered");
	        }
	        else if (registration != null)
	        {
	            // ID 를 수신하면 등록을 처리합니다.            
	        	PreferenceSaver.writePushRegistrationId(context, registration);
	        }
        }
        catch(Exception e)
        {
        	Debug.alter("handleRegistration:" + e.getMessage());
        } 
	}
	
	/**
	 * The "app" extra carries a PendingIntent that identifies this package to the registration
	 * service; the reply arrives asynchronously as a REGISTRATION broadcast.
	 */
	public static void requestRegistGCM(final Context context, final String senderID)
    {
    	try
    	{    		
			Intent regIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
			regIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
			regIntent.putExtra("sender", senderID);
			// Since Android 5 a service intent must name its package: the registration service's.
			regIntent.setPackage("com.google.android.gms");
			context.startService(regIntent);
		}
		catch(Exception e)
		{
			Debug.alter("requestRegistGCM:" + e.getMessage());
		}	
    }
    
    /**
     * A successful unregister comes back as a REGISTRATION broadcast with the "unregistered"
     * extra, which handleRegistration only reports.
     */
    public static void requestUnregistGCM(final Context context) {
    	try
    	{
			Intent unregIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
			unregIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
			unregIntent.setPackage("com.google.android.gms");
			context.startService(unregIntent);
		}
		catch(Exception e)
		{
			Debug.alter("requestUnregistGCM:" + e.getMessage());
		}	
    }
    
    /**
     * Only the stored count and the badge are reset; NotificationManager is not called here.
     */
    public static void cancelNotify(final Context context)
    {        	
    	try
    	{    			
	    	int cnt = 0;   
			bubblebird.setPendingNotificationsCount(cnt);
			
			Intent badge = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
			badge.putExtra("badge_count", cnt);
			badge.putExtra("badge_count_package_name", context.getPackageName());
			// The badge class comes from the caller's context, so callers should pass the activity
			// whose launcher icon carries the badge.
			badge.putExtra("badge_count_class_name", context.getClass().getName());
			context.sendBroadcast(badge);  
		}
		catch(Exception e)
		{
			Debug.alter("cancelNotify:" + e.getMessage());
		}
	}
    
    /**
     * Follows the same path as handleReceiveMessage but always shows the toast, always plays sound
     * and vibration, and sends the badge through bubblebird's instance, which must exist or the
     * call ends in the catch.
     */
    public static void testhandleReceiveMessage(final Context context, final Intent intent)
	{
		try
		{
			String alert = "";
			String title = "";
            if (intent.hasExtra("alert"))
            {
            	alert = URLDecoder.decode(intent.getStringExtra("alert"));
            }
            
            if (intent.hasExtra("title"))
            {
            	title = URLDecoder.decode(intent.getStringExtra("title"));
            }
            
            Util.getApplicationName(bubblebird.getInstance());
		
            // Send BADGE_COUNT_UPDATE intent
            int cnt = bubblebird.getPendingNotificationsCount() + 1;		

			bubblebird.setPendingNotificationsCount(cnt);
			
			Intent badge = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
			badge.putExtra("badge_count", cnt);
			badge.putExtra("badge_count_package_name", context.getPackageName());
			badge.putExtra("badge_count_class_name", context.getClass().getName());
			bubblebird.getInstance().sendBroadcast(badge);  
            
          	notificationWithColorFont(context, title, alert, R.drawable.icon, bubblebird.class, cnt, true, true);
            
          	showToast(context, title, alert);
          	
            PreferenceSaver.writeMessageCnt(context, 1);
            
		}
		catch(Exception e)
		{
			Debug.alter("handleReceiveMessage:" + e.getMessage());
		}		
	}
    
    /**
     * The toast is built by makeText, then setView replaces its content with the inflated layout,
     * so the visible title and message come from that layout's TextViews.
     */
    public static void showToast(Context context, String title, String message)
    {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View layout = inflater.inflate(R.layout.toast, null);
		
		ImageView iv = (ImageView)layout.findViewById(R.id.llToast_icon);
		iv.setImageResource(R.drawable.icon);
		
		TextView titleview = (TextView)layout.findViewById(R.id.toast_title);
		titleview.setText(title);
				
		TextView alretview = (TextView)layout.findViewById(R.id.llToast_textView);
		alretview.setText(message);
		
		Toast toast = Toast.makeText(context, titleview.getText(), Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(layout);
		toast.show();
    }
    
    /**
     * The large icon is always R.drawable.icon; only the small icon follows iconId.
     */
    public static void notificationWithColorFont(Context context, String title, String message, int iconId, Class<?> activityClass, int cnt, boolean isSound, boolean isVibrate)
    {
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
    	RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notification); 
    	Intent nIntent = new Intent(context, activityClass);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent and refreshes its
		// extras on each call.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, nIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
    	NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				 .setAutoCancel(true)
				 .setSmallIcon(iconId)
				 .setLargeIcon(icon)
				 .setTicker(title)
				 .setContentTitle(title)
				 .setContentText(message)
				 .setContentIntent(pendingIntent)
				 .setContent(rv)
				 .setNumber(cnt);
		
    	// The RemoteViews was already given to the builder, and filling it here still takes effect
    	// because build() runs afterwards.
    	rv.setTextViewText(R.id.notification_title, title);
		rv.setTextViewText(R.id.notification_msg, message);   
		
		Notification noti = builder.build();	
		noti.number = cnt;
		
		// The defaults are ORed into the built Notification, so sound and vibration are added only
		// when their flags are true.
		if (isSound) noti.defaults |= Notification.DEFAULT_SOUND;
		if (isVibrate) noti.defaults |= Notification.DEFAULT_VIBRATE;
		
		NotificationManager mNM = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNM.notify(NOTIFICATION_ID, noti);
    }
	
	/**
	 * addsec moves the checked moment forward; with addsec 3600 at 21:30 the hour is 22, which
	 * lies outside the range, so the result is false.
	 */
	public static boolean isSoundAndVibratorFromTime(int addsec)
	{		
		Calendar calender = Calendar.getInstance();
		
		calender.setTimeInMillis(System.currentTimeMillis() + addsec * 1000);
		
		int hourofday = calender.get(Calendar.HOUR_OF_DAY);

		// 낮 시간대(8시~22시)에만 소리가 난다.
		if (hourofday >= 8  && hourofday < 22)
		{
			return true;
		}
		return false;
	}
}

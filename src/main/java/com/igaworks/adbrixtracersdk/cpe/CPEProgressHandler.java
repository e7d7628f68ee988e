/*
 * Builds and shows styled progress popups and status-bar notifications. makeToastPopup reads
 * width, position, transparency, duration and title alignment from ADBrixTracerStyler.toastPopup,
 * and uses a default wherever a field is unset. It stacks an optional title, the message and an
 * optional progress bar with a percentage into a vertical LinearLayout, then shows it through one
 * Toast kept in a static field. setNotification posts an auto-cancelling notification that opens
 * the host app's launcher activity.
 */
package com.igaworks.adbrixtracersdk.cpe;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.igaworks.adbrixtracersdk.cores.ATConstant;
import com.igaworks.adbrixtracersdk.interfaces.ADBrixTracerStyler;

public class CPEProgressHandler {
	
	/**
	 * Created on the first makeToastPopup call and reused afterwards, so a newer popup replaces
	 * the view of the one on screen.
	 */
	private static Toast popupToast;
	
	/**
	 * Needs a Context that supplies the window service, on a thread with a Looper, because a Toast
	 * and a CountDownTimer are created here. displayTime is the fallback duration in milliseconds.
	 */
	public static void makeToastPopup(final Context context , String popupTitle, String popupMessage, int max, int current, int displayTime) {

		//디바이스 화면사이즈 받아오기
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
		int width = display.getWidth();
		int height = display.getHeight();
		
		int custom_width, custom_x = 0, custom_y = 0, alpha, toast_duration, title_gravity;
		int titleHeight;
		
		//customize layout width에 따른 절대크기 설정
		if(ADBrixTracerStyler.toastPopup.toast_width == 0){
			custom_width = (int) (width * 0.8);
		} else {
			custom_width = (int) (width * (ADBrixTracerStyler.toastPopup.toast_width * 0.01));
		}
		
		//customize popup position X값 시작
		if(ADBrixTracerStyler.toastPopup.positionX == 0){
			custom_x = 0;
		} else {
			custom_x = ADBrixTracerStyler.toastPopup.positionX;
		}
		
		//customize popup position Y값 시작
		if(ADBrixTracerStyler.toastPopup.positionY == 0){
			custom_y = 30;
		} else {
			custom_y = ADBrixTracerStyler.toastPopup.positionY;
		}
		
		//customize layer투명도 설정
		if(ADBrixTracerStyler.toastPopup.alpha == -1){
			alpha = 50;
		} else {
			alpha = ADBrixTracerStyler.toastPopup.alpha;
		}
		
		//customize popup 출력시간 설정
		if(ADBrixTracerStyler.toastPopup.toast_duration == 0){
			toast_duration = displayTime;
		} else {
			// A styled duration has 3000 ms subtracted and is floored at 0. For example, 5000
			// gives a 2000 ms re-show timer.
			toast_duration = ADBrixTracerStyler.toastPopup.toast_duration - 3000;
			if(toast_duration <= 0) toast_duration = 0;
		}
		
		//customize popup title 정렬
		if(ADBrixTracerStyler.toastPopup.title_gravity == 0){
			title_gravity = 3;
		} else {
			title_gravity = ADBrixTracerStyler.toastPopup.title_gravity;
		}
		
		//customize popup message 높이 (계산만 하고 사용하지 않음)
		if(ADBrixTracerStyler.toastPopup.popup_message_height == 0){
			titleHeight = (int) (height * 0.15);
		} else {
			titleHeight = (int) (height * (ADBrixTracerStyler.toastPopup.popup_message_height * 0.01));
		}
		
		
		//popup background 및 popup layout 설계
		//토스트 팝업 뒷 배경 셋팅
		GradientDrawable gd = new GradientDrawable();	    
		gd.setShape(GradientDrawable.RECTANGLE);    		
		gd.setColor(Color.BLACK);
		gd.setAlpha(alpha);	    
		gd.setSize(custom_width, LinearLayout.LayoutParams.WRAP_CONTENT);
		gd.setCornerRadius(5f);
		
		
		//전체 알림창 layout 새로 설정
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams l_params = new LinearLayout.LayoutParams(custom_width, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(l_params);
		layout.setPadding(5, 5, 5, 5);
		GradientDrawable gd_layout = new GradientDrawable();	    
		gd_layout.setShape(GradientDrawable.RECTANGLE);    		
		gd_layout.setColor(Color.BLACK);
		gd_layout.setAlpha(100);	    
		gd_layout.setSize(custom_width, LinearLayout.LayoutParams.WRAP_CONTENT);
		gd_layout.setCornerRadius(5f);
		layout.setBackgroundDrawable(gd_layout);
		
		
		//첫번째 layout settings : title layout
		if(popupTitle != null){
			if(popupTitle.length() > 0){
				if(!popupTitle.equals("null")){
					LinearLayout titleLayer = new LinearLayout(context);
					titleLayer.setOrientation(LinearLayout.VERTICAL);
					LinearLayout.LayoutParams titleLayerParams = new LinearLayout.LayoutParams(custom_width, LinearLayout.LayoutParams.WRAP_CONTENT);
					titleLayer.setPadding(3, 3, 3, 0);
					titleLayer.setLayoutParams(titleLayerParams);
					titleLayer.setBackgroundDrawable(gd);
					
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(custom_width, LinearLayout.LayoutParams.WRAP_CONTENT);
					TextView titleView = new TextView(context);	
					titleView.setLayoutParams(params);
					titleView.setTextColor(Color.WHITE);
					titleView.setText(popupTitle);
					titleView.setGravity(Gravity.CENTER_VERTICAL | title_gravity);
					titleView.setPadding(5, 3, 5, 3);
					titleLayer.addView(titleView);
					
					ImageView border = new ImageView(context);
					LinearLayout.LayoutParams borderParams = new LinearLayout.LayoutParams(custom_width, 1);
					border.setLayoutParams(borderParams);
					border.setBackgroundColor(Color.GRAY);
					titleLayer.addView(border);
					
					layout.addView(titleLayer);
				}
			}
		}
		
		//두번째 layout settings : message layout
		LinearLayout FirstLayer = new LinearLayout(context);
		FirstLayer.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams FirstLayerParams = new LinearLayout.LayoutParams(custom_width, LinearLayout.LayoutParams.WRAP_CONTENT);
		FirstLayer.setPadding(3, 3, 3, 3);
		FirstLayer.setLayoutParams(FirstLayerParams);
		FirstLayer.setBackgroundDrawable(gd);
		
		TextView ToastMessage = new TextView(context);
		LinearLayout.LayoutParams ToastMessageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ToastMessage.setBackgroundDrawable(gd);
		ToastMessage.setGravity(Gravity.LEFT | Gravity.TOP);
		ToastMessage.setLayoutParams(ToastMessageParams);
		ToastMessage.setPadding(10, 10, 10, 10);
		ToastMessage.setTextColor(Color.WHITE);
		ToastMessage.setText(popupMessage);
		FirstLayer.addView(ToastMessage);
		layout.addView(FirstLayer);
		
		
		//progress bar를 쓰는지 여부 세번째 layout 
		if(max > 1) {
			LinearLayout SecondLayer = new LinearLayout(context);
			LinearLayout.LayoutParams SecondLayerParams = new LinearLayout.LayoutParams(custom_width, LinearLayout.LayoutParams.WRAP_CONTENT);
			SecondLayer.setLayoutParams(SecondLayerParams);
			SecondLayer.setPadding(0, 7, 0, 0);
			ProgressBar pBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
			pBar.setLayoutParams(SecondLayerParams);
			pBar.setMax(max);
			pBar.setProgress(current);
			SecondLayer.addView(pBar);
			SecondLayer.setBackgroundDrawable(gd);
			layout.addView(SecondLayer);
			
			ATConstant atc = new ATConstant();
			
			LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(custom_width, LinearLayout.LayoutParams.WRAP_CONTENT);
			TextView tv = new TextView(context);
			tv.setLayoutParams(tvParams);
			tv.setPadding(0, 3, 0, 0);
			tv.setTextColor(Color.BLACK);
			// Integer arithmetic truncates the percentage, so current 2 of max 3 shows 66. The
			// number sits between the process and complete strings from ATConstant.
			tv.setText(atc.process + (current*100)/max + " %" + atc.complete);
			tv.setGravity(Gravity.RIGHT);
			layout.addView(tv);
		}
		
		
		
		//toast popup object load
		if(popupToast == null) {
			popupToast = new Toast(context);		
			popupToast.setGravity(Gravity.BOTTOM, custom_x, custom_y);
		}
		
		popupToast.setView(layout);		
		popupToast.show();
		// keep re-showing the toast so it stays visible for toast_duration
		CountDownTimer timer = new CountDownTimer(toast_duration,100) {

			@Override
			public void onTick(long millisUntilFinished) {
				popupToast.show();									
			}

			@Override
			public void onFinish() {				
				popupToast.show();
			}
		};
		timer.start(); 
	}
	
	
	

	/**
	 * Always posts with id 0, so each call replaces the previous notification from this method.
	 * Any failure is only printed.
	 */
	public static void setNotification(Context con, String contentTitle, String contentText) {
		
		try{
		    NotificationManager notificationManager = (NotificationManager)con.getSystemService(Context.NOTIFICATION_SERVICE);
		    Notification notification = new Notification(con.getApplicationInfo().icon, contentText, System.currentTimeMillis());
		    
		    // Targets the host package's launcher entry, so tapping the notification opens the
		    // app.
		    Intent notificationIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		    notificationIntent.setPackage(con.getPackageName());
		    PendingIntent contentIntent = PendingIntent.getActivity(con, 0, notificationIntent, 0);
		    // The flag and defaults are set on the legacy Notification before recoverBuilder
		    // copies it into a Builder that adds the title, text and tap intent.
		    notification.flags |= Notification.FLAG_AUTO_CANCEL;
		    notification.defaults = 24;
		    notification = Notification.Builder.recoverBuilder(con, notification).setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();
		    notificationManager.notify(0, notification);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}

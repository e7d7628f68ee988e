package com.igaworks.adbrixtracersdk.interfaces;

/**
 * The app's settings for the CPE progress popup. 0 (alpha: -1) keeps CPEProgressHandler's default.
 */
public class ADBrixTracerStyler {
	public static class toastPopup {
		/** percent of the screen width */
		public static int toast_width = 0;
		public static int positionX = 0;
		public static int positionY = 0;
		public static int alpha = -1;
		/** milliseconds */
		public static int toast_duration = 0;
		/** a Gravity value */
		public static int title_gravity = 0;
		/** percent of the screen height */
		public static int popup_message_height = 0;
	}
}

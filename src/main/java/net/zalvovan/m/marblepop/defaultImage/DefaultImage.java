/*
 * Decodes bundled PNG images on each call. Every getter passes a base name to load, which reads
 * that name plus ".png" as a class resource next to DefaultImage and decodes it with
 * BitmapFactory. Nothing is cached, so each call returns a new Bitmap and decodes the file again.
 */
package net.zalvovan.m.marblepop.defaultImage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * The popups' built-in images, decoded from the PNG files beside this class. Portrait and
 * landscape share the same files.
 */
public class DefaultImage {

	/**
	 * The stream is closed in finally whether or not decoding succeeds. A failure to close is only
	 * printed, so the decoded bitmap is still returned. BitmapFactory gives null when the bytes
	 * are not an image.
	 */
	private static Bitmap load(String name) {
		InputStream in = DefaultImage.class.getResourceAsStream(name + ".png");
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Names carry no extension; load appends it, so "exit_center_word" reads exit_center_word.png.
	 */
	public static Bitmap getExitCenterWordResource() {
		return load("exit_center_word");
	}

	public static Bitmap getExitCloseButtonResource() {
		return load("exit_close");
	}

	public static Bitmap getExitCloseButtonPressedResource() {
		return load("exit_close_pressed");
	}

	public static Bitmap getExitDefaultGameResource() {
		return load("exit_default_game");
	}

	public static Bitmap getExitLandscapeExitGameButtonResource() {
		return load("exit_exit_game");
	}

	public static Bitmap getExitLandscapeExitGameButtonPressedResource() {
		return load("exit_exit_game_pressed");
	}

	public static Bitmap getExitLandscapeExtraBackgroundResource() {
		return load("exit_extra_bg");
	}

	public static Bitmap getExitLandscapeMainBackgroundResource() {
		return load("exit_main_bg");
	}

	public static Bitmap getExitLandscapeMoreGameButtonResource() {
		return load("exit_more_game");
	}

	public static Bitmap getExitLandscapeMoreGameButtonPressedResource() {
		return load("exit_more_game_pressed");
	}

	/**
	 * Loads the same file as getExitLandscapeExitGameButtonResource, so the two return equal but
	 * separate bitmaps.
	 */
	public static Bitmap getExitPortraitExitGameButtonResource() {
		return load("exit_exit_game");
	}

	public static Bitmap getExitPortraitExitGameButtonPressedResource() {
		return load("exit_exit_game_pressed");
	}

	public static Bitmap getExitPortraitExtraBackgroundResource() {
		return load("exit_extra_bg");
	}

	public static Bitmap getExitPortraitMainBackgroundResource() {
		return load("exit_main_bg");
	}

	public static Bitmap getExitPortraitMoreGameButtonResource() {
		return load("exit_more_game");
	}

	public static Bitmap getExitPortraitMoreGameButtonPressedResource() {
		return load("exit_more_game_pressed");
	}

	/**
	 * The notice getters have no landscape or portrait variants and load one file each.
	 */
	public static Bitmap getNoticeCloseButtonResource() {
		return load("notice_close");
	}

	public static Bitmap getNoticeCloseButtonPressedResource() {
		return load("notice_close_pressed");
	}

	public static Bitmap getNoticeTitleBackgroundResource() {
		return load("notice_title_bg");
	}

	/**
	 * The WebView getters come in black and white sets, each with a pressed or checked variant.
	 * The name passed picks the file: getWebViewCloseButtonPressedWhiteResource loads
	 * webview_close_pressed_white.png.
	 */
	public static Bitmap getWebViewCheckBoxBlackResource() {
		return load("webview_checkbox_black");
	}

	public static Bitmap getWebViewCheckBoxCheckedBlackResource() {
		return load("webview_checkbox_checked_black");
	}

	public static Bitmap getWebViewCheckBoxWhiteResource() {
		return load("webview_checkbox_white");
	}

	public static Bitmap getWebViewCheckBoxCheckedWhiteResource() {
		return load("webview_checkbox_checked_white");
	}

	public static Bitmap getWebViewCloseButtonBlackResource() {
		return load("webview_close_black");
	}

	public static Bitmap getWebViewCloseButtonPressedBlackResource() {
		return load("webview_close_pressed_black");
	}

	public static Bitmap getWebViewCloseButtonWhiteResource() {
		return load("webview_close_white");
	}

	public static Bitmap getWebViewCloseButtonPressedWhiteResource() {
		return load("webview_close_pressed_white");
	}

	public static Bitmap getWebViewTitleBackgroundBlackResource() {
		return load("webview_title_bg_black");
	}

	public static Bitmap getWebViewTitleBackgroundWhiteResource() {
		return load("webview_title_bg_white");
	}
}

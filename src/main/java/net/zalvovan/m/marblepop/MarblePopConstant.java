/*
 * String constants shared by the popup code: the GMC2 keys for the server URLs, the notice URL
 * suffix, fixed labels and messages, and the values written into tracking logs.
 */
package net.zalvovan.m.marblepop;

public class MarblePopConstant {

	public final static String WEBVIEW_CLOSE = "X 닫기";
	public final static String WEBVIEW_DONOTSHOWTODAY = "오늘은 그만보기";
	public final static String EXIT_LINK_DEFAULT = "http://mobile.example/smart/?platform=kakao";
	/**
	 * Keys looked up in the GMC2 constants map by getGMC2Listener.
	 */
	public final static String NOTICE_KEY = "notice_url";
	public final static String URL_KEY = "marblepop_url";
	/**
	 * Appended after the game code when the notice URL is built.
	 */
	public final static String NOTICE_URL_END = "/list";

	public final static String WEBVIEW_SUCCESS = "WebView has been opened successfully";
	public final static String WEBVIEW_FAIL = "There is no data to show WebView";

	/**
	 * Values put into the log data that showNotice and showExit send to LogTracking.
	 */
	public static final String LOGTYPE = "cms";
	public static final String DomainCategoryPopup = "2";
	public static final String DomainSubCategoryNotice = "notice";
	public static final String DomainSubCategoryWebView = "webview";
	public static final String DomainSubCategoryExit = "exit";

}

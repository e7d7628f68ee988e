/*
 * Fetches an XML list of ads for a game code, picks one entry by weighted random choice, downloads
 * its image into a child image view and shows this layout. Callers must call setBannerType first,
 * since it builds the child views, then any setters, then loadBanner, which needs this view's
 * layout params to already be RelativeLayout.LayoutParams. The HTTP response handler runs
 * settingBanner, then downloadImage, then setVisibleBanner. Part banners slide in beside a
 * bookmark button that toggles show and hide, and a timer thread hides them after showTime
 * seconds. Full banners show an exit button. The hidden_ flag is written by the animations and
 * read by the timer thread.
 */
package zalvovan.mobile.banner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Iterator;
import java.util.Random;

import zalvovan.mobile.ImageDownloader.ImageDownloadResult;
import zalvovan.mobile.ImageDownloader.ImageDownloader;
import zalvovan.mobile.httpConnector.NMBannerHttpConnector;
import zalvovan.mobile.httpConnector.XMLParser.Element;

public class ZalvovanBanner extends RelativeLayout {
	public final static String VERSION = "1.1.0";
	/**
	 * loadBanner appends gameCode_ unchanged to this URL and asks for XML.
	 */
	public final static String BANNER_URL = "http://m.api.adserver.example/banner?gameCode=";
	/**
	 * sendRDCode compares its argument with these two tags to pick between the impression URL and
	 * the click URL.
	 */
	private final static String GUBUN_IMG = "img";
	private final static String GUBUN_CLICK = "click";
	
	/**
	 * Part types (0 and 1) get a bookmark button and slide animations in addViews and
	 * setVisibleBanner; full types (2 and 3) get an exit button instead. loadBanner also uses the
	 * type to choose the pixel size.
	 */
	public final static int NMBANNER_VERTICAL_PART = 0;
	public final static int NMBANNER_HORIZONTAL_PART = 1;
	public final static int NMBANNER_VERTICAL_FULL = 2;
	public final static int NMBANNER_HORIZONTAL_FULL = 3;
	
	/**
	 * Each pair of these positions shares a slide direction. ABOVE types slide in from below,
	 * BELOW types from above, LEFT types from the right and RIGHT types from the left.
	 */
	public final static int NMBOOKMARK_ABOVE_LEFT = 0;
	public final static int NMBOOKMARK_ABOVE_RIGHT = 1;
	public final static int NMBOOKMARK_BELOW_LEFT = 2;
	public final static int NMBOOKMARK_BELOW_RIGHT = 3;
	public final static int NMBOOKMARK_LEFT_TOP = 4;
	public final static int NMBOOKMARK_LEFT_BOTTOM = 5;
	public final static int NMBOOKMARK_RIGHT_TOP = 6;
	public final static int NMBOOKMARK_RIGHT_BOTTOM = 7;
	
	/**
	 * Corner of the image that setExitButtonPosition pins the exit button to.
	 */
	public final static int NMEXIT_LEFT_TOP = 0;
	public final static int NMEXIT_LEFT_BOTTOM = 1;
	public final static int NMEXIT_RIGHT_TOP = 2;
	public final static int NMEXIT_RIGHT_BOTTOM = 3;
	
	public final static String TAG = "NMBanner";
	
	/**
	 * Seconds the shown banner stays before m_run_code asks for the hide animation;
	 * setBannerShowTime ignores values of zero or less.
	 */
	private int showTime = 10;
	/** vertical part banner: 0, horizon part banner: 1, vertical full banner: 2, horizon full banner: 3*/
	private int type_ = NMBANNER_VERTICAL_PART;

	/**
	 * Drives the bookmark image, the slide direction, the layout rules in setBookmarkPosition and
	 * the margin shift in hiddenAnimationEnded.
	 */
	private int bookmarkType_ = NMBOOKMARK_BELOW_RIGHT;
	private int exitType_ = NMEXIT_RIGHT_TOP;
	
	/**
	 * Pixel offset of the bookmark from the image edge it is aligned to; read only when
	 * setBookmarkPosition runs after the download.
	 */
	private int bookmarkPadding_;
	
	/**
	 * Banner size in pixels, set in loadBanner; also the slide distance and margin shift of the
	 * animations.
	 */
	private int height;
	private int width;
	
	/**
	 * Resting margins captured in loadBanner; showAnimation restores them and hiddenAnimationEnded
	 * shifts one of them by width or height.
	 */
	private int margin_left;
	private int margin_top;
	private int margin_right;
	private int margin_bottom;
	
	private String gameCode_;
	/**
	 * Filled by settingBanner from the chosen XML item.
	 */
	private String imageUrl_;
	private String linkUrl_;
	private String rdCode_;
	
	/**
	 * Set only in setVisibleBanner, so touches before a successful image download open nothing.
	 */
	private boolean isDownloaded_;
	private Context context_;
	
	private BannerImage imageView_;
	private ImageButton bookmark_;
	private ImageButton exitBtn_;
	
	/**
	 * Current timer thread; showAnimationEnded interrupts the old one and starts a new one on each
	 * show.
	 */
	private Thread aniThread_;
	
	/**
	 * Resolved by name in defaultDrawableSetting, or replaced through setBookmarkButtonImage. The
	 * _show ids are used while the banner is shown, the plain ids while it is hidden.
	 */
	private int id_bookmark_down, id_bookmark_down_show;
	private int id_bookmark_up, id_bookmark_up_show;
	private int id_bookmark_left, id_bookmark_left_show;
	private int id_bookmark_right, id_bookmark_right_show;
	private int id_exit;
	
	private int id_full_horizontal;
	private int id_full_vertical;
	private int id_part_horizontal;
	private int id_part_vertical;
	
	/**
	 * Set true by hiddenAnimation and false by showAnimation; the timer thread polls it and exits
	 * once it is true.
	 */
	private boolean hidden_;
	
	/**
	 * Screen density; every pixel size here is a base value scaled by dpi_/240.
	 */
	private int dpi_;

	/**
	 * Created in loadBanner on the calling thread, so the timer thread's message runs
	 * hiddenAnimation on that thread.
	 */
	private Handler timerEnded_;
	
	/**
	 * Polls every 100 ms in whole seconds from a fixed start second and sends one message once the
	 * elapsed time exceeds showTime. For example, with showTime 10 and a start at second 1000, it
	 * fires when curTime reaches 1011. It returns without sending if hidden_ turns true or the
	 * thread is interrupted.
	 */
	private Runnable m_run_code = new Runnable() {
		public void run () {
			boolean timerOn = true;
			long timeout = System.currentTimeMillis()/1000;
			long curTime = System.currentTimeMillis()/1000;
			
			while(timerOn == true) {
				if(hidden_)
					return;
				
				try {
					if(showTime < curTime - timeout) {
						timerEnded_.sendEmptyMessage(0);
						timerOn = false;
					}
					curTime = System.currentTimeMillis()/1000;
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
			}
		}
	};
	
	/**
	 * Each constructor records the context and density and resolves the default drawables; none of
	 * them builds child views.
	 */
	public ZalvovanBanner(Context context) {
		super(context);
		context_ = context;
		isDownloaded_ = false;
		DisplayMetrics m =context.getResources().getDisplayMetrics();
		dpi_ = m.densityDpi;
		
		defaultDrawableSetting(context);
	}
	
	public ZalvovanBanner(Context context, AttributeSet attr) {
		this(context, attr, 0);
	}
	
	public ZalvovanBanner(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		context_ = context;
		isDownloaded_ = false;
		DisplayMetrics m =context.getResources().getDisplayMetrics();
		dpi_ = m.densityDpi;
		
		defaultDrawableSetting(context);
	}
	
	/**
	 * Also stores the game code, so setGameCode is not needed before loadBanner.
	 */
	public ZalvovanBanner(Context context, String gameCode) {
		super(context);
		context_ = context;
		gameCode_ = gameCode;
		isDownloaded_ = false;
		DisplayMetrics m =context.getResources().getDisplayMetrics();
		dpi_ = m.densityDpi;
		
		defaultDrawableSetting(context);
	}
	
	/**
	 * Runs on every touch event it receives, not only on a completed tap, then hands the event to
	 * the default handling.
	 */
	private class BannerImage extends ImageView {
		public BannerImage(Context context) {
			super(context);
		}
		
		public boolean onTouchEvent(MotionEvent event) {
			sendRDCode(GUBUN_CLICK);
			
			startActivityOnBanner();
			return super.onTouchEvent(event);
		}
	}
	
	/**
	 * Does nothing when the link is null, empty or "about:blank" in any letter case, or when the
	 * image has not loaded yet. Otherwise it starts a VIEW intent in the BROWSABLE category with
	 * component and selector cleared, so the link resolves by action, data and category.
	 */
	private void startActivityOnBanner() {
		if(linkUrl_ == null 
				||linkUrl_.length() == 0
				||linkUrl_.equalsIgnoreCase("about:blank") 
				|| isDownloaded_ == false)
			return;
		
		Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(linkUrl_));
		browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
		browserIntent.setComponent(null);
		browserIntent.setSelector(null);
		getContext().startActivity(browserIntent);
	}
	
	/**
	 * Read when loadBanner builds its URL and each time sendRDCode builds a tracking URL.
	 */
	public void setGameCode(String gameCode) {
	   
	    gameCode_ = gameCode;
	    
	}
	
	public String getVersion() {
		return VERSION;
	}
	
	/**
	 * getIdentifier returns 0 for a drawable name the app package lacks.
	 */
	private void defaultDrawableSetting(Context context) {
		String packageName = context.getPackageName();
		id_bookmark_down = context.getResources().getIdentifier("bookmark_down", "drawable", packageName);
		id_bookmark_down_show = context.getResources().getIdentifier("bookmark_down_show", "drawable", packageName);
		id_bookmark_up = context.getResources().getIdentifier("bookmark_up", "drawable", packageName);
		id_bookmark_up_show = context.getResources().getIdentifier("bookmark_up_show", "drawable", packageName);
		id_bookmark_left = context.getResources().getIdentifier("bookmark_left", "drawable", packageName);
		id_bookmark_left_show = context.getResources().getIdentifier("bookmark_left_show", "drawable", packageName);
		id_bookmark_right = context.getResources().getIdentifier("bookmark_right", "drawable", packageName);
		id_bookmark_right_show = context.getResources().getIdentifier("bookmark_right_show", "drawable", packageName);
		
		id_exit = context.getResources().getIdentifier("exit", "drawable", packageName);
		
		id_full_horizontal = context.getResources().getIdentifier("full_horizontal_default", "drawable", packageName);
		id_full_vertical = context.getResources().getIdentifier("full_vertical_default", "drawable", packageName);
		id_part_horizontal = context.getResources().getIdentifier("part_horizontal_default", "drawable", packageName);
		id_part_vertical = context.getResources().getIdentifier("part_vertical_default", "drawable", packageName);
	}
	
	/**
	 * Each call creates and adds a new set of child views; type_ must be set before loadBanner
	 * sizes the banner and settingBanner picks the image URL tag.
	 */
	public void setBannerType(int type) {
		type_ = type;
		addViews(context_);
	}
	
	public void setBannerShowTime(int sec) {
		if(sec > 0)
			showTime = sec;
	}
	
	/**
	 * Before addViews has run, only the stored type counts. The default branch covers the RIGHT
	 * types and any other value.
	 */
	public void setBookmarkButtonType(int type) {
		bookmarkType_ = type;
		if(bookmark_ == null)
			return;
		switch(type) {
		case NMBOOKMARK_ABOVE_LEFT:
		case NMBOOKMARK_ABOVE_RIGHT:
			bookmark_.setBackgroundResource(id_bookmark_up);
			break;
		case NMBOOKMARK_BELOW_LEFT:
		case NMBOOKMARK_BELOW_RIGHT:
			bookmark_.setBackgroundResource(id_bookmark_down);
			break;
		case NMBOOKMARK_LEFT_TOP:
		case NMBOOKMARK_LEFT_BOTTOM:
			bookmark_.setBackgroundResource(id_bookmark_left);
			break;
		default:
			bookmark_.setBackgroundResource(id_bookmark_right);
			break;	
		}
	}
	
	/**
	 * Takes effect only at the next setBookmarkPosition, which runs when the image finishes
	 * downloading.
	 */
	public void setBookmarkButtonPadding(int padding) {
		bookmarkPadding_ = padding;
	}
	
	/**
	 * Uses one image pair for all four directions. The current background is not redrawn here; the
	 * new ids appear when the next show or hide animation ends.
	 */
	public void setBookmarkButtonImage(int showImgId, int hiddenImgId) {
		id_bookmark_down = hiddenImgId;
		id_bookmark_down_show = showImgId;
		id_bookmark_up = hiddenImgId;
		id_bookmark_up_show = showImgId;
		id_bookmark_left = hiddenImgId;
		id_bookmark_left_show = showImgId;
		id_bookmark_right = hiddenImgId;
		id_bookmark_right_show = showImgId;
	}
	
	/**
	 * Read only in setExitButtonPosition, so it must be set before the download completes.
	 */
	public void setExitButtonType(int type) {
		exitType_ = type;
	}
	
	/**
	 * Also updates an exit button that already exists.
	 */
	public void setExitButtonImage(int imgId) {
		id_exit = imgId;
		if(exitBtn_ != null)
			exitBtn_.setBackgroundResource(id_exit);
	}
	
	/**
	 * Uses a new thread per call so the request does not run on the caller's thread. rdCode_ and
	 * gameCode_ are read when the thread runs, not when it is created.
	 */
	private void sendRDCode(final String gubun) {
		Thread t = new Thread(new Runnable(){
			public void run() {
				if(gubun.equals(GUBUN_IMG)) {
					NMBannerHttpConnector con = new NMBannerHttpConnector("http://nls.adserver.example/pv.asp?nls_rdcode=" + rdCode_ + "&nls_media=" + gameCode_);
					con.sendDataGet();
				}
				else {
					NMBannerHttpConnector con = new NMBannerHttpConnector("http://nrd.adserver.example/" + rdCode_ + ".rd?media=" + gameCode_);
					con.sendDataGet();
				}
			}
		});
		t.start();
	}
	
	/**
	 * The whole layout stays invisible until setVisibleBanner. Each child gets its hash code as
	 * its id so the RelativeLayout rules can refer to the image view.
	 */
	private void addViews(Context context) {
		setVisibility(INVISIBLE);
		imageView_ = new BannerImage(context);
		int imgCode = imageView_.hashCode();
		imageView_.setId(imgCode);
		addView(imageView_);
		
		if(type_ == NMBANNER_HORIZONTAL_PART
				|| type_ == NMBANNER_VERTICAL_PART) {
			bookmark_ = new ImageButton(context);
			int btnCode = bookmark_.hashCode();
			bookmark_.setId(btnCode);
			bookmark_.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					// The bookmark toggles: a hidden banner slides in, a shown one slides out.
					if(hidden_)
						showAnimation();
					else
						hiddenAnimation();
				}
			});
			addView(bookmark_);
		}
		else {
			exitBtn_ = new ImageButton(context);
			exitBtn_.setBackgroundResource(id_exit);
			exitBtn_.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					// Hides the layout only; no animation and no timer are involved for full
					// banners.
					setBannerVisible(false);
				}
			});
			addView(exitBtn_);
		}
	}
	
	/**
	 * Returns false only when the element has no items; any item missing a probability or holding
	 * a non-numeric one throws, and the caller catches that.
	 */
	private boolean settingBanner(Element element) {
		boolean isTrue = true;
		Element resp;
		int selected = 0;
		int proSum = 0;

		if(element.getItemSize() < 1) {
			isTrue = false;
			return isTrue;
		}
		// A single item gets proSum 1 with selected 0, so it is picked when its weight is zero or
		// more.
		if(element.getItemSize() == 1) {
			// a single item is always picked
			proSum = 1;
		}
		else {
			int totalPro = 0;
			
			Iterator<Element> it = element.getItemList().iterator();
			while(it.hasNext()) {
				Element next = (Element)it.next();
				Element pro = next.search("probability");
				int val = Integer.parseInt(pro.getValue());
				totalPro += val;
			}
			
			Random m_rand = new Random();
			// nextInt throws if the total weight is zero or less, and the exception reaches the
			// catch in loadBanner's handler.
			selected = m_rand.nextInt(totalPro);
		}

		resp = null;
		
		// weighted pick by "probability"
		Iterator<Element> it = element.getItemList().iterator();
		while(it.hasNext()) {
			Element met = (Element)it.next();
			Element probability = met.search("probability");
			int pro = Integer.parseInt(probability.getValue());

			if((proSum + pro) > selected) {
				resp = met;
				break;
			}
			else
				proSum += pro ;
		}
		
		// When no item is chosen, true is still returned with the fields unchanged, so
		// downloadImage uses whatever imageUrl_ already held.
		if(resp == null)
			return isTrue;
		
		Element imgUrl;
		
		// The banner type picks which URL tag to read; any other type value leaves imageUrl_ as it
		// was.
		switch(type_) {
		case NMBANNER_VERTICAL_PART:
			imgUrl = resp.search("verticalPartBannerUrl");
			imageUrl_ = imgUrl.getValue();
			break;
		case NMBANNER_HORIZONTAL_PART:
			imgUrl = resp.search("horizontalPartBannerUrl");
			imageUrl_ = imgUrl.getValue();
			break;
		case NMBANNER_VERTICAL_FULL:
			imgUrl = resp.search("verticalFullBannerUrl");
			imageUrl_ = imgUrl.getValue();
			break;
		case NMBANNER_HORIZONTAL_FULL:
			imgUrl = resp.search("horizontalFullBannerUrl");
			imageUrl_ = imgUrl.getValue();
			break;
		}
		
		// Throws if the chosen item lacks linkUrl or rdCode, which the caller treats as a failed
		// load.
		Element linkUrl = resp.search("linkUrl");
		linkUrl_ = linkUrl.getValue();
		Element rdCode = resp.search("rdCode");
		rdCode_ = rdCode.getValue();
		
		return isTrue;
	}
	
	/**
	 * INVISIBLE keeps the layout's space in its parent, unlike GONE.
	 */
	private void setBannerVisible(boolean val) {
		if(val)
			setVisibility(VISIBLE);
		else
			setVisibility(INVISIBLE);
	}
	
	/**
	 * For part banners the impression is sent when the slide-in ends; full banners send it right
	 * away because they do not animate.
	 */
	private void setVisibleBanner() {
		isDownloaded_ = true;
		setBannerVisible(true);
		
		if(type_ == NMBANNER_HORIZONTAL_PART 
				|| type_ == NMBANNER_VERTICAL_PART){
			setBookmarkPosition();
			showAnimation();
		}
		else {
			setExitButtonPosition();
			sendRDCode(GUBUN_IMG);
		}
	}
	
	private void failLoadBanner() {

	}
	
	public void setBackgroundResource(int regid) {
	  
	}
	
	/** download image on ZalvovanBanner Url */
	private void downloadImage() {
		// Created on the thread that runs downloadImage; the download result arrives as a
		// parcelable under the key "result".
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ImageDownloadResult result = msg.getData().getParcelable("result");
				int error = result.getError();
			
				if(error == ImageDownloadResult.SUCCESS) {
					setVisibleBanner();
				}
				else {
					failLoadBanner();
				}
			}
		};
		
		if(imageUrl_ != null && (imageUrl_.contains("http://") || imageUrl_.contains("https://"))) {
			Activity activity = (Activity)getContext();
			activity.runOnUiThread(new Runnable() { 
				public void run() { 
					ImageDownloader.download(imageUrl_, 1, imageView_, handler);
				} 
			});
		} else {
			Log.e(TAG, "image url is disabled");
			failLoadBanner();
		}
	}
	/**
	 * Loading banner contents
	 */
	public boolean loadBanner() throws Exception {
		// For example, at density 160 a horizontal part banner is 660*160/240 = 440 by 150*160/240
		// = 100 pixels. The last branch covers vertical full and any other type value.
		if(type_ == NMBANNER_HORIZONTAL_PART) {
			width = Math.round(660f*dpi_/240);
			height = Math.round(150f*dpi_/240);
		}
		else if(type_ == NMBANNER_VERTICAL_PART) {
			width = Math.round(420f*dpi_/240);
			height = Math.round(150f*dpi_/240);
		}
		else if(type_ == NMBANNER_HORIZONTAL_FULL) {
			width = Math.round(660f*dpi_/240);
			height = Math.round(420f*dpi_/240);
		}
		else {
			width = Math.round(420f*dpi_/240);
			height = Math.round(660f*dpi_/240);
		}
		
		// Must exist before a show animation ends, because the timer thread started there sends
		// its message to this handler.
		timerEnded_ = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				hiddenAnimation();
			}
		};
		
		// Fails unless the view already has RelativeLayout.LayoutParams; these margins become the
		// resting position.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)getLayoutParams();
		margin_left = params.leftMargin;
		margin_right = params.rightMargin;
		margin_top = params.topMargin;
		margin_bottom = params.bottomMargin;
		
		final NMBannerHttpConnector con = new NMBannerHttpConnector(BANNER_URL + gameCode_);
		
		con.addHeader("Accept", "application/xml");
		
		// A positive what means the request failed. Otherwise the parsed XML drives the selection,
		// and any exception from parsing or selection counts as a failure.
		Handler responseHandler = new Handler() {
			public void handleMessage(Message msg) {
				int what = msg.what;
				if(what > 0) {
					failLoadBanner();
				} else {
					try {
						Element xmlEle = con.getXmlElements();
						
						boolean isTrue = settingBanner(xmlEle);
						if(isTrue == false)
							failLoadBanner();
						else
							downloadImage();
					} catch (Exception e) {
						e.printStackTrace();
						failLoadBanner();
					}
				}
			}
		};
		
		con.setHandler(responseHandler);
		con.execute();
		// Returns true once the request is started; the result arrives later in responseHandler,
		// so failures never reach the caller here.
		return true;
	}

	
	/**
	 * Restores the resting margins first, then slides in over 300 ms from one banner size away.
	 * For BELOW types it starts height pixels above and ends at the resting place.
	 */
	private void showAnimation() {		
		hidden_ = false;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)getLayoutParams();
		params.setMargins(margin_left, margin_top, margin_right, margin_bottom);
		setLayoutParams(params);
		
		Animation animation = null;
		
		switch(bookmarkType_) {
		case NMBOOKMARK_ABOVE_LEFT:
		case NMBOOKMARK_ABOVE_RIGHT:
			animation = new TranslateAnimation(0f, 0f, height, 0f);
			break;
		case NMBOOKMARK_BELOW_LEFT:
		case NMBOOKMARK_BELOW_RIGHT:
			animation = new TranslateAnimation(0f, 0f, -height, 0f);
			break;
		case NMBOOKMARK_LEFT_TOP:
		case NMBOOKMARK_LEFT_BOTTOM:
			animation = new TranslateAnimation(width, 0f, 0f, 0f);
			break;
		case NMBOOKMARK_RIGHT_TOP:
		case NMBOOKMARK_RIGHT_BOTTOM:
			animation = new TranslateAnimation(-width, 0f, 0f, 0f);
			break;	
		}
		
		animation.setDuration(300);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				showAnimationEnded();
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationStart(Animation animation) {
			}
			
		});
		
		startAnimation(animation);
	}
	
	private void hiddenAnimation() {
		// Set before the animation starts so the timer thread stops polling at once.
		hidden_ = true;
		Animation animation = null;
		
		switch(bookmarkType_) {
		case NMBOOKMARK_ABOVE_LEFT:
		case NMBOOKMARK_ABOVE_RIGHT:
			animation = new TranslateAnimation(0f, 0f, 0, height);
			break;
		case NMBOOKMARK_BELOW_LEFT:
		case NMBOOKMARK_BELOW_RIGHT:
			animation = new TranslateAnimation(0f, 0f, 0, -height);
			break;
		case NMBOOKMARK_LEFT_TOP:
		case NMBOOKMARK_LEFT_BOTTOM:
			animation = new TranslateAnimation(0f, width, 0f, 0f);
			break;
		case NMBOOKMARK_RIGHT_TOP:
		case NMBOOKMARK_RIGHT_BOTTOM:
			animation = new TranslateAnimation(0f, -width, 0f, 0f);
			break;	
		}
		
		// Fill is enabled so the view holds its end offset until hiddenAnimationEnded moves the
		// margins.
		animation.setDuration(300);
		animation.setFillEnabled(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				hiddenAnimationEnded();
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationStart(Animation animation) {

			}
			
		});
		
		startAnimation(animation);
	}
	
	
	/**
	 * Runs after each slide-in, including ones started from the bookmark. It swaps in the shown
	 * image, sends one impression and restarts the timer.
	 */
	private void showAnimationEnded() {
		if (aniThread_ != null) {
			if(aniThread_.isAlive())
				aniThread_.interrupt();
			aniThread_ = null;
		}
		   
		switch(bookmarkType_) {
		case NMBOOKMARK_ABOVE_LEFT:
		case NMBOOKMARK_ABOVE_RIGHT:
			bookmark_.setBackgroundResource(id_bookmark_up_show);
			break;
		case NMBOOKMARK_BELOW_LEFT:
		case NMBOOKMARK_BELOW_RIGHT:
			bookmark_.setBackgroundResource(id_bookmark_down_show);
			break;
		case NMBOOKMARK_LEFT_TOP:
		case NMBOOKMARK_LEFT_BOTTOM:
			bookmark_.setBackgroundResource(id_bookmark_left_show);
			break;
		default:
			bookmark_.setBackgroundResource(id_bookmark_right_show);
			break;	
		}
		sendRDCode(GUBUN_IMG);
		aniThread_ = new Thread(m_run_code);
		aniThread_.start();
	}
	
	/**
	 * Moves the layout by one banner size via its margins so it stays out of place after the
	 * animation ends. For example, a BELOW banner 100 pixels high with a top margin of 0 gets a
	 * top margin of -100, leaving the bookmark below it in view.
	 */
	private void hiddenAnimationEnded() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)getLayoutParams();
		
		switch(bookmarkType_) {
		case NMBOOKMARK_ABOVE_LEFT:
		case NMBOOKMARK_ABOVE_RIGHT:
			bookmark_.setBackgroundResource(id_bookmark_up);
			params.setMargins(margin_left, margin_top, margin_right, margin_bottom - height);
			break;
		case NMBOOKMARK_BELOW_LEFT:
		case NMBOOKMARK_BELOW_RIGHT:
			bookmark_.setBackgroundResource(id_bookmark_down);
			params.setMargins(margin_left, margin_top - height, margin_right, margin_bottom);
			break;
		case NMBOOKMARK_LEFT_TOP:
		case NMBOOKMARK_LEFT_BOTTOM:
			bookmark_.setBackgroundResource(id_bookmark_left);
			params.setMargins(margin_left, margin_top, margin_right - width, margin_bottom);
			break;
		case NMBOOKMARK_RIGHT_TOP:
		case NMBOOKMARK_RIGHT_BOTTOM:
			bookmark_.setBackgroundResource(id_bookmark_right);
			params.setMargins(margin_left - width, margin_top, margin_right, margin_bottom);
			break;	
		}
		
		setLayoutParams(params);
	}
	
	private void setBookmarkPosition() {
		// Reapplies the banner's own params unchanged before the children are laid out.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)getLayoutParams();
		setLayoutParams(params);
		
		params = new RelativeLayout.LayoutParams(width, height);
		
		switch(bookmarkType_) {
		// ABOVE and LEFT types pin the image to the parent's bottom or right edge so the bookmark
		// fits above or to the left of it.
		case NMBOOKMARK_ABOVE_LEFT:
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			imageView_.setLayoutParams(params);
			
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_LEFT, imageView_.getId());
			params.setMargins(bookmarkPadding_, 0, 0, 0);
			params.addRule(RelativeLayout.ABOVE, imageView_.getId());
			bookmark_.setLayoutParams(params);
			break;
		case NMBOOKMARK_ABOVE_RIGHT:
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			imageView_.setLayoutParams(params);
			
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_RIGHT, imageView_.getId());
			params.setMargins(0, 0, bookmarkPadding_, 0);
			params.addRule(RelativeLayout.ABOVE, imageView_.getId());
			bookmark_.setLayoutParams(params);
			break;
		case NMBOOKMARK_BELOW_LEFT:
			imageView_.setLayoutParams(params);
			
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_LEFT, imageView_.getId());
			params.setMargins(bookmarkPadding_, 0, 0, 0);
			params.addRule(RelativeLayout.BELOW, imageView_.getId());
			bookmark_.setLayoutParams(params);
			break;
		case NMBOOKMARK_BELOW_RIGHT:
			imageView_.setLayoutParams(params);
			
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_RIGHT, imageView_.getId());
			params.setMargins(0, 0, bookmarkPadding_, 0);
			params.addRule(RelativeLayout.BELOW, imageView_.getId());
			bookmark_.setLayoutParams(params);
			break;
		case NMBOOKMARK_LEFT_TOP:
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			imageView_.setLayoutParams(params);
			
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_TOP, imageView_.getId());
			params.setMargins(0, bookmarkPadding_, 0, 0);
			params.addRule(RelativeLayout.LEFT_OF, imageView_.getId());
			bookmark_.setLayoutParams(params);
			break;
		case NMBOOKMARK_LEFT_BOTTOM:
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			imageView_.setLayoutParams(params);
			
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_BOTTOM, imageView_.getId());
			params.setMargins(0, 0, 0, bookmarkPadding_);
			params.addRule(RelativeLayout.LEFT_OF, imageView_.getId());
			bookmark_.setLayoutParams(params);
			break;
		case NMBOOKMARK_RIGHT_TOP:
			imageView_.setLayoutParams(params);
			
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_TOP, imageView_.getId());
			params.setMargins(0, bookmarkPadding_, 0, 0);
			params.addRule(RelativeLayout.RIGHT_OF, imageView_.getId());
			bookmark_.setLayoutParams(params);
			break;
		case NMBOOKMARK_RIGHT_BOTTOM:
			imageView_.setLayoutParams(params);
			
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_BOTTOM, imageView_.getId());
			params.setMargins(0, 0, 0, bookmarkPadding_);
			params.addRule(RelativeLayout.RIGHT_OF, imageView_.getId());
			bookmark_.setLayoutParams(params);
			break;
		}
	}
	
	/**
	 * The inset is 20 pixels scaled by density, for example Math.round(20*160/240) = 13 at density
	 * 160. It is used both as the button's padding and as its margin from the chosen corner.
	 */
	private void setExitButtonPosition() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		imageView_.setLayoutParams(params);

		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		int btnPadding = Math.round(20f*dpi_/240);
		exitBtn_.setPadding(btnPadding, btnPadding, btnPadding, btnPadding);
		
		switch(exitType_) {
		case NMEXIT_LEFT_TOP:
			params.addRule(RelativeLayout.ALIGN_LEFT, imageView_.getId());
			params.addRule(RelativeLayout.ALIGN_TOP, imageView_.getId());
			params.setMargins(btnPadding, btnPadding, 0, 0);
			exitBtn_.setLayoutParams(params);
			break;
		case NMEXIT_LEFT_BOTTOM:
			params.addRule(RelativeLayout.ALIGN_LEFT, imageView_.getId());
			params.addRule(RelativeLayout.ALIGN_BOTTOM, imageView_.getId());
			params.setMargins(btnPadding, 0, 0, btnPadding);
			exitBtn_.setLayoutParams(params);
			break;
		case NMEXIT_RIGHT_TOP:
			params.addRule(RelativeLayout.ALIGN_RIGHT, imageView_.getId());
			params.addRule(RelativeLayout.ALIGN_TOP, imageView_.getId());
			params.setMargins(0, btnPadding, btnPadding, 0);
			exitBtn_.setLayoutParams(params);
			break;
		case NMEXIT_RIGHT_BOTTOM:
			params.addRule(RelativeLayout.ALIGN_RIGHT, imageView_.getId());
			params.addRule(RelativeLayout.ALIGN_BOTTOM, imageView_.getId());
			params.setMargins(0, 0, btnPadding, btnPadding);
			exitBtn_.setLayoutParams(params);
			break;
		}
	}
}

/*
 * Demonstrates the ad SDK's event and reward callbacks in one activity that implements both
 * listener interfaces. onCreate initialises the launcher and binds ten buttons. One clears the
 * SDK's static dev flag, one re-initialises and sets offerwall and event-view styling, and one
 * opens a separate app by package name. Reward items arrive in onGetRewardInfo, which calls
 * didGiveRewardItem on each item. onDidGiveRewardItemResult then toasts success or failure for the
 * completed key. The other callbacks mostly surface SDK events as toasts, and isAndroidEmulator
 * guesses an emulator from the build product name.
 */
package com.igaworks.adpopcornexample;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.igaworks.adpopcorn.cores.AdPOPcornSDK;
import com.igaworks.adpopcorn.interfaces.AdPOPcornLauncher;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornParameter;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornRewardItem;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornRewardItemCallbackListener;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornSDK;
import com.igaworks.adpopcorn.interfaces.IRequestGetPopiconResult;
import com.igaworks.adpopcorn.style.AdPOPcornStyler;

public class Tutorial_Advanced extends Activity implements IAdPOPcornEventListener, IAdPOPcornRewardItemCallbackListener {

	/**
	 * Set to this activity in onCreate so the anonymous click handlers can use it for toasts,
	 * re-initialising and launching.
	 */
	Context context;
	
	//listener 작성
	IAdPOPcornEventListener listener;
	IAdPOPcornParameter adpopcornParameter;
	IAdPOPcornSDK adpopcornSDK;
	LinearLayout layout;
	ImageView popiconImageView;
	int c = 0;
	IAdPOPcornRewardItemCallbackListener cListener;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.adpopcorn);
		layout = (LinearLayout)findViewById(R.id.parentLayout);

		context = this;
		// Both listener fields hold the activity itself, typed as the two callback interfaces it
		// implements.
		listener = this;
		cListener = this;

		popiconImageView = (ImageView)findViewById(R.id.popiconImg);

		// Runs once before any button can be pressed. The QA button repeats this with the same
		// context.
		AdPOPcornLauncher.initAdPOPcorn(this);

		Button Rts_PopiconBtn = (Button) findViewById(R.id.button1);
		Button Rts_listBtn = (Button)findViewById(R.id.button2);

		Button Salang_PopiconBtn = (Button) findViewById(R.id.button3);
		Button Salang_listBtn = (Button)findViewById(R.id.button4);

		Button TestMedia_PopiconBtn = (Button) findViewById(R.id.button5);
		Button TestMedia_listBtn = (Button)findViewById(R.id.button6);
		
		Button N1101196275 = (Button)findViewById(R.id.button7);

		Button MetapsMedia = (Button)findViewById(R.id.button8);

		Button QATestMedia = (Button)findViewById(R.id.button9);
		QATestMedia.setBackgroundColor(Color.parseColor("#FDA508"));
		QATestMedia.setText("YOUR_QA_MEDIA_KEY");

		Button TracerBtn = (Button)findViewById(R.id.button10);
		TracerBtn.setBackgroundColor(Color.parseColor("#9A09FA"));

		Rts_PopiconBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});

		Rts_listBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// IS_DEV is a static field, so clearing it lasts for the rest of the process, not
				// just this screen.
				AdPOPcornSDK.IS_DEV = false;
			}
		});

		Salang_PopiconBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		Salang_listBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		TestMedia_PopiconBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		
		TestMedia_listBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		N1101196275.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});

		MetapsMedia.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		



		QATestMedia.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// The styler values set after this are static fields, so they persist for the
				// process and are seen by any later reader. Colours are ARGB ints, and the
				// event-view images are drawable resource ids.
				AdPOPcornLauncher.initAdPOPcorn(context);
				
				AdPOPcornStyler.offerwall.BackgroundColor = 0xff0000ff;
				
				AdPOPcornStyler.offerwall.Title = "ADPOPCORN EVENT LIST";
				AdPOPcornStyler.offerwall.TitleColor = 0xffff00ff;
				
				AdPOPcornStyler.eventView.BackgroundImage = R.drawable.adpopcorn;
				AdPOPcornStyler.eventView.LogoImage = R.drawable.myapp_popicon_1280x800;

			}
		});

		TracerBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				try{
					// getLaunchIntentForPackage returns null when that package has no launch
					// activity, and starting a null intent throws. The catch therefore shows the
					// toast both for a missing app and for any other launch failure.
					Intent i = context.getPackageManager().getLaunchIntentForPackage("com.igaworks.AdPOPcornSDKExample");
					context.startActivity(i);
				}
				catch(Exception e)
				{
					Toast.makeText(context, "트레이서 앱 없는 듯?", Toast.LENGTH_LONG).show();
				}

			}
		});
	}

	public void test(){
		// setCancelable(false) means back presses and outside taps do not close the dialog. Only
		// one of its three buttons does, and each of them just dismisses it.
		AlertDialog.Builder showJoinAlert = new AlertDialog.Builder(this);
		showJoinAlert.setTitle("adPOPcorn");
		showJoinAlert.setMessage("asdfasdfasdfasdfasf");
		showJoinAlert.setCancelable(false);
		showJoinAlert.setNegativeButton("Close",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		showJoinAlert.setNeutralButton("TEST",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		showJoinAlert.setPositiveButton("POSITIVE",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		showJoinAlert.show();

	}

	
	/**
	 * On failure the items array is not read at all. On success with zero items, the notice is
	 * shown and the loop below runs zero times.
	 */
	public void onGetRewardInfo(boolean isSuccess, String statusMsg, IAdPOPcornRewardItem[] items) {
		if(isSuccess){
			if(items.length == 0){
				Toast.makeText(Tutorial_Advanced.this, "there is no Item", Toast.LENGTH_LONG).show();
				
			}
			for(IAdPOPcornRewardItem r : items){
				
				Toast.makeText(Tutorial_Advanced.this, r.getItemKey()+ r.getItemName() + r.getCampaignTitle(), Toast.LENGTH_LONG).show();
				
				Log.d("[ADPOPCORN]", r.getItemKey());
				
				Toast.makeText(Tutorial_Advanced.this, r.getItemName(), Toast.LENGTH_LONG).show();
				
				// Each item is acknowledged right after its two toasts are queued. For example,
				// three items give six toasts and three acknowledgements, in array order.
				r.didGiveRewardItem();
			}
		}else
			Toast.makeText(Tutorial_Advanced.this, "On fail to request reward items", Toast.LENGTH_LONG).show();
	}



	
	/**
	 * statusMsg and callCount are not shown. The toast carries only the completed key and the
	 * success flag.
	 */
	public void onDidGiveRewardItemResult(boolean isSuccess, String statusMsg,
			int callCount, String completedRewardKey) {
		
		if(isSuccess){
			Toast.makeText(Tutorial_Advanced.this, completedRewardKey +" 아이템을 유저에게 지급처리완료 성공"+isSuccess, Toast.LENGTH_LONG).show();

		}else{
			Toast.makeText(Tutorial_Advanced.this, completedRewardKey +" 아이템을 유저에게 지급처리완료 실패"+isSuccess, Toast.LENGTH_LONG).show();
		}
	}
	
	public void OnRequestedGetPopicon(IRequestGetPopiconResult result) {
		// Only failures are reported. The SDK's message fills %s and its numeric code fills %d,
		// and the same text is both toasted and logged.
		if(!result.isSuccess()){
			Toast.makeText(Tutorial_Advanced.this, String.format("[CUSTOM]:파피콘이 로드가 되지 않았습니다. 이유:%s, 코드:%d", result.getMessage(), result.getCode()), Toast.LENGTH_SHORT).show();
			Log.d("adpopocorn", String.format("[CUSTOM]:파피콘이 로드가 되지 않았습니다. 이유:%s, 코드:%d", result.getMessage(), result.getCode()));
		}
	}

	public void OnClickedPopicon() {

	}

	
	public void TracerConnectResult(boolean isSucces, String etcLog, int code) {
		
	}

	@Override
	public void OnClosedOfferWallPage() {
		
	}

	@Override
	public void OnCompletedEvent() {
		Toast.makeText(Tutorial_Advanced.this, "Test Toast Log\n " +
				"\nGet reward Success.\nItemKey : ", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void OnClosedAdPage() {
		Toast.makeText(Tutorial_Advanced.this, "Test Toast Log\n " +
				"\nEvent Page Closed "  , Toast.LENGTH_SHORT).show();
	}

	@Override
	public void Onpopicon_info(String redirectUrl, Bitmap bmImg) {
		
	}

	@Deprecated
	public void GetPopcodeResult(String result, String resultCode, String popCode, String resultMsg) {
		Toast.makeText(Tutorial_Advanced.this, "POPCODE : " + popCode, Toast.LENGTH_LONG).show();
	}

	public void OverTimeResult(long overTime){
		Toast.makeText(Tutorial_Advanced.this, "POPCODE EXPIRED", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Logs the fingerprint, model and product first, then returns true only when PRODUCT equals
	 * "sdk" or contains "_sdk" or "sdk_". For example, "sdk_gphone_x86" gives true and "sdk" gives
	 * true, while a product name with none of these gives false.
	 */
	public static boolean isAndroidEmulator() { 
	     String model = Build.MODEL; 
	     Log.d("AdPOPcorn", Build.FINGERPRINT); 
	     Log.d("ADPOPCORN", "model="+model); 
	     String product = Build.PRODUCT; 
	     Log.d("ADPOPCORN", "product="+product);  
	     boolean isEmulator = false; 
	     // A null PRODUCT leaves the result false instead of throwing on the string checks.
	     if (product != null) { 
	         isEmulator = product.equals("sdk") || product.contains("_sdk") || product.contains("sdk_"); 
	     } 
	     Log.d("ADPOPCORN", "isEmulator="+isEmulator);  
	     return isEmulator; 
	 }

	
}

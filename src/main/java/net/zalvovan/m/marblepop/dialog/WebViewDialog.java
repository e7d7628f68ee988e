/*
 * Shows a queue of web pages, taken from a JSON array passed in, one at a time in a dialog with a
 * "not today" checkbox and a close button. The constructor keeps the entries for the requested
 * location, drops any whose saved suppress date is today, sorts the rest by priority and picks the
 * first page; onCreate, run when the dialog is first shown, builds the views and loads it. open
 * shows the dialog and logs the page. Each close saves the checkbox choice through DataManager and
 * then either loads the next page or, after the last one, cancels the dialog and fires the close
 * callback. close reads the checkbox, so it depends on onCreate having run.
 */
package net.zalvovan.m.marblepop.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.zalvovan.m.logtracking.LogTracking;
import net.zalvovan.m.marblepop.CloseViewCallbackListener;
import net.zalvovan.m.marblepop.DataManager;
import net.zalvovan.m.marblepop.MarblePop;
import net.zalvovan.m.marblepop.defaultImage.DefaultImage;
import net.zalvovan.m.marblepop.layout.WebViewLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewDialog extends Dialog
{
    private Activity activity;
    /**
     * Application context, used only for DataManager reads and writes; the activity is kept for
     * resources, the layout and launching intents.
     */
    private Context context;

    private WebViewLayout webViewLayout;        //WebViewLayout Class
    private WebView webView;                    //웹뷰 리소스
    private CheckBox checkBox;                  //오늘 하루 보지 않기 체크박스 리소스
    private Button closeWebViewButton;          //팝업창 닫기 버튼 리소스
    private TextView doNotShowTodayTextView;
    private RelativeLayout webViewBottomLayout;

    /**
     * Built in onCreate only when the caller gave no resource id; the listeners swap between the
     * normal image and the checked or pressed one.
     */
    private BitmapDrawable checkBoxDrawable;
    private BitmapDrawable checkBoxCheckedDrawable;
    private BitmapDrawable closeWebViewButtonDrawable;
    private BitmapDrawable closeWebViewButtonPressedDrawable;

    private String webViewText = "오늘은 그만보기";         //팝업창의 체크박스 하루 설정 텍스트
    /**
     * Zero means no resource was given, so the built-in black or white image from DefaultImage is
     * used instead.
     */
    private int webViewCheckBoxResource = 0;        //팝업창의 체크박스 리소스
    private int webViewCloseButtonResource = 0;     //팝업창의 닫기 버튼 리소스
    private int webViewBackgroundResource = 0;      //팝업창 배경 리소스

    private View.OnClickListener closeClickListner;

    private MarblePop.WebViewType webViewType;                //팝업창의 종류

    private MarblePop.WebViewDefaultImage webViewDefaultImage;
    private CloseViewCallbackListener currentCloseViewCallbackListener;

    /**
     * 1, 2 or 3 for GAME_MAIN, EVENT_MENU and ETC_MENU. It stays 0 for any other location, and
     * then matches entries that lack webViewLoc, since optInt defaults to 0 there too.
     */
    private int webViewLocationInt = 0;     //웹뷰가 열린 위치 구분
    /**
     * Count of entries already shown. It becomes 1 once the first entry is picked, and close
     * compares it with showUrls.size() to decide whether another page follows.
     */
    private int currentrlOrder = 0;         //보여주고 있는 URL 데이터의 순서
    private ArrayList<JSONObject> fileUrls = new ArrayList<JSONObject>();        //받아온 URL 데이터
    private ArrayList<JSONObject> showUrls = new ArrayList<JSONObject>();        //보여주어야 하는 URL 데이터
    /**
     * Stays an empty object when nothing is shown, so its optString lookups fall back to their
     * defaults.
     */
    private JSONObject currentUrl = new JSONObject();       //현재 보고 있는 URL 데이터


    //팝업창이 만들어질 때 들어오는 값들. Class에서 사용하기 위해 변수에 저장.
    public WebViewDialog(Activity activity, MarblePop.WebViewLocation webViewLocation, MarblePop.WebViewType webViewType, int theme, String webViewData,
                         String webViewText, int webViewCheckBoxResource , int webViewCloseButtonResource,
                         MarblePop.WebViewDefaultImage webViewDefaultImage, int webViewBackgroundResource,
                         CloseViewCallbackListener closeViewCallbackListener)
    {
        super(activity, theme);

        //activity 관련 내용 저장.
        this.activity = activity;
        this.context = activity.getApplicationContext();

        //팝업의 종류(public 값) 설정
        this.webViewType = webViewType;

        //WebViewLayout 관련 내용 설정
        this.webViewDefaultImage = webViewDefaultImage;
        this.webViewBackgroundResource = webViewBackgroundResource;
        this.currentCloseViewCallbackListener = closeViewCallbackListener;

        //체크박스 문구, 체크박스 리소스, 닫기 버튼의 리소스 수신부분
        if( webViewText != null ) { this.webViewText = webViewText; }
        this.webViewCheckBoxResource = webViewCheckBoxResource;
        this.webViewCloseButtonResource = webViewCloseButtonResource;

        //url 데이터 저장관련 수신부분

        if(webViewLocation.equals(MarblePop.WebViewLocation.GAME_MAIN)){
            webViewLocationInt = 1;
        }else if(webViewLocation.equals(MarblePop.WebViewLocation.EVENT_MENU)){
            webViewLocationInt = 2;
        }else if(webViewLocation.equals(MarblePop.WebViewLocation.ETC_MENU)){
            webViewLocationInt = 3;
        }

        try {
            // A malformed array or element throws JSONException, which is only printed. showUrls
            // then stays empty and open reports there is no data.
            JSONArray webViews = new JSONArray(webViewData);
            for( int i = 0 ; i < webViews.length() ; ++i ){
                // Each element is re-parsed from its string form into its own JSONObject.
                JSONObject webViewJSONObject = new JSONObject(webViews.get(i).toString());
                int webViewLoc = webViewJSONObject.optInt("webViewLoc",0);
                if( webViewLocationInt == webViewLoc ){
                    this.fileUrls.add(webViewJSONObject);
                }
            }
            this.showUrls = this.getShowUrls(context, fileUrls);
            // Sorts by descending priority, so priorities 5, 1, 3 become [5, 3, 1].
            Collections.sort(showUrls,new priorityCompare());
            // fileUrls is only needed for filtering and is not read again.
            fileUrls.clear();
            if(currentrlOrder < showUrls.size() ) {
                // The last element, the lowest priority, is shown first, and close walks toward
                // index 0. With [5, 3, 1] the pages appear as 1, then 3, then 5.
                currentUrl = showUrls.get(showUrls.size()-1);
                currentrlOrder++;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //팝업창 설정과 리스너 설정이 있는 함수
    //팝업창 바탕색과 체크박스, 버튼을 설정한다.
    //웹페이지 로딩 설정과 웹페이지 설정을 한다.
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //설정된 레이아웃으로 팝업창을 설정한다.
        webViewLayout = new WebViewLayout(activity, webViewType);
        setContentView(webViewLayout);
        //리소스들 불러오기
        webView = this.webViewLayout.getWebView();
        checkBox = this.webViewLayout.getCheckBox();
        webViewBottomLayout = this.webViewLayout.getwebViewBottomLayout();

        //사용자가 설정한 backgroundResource가 없다면 default로 색깔 설정.
        if(webViewBackgroundResource == 0) {
            if (this.webViewDefaultImage.equals(MarblePop.WebViewDefaultImage.BLACK)) {
                Drawable webViewTitleBackgroundBlackResource = new BitmapDrawable(activity.getResources(), DefaultImage.getWebViewTitleBackgroundBlackResource());
                webViewBottomLayout.setBackgroundDrawable(webViewTitleBackgroundBlackResource);
            }else{
                Drawable webViewTitleBackgroundWhiteResource = new BitmapDrawable(activity.getResources(), DefaultImage.getWebViewTitleBackgroundWhiteResource());
                webViewBottomLayout.setBackgroundDrawable(webViewTitleBackgroundWhiteResource);
            }
        }else{
            webViewBottomLayout.setBackgroundResource(webViewBackgroundResource);
        }

        //사용자가 설정한 checkbox Resource가 없다면 default checkbox 설정.
        if(webViewCheckBoxResource == 0) {
            if (this.webViewDefaultImage.equals(MarblePop.WebViewDefaultImage.BLACK)) {
                checkBoxDrawable = new BitmapDrawable(activity.getResources(), DefaultImage.getWebViewCheckBoxBlackResource());
                checkBoxCheckedDrawable = new BitmapDrawable(activity.getResources(), DefaultImage.getWebViewCheckBoxCheckedBlackResource());
            } else {
                checkBoxDrawable = new BitmapDrawable(activity.getResources(), DefaultImage.getWebViewCheckBoxWhiteResource());
                checkBoxCheckedDrawable = new BitmapDrawable(activity.getResources(), DefaultImage.getWebViewCheckBoxCheckedWhiteResource());
            }
            checkBox.setButtonDrawable(checkBoxDrawable);
            // The default images are plain bitmaps, so the checked state is swapped by hand. A
            // caller-supplied resource is set as-is and gets no listener.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checkBox.setButtonDrawable(checkBoxCheckedDrawable);
                    } else if (!isChecked) {
                        checkBox.setButtonDrawable(checkBoxDrawable);
                    }
                }
            });
        }else{
            checkBox.setButtonDrawable(webViewCheckBoxResource);
        }

        //체크박스 문구 설정
        doNotShowTodayTextView = this.webViewLayout.getDoNotShowTodayTextView();
        doNotShowTodayTextView.setText(this.webViewText);

        //닫기 버튼 클릭 시 팝업창 닫기
        this.closeWebViewButton = this.webViewLayout.getCloseWebViewButton();
        // Every tap goes through close, which may show the next page instead of dismissing the
        // dialog.
        closeWebViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               close();
            }
        });

        //사용자가 설정한 닫기 버튼이 없다면 default 닫기 버튼 설정. onTouchListener를 등록
        if(webViewCloseButtonResource == 0) {
            if (this.webViewDefaultImage.equals(MarblePop.WebViewDefaultImage.BLACK)) {
                doNotShowTodayTextView.setTextColor(Color.WHITE);
                closeWebViewButtonDrawable = new BitmapDrawable(activity.getResources(), DefaultImage.getWebViewCloseButtonBlackResource());
                closeWebViewButtonPressedDrawable = new BitmapDrawable(activity.getResources(), DefaultImage.getWebViewCloseButtonPressedBlackResource());
            } else {
                doNotShowTodayTextView.setTextColor(Color.BLACK);
                closeWebViewButtonDrawable = new BitmapDrawable(activity.getResources(), DefaultImage.getWebViewCloseButtonWhiteResource());
                closeWebViewButtonPressedDrawable = new BitmapDrawable(activity.getResources(), DefaultImage.getWebViewCloseButtonPressedWhiteResource());
            }
            closeWebViewButton.setBackgroundDrawable(closeWebViewButtonDrawable);
            // Returns false so the event is not consumed and the click listener still runs close.
            // DOWN shows the pressed image and UP restores it. Any other action, such as a move or
            // cancel, restores it once the button is no longer pressed.
            closeWebViewButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    boolean flag = closeWebViewButton.isPressed();
                    if (action == MotionEvent.ACTION_DOWN) {
                        closeWebViewButton.setBackgroundDrawable(closeWebViewButtonPressedDrawable);
                    } else if (action == MotionEvent.ACTION_UP) {
                        closeWebViewButton.setBackgroundDrawable(closeWebViewButtonDrawable);
                    } else if (!flag) {
                        closeWebViewButton.setBackgroundDrawable(closeWebViewButtonDrawable);
                    }
                    return false;
                }
            });
        }else{
            closeWebViewButton.setBackgroundResource(this.webViewCloseButtonResource);
        }

        // The default of Y keeps the checkbox visible when the flag is missing; only an explicit N
        // hides it.
        if(currentUrl.optString("todayEnableFlag","Y").equals("N")){
            checkBox.setVisibility(View.INVISIBLE);
            doNotShowTodayTextView.setVisibility(View.INVISIBLE);
        }

        //현재 URL 데이터를 웹뷰에 로딩.
        webView.loadUrl(currentUrl.optString("fileUrl", ""));
        webView.getSettings().setJavaScriptEnabled(true);
        // Every navigation the page starts is handed to an external ACTION_VIEW intent and returns
        // true, so the WebView stays on the loaded page. If no app can handle the URL, the
        // exception is printed and nothing opens.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,String failingUrl) {
                super.onReceivedError(view,errorCode,description,failingUrl);
            }
        });
    }

    //팝업창을 열었을 때 창 열리는 것과 같이 일어나야 하는 일들을 모아놓은 함수
    //팝업창 오픈과 동시에 로그를 파핑해야해서 해당 부분을 같이 묶어놓음
    public String open(){
        String returnvalue = "";
        // The dialog is shown only when at least one entry survived filtering; show runs onCreate
        // on first display.
        if(this.showUrls.size() > 0) {
            this.show();
            // Logs the first page here; every later page is logged in close as it loads.
            this.logTracking(this.currentUrl.optString("fileUrl",""));
            returnvalue = "WebView has been opened successfully";
        }else{
            returnvalue = "There is no data to show WebView";
        }
        return returnvalue;
    }


    //팝업 창을 닫았을 때의 함수.
    //다음 창으로 반복 노출
    public boolean close(){
        boolean returnvalue = false;
        if(this.currentrlOrder < this.showUrls.size() ) {
            // Saved before currentUrl moves, so the checkbox choice is recorded against the page
            // being closed.
            this.saveTransaction();
            // With three entries, currentrlOrder is 1 after construction. The first close reads
            // index 3 - 1 - 1 = 1 and the second reads index 0.
            this.currentUrl = showUrls.get(showUrls.size() - currentrlOrder - 1);
            this.reloadWebView();
            this.logTracking(this.currentUrl.optString("fileUrl",""));
            currentrlOrder++;
        }
        else{
            this.saveTransaction();
            // After the last page the dialog is cancelled and the callback is told the popup was
            // closed; this is the only branch that returns true.
            this.cancel();
            currentCloseViewCallbackListener.onCreate(MarblePop.CloseViewType.CLOSE_TYPE_POPUP);
            returnvalue = true;
        }
        return  returnvalue;
    }

    //다음 웹뷰를 보여주기 위해 기존 웹뷰의 내용을 지우고 다른 웹뷰를 보여주는 함수
    private void reloadWebView() {
        // Clears the old page before the next URL loads.
        webView.clearView();
        webView.loadUrl(currentUrl.optString("fileUrl", ""));
        // Unchecks the box so the previous page's choice is not carried over and saved for the new
        // page on the next close.
        checkBox.setChecked(false);
        // Unlike onCreate, no default is given, so a missing flag yields an empty string and the
        // checkbox is shown.
        if(currentUrl.optString("todayEnableFlag").equals("N")){
            checkBox.setVisibility(View.INVISIBLE);
            doNotShowTodayTextView.setVisibility(View.INVISIBLE);
        }else{
            checkBox.setVisibility(View.VISIBLE);
            doNotShowTodayTextView.setVisibility(View.VISIBLE);
        }
    }

    //오늘 하루 안보기에 체크되어있는 웹뷰들은 제외하고 보여주어야하는 웹뷰만 리턴하는 함수
    private ArrayList<JSONObject> getShowUrls(Context context, ArrayList<JSONObject> fileUrls) {
        ArrayList<JSONObject> showUrls = new ArrayList<JSONObject>();
        for(int i = 0 ; i < fileUrls.size() ; i++){
            String fileUrl = fileUrls.get(i).optString("fileUrl");
            // DataManager returns the date saved for this URL. An entry is hidden only when that
            // date equals today in yyyyMMdd form, so it comes back the next day.
            String date = DataManager.loadTransactions(context, fileUrl);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            Date systemDate = new Date();
            String systemTime = dateFormat.format(systemDate);
            if(!date.equals(systemTime)){
                showUrls.add(fileUrls.get(i));
            }
        }
        return showUrls;
    }

    //오늘 하루 보지 않겠다고 선언한 데이터를 저장하는 함수
    private void saveTransaction() {
        // Nothing is stored unless the box is checked, so unchecked pages keep showing.
        if(checkBox.isChecked()) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            Date systemDate = new Date();
            String systemTime = dateFormat.format(systemDate);
            JSONObject doNotShowToay = new JSONObject();
            try {
                doNotShowToay.put("date", systemTime);
                // Stored as noticeUrl with the yyyyMMdd date; getShowUrls later looks the date up
                // by the entry's fileUrl.
                doNotShowToay.put("noticeUrl", currentUrl.optString("fileUrl", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            DataManager.saveTransaction(context,doNotShowToay);
        }
    }

    //로그 파핑 함수
    private void logTracking(String url)
    {
        // Both callers pass an empty-string default to optString, so url is not null here, and a
        // page without fileUrl is still logged with an empty description.
        if(url != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("logType", "cms");
            params.put("appId", MarblePop.getZalvovanGameCode());
            params.put("behaviorType", "0");
            params.put("trackingCategory", "3");
            params.put("trackingDesc", url);
            params.put("domainCategory", "2");
            params.put("domainSubCategory", "webview");
            String clientId = MarblePop.getClientId();
            // clientId is sent only when MarblePop has one.
            if (clientId != null) {
                params.put("clientId", clientId);
            }
            params.put("channel", MarblePop.getChannel());

            LogTracking.call(activity, MarblePop.settingConfig, params);
        }
    }

    //우선순위 정렬 클래스 (priority 내림차순)
    private class priorityCompare implements Comparator<JSONObject>{
        @Override
        public int compare(JSONObject lhs, JSONObject rhs) {
            int lhspriority = lhs.optInt("priority",0);
            int rhspriority = rhs.optInt("priority",0);
            // Compares rather than subtracts, so extreme priorities cannot overflow. A missing
            // priority counts as 0, and ties return 0, which the stable Collections.sort keeps in
            // their filtered order.
            return lhspriority > rhspriority ? -1 : (lhspriority < rhspriority ) ? 1 : 0 ;
        }
    }


}

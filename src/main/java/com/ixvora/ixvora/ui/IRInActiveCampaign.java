/*
 * Activity that shows an inactive-campaign page. onCreate builds a vertical layout with the
 * optional custom title bar and a configured background, shows a spinner, then calls
 * fetchInActiveCampData. That method reads campaignID from the intent on a new thread and asks
 * IRInActiveCampaignAPI to activate it. The reply is posted to the main looper and either passed
 * to buildUI as HTML or ends the screen with an error message. buildUI renders the HTML in a
 * JavaScript-enabled WebView and hides the spinner when the page finishes; mainLL and progressBar
 * are shared across these steps.
 */
package com.ixvora.ixvora.ui;

import static com.ixvora.ixvora.internal.IRLogger.ir_log;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ixvora.ixvora.api.IRInActiveCampaignAPI;
import com.ixvora.ixvora.internal.BitmapImageTask;
import com.ixvora.ixvora.internal.IRLogger;
import com.ixvora.ixvora.utils.UIUtils;

public class IRInActiveCampaign extends Activity {
    private UIUtils uiUtils;
    private LinearLayout mainLL;
    private ProgressBar progressBar;
    private final String TAG = "IR-IAC";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The platform action bar is hidden so that only the custom bar, if enabled, appears at
        // the top.
        if(getActionBar()!=null){
            getActionBar().hide();
        }

        mainLL = new LinearLayout(IRInActiveCampaign.this);
        uiUtils = new UIUtils(IRInActiveCampaign.this);
        mainLL.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mainLL.setOrientation(LinearLayout.VERTICAL);

        // Show the custom actionbar if enabled
        if (uiUtils.fetchInt("ir_showActionbarOnScreen",1) == 1) {
            // Any value other than 1 for ir_showActionbarOnScreen skips the bar; 1 is the
            // fallback.
            IRCustomActionbar irCustomActionbar = new IRCustomActionbar(IRInActiveCampaign.this);
            mainLL.addView(irCustomActionbar.actionbarView());
            mainLL.setFitsSystemWindows(true);
        }

        // Background image / color
        int resourceId = uiUtils.checkForStringResource("ir_screenBackgroundImg");
        // Same rules and order as the title bar background: image extension first (downloaded
        // asynchronously), then drawable resource, then "rgba(" or a seven-character "#RRGGBB".
        // Every other case, and a missing resource, uses ir_share_screen_background_color.
        if (resourceId != 0) {
            String imagePath = getString(resourceId);
            int drawableResId = uiUtils.checkForDrawableResource(imagePath);
            // Check if it has image path
            if(imagePath.endsWith(".jpg") || imagePath.endsWith(".png") || imagePath.endsWith(".jpeg") || imagePath.endsWith(".gif")) {
                new BitmapImageTask(bitmap -> {
                    mainLL.setBackgroundDrawable(new BitmapDrawable(bitmap));
                }).execute(imagePath);
            }else if(drawableResId != 0){
                Drawable d = getResources().getDrawable(drawableResId);
                mainLL.setBackgroundDrawable(d);
            }else{
                if(imagePath.startsWith("rgba(")) {
                    int[] rgbaArray = uiUtils.rgba_calculate(imagePath);
                    mainLL.setBackground(new ColorDrawable(Color.argb(rgbaArray[0], rgbaArray[1], rgbaArray[2], rgbaArray[3])));
                } else if(imagePath.startsWith("#")){
                    if(imagePath.length() == 7) {
                        mainLL.setBackgroundDrawable(new ColorDrawable(Color.parseColor(imagePath)));
                    } else {
                        ir_log(IRLogger.LogLevel.WARN, TAG, "Color Code Warning :: Hex color code format is not correct. Correct format is: #RRGGBB", 1);
                        mainLL.setBackgroundColor(uiUtils.fetchColor("ir_share_screen_background_color", "#ffffff"));
                    }
                } else {
                    mainLL.setBackgroundColor(uiUtils.fetchColor("ir_share_screen_background_color", "#ffffff"));
                }
            }
        }else{
            mainLL.setBackgroundColor(uiUtils.fetchColor("ir_share_screen_background_color", "#ffffff"));
        }

        // The layout is attached before the spinner and WebView are added, so both appear as later
        // children below the title bar.
        setContentView(mainLL);

        //adding progress to screen
        progressBar = new ProgressBar(this);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);
        // The spinner is added before the WebView, so it sits above the page until it is set to
        // GONE, which also frees its space.
        mainLL.addView(progressBar);

        // Loading the data of IAC
        fetchInActiveCampData();
    }

    private void fetchInActiveCampData() {
        // The intent is read and the request is started off the main thread. Every UI change below
        // runs on the main thread.
        new Thread(() -> {
            // Bundle.getInt returns 0 when the key is absent, so 0 stands for no campaign and ends
            // the screen with displayErrorMsg(true).
            int campaignID = 0;
            try {
                if (getIntent() != null && getIntent().getExtras() != null) {
                    campaignID = getIntent().getExtras().getInt("campaignID");
                }
            } catch (Exception e) {
                ir_log(IRLogger.LogLevel.ERROR, TAG, "Error1 = " + e, 0);
                campaignID = 0;
            }
            try {
                if(campaignID != 0) {
                        // The callback posts its work to the main looper, because buildUI creates
                        // and attaches views.
                        IRInActiveCampaignAPI.getInstance(IRInActiveCampaign.this).activate(campaignID, iacData -> {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(() -> {
                                // A null, empty or literal "null" reply hides the spinner, calls
                                // displayErrorMsg(false) and finishes; any other reply is treated
                                // as HTML.
                                if (iacData == null || iacData.isEmpty() || iacData.equals("null")) {
                                    if (progressBar != null) {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                    uiUtils.displayErrorMsg(false);
                                    finish();
                                }else{
                                    buildUI(iacData);
                                }
                            });
                        });
                }else{
                    if (progressBar != null) {
                        runOnUiThread(() -> progressBar.setVisibility(View.GONE));
                    }
                    uiUtils.displayErrorMsg(true);
                    finish();
                }
            } catch (Exception e) {
                // Any failure while starting the request ends the screen the same way as a missing
                // campaign ID.
                ir_log(IRLogger.LogLevel.ERROR, TAG, "Error2 = " + e, 0);
                if (progressBar != null) {
                    runOnUiThread(() -> progressBar.setVisibility(View.GONE));
                }
                uiUtils.displayErrorMsg(true);
                finish();
            }
        }).start();
    }

    private void buildUI(String data){
        try{
            // Inactive campaign data
            WebView iac_webView = new WebView(IRInActiveCampaign.this);
            // Height wraps the content, so the page takes only the space it needs below the title
            // bar.
            LinearLayout.LayoutParams iac_webView_Layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            iac_webView.setLayoutParams(iac_webView_Layout);
            iac_webView.setBackgroundColor(Color.TRANSPARENT);

            final WebSettings settings = iac_webView.getSettings();
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setLoadWithOverviewMode(true);
            settings.setJavaScriptEnabled(true);
            iac_webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);

            // Load the HTML data into the WebView
            iac_webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);

            mainLL.addView(iac_webView);
            // The client is set in the same main-thread task as loadDataWithBaseURL, so it is in
            // place before onPageFinished can be delivered.
            iac_webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            // Any exception while building the WebView hides the spinner, shows the error and
            // closes the screen.
            ir_log(IRLogger.LogLevel.ERROR, TAG, "Error3 = " + e, 0);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            uiUtils.displayErrorMsg(true);
            finish();
        }
    }
}

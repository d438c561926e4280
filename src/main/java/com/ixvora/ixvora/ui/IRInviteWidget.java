/*
 * Shows an invite pop-up for one campaign on one rule name, limited to a number of times per day
 * and to every Nth app launch. proceed() reads the brand's widget settings file, finds the entry
 * whose campaignID and url match, and resets a per-campaign daily counter when the day changes. It
 * then checks the display limit and the launch interval and fetches the campaign data from
 * IRUserCampaignFile. If no usable data comes back, it calls IRCampaignAPI, waits for it on a
 * worker thread and reads the file again. A shared Timer waits the configured delay and posts
 * showReferMessage to the main thread, which counts the display and builds a WebView dialog whose
 * button hands off to IRInspectCampaignUIType.
 */
package com.ixvora.ixvora.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixvora.ixvora.api.IRCampaignAPI;
import com.ixvora.ixvora.internal.IRLogger;
import com.ixvora.ixvora.internal.IRPreferenceManager;
import com.ixvora.ixvora.internal.IRUserCampaignFile;
import com.ixvora.ixvora.internal.ManifestWorker;
import com.ixvora.ixvora.utils.FileUtils;
import com.ixvora.ixvora.utils.UIUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IRInviteWidget {
    private final String TAG = "IR-IW";
    Context context;
    JSONObject userInfo;
    String ruleName;
    int campaignID;
    /**
     * Created on first use and kept afterwards, so every delayed display this instance schedules
     * shares one timer thread.
     */
    Timer timer = null;

    public IRInviteWidget(Context context, JSONObject data, JSONObject userInfo, String ruleName) {
        this.context = context;
        this.ruleName = ruleName;
        this.userInfo = userInfo;
        try {
            // Missing data leaves campaignID 0, and proceed later replaces that with the file's
            // default_campaign when the file has one.
            if (data != null && data.length() > 0) {
                this.campaignID = data.getInt("campaignID");
            }
        } catch (Exception e) {
            IRLogger.ir_log(IRLogger.LogLevel.ERROR,TAG, "Error1 = " + e,0);
        }
    }

    public void proceed(){

        try {
            JSONObject widgetDetails = null;

            IRPreferenceManager prefsMgr = new IRPreferenceManager(context);

            ManifestWorker manifestWorker = new ManifestWorker(context);
            int brandID = manifestWorker.getBrandID();
            String brandKey = manifestWorker.getSecretKey();

            // Without a brand ID and a secret key from the manifest, proceed returns before any
            // file is read.
            if(brandID == 0 || brandKey == null){
                return;
            }

            FileUtils fileUtils = new FileUtils(context);
            // The settings file is named per brand, so brand 5 reads ir_widget_5.txt.
            String fileName = "ir_widget_" + brandID + ".txt";
            JSONObject widgetData = fileUtils.getFileDetails(fileName);

            if (widgetData != null) {

                // If the file has no widgetSettings array, getJSONArray throws and the outer catch
                // logs it and ends proceed.
                JSONArray widgetSettings = widgetData.getJSONArray("widgetSettings");

                if (widgetSettings.length() > 0) {

                    /**
                     * If the campaign Id is 0 or not provided by user,
                     * fetch the default campaign_id from file & store it in the local variable
                     */
                    if (campaignID == 0 && widgetData.has("default_campaign")) {
                        String default_campaign = widgetData.getString("default_campaign");
                        // An empty default_campaign keeps campaignID at 0. A non-numeric one makes
                        // parseInt throw, which ends proceed through the outer catch.
                        campaignID = !default_campaign.isEmpty() ? Integer.parseInt(default_campaign) : 0;
                    }

                    // The first entry matching both campaignID and ruleName, which is stored under
                    // url, is used. If nothing matches, widgetDetails stays null and the warning
                    // at the end is logged.
                    for (int i = 0; i < widgetSettings.length(); i++) {
                        JSONObject jsonObject = widgetSettings.getJSONObject(i);
                        if (campaignID == jsonObject.getInt("campaignID")) {
                            if (ruleName.equals(jsonObject.getString("url"))) {
                                widgetDetails = jsonObject;
                                break;
                            }
                        }
                    }
                }

            } else {
                IRLogger.ir_log(IRLogger.LogLevel.ERROR,TAG, "InInvite >> Widget details not found for invite popup.",1);
            }

            if(widgetDetails!=null && widgetDetails.length()>0){

                // delay is stored in seconds and converted for the timer, so 3 becomes 3000 ms.
                int delay = widgetDetails.getInt("delay") * 1000;
                int noOfTimes = widgetDetails.getInt("no_of_times");
                int appLaunches = widgetDetails.getInt("app_launches");

                // Days are compared as yyyyMMdd strings, so the first call on a day that differs
                // from the stored one resets no_of_times for this campaign to 0.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                Date d = new Date();
                String todayDate = sdf.format(d);
                String lastOpenedDate = prefsMgr.readP().getString("last_opened_date_" + campaignID, null);

                if(lastOpenedDate == null || !lastOpenedDate.equals(todayDate)){
                    prefsMgr.writeP("last_opened_date_" + campaignID, todayDate);
                    prefsMgr.writeP("no_of_times_" + campaignID, 0);
                }

                // displayedCounter is raised only in showReferMessage, so the limit counts pop-ups
                // that got that far, not calls to proceed.
                int displayedCounter = prefsMgr.readP().getInt("no_of_times_" + campaignID, 0);
                int launches = prefsMgr.readP().getInt("app_launches", 0);

                if (displayedCounter < noOfTimes) {

                    // app_launches is read here but never written in this class. With appLaunches
                    // 3, the pop-up is allowed at launch counts 0, 3, 6 and so on. An appLaunches
                    // of 0 makes the modulo throw ArithmeticException, which the outer catch logs.
                    if (launches % appLaunches == 0) {

                        // Snapshot of campaignID taken now, for the callbacks that run later.
                        int finalCampaignID = campaignID;
                        IRUserCampaignFile uc = IRUserCampaignFile.getInstance(context);
                        uc.getCampInfo(campaignID,(campaignData, status, message) -> {

                            if(status.equals("success") && campaignData!=null && campaignData.length()>0) {

                                if (timer == null) {
                                    timer = new Timer();
                                }

                                // TimerTask runs on the timer's own thread, so showReferMessage is
                                // posted back to the main looper before any view is built.
                                Handler delayhandler = new Handler(context.getMainLooper());
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        delayhandler.post(() -> showReferMessage(finalCampaignID,campaignData));
                                    }
                                }, delay);

                            } else {
                                // No usable cached data: the user-campaign API is called to fetch
                                // it, and the file is read again once the call has ended.
                                IRCampaignAPI[] campaignCall = new IRCampaignAPI[1];
                                Handler apiCallHandler = new Handler(Looper.getMainLooper());
                                // The request is built and sent on the main looper. Its sourceType
                                // of 4 sets it apart from the request made in
                                // IRInspectCampaignUIType.
                                apiCallHandler.post(() -> {

                                    String userName = "", email="", mobile = "", customValue = "", customValue2 = "";
                                    try {
                                        if (userInfo != null && userInfo.length() > 0) {
                                            userName = userInfo.getString("fname");
                                            email = userInfo.getString("email");
                                            mobile = userInfo.getString("mobile");
                                            customValue = userInfo.getString("customValue");
                                            customValue2 = userInfo.getString("customValue2");
                                        }
                                    } catch (Exception e) {
                                        IRLogger.ir_log(IRLogger.LogLevel.ERROR,TAG, "Error3 = " + e,0);
                                    }

                                    Bundle data = new Bundle();
                                    data.putString("email", email);
                                    data.putString("mobile", mobile);
                                    data.putString("fname", userName);
                                    data.putInt("campaignID", campaignID);
                                    data.putString("customValue", customValue);
                                    data.putString("customValue2", customValue2);
                                    data.putInt("campaignID", finalCampaignID);
                                    data.putInt("sourceType", 4);
                                    String userStageStr = "1";
                                    // This flag is cleared before the request is started.
                                    prefsMgr.writeP("UserFileWritten", false);

                                    IRCampaignAPI ca = new IRCampaignAPI(context, data, userStageStr);
                                    ca.callPostApi();
                                    // Stored in a one-element array so the worker thread below can
                                    // reach this call and wait on it.
                                    campaignCall[0] = ca;
                                });

                                Handler delayhandler = new Handler(Looper.getMainLooper());
                                // Posted after the API call, so it waits for that call to write the
                                // file before rereading. If it is still missing, nothing is shown.
                                delayhandler.post(() -> new Thread(() -> {
                                    // awaitCall blocks, which is why it runs on its own thread and
                                    // not on the main looper.
                                    campaignCall[0].awaitCall();
                                    IRUserCampaignFile uc2 = IRUserCampaignFile.getInstance(context);
                                    // This second lookup passes "skip" for both email and mobile.
                                    // It gives no callback and no log when it fails.
                                    uc2.getCampInfo(finalCampaignID,(campaignData2, status2, message2) -> {

                                        if(status2.equals("success") && campaignData2!=null && campaignData2.length()>0) {
                                            if (timer == null) {
                                                timer = new Timer();
                                            }
                                            Handler delayhandler1 = new Handler(Looper.getMainLooper());
                                            timer.schedule(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    delayhandler1.post(() -> showReferMessage(finalCampaignID,campaignData2));
                                                }
                                            }, delay);
                                        }
                                    }, "skip", "skip");
                                }).start());
                            }
                        }, userInfo != null ? userInfo.getString("email") : "", userInfo != null ? userInfo.getString("mobile") : "");
                    }
                }

            } else {
                IRLogger.ir_log(IRLogger.LogLevel.WARN,TAG, "invite >> Campaign Rule not available.",1);
            }

        } catch (Exception e){
            IRLogger.ir_log(IRLogger.LogLevel.ERROR,TAG, "Error4 = " + e,0);
        }
    }

    /**
     * If any of the three keys is missing, getString throws JSONException, which is logged at the
     * end, and no dialog appears.
     */
    private void showReferMessage(int campaignID, JSONObject data) {
        try {
            String loginDescription = data.getString("login_description");
            String btnWidgetText = data.getString("btnWidgetText");
            String btnWidgetBgColor = data.getString("btnWidgetBgColor");

            ViewGroup viewGroup = new RelativeLayout(context);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

            WebView web = new WebView(context);
            web.loadDataWithBaseURL(null, loginDescription, "text/html", "utf-8", null);
            viewGroup.addView(web, params);

            //To manage the dynamic height of the webview
            web.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Until the WebView has a measured height, this cancels each draw by returning
                    // false. Once it has one, it installs a client that resets the height to
                    // WRAP_CONTENT after the page finishes loading, then removes itself.
                    if (web.getMeasuredHeight() != 0) {

                        web.setWebViewClient(new WebViewClient() {

                            @Override
                            public void onPageFinished(WebView view, String url) {
                                web.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                                web.requestLayout();
                            }
                        });

                        web.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    return false;
                }
            });

            // The counter is raised before the isFinishing check, so a pop-up skipped because the
            // Activity is finishing still counts toward no_of_times.
            if (!loginDescription.isEmpty()) {
                IRPreferenceManager prefsMgr = new IRPreferenceManager(context);
                int displayedCounter = prefsMgr.readP().getInt("no_of_times_" + campaignID, 0);
                //updating displayedCounter
                prefsMgr.writeP("no_of_times_" + campaignID, ++displayedCounter);

                // context must be an Activity for this cast.
                if(!((Activity) context).isFinishing()) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                    dialog.setView(viewGroup)
                            .setPositiveButton(btnWidgetText, (dialogInterface, which) -> {
                                // The button passes the whole campaign data to
                                // IRInspectCampaignUIType, whose constructor reads campaignID and
                                // templateID from it.
                                IRInspectCampaignUIType obj = new IRInspectCampaignUIType(context,data,userInfo);
                                obj.proceed();
                            });
                    AlertDialog alert = dialog.create();
                    alert.show();

                    LinearLayout.LayoutParams positiveButtonLL = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    positiveButtonLL.setMargins(0, 0, 0, 10);
                    // Styling is applied after show(), when the dialog's buttons exist.
                    alert.getButton(AlertDialog.BUTTON_POSITIVE).setLayoutParams(positiveButtonLL);

                    alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
                    // The background color comes from the btnWidgetBgColor string, converted
                    // through UIUtils. The text color is always white.
                    alert.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundColor(new UIUtils(context).setColors(btnWidgetBgColor,null,false));

                    Typeface advTf = new UIUtils(context).setFontTypeface();
                    alert.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(advTf);
                }

            } else {
                IRLogger.ir_log(IRLogger.LogLevel.WARN,TAG, "InviteMsgNull <<----->> IR!!!!",1);
            }
        } catch (JSONException e) {
            IRLogger.ir_log(IRLogger.LogLevel.ERROR,TAG, "Error5 = " + e,0);
        }
    }
}

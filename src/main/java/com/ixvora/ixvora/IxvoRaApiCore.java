/*
 * Implements the public SDK calls on one shared instance: first-launch setup, referral capture
 * from store and app links, invite and event tracking, and campaign screens. getInstance has to be
 * called before anything else, because every method reads the context it stores. The static fields
 * (the context, listeners and userID) are shared by every caller. initialize runs its setup only
 * while the FirstCall preference is true. That setup then starts a settings request and a
 * background thread that waits for a stored referrer before sending the thank-you request. The
 * campaign, popup, sharing and tracking calls turn builder input into JSON and pass it to a UI or
 * data helper, logging errors instead of throwing them.
 */
package com.ixvora.ixvora;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixvora.ixvora.IRInterfaces.IRTrackReferrerCode;
import com.ixvora.ixvora.IRInterfaces.IRTrackingCallback;
import com.ixvora.ixvora.IRInterfaces.IxvoRaSharingInterface;
import com.ixvora.ixvora.IRInterfaces.OnUIBuild;
import com.ixvora.ixvora.api.IRSettingAPI;
import com.ixvora.ixvora.api.ThankYouMsgAsync;
import com.ixvora.ixvora.api.TrackInviteAsync;
import com.ixvora.ixvora.internal.IRCampaignData;
import com.ixvora.ixvora.internal.IRCampaignScreenData;
import com.ixvora.ixvora.internal.IRConfigureTracking;
import com.ixvora.ixvora.internal.IRConnectivityManager;
import com.ixvora.ixvora.internal.IREventData;
import com.ixvora.ixvora.internal.IRLogger;
import com.ixvora.ixvora.internal.IRPreferenceManager;
import com.ixvora.ixvora.internal.IRUserCampaignFile;
import com.ixvora.ixvora.internal.IRUserData;
import com.ixvora.ixvora.internal.ManifestWorker;
import com.ixvora.ixvora.properties.IRCallbackMsgType;
import com.ixvora.ixvora.ui.IRInspectCampaignUIType;
import com.ixvora.ixvora.ui.IRInviteWidget;
import com.ixvora.ixvora.ui.WelcomeMessageAsync;
import com.ixvora.ixvora.utils.IRUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IxvoRaApiCore extends IxvoRaApi {

    /**
     * Static copy of the latest context given to getInstance, returned by getContext and
     * getActivity to code that holds no instance.
     */
    private static Context irContext;
    private Context context;
    public static boolean showShareScreen = true;
    public static boolean m_event_status;
    public static String m_event_name;
    public static boolean ir_showUserStatsLog = true;
    /**
     * Replaced on each getSharingDetails call and kept statically.
     */
    public static IxvoRaSharingInterface sharingInterface;
    /**
     * Replaced on each onEventTrack call.
     */
    public static IRTrackingCallback irTrackCallbackIF;
    private static IxvoRaApiCore instance = null;
    /**
     * Last user id taken from trackInvite's user lookup. clearUserDetails resets it to 0, and
     * trackInvite sends it unchanged when a lookup gives no id.
     */
    public static int userID = 0;
    /**
     * Listener from the most recent campaign call, held statically.
     */
    public static OnUIBuild onUIBuildListener;
    private final String TAG = "IR-IRAC";

    public IxvoRaApiCore() {
    }

    /**
     * Creates the single instance lazily. Every call replaces both the instance context and the
     * static one, so all later work uses the most recent caller's context.
     */
    public static IxvoRaApiCore getInstance(Context ctx) {
        if (instance == null) {
            instance = new IxvoRaApiCore();
        }
        instance.context = ctx;
        irContext = ctx;

        return instance;
    }

    /**
     * Marks setup as pending again, so the next initialize call repeats the first-launch block. It
     * also resets the hitReferrerApi flag to false.
     */
    void firstCall() {
        IRPreferenceManager irPreferenceManager = new IRPreferenceManager(context);
        irPreferenceManager.writeP("FirstCall", true);
        irPreferenceManager.writeP("hitReferrerApi", false);
    }

    void initialize() {
        IRPreferenceManager irPreferenceManager = new IRPreferenceManager(context);
        IRVersionDeclaration.init();
        // Defaults to true, so a fresh install runs the setup block once.
        boolean firstCall = irPreferenceManager.readP().getBoolean("FirstCall", true);

        IRLogger.ir_log(IRLogger.LogLevel.INFO, "IR-IRAC", "FirstCall >> " + firstCall, 1);

        if (firstCall) {
            // Cleared before the manifest values are checked. If the brand id or secret key is
            // missing, the method returns early and later calls skip setup until firstCall sets
            // the flag again.
            irPreferenceManager.writeP("FirstCall", false);
            ManifestWorker manifestWorker = new ManifestWorker(context);
            int iAppId = manifestWorker.getBrandID();
            String sSecretKey = manifestWorker.getSecretKey();
            IRLogger.ir_log(IRLogger.LogLevel.INFO, "IR-IRAC", " Brand ID = " + iAppId, 1);
            // A brand id of 0, or a null or empty key, stops setup here, so none of the values
            // below are stored.
            if (iAppId == 0 || sSecretKey == null || sSecretKey.isEmpty()) {
                return;
            }
            irPreferenceManager.writeP("bid", iAppId);
            irPreferenceManager.writeP("bid_e", sSecretKey);
            // Drops any custom locale and earlier user data so the new setup starts from the
            // manifest values alone.
            irPreferenceManager.removeP("ir_custom_locale");
            clearUserDetails();
            String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(android_id)) {
                irPreferenceManager.writeP("android_id", android_id);
            }
            // Counted only inside the first-call block, so it rises once per setup run, not once
            // per initialize call.
            int times = irPreferenceManager.readP().getInt("app_launches", 0);
            times += 1;
            irPreferenceManager.writeP("app_launches", times);
            irPreferenceManager.writeP("UserFileWritten", false);
            // The settings request starts first, then the referrer polling thread; both run
            // without blocking this call.
            widgetDetails();
            initUri();
        }
    }

    /**
     * On a new thread, checks preferences for a referrer value once a second, up to 15 times
     * (about 15 seconds). On the first hit it writes the value back with a timestamp and sends the
     * thank-you request; if nothing appears, the thread just ends.
     */
    private void initUri() {
        new Thread(() -> {
            try {
                IRLogger.ir_log(IRLogger.LogLevel.INFO, "IR-IRAC", "InInitUri!!!!!!", 1);
                IRPreferenceManager irPreferenceManager = new IRPreferenceManager(context);
                // Taken when polling starts, not when the referrer is found, so referrer_time can
                // be up to about 15 seconds earlier than the detection.
                long m_ref_time = System.currentTimeMillis();
                String m_referrer = null;
                for (int m_I = 0; m_I < 15; m_I++) {
                    IRLogger.ir_log(IRLogger.LogLevel.DEBUG, "IR-IRAC", "referrer check  " + m_I, 0);
                    m_referrer = irPreferenceManager.readP().getString("referrer", null);
                    if (m_referrer != null) {
                        IRLogger.ir_log(IRLogger.LogLevel.INFO, "IR-IRAC", "ir-ref 2", 1);
                        irPreferenceManager.writeP("referrer", m_referrer);
                        irPreferenceManager.writeP("referrer_time", m_ref_time);
                        thankYouMessage();
                        break;
                    } else {
                        try {
                            // If the sleep is interrupted, the interrupt is logged and the loop
                            // moves on to the next check.
                            Thread.sleep(1000);

                        } catch (InterruptedException e) {
                            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error1 = " + e, 0);
                        }
                    }
                }
            } catch (NullPointerException e) {
                IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Failed to load meta-data, NullPointer: " + e.getMessage(), 0);
            }
        }).start();
    }

    /**
     * When online, posts the settings request; when offline, shows a long toast through the static
     * context.
     */
    private void widgetDetails() {
        IRLogger.ir_log(IRLogger.LogLevel.INFO, "IR-IRAC", "InWidgetMethod", 1);
        int nWhat = IRConnectivityManager.getInstance(context).isOnline() ? 1 : 2;
        switch (nWhat) {
            case 1:
                new IRSettingAPI(context).startAsyncPost();
                break;
            case 2:
                String msg = (context != null) ? "Internet connection problem." : "Internet connection problem!";
                Toast.makeText(IxvoRaApiCore.getContext(), msg, Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Starts the thank-you request with the current instance context. It is reached both from the
     * initUri polling thread and through direct calls.
     */
    public void thankYouMessage() {
        IRLogger.ir_log(IRLogger.LogLevel.INFO, "IR-IRAC", "InThankYouMessage!!!!!!", 1);
        new ThankYouMsgAsync(context).startAsync();
    }

    @Override
    public void showWelcomeMessage() {
        IRLogger.ir_log(IRLogger.LogLevel.INFO, "IR-IRAC", "IN ShowWelcome", 1);
        new WelcomeMessageAsync(context).startAsync();
    }

    @Override
    public void onEventTrack(IRTrackingCallback irTrackCallback) {
        // Stores the callback statically, replacing any earlier one; nothing is tracked here.
        irTrackCallbackIF = irTrackCallback;

    }

    @Override
    public void trackInvite(String source, int campaignID) {
        // Fetches campaign info, then user info, and only then starts the invite request, so the
        // request runs from inside the nested callbacks.
        IRLogger.ir_log(IRLogger.LogLevel.INFO, "IR-IRAC", "InTrackInvite!!!!!\nValue passed here:  Source = " + source + ", CampaignID = " + campaignID, 1);
        IRUserCampaignFile irUserCampaignFile = new IRUserCampaignFile();
        irUserCampaignFile.getCampInfo(campaignID, (camp_response, status, message) -> {
            Bundle params = new Bundle();
            try {
                params.putString("source", source);

                // Whatever the status, when the response is non-empty and has the key, its
                // campaignID is used; otherwise the id passed in is used. Example: a response of
                // {"campaignID":42} with 7 passed in sends 42.
                if(status.equals("success") && camp_response != null && camp_response.length() > 0 && camp_response.has("campaignID")){
                    params.putInt("campaignID", camp_response.getInt("campaignID"));
                }
                else if(camp_response != null && camp_response.length() > 0 && camp_response.has("campaignID")){
                    params.putInt("campaignID", camp_response.getInt("campaignID"));
                }
                else {
                    params.putInt("campaignID", campaignID);
                }


                // The user lookup uses the caller's campaignID, not the one read from the campaign
                // response.
                irUserCampaignFile.getUserInfo(campaignID, new IRUserCampaignFile.OnUserResponse() {
                    @Override
                    public void onResponse(JSONObject user_response, String status, String message) {
                        try {
                           // The static userID changes only when the response carries a userID;
                           // otherwise the previous value is sent, which is 0 after
                           // clearUserDetails.
                           if(user_response != null && user_response.has("userID")) {
                              int user_id = user_response.getInt("userID");
                              userID = user_id;
                           }
                        }
                        catch (Exception e){
                            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error = " + e, 0);
                        }

                        // Runs even when parsing above failed, so the invite request starts every
                        // time the user lookup responds.
                        params.putInt("userID", userID);
                        new TrackInviteAsync(IxvoRaApiCore.this.context, params).startAsync();
                    }
                });
            }
            catch (JSONException je){
                IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error2 = " + je, 0);
            }
        }, "skip", "skip" );



    }

    public static Context getContext() {
        return irContext;
    }

    public static Activity getActivity() {
        // The cast throws ClassCastException when the last context passed to getInstance was not
        // an Activity.
        return (Activity) irContext;
    }


    @Override
    public void getReferrerCode(IRTrackReferrerCode irTrackReferrerCode) {
        IRLogger.ir_log(IRLogger.LogLevel.INFO, "IR-IRAC", "INTrack_ReferrerCode!!!!!", 1);
        new Thread(() -> {
            IRPreferenceManager irPreferenceManager = new IRPreferenceManager(context);
            String referrer_code = irPreferenceManager.readP().getString("referrer_code", "");
            Handler handler = new Handler(context.getMainLooper());
            handler.post(() -> {
                irTrackReferrerCode.getReferrerCode(referrer_code);
            });
        }).start();
    }

    /**
     * Records referral data from an opened link, unless a store referrer was saved first. Links on
     * the tracking-link host are sent to the server lookup; any other link is read from its ir_ref
     * and ir_code query parameters.
     */
    void parseAppLink(Uri data) {
        IRLogger.ir_log(IRLogger.LogLevel.INFO, "IR-IRAC", "Link: " + data, 1);
        if (data != null) {
            try {
                IRPreferenceManager irPreferenceManager = new IRPreferenceManager(context);
                boolean checkGPlay = true;
                // A non-empty stored referrer whose source is "google-play" wins, and the link is
                // then ignored entirely.
                if (irPreferenceManager.readP().contains("referrer")) {
                    String checkRefer = irPreferenceManager.readP().getString("referrer", null);
                    if (checkRefer != null && !checkRefer.isEmpty()) {
                        String checkRefSource = irPreferenceManager.readP().getString("ir_ref_source", null);
                        if (checkRefSource != null && !checkRefSource.isEmpty() && checkRefSource.equals("google-play")) {
                            checkGPlay = false;
                        }
                    }
                }
                if (checkGPlay) {
                    String urlHost = data.getAuthority();
                    boolean ref_r = urlHost != null && urlHost.contains("ref-r.com");
                    if (ref_r && data.getPath() != null) {
                        String path = data.getPath();
                        // Example: the path "/c/o/123/456" splits into ["", "c", "o", "123",
                        // "456"], so index 3 is the campaign id and index 4 the referrer id. A
                        // shorter path throws, and the catch below logs it.
                        String[] fullPath = path.split("/");
                        String m_campaign_id = fullPath[3];
                        String m_referer_id = fullPath[4];
                        String m_query_params = data.getQuery();
                        String m_prev_camp = irPreferenceManager.readP().getString("m_campaign_id", "empty");
                        String m_prev_ref = irPreferenceManager.readP().getString("referer_id", "empty");
                        boolean isClickUnique = false;
                        // Both stored ids still at the "empty" default means no earlier click was
                        // recorded, so this click counts as unique.
                        if (m_prev_camp != null && m_prev_camp.equals("empty") && m_prev_ref != null && m_prev_ref.equals("empty")) {
                            isClickUnique = true;
                        } else if (m_prev_camp != null && !m_prev_camp.equals(m_campaign_id) || m_prev_ref != null && !m_prev_ref.equals(m_referer_id)) {
                            isClickUnique = true;
                        }
                        // The constructor itself starts the request, so no reference is kept.
                        new OneLinkAsync(context, m_campaign_id, m_referer_id, isClickUnique, m_query_params);
                    } else {
                        String m_intentReferrals = data.getQueryParameter("ir_ref");
                        String m_intentReferralCode = data.getQueryParameter("ir_code");
                        // Stored only when ir_ref is non-empty, and tagged with source
                        // "deep-link". ir_code may be null and is written as it is.
                        if (!TextUtils.isEmpty(m_intentReferrals)) {
                            irPreferenceManager.writeP("referrer", m_intentReferrals);
                            irPreferenceManager.writeP("referrer_code", m_intentReferralCode);
                            irPreferenceManager.writeP("referrer_time", System.currentTimeMillis());
                            irPreferenceManager.writeP("ir_ref_source", "deep-link");
                        }
                    }
                    // Runs for both link types whenever the store-referrer check above let the
                    // link through.
                    new IRUtils(context).splitAndSaveReferralDataInPreference(data);
                }
            } catch (Exception e) {
                IRLogger.ir_log(IRLogger.LogLevel.ERROR, "IR-IRAC", "Error4 = " + e, 0);
            }

        }
    }

    @Override
    public void setLocale(String m_locale) {
        IRLogger.ir_log(IRLogger.LogLevel.INFO, "IR-IRAC", "Setting Custom Locale for IxvoRa!", 1);
        // The literal text "null" is rejected along with null and empty values, and the existing
        // locale is left as it was.
        if (m_locale != null && !m_locale.isEmpty() && !m_locale.equals("null")) {
            IRPreferenceManager irPreferenceManager = new IRPreferenceManager(context);
            irPreferenceManager.writeP("ir_custom_locale", m_locale);

        } else {
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, "IR-IRAC", "No Custom Locale found!!", 1);
        }
    }

    @Override
    public JSONObject getReferringParams() {
        IRLogger.ir_log(IRLogger.LogLevel.INFO, "IR-IRAC", "Checking for Referrer Details!", 1);
        JSONObject referrerDetails = null;
        try {
            IRUtils irUtils = new IRUtils(context);
            String savedDetails = irUtils.getSavedReferralParams();
            savedDetails = savedDetails.substring(1, savedDetails.length() - 1);
            String[] keyValuePairs = savedDetails.split(", ");

            referrerDetails = new JSONObject();

            for (String pair : keyValuePairs) {
                String[] entry = pair.split("=");
                // Only the text between the first and second '=' is kept as the value, so a value
                // containing '=' is cut short. A pair with no '=' throws.
                referrerDetails.put(entry[0].trim(), entry[1].trim());
            }

        } catch (Exception e) {
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, "IR-IRAC", "Error5 = " + e, 0);
        }
        return referrerDetails;
    }

    @Override
    public void clearUserDetails() {
        try {
            userID = 0;
            IRPreferenceManager irPreferenceManager = new IRPreferenceManager(context);
            ManifestWorker manifestWorker = new ManifestWorker(context);
            boolean writeUserFile = irPreferenceManager.readP().getBoolean("UserFileWritten", false);
            if (writeUserFile) {
                // The name depends on the manifest brand id; for example, brand 15 gives
                // ir_user_15.txt.
                String fileName = "ir_user_" + manifestWorker.getBrandID() + ".txt";
                context.deleteFile(fileName);
            }
            irPreferenceManager.writeP("UserFileWritten", false);
            if (irPreferenceManager.readP().contains("referral_stats")) {
                irPreferenceManager.removeP("referral_stats");
            }
            IRLogger.ir_log(IRLogger.LogLevel.DEBUG, "IR-IRAC", "User Data deleted successfully.", 0);
        } catch (Exception e) {
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, "IR-IRAC", "Error6 = " + e, 1);
        }
    }

    @Override
    public void campaign(IRUserData.Builder userData, IRCampaignData.Builder campData, OnUIBuild onUIBuild) {
        onUIBuildListener = onUIBuild;
        try {
            IRCampaignData irCampaignData = new IRCampaignData();
            JSONObject campaignedData = irCampaignData.inspectValues(campData);
            if (campaignedData != null && campaignedData.length() > 0) {
                IRUserData irUserData = new IRUserData();
                JSONObject finalUser = irUserData.inspectValues(userData);
                IRInspectCampaignUIType irInspectCampaignUIType;
                // User data is optional: an empty or null user JSON is passed as null, and the
                // campaign still proceeds.
                if (finalUser != null && finalUser.length() > 0) {
                    irInspectCampaignUIType = new IRInspectCampaignUIType(context, campaignedData, finalUser);
                    irInspectCampaignUIType.proceed();
                } else {
                    irInspectCampaignUIType = new IRInspectCampaignUIType(context, campaignedData, null);
                    irInspectCampaignUIType.proceed();
                }


            } else {
                IRLogger.ir_log(IRLogger.LogLevel.ERROR, "IR-IRAC", "Error7 = No Campaign Data passed from the function.", 0);
                new IRInspectCampaignUIType(context).sendUICallbackToUser("fail", "Campaign data not found", IRCallbackMsgType._2_2);
            }

        } catch (Exception e) {
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, "IR-IRAC", "Error8 = " + e, 0);
            new IRInspectCampaignUIType(context).sendUICallbackToUser("fail", "Something went wrong with error --> " + e, IRCallbackMsgType._4_7);

        }
    }

    @Override
    public void campaignPopup(String theme, IRUserData.Builder userData, IRCampaignData.Builder campData) {
        IRLogger.ir_log(IRLogger.LogLevel.INFO, "IR-IRAC", "InInvite", 1);
        try {
            IRCampaignData irCampaignData = new IRCampaignData();
            JSONObject campaignedData = irCampaignData.inspectValues(campData);
            if (campaignedData != null && campaignedData.length() > 0) {
                IRUserData irUserData = new IRUserData();
                JSONObject finalUser = irUserData.inspectValues(userData);
                IRInviteWidget irInviteWidget;
                if (finalUser != null && finalUser.length() > 0) {
                    irInviteWidget = new IRInviteWidget(context, campaignedData, finalUser, theme);
                    irInviteWidget.proceed();
                } else {
                    irInviteWidget = new IRInviteWidget(context, campaignedData, null, theme);
                    irInviteWidget.proceed();
                }

            } else {
                IRLogger.ir_log(IRLogger.LogLevel.ERROR, "IR-IRAC", "Error9 = No Campaign Data passed from the function.", 0);
            }

        } catch (Exception e) {
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, "IR-IRAC", "Error10 = " + e, 0);
        }
    }

    @Override
    public void getSharingDetails(IxvoRaSharingInterface sharingInterface, IRUserData.Builder userData, IRCampaignData.Builder campData) {
        // Stores the sharing callback statically before fetching screen data. The helper below
        // takes the user JSON before the campaign JSON, the reverse of the UI helpers.
        IxvoRaApiCore.sharingInterface = sharingInterface;
        try {
            IRCampaignData irCampaignData = new IRCampaignData();
            JSONObject campaignedData = irCampaignData.inspectValues(campData);
            if (campaignedData != null && campaignedData.length() > 0) {
                IRUserData irUserData = new IRUserData();
                JSONObject finalUser = irUserData.inspectValues(userData);
                IRCampaignScreenData irCampaignScreenData;
                if (finalUser != null && finalUser.length() > 0) {
                    irCampaignScreenData = new IRCampaignScreenData(context, finalUser, campaignedData);
                    irCampaignScreenData.getResult();
                } else {
                    irCampaignScreenData = new IRCampaignScreenData(context, null, campaignedData);
                    irCampaignScreenData.getResult();
                }

            } else {
                IRLogger.ir_log(IRLogger.LogLevel.ERROR, "IR-IRAC", "Error11 = No Campaign Data passed from the function.", 0);
            }

        } catch (Exception e) {
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, "IR-IRAC", "Error12 = " + e, 0);
        }
    }

    @Override
    public void tracking(IREventData.Builder event, IRUserData.Builder user) {
        IRLogger.ir_log(IRLogger.LogLevel.INFO, "IR-IRAC", "InTracking!!!!", 1);
        try {
            IREventData eventData = new IREventData();
            JSONObject eventResult = eventData.inspectValues(event);
            IRUserData userData = new IRUserData();
            JSONObject userResult = userData.inspectValues(user);
            IRConfigureTracking irConfigureTracking = new IRConfigureTracking(context, eventResult, userResult);
            irConfigureTracking.proceed();

        } catch (Exception e) {
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, "IR-IRAC", "Error13 = " + e, 0);
        }
    }
}

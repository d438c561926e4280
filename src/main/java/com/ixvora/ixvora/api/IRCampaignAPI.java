/*
 * Fetches a user's campaign and referral data from a remote POST endpoint and keeps it locally.
 * callPostApi builds a URL-encoded form from the Bundle, preferences and manifest values, posts it
 * on a background thread and passes a non-empty reply to handleResponse. On a "success"
 * authentication, checkAndWriteFile merges the reply into a per-brand JSON cache file keyed by
 * campaign ID, and for sourceType 3 hands off to handleCampaignScreenWork, which launches a screen
 * or reports failure through UI callbacks. handleUserData then stores referral stats, optional
 * sharing data and the static user ID. Fields such as sourceType, userEmail and brandID are set on
 * the background thread and read by the later steps.
 */
package com.ixvora.ixvora.api;

import static com.ixvora.ixvora.internal.IRLogger.ir_log;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ixvora.ixvora.IxvoRaApiCore;
import com.ixvora.ixvora.internal.IRCampaignScreenData;
import com.ixvora.ixvora.internal.IRConnectivityManager;
import com.ixvora.ixvora.internal.IRHttpsConnector;
import com.ixvora.ixvora.internal.IRLogger.LogLevel;
import com.ixvora.ixvora.internal.IRPreferenceManager;
import com.ixvora.ixvora.internal.IRUserCampaignFile;
import com.ixvora.ixvora.internal.ManifestWorker;
import com.ixvora.ixvora.properties.IRCallbackMsgType;
import com.ixvora.ixvora.ui.IRInActiveCampaign;
import com.ixvora.ixvora.ui.IRInspectCampaignUIType;
import com.ixvora.ixvora.utils.FileUtils;
import com.ixvora.ixvora.utils.IRUtils;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class IRCampaignAPI {
    /**
     * Tag passed to every ir_log call and to writeToFile.
     */
    private final String TAG = "IR-CA";
    Context context;
    Bundle params;
    String loginType, userEmail, userMobile, auth;
    /**
     * brandID starts at 0 and is filled from ManifestWorker on the background thread; sourceType
     * and campaignID come from params there too, and later steps read these fields rather than
     * fresh parameters.
     */
    int campaignID, brandID = 0,sourceType;
    IRUtils irUtils;
    IRPreferenceManager prefs;
    /**
     * Read from params with a default of 0, then passed both to IRInspectCampaignUIType and to
     * launchCampaignScreen.
     */
    int templateID;
    FileUtils fu;
    /**
     * Set in handleUserData from the reply's campaign_data object.
     */
    JSONObject campaignInfo;
    private Thread callThread;

    /**
     * Only creates helpers; the Bundle is stored by reference and is not read until the background
     * thread runs.
     */
    public IRCampaignAPI(Context context, Bundle params, String loginType) {
        this.context = context;
        this.params = params;
        this.loginType = loginType;
        irUtils = new IRUtils(context);
        prefs = new IRPreferenceManager(context);
        fu = new FileUtils(context);
    }

    /**
     * All work runs on a new background thread, so this returns at once. Results arrive only
     * through logs, the cache file, preferences and UI callbacks; awaitCall waits for them.
     */
    public void callPostApi() {
        callThread = new Thread(() -> {
            ir_log(LogLevel.DEBUG, TAG, "Checking for Campaign & User Data.. " + " <API>", 0);

            // When offline, only a failure callback of type _8_0 is sent; nothing is posted or
            // cached.
            boolean isConnected = IRConnectivityManager.getInstance(context).isOnline();
            if (!isConnected) {
                IRInspectCampaignUIType ui = new IRInspectCampaignUIType(context);
                ui.sendUICallbackToUser("fail", "No internet connection.", IRCallbackMsgType._8_0);
            } else {
                try {
                    // A missing Bundle key yields 0 for ints and null for strings; the null checks
                    // below turn those strings into empty values.
                    sourceType = params.getInt("sourceType");
                    userEmail = params.getString("email");
                    String userName = params.getString("fname");
                    userMobile = params.getString("mobile");
                    String customValue = params.getString("customValue", "");
                    String customValue2 = params.getString("customValue2", "");
                    campaignID = params.getInt("campaignID");
                    // Null when no android_id has been stored in preferences.
                    String androidID = prefs.readP().getString("android_id", null);
                    templateID = params.getInt("templateID", 0);

                    ManifestWorker worker = new ManifestWorker(context);
                    brandID = worker.getBrandID();
                    String secretKey = worker.getSecretKey();

                    // The literal text "null" is treated like a missing value, so a stringified
                    // null is sent as an empty field instead.
                    if ((userEmail == null) || (userEmail.equals("null")))
                        userEmail = "";
                    if ((userName == null) || (userName.equals("null")))
                        userName = "";
                    if ((userMobile == null) || (userMobile.equals("null")))
                        userMobile = "";
                    if ((androidID == null) || (androidID.equals("null")))
                        androidID = "";
                    if ((customValue == null) || (customValue.equals("null")))
                        customValue = "";

                    String data = URLEncoder.encode("referrer_email", "UTF-8") + "=" +
                            URLEncoder.encode(userEmail, "UTF-8");

                    data += "&" + URLEncoder.encode("referrer_mobile", "UTF-8") + "=" +
                            URLEncoder.encode(userMobile, "UTF-8");


                    data += "&" + URLEncoder.encode("referrer_name", "UTF-8") + "=" +
                            URLEncoder.encode(userName, "UTF-8");

                    data += "&" + URLEncoder.encode("custom_value", "UTF-8") + "=" +
                            URLEncoder.encode(customValue, "UTF-8");

                    data += "&" + URLEncoder.encode("custom_value2", "UTF-8") + "=" +
                            URLEncoder.encode(customValue2, "UTF-8");

                    // login_type is sent only when it is non-empty.
                    if ((loginType != null) && !loginType.isEmpty()) {
                        data += "&" + URLEncoder.encode("login_type", "UTF-8") + "=" +
                                URLEncoder.encode(loginType, "UTF-8");
                    }

                    // campaign_id is left out when it is 0, which is also what a missing
                    // campaignID key produces.
                    if (campaignID != 0) {
                        data += "&" + URLEncoder.encode("campaign_id", "UTF-8") + "=" +
                                URLEncoder.encode(String.valueOf(campaignID), "UTF-8");
                    }

                    // android_id is left out when empty, which includes the null and "null" cases
                    // turned empty above.
                    if (!androidID.isEmpty()) {
                        data += "&" + URLEncoder.encode("android_id", "UTF-8") + "=" +
                                URLEncoder.encode(androidID, "UTF-8");
                    }

                    IRUtils util = new IRUtils(context);
                    // The request is made only when authenticateCredentialsOffline returns true;
                    // otherwise only a credentials message is logged.
                    if (util.authenticateCredentialsOffline()) {
                        // Brand ID and secret key travel as the bid and bid_e query parameters,
                        // while the user fields go in the POST body.
                        String urlstr = new Uri.Builder().scheme("https").authority("www.ref-r.com")
                                .path("app_user/api/user").appendQueryParameter("bid", String.valueOf(brandID))
                                .appendQueryParameter("bid_e", secretKey).toString();

                        // Request parameters and the raw reply are logged only when brandID equals
                        // 67335.
                        if (brandID == 67335) {
                            ir_log(LogLevel.DEBUG, TAG, "Params = " + data, 0);
                        }

                        IRHttpsConnector caller = new IRHttpsConnector(urlstr, data);
                        JSONObject r = caller.connectPOST();

                        if (brandID == 67335) {
                            ir_log(LogLevel.DEBUG, TAG, "r = " + r, 0);
                        }

                        // A null or empty reply is logged and never reaches handleResponse.
                        if (r != null && r.length() > 0) {
                            handleResponse(r, campaignID);
                        } else {
                            ir_log(LogLevel.INFO, TAG, "No data found from API.", 1);
                        }

                    } else {
                        ir_log(LogLevel.INFO, TAG, "IR Credentials Error!!", 1);
                    }
                } catch (Exception e) {
                    // Failures in reading params, encoding or posting are only logged; no UI
                    // callback is sent on this path.
                    ir_log(LogLevel.ERROR, TAG, "Error1 = " + e, 0);
                }
            }
        });
        callThread.start();
    }

    /**
     * Waits until the call started by callPostApi has ended, so what it stored can be read.
     */
    public void awaitCall() {
        try {
            // callPostApi must have run first, since callThread is assigned only there; an
            // interrupt ends the wait early and is only logged.
            callThread.join();
        } catch (InterruptedException e) {
            ir_log(LogLevel.ERROR, TAG, "Error6 = " + e, 0);
        }
    }

    private void handleResponse(JSONObject r, int campaignID) {
        if (brandID == 67335) {
            ir_log(LogLevel.DEBUG, TAG, "handle_R", 0);
        }

        try {
            if (r != null && r.length() > 0) {

                if (r.has("Authentication")) {
                    auth = r.getString("Authentication");

                    // Only "success" caches the reply and processes user data; the cache write
                    // happens before the campaign_data check, so a reply that carries only a
                    // message is still stored under this campaign ID.
                    if (auth.equals("success")) {
                        // For sourceType 3 this also starts the screen step, so that step runs
                        // before handleUserData updates referral stats and userID.
                        checkAndWriteFile(r, campaignID);

                        if (r.has("campaign_data")) {

                            handleUserData(r, campaignID, auth);
                        } else if (r.has("message")) {
                            String error = r.getString("message");
                            // Each known message is only logged; none of them sends a UI callback.
                            switch (error) {
                                case "Campaign id is invalid":
                                    ir_log(LogLevel.INFO, TAG, "Campaign id is invalid", 1);
                                    break;
                                case "Campaign id is inactive":
                                    ir_log(LogLevel.INFO, TAG, "Campaign is Inactive.", 1);
                                    break;
                                case "Parameter missing":
                                    ir_log(LogLevel.INFO, TAG, "Parameter missing", 1);
                                    break;
                                default:
                                    ir_log(LogLevel.INFO, TAG, "Campaign data not found", 1);
                                    break;
                            }
                        } else {
                            ir_log(LogLevel.INFO, TAG, "Campaign data not found", 1);
                        }
                    } else {
                        // Any authentication value other than "success" clears the stored
                        // referral_stats preference.
                        prefs.removeP("referral_stats");
                        ir_log(LogLevel.DEBUG, TAG, "User-Campaign API Response : " + auth, 0);
                    }
                } else {
                    // Replies without an Authentication key are logged and otherwise ignored.
                    ir_log(LogLevel.INFO, TAG, "Invalid authentication", 1);
                }
            } else {
                ir_log(LogLevel.INFO, TAG, "No data found from API.", 1);
            }
        } catch (Exception e) {
            ir_log(LogLevel.ERROR, TAG, "Error2 = " + e, 0);
        }
    }

    /**
     * The cache file ir_user_<brandID>.txt holds one JSON object mapping campaign ID strings to
     * whole replies. Example: brand 12 and campaign 7 store the reply under key "7" in
     * ir_user_12.txt, keeping the other campaigns' entries.
     */
    private void checkAndWriteFile(JSONObject r, int campaignID) {
        if (brandID == 67335) {
            ir_log(LogLevel.DEBUG, TAG, "check & write", 0);
        }

        try {
            // Stays true when no file was written, the file is empty or reading throws before the
            // flag is cleared; a new object holding only this campaign is then written, which
            // drops any other entries.
            boolean isfileEmpty = true;
            String filename = "ir_user_" + brandID + ".txt";

            if (fu.isUserFileWritten()) {
                try {
                    JSONObject file = fu.getFileDetails("ir_user_" + brandID + ".txt");
                    if (file != null && file.length() > 0) {
                        isfileEmpty = false;

                        if (file.has(String.valueOf(campaignID))) {
                            file.remove(String.valueOf(campaignID));
                        }

                        file.put(String.valueOf(campaignID), r);
                        irUtils.writeToFile(String.valueOf(file), filename, TAG, "UserFileWritten", prefs.readP());
                    }
                } catch (Exception e) {
                    ir_log(LogLevel.ERROR, TAG, "Error3 = " + e, 0);
                }
            }

            if (isfileEmpty) {
                JSONObject c = new JSONObject();
                c.put(String.valueOf(campaignID), r);
                irUtils.writeToFile(String.valueOf(c), filename, TAG, "UserFileWritten", prefs.readP());
            }
        } catch (Exception e) {
            ir_log(LogLevel.ERROR, TAG, "Error5 = " + e, 0);

        }

        // Runs after the write attempt, whether or not that write succeeded.
        if (this.sourceType == 3) {
            handleCampaignScreenWork();
        }
    }

    private void handleUserData(JSONObject r, int campaignID, String auth) {
        if (brandID == 67335) {
            ir_log(LogLevel.DEBUG, TAG, "handle_UD", 0);
        }

        try {
            int userID = 0;
            // If campaign_data is not a JSON object, the JSONException skips everything below,
            // including the IxvoRaApiCore.userID update.
            campaignInfo = r.getJSONObject("campaign_data");
            if (r.has("user_data")) {
                JSONObject user_data = r.getJSONObject("user_data");

                if (user_data.length() > 0) {


                    if (user_data.has("userID")) {
                        // userID stays 0 when the key is missing, and 0 is handled as a failed
                        // user lookup.
                        userID = user_data.getInt("userID");
                    }

                    if (userID != 0) {
                        if (user_data.has("referral_stats")) {
                            String referral_stats = user_data.getString("referral_stats");
                            // Referral stats are passed on as a string together with the campaign
                            // ID.
                            fu.addOrUpdateReferralStats(referral_stats, campaignID);
                        }

                        // Sharing data is set once per true ShareData flag; the flag is then
                        // reset, so later calls skip this until it is set true again.
                        boolean shareData = prefs.readP().getBoolean("ShareData", false);
                        if (shareData) {
                            new IRCampaignScreenData(context).setSharingData(user_data, campaignID, campaignInfo);
                            prefs.writeP("ShareData", false);
                        }
                    } else {
                        // A zero userID clears stored referral stats, as a failed authentication
                        // does.
                        prefs.removeP("referral_stats");
                        ir_log(LogLevel.DEBUG, TAG, "IxvoRa Response : " + auth, 0);
                        if (user_data.has("message")) {
                            String res = user_data.getString("message");
                            ir_log(LogLevel.INFO, TAG, res, 1);
                        } else
                            ir_log(LogLevel.INFO, TAG, "Invalid authentication; UserID Error!!", 1);
                    }
                } else {
                    ir_log(LogLevel.INFO, TAG, "Data not found", 1);
                }
            } else {

                if (r.has("message")) {
                    String message = r.getString("message");
                    if (message.equals("Campaign id is inactive")) {
                        ir_log(LogLevel.INFO, TAG, "Campaign is Inactive.", 1);
                    } else {
                        ir_log(LogLevel.INFO, TAG, message, 1);
                    }
                } else {
                    ir_log(LogLevel.INFO, TAG, "Data not found", 1);
                }
            }
            // Reached on every path without an exception, so a reply lacking user_data resets the
            // static userID to 0.
            IxvoRaApiCore.userID = userID;
        } catch (JSONException e) {
            ir_log(LogLevel.ERROR, TAG, "Error4 = " + e, 0);

        }
    }

    private void handleCampaignScreenWork() {

        if (brandID == 67335) {
            ir_log(LogLevel.DEBUG, TAG, "handle_CSW", 0);
        }

        try {
            // JSONObject.put can throw JSONException here; it is caught below and no callback is
            // sent.
            IRInspectCampaignUIType ui = new IRInspectCampaignUIType(context, new JSONObject().put("campaignID", campaignID).put("templateID", templateID), null);
            // The callback's status and message decide the outcome; userEmail and userMobile are
            // passed along as the last arguments.
            IRUserCampaignFile.getInstance(context).getCampInfo(campaignID, (campaignData, status, message) -> {

                if (brandID == 67335) {
                    ir_log(LogLevel.DEBUG, TAG, "campaignData1 = " + campaignData + "\n" + "status1 = " + status + "\n" + "message1 = " + message, 0);
                }

                // Non-success gives _2_3; "Campaign is Inactive." gives _5_1 and opens
                // IRInActiveCampaign; "Campaign id is invalid" gives _6_0; other messages
                // continue, then data launches the screen and empty data gives _3_1.
                if (status.equals("success")) {
                    boolean continueUIWork = true;
                    if (message != null && !message.isEmpty()) {
                        if (message.equals("Campaign is Inactive.")) {
                            continueUIWork = false;
                            ui.sendUICallbackToUser("fail", "CAMPAIGNID = " + this.campaignID + "; Campaign is Inactive.", IRCallbackMsgType._5_1);
                            Intent intent = new Intent(context, IRInActiveCampaign.class);
                            intent.putExtra("campaignID", campaignID);
                            // Needed because the context may not be an Activity, and Android
                            // requires a new task to start an activity from such a context.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } else if (message.equals("Campaign id is invalid")) {
                            continueUIWork = false;
                            ui.sendUICallbackToUser("fail", "Campaign id is invalid", IRCallbackMsgType._6_0);
                        }
                    }

                    if (continueUIWork) {
                        if (campaignData != null && campaignData.length() > 0) {
                            ir_log(LogLevel.DEBUG, TAG, "Found Campaign data from request!!", 0);
                            ui.launchCampaignScreen(templateID);
                        } else {
                            ui.sendUICallbackToUser("fail", "Campaign data not found", IRCallbackMsgType._3_1);
                        }
                    }
                } else {
                    ui.sendUICallbackToUser("fail", "Data not found", IRCallbackMsgType._2_3);
                }

            }, userEmail, userMobile);
        } catch (Exception e) {
            ir_log(LogLevel.ERROR, TAG, "Error = " + e, 0);
        }
    }

}

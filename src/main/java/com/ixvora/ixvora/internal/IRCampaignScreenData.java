/*
 * Fetches a campaign's stored data and the user's referral data, calls the campaign API when
 * either is missing, and builds one JSON response for the sharing screen. getResult starts the
 * chain with IRUserCampaignFile.getCampInfo. On success, checkForCampaignAndUserData parses the
 * campaign on a worker thread and loads user info, and setSharingData assembles the fields. Most
 * paths end in sendCallback, which hands the JSON to IxvoRaApiCore.sharingInterface on the main
 * looper. Fields such as campaignID, campaignInfo, userEmail, userMobile and sharingDataResponse
 * are shared across these callbacks and threads, which read and overwrite them.
 * checkForCampaignAndUserData needs ucf, which only getResult assigns.
 */
package com.ixvora.ixvora.internal;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.ixvora.ixvora.IRInterfaces.IxvoRaSharingInterface;
import com.ixvora.ixvora.IxvoRaApiCore;
import com.ixvora.ixvora.api.IRCampaignAPI;
import com.ixvora.ixvora.utils.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IRCampaignScreenData {

    /**
     * Log tag passed to every IRLogger call in this class.
     */
    private final String TAG = "IR-CSD";
    Context context;
    /**
     * callbackRes holds the object that the posted main-thread runnable in sendCallback reads when
     * it runs.
     */
    private JSONObject userInfo, callbackRes;
    private JSONObject campaignInfo;
    /**
     * These share texts are fields, not locals. If a later parse in setSharingData fails, they
     * keep the values from an earlier call, or stay null.
     */
    private String loginData, inviteMail, shareSubject, popup_shareText, popup_description, whatsapp_shareText;
    /**
     * Accumulates keys across setSharingData calls. Only getResult replaces it with an empty
     * object.
     */
    private JSONObject sharingDataResponse = new JSONObject();
    IRUserCampaignFile ucf;
    String userEmail, userMobile, userName;
    int campaignID;

    /**
     * With this constructor userInfo stays null and campaignID stays 0, so getCampInfo is asked
     * for campaign 0 with null email and mobile.
     */
    public IRCampaignScreenData(Context context) {
        this.context = context;
    }

    public IRCampaignScreenData(Context context, JSONObject userInfo, JSONObject campaignData) {
        this.context = context;
        this.userInfo = userInfo;

        try {
            // An empty or null campaignData leaves campaignID at 0. A missing or non-int
            // "campaignID" is logged and also leaves it at 0.
            if (campaignData != null && campaignData.length() > 0)
                campaignID = campaignData.getInt("campaignID");
        } catch (Exception e) {
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error9 = " + e, 0);
        }

    }

    public void getResult() {
        // Reset here so keys from a previous run do not leak into this run's response.
        sharingDataResponse = new JSONObject();
        ucf = IRUserCampaignFile.getInstance(context);

        try {
            if (userInfo != null && userInfo.length() > 0) {
                // org.json getString throws when a key is absent. If "email" is missing, "mobile"
                // is not read either and both keep their earlier values.
                userEmail = userInfo.getString("email");
                userMobile = userInfo.getString("mobile");
            }
        } catch (Exception e) {
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error = " + e, 0);
        }


        try {
            // The stored-campaign lookup is keyed by campaignID plus the user's email and mobile.
            // The outcome is decided only by exact matches on workStatus and message strings.
            ucf.getCampInfo(campaignID, (campaignData, workStatus, message) -> {
                try {
                    // Even on "success", two messages are reported as errors. Inactive gets error
                    // type "3". An invalid id gets a null type, which leaves ErrorType out of the
                    // response.
                    if (workStatus.equals("success")) {
                        if (message.equals("Campaign is Inactive."))
                            sendCallback(null, "3", "Campaign is Inactive.");
                        else if (message.equals("Campaign id is invalid"))
                            sendCallback(null, null, "Campaign id is invalid");
                        else {
                            campaignInfo = campaignData;
                            // Parsing and the user lookup continue on a new thread inside
                            // checkForCampaignAndUserData.
                            checkForCampaignAndUserData();

                        }
                    } else {
                        // Known failure messages map to error types: "8" for no internet, "1" for
                        // timeout. Any unrecognised message falls to "3".
                        switch (message) {
                            case "No internet connection.":
                                sendCallback(null, "8", "No internet connection.");
                                break;
                            case "Request timeout":
                                sendCallback(null, "1", "Request timeout");
                                break;
                            case "TRIGGER USER-CAMPAIGN API":
                                // The reply may carry a resolved campaignID. It replaces the one
                                // passed in and is used for the API call and for the delayed
                                // re-read.
                                if (campaignData.length() > 0 && campaignData.has("campaignID"))
                                    campaignID = campaignData.getInt("campaignID");

                                // Defaults to empty strings so the bundle always carries both
                                // custom keys, even when userInfo lacks them.
                                String customValue = "", customValue2 = "";
                                try {
                                    if (userInfo != null && userInfo.length() > 0) {
                                        // Keys are read in order. The first missing key throws, so
                                        // later fields keep their previous values, for example
                                        // customValue stays "".
                                        userName = userInfo.getString("fname");
                                        userEmail = userInfo.getString("email");
                                        userMobile = userInfo.getString("mobile");
                                        customValue = userInfo.getString("customValue");
                                        customValue2 = userInfo.getString("customValue2");

                                    }
                                } catch (Exception e) {
                                    IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error10 = " + e, 0);
                                }

                                Bundle sData = new Bundle();
                                sData.putInt("campaignID", campaignID);
                                sData.putString("email", userEmail);
                                sData.putString("mobile", userMobile);
                                sData.putString("fname", userName);
                                sData.putString("customValue", customValue);
                                sData.putString("customValue2", customValue2);
                                // sourceType 1 and the "1" constructor argument are sent the same
                                // way in both API calls of this class.
                                sData.putInt("sourceType", 1);

                                IRCampaignAPI objCampaignAPI = new IRCampaignAPI(context, sData, "1");
                                objCampaignAPI.callPostApi();

                                // Once the campaign API has stored fresh data, read it again
                                new Thread(() -> {
                                    objCampaignAPI.awaitCall();
                                    // The re-read passes the literal "skip" for email and mobile
                                    // instead of the user's values, unlike the first lookup.
                                    ucf.getCampInfo(campaignID, (campaignData1, workStatus1, message1) -> {
                                        if (workStatus1.equals("success")) {
                                            if (message1.equals("Campaign id is invalid")) {
                                                sendCallback(null, null, "Campaign id is invalid");

                                            } else if (message1.equals("Campaign is Inactive.")) {
                                                sendCallback(null, "3", "Campaign is Inactive.");

                                            } else if (campaignData1 != null && campaignData1.length() > 0) {
                                                campaignInfo = campaignData1;
                                                checkForCampaignAndUserData();

                                            } else {
                                                sendCallback(null, "3", "Campaign data not found");
                                            }
                                        } else {
                                            sendCallback(null, "3", "Campaign data not found");
                                        }
                                    }, "skip", "skip");
                                }).start();
                                break;
                            default:
                                sendCallback(null, "3", "Campaign data not found");
                                break;
                        }
                    }
                } catch (Exception e) {
                    // Any exception in the callback, such as a missing or non-int campaignID in
                    // the reply, still produces a type "3" failure, so the listener is not left
                    // without an answer.
                    IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error1 = " + e, 0);
                    sendCallback(null, "3", "Campaign data not found");
                }
            }, userEmail, userMobile);

        } catch (Exception e) {
            // A failure here is only logged and no callback is sent.
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error = " + e, 0);
        }

    }

    private void checkForCampaignAndUserData() {
        // Runs on a worker thread. Parsing and the file checks happen off the thread that called
        // getResult.
        new Thread(() -> {
            boolean campaignDataFound = false;
            try {

                IRPreferenceManager preferenceManager = new IRPreferenceManager(context);

                // Null or empty email and mobile become "" so the API bundle never carries null
                // for them.
                userEmail = !TextUtils.isEmpty(userEmail) ? userEmail : "";
                userMobile = !TextUtils.isEmpty(userMobile) ? userMobile : "";

                if (campaignInfo != null && campaignInfo.length() > 0) {

                    // Uses the shared ParseCampaignData instance, while setSharingData creates its
                    // own.
                    ParseCampaignData parseCampaignData = ParseCampaignData.getInstance();
                    if (parseCampaignData.start(campaignInfo)) {
                        // Set as soon as parsing succeeds. A later exception, for example from
                        // parseInt, is logged, and no "not found" callback follows.
                        campaignDataFound = true;

                        FileUtils fileUtils = new FileUtils(context);

                        String campaignId = parseCampaignData.getCampaignID();

                        // The parsed string id replaces the field. A null or empty id becomes 0,
                        // which forces the API call below. For example, "42" becomes 42 and ""
                        // becomes 0.
                        campaignID = campaignId != null && !campaignId.isEmpty() ? Integer.parseInt(campaignId) : 0;

                        // Without stored user data the campaign API has to be called first
                        boolean doCampaignCall = false;
                        if (campaignID != 0) {
                            // Stored user info is only queried when the user file exists.
                            // Otherwise the API must create it first.
                            if (fileUtils.isUserFileWritten()) {
                                try {
                                    ucf.getUserInfo(campaignID, (userData, workStatus, message) -> {
                                        // A failed or empty user lookup still builds a response,
                                        // just without the user's referral fields.
                                        if (workStatus.equals("success") && userData.length() > 0)
                                            setSharingData(userData, campaignID, campaignInfo);
                                        else
                                            setSharingData(null, campaignID, campaignInfo);
                                    });
                                } catch (Exception e) {
                                    // Only a thrown exception from getUserInfo falls back to the
                                    // API. A non-success callback does not.
                                    doCampaignCall = true;
                                    IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error2 = " + e, 0);
                                }
                            } else
                                doCampaignCall = true;
                        } else
                            doCampaignCall = true;

                        if (doCampaignCall) {
                            // Sets the "ShareData" preference before the API call on this fallback
                            // path only.
                            preferenceManager.writeP("ShareData", true);
                            Bundle sData = new Bundle();
                            // Unlike the bundle in getResult, this one has no customValue keys.
                            // userName is whatever getResult read, possibly null.
                            sData.putString("email", userEmail);
                            sData.putString("mobile", userMobile);
                            sData.putString("fname", userName);
                            sData.putInt("campaignID", campaignID);
                            sData.putInt("sourceType", 1);

                            IRCampaignAPI objCampaignAPI = new IRCampaignAPI(context, sData, "1");
                            objCampaignAPI.callPostApi();

                            new Thread(() -> {
                                objCampaignAPI.awaitCall();
                                // After the API finishes, campaign data is re-read and then user
                                // data, in that order. campaignInfo is updated before
                                // setSharingData uses it.
                                ucf.getCampInfo(campaignID, (campaignData, workStatus, message) -> {
                                    if (campaignData != null && campaignData.length() > 0 && workStatus.equals("success")) {
                                        campaignInfo = campaignData;
                                        ucf.getUserInfo(campaignID, (userData, workStatus1, message1) -> {
                                            if (workStatus1.equals("success") && userData.length() > 0)
                                                setSharingData(userData, campaignID, campaignInfo);
                                            else
                                                setSharingData(null, campaignID, campaignInfo);
                                        });
                                    } else
                                        sendCallback(null, "3", "Campaign data not found");
                                }, "skip", "skip");

                            }).start();
                        }

                    }
                }
            } catch (Exception e) {
                IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error3 = " + e, 0);
            }

            // Reached when campaignInfo was empty, parsing failed, or an exception came before
            // parsing succeeded.
            if (!campaignDataFound)
                sendCallback(null, "3", "Campaign data not found");
        }).start();
    }

    /**
     * Public entry that also takes data from outside. It writes into the shared
     * sharingDataResponse and always ends in sendCallback. A null campaignData reports "not found"
     * and ignores userData.
     */
    public void setSharingData(JSONObject userData, int campaignId, JSONObject campaignData) {
        String loginHeading = "", loginDescText = "", loginBannerImage = "", homeHeading = "", homeDescription = "", homeBannerImage = "", tnc = null, howItWorks = null;
        int homeFormType = 0, loginFormType = 0;
        JSONObject loginScreenData = new JSONObject();
        String fbImage = "";

        JSONObject shareScreenData = new JSONObject();
        if (campaignData != null) {
            try {
                // Marked success before parsing. A parse exception still yields a success response
                // with whatever fields were set.
                sharingDataResponse.put("Authentication", "success");

                // A fresh parser instance here, separate from the shared one in
                // checkForCampaignAndUserData.
                ParseCampaignData parseCampaignData = new ParseCampaignData();
                if (parseCampaignData.start(campaignData)) {

                    popup_shareText = parseCampaignData.getPopupShareText();
                    inviteMail = parseCampaignData.getInviteMail();
                    shareSubject = parseCampaignData.getInviteMailSubject();
                    tnc = parseCampaignData.getTncText();
                    howItWorks = parseCampaignData.getHiwText();
                    whatsapp_shareText = parseCampaignData.getWhatsAppText();
                    fbImage = parseCampaignData.getFacebookShareImg();

                    loginFormType = parseCampaignData.getLoginFormType();
                    homeFormType = parseCampaignData.getHomeFormType();

                    // Form type 0 means a plain description string. Any other value uses the
                    // heading, description and banner parts, which stay "" when the JSON is
                    // absent.
                    if (loginFormType == 0) {
                        loginData = parseCampaignData.getLoginDescription();
                    } else {
                        if (parseCampaignData.getLoginDescriptionJSON() != null) {
                            loginHeading = parseCampaignData.getLoginHeadText();
                            loginDescText = parseCampaignData.getLoginDescText();
                            loginBannerImage = parseCampaignData.getLoginSimpleBanner();
                        }
                    }

                    if (homeFormType == 0) {
                        popup_description = parseCampaignData.getDescription();
                    } else {
                        JSONObject json = parseCampaignData.getDescriptionJSON();
                        if (json != null) {
                            // A missing key throws here. Later home fields stay "", and the rest
                            // of this try block is skipped.
                            homeHeading = json.getString("home_head_text");
                            homeDescription = json.getString("home_desc_text");
                            homeBannerImage = json.getString("home_simple_banner");
                        }
                    }
                }
            } catch (Exception e) {
                IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error4 = " + e, 0);
            }

            // Each user field is copied only when present. A throw, such as a non-int
            // referrer_rank, stops the remaining copies.
            if (userData != null && userData.length() > 0) {
                String customerName, emailAddress;
                try {
                    if (userData.has("fname")) {
                        customerName = userData.getString("fname");
                        sharingDataResponse.put("CustomerName", customerName);
                    }
                    if (userData.has("email")) {
                        emailAddress = userData.getString("email");
                        sharingDataResponse.put("Email", emailAddress);
                    }

                    if (userData.has("referral_code")) {
                        sharingDataResponse.put("referral_code", userData.getString("referral_code"));
                    }

                    if (userData.has("referrer_rank")) {
                        sharingDataResponse.put("referrer_rank", userData.getInt("referrer_rank"));
                    }

                    if (userData.has("referral_link")) {
                        sharingDataResponse.put("referral_link", userData.getString("referral_link"));
                    }

                    if (userData.has("unique_code")) {
                        sharingDataResponse.put("unique_code", userData.getString("unique_code"));
                    }

                    // Stats counts are read with getString, so numeric values are copied as
                    // strings.
                    if (userData.has("stats")) {
                        JSONObject userStats = userData.getJSONObject("stats");
                        JSONObject statsObj = new JSONObject();
                        if (userStats.has("totalInvites"))
                            statsObj.put("totalInvites", userStats.getString("totalInvites"));
                        if (userStats.has("totalClicks"))
                            statsObj.put("totalClicks", userStats.getString("totalClicks"));
                        if (userStats.has("totalConverts"))
                            statsObj.put("totalConverts", userStats.getString("totalConverts"));
                        sharingDataResponse.put("stats", statsObj);

                    }
                } catch (Exception e) {
                    IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error5 = " + e, 0);
                }
            }

            JSONObject fbShare = new JSONObject();
            try {
                // The Facebook link reuses the popup share text rather than a separate link field.
                fbShare.put("fbLink", popup_shareText);
                fbShare.put("fbImage", fbImage);
            } catch (Exception e) {
                IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error6 = " + e, 0);
            }

            try {
                sharingDataResponse.put("campaignID", campaignId);
                // Most network-specific texts reuse popup_shareText, and email uses inviteMail.
                // org.json put with a null value removes the key, so null texts are left out.
                sharingDataResponse.put("popup_shareText", popup_shareText);
                sharingDataResponse.put("shareSubject", shareSubject);
                sharingDataResponse.put("inviteMail", inviteMail);
                sharingDataResponse.put("twitter_share_text", popup_shareText);
                sharingDataResponse.put("email_shareText", inviteMail);
                sharingDataResponse.put("whatsapp_shareText", whatsapp_shareText);
                sharingDataResponse.put("sms_shareText", popup_shareText);
                sharingDataResponse.put("twitter_shareText", popup_shareText);
                sharingDataResponse.put("linkedin_shareText", popup_shareText);
                sharingDataResponse.put("pinterest_shareText", popup_shareText);
                sharingDataResponse.put("fb_shareText", fbShare);

                // loginScreenData is a plain string for form type 0 and an object for any other
                // type. The same applies to shareScreenData below.
                if (loginFormType == 0)
                    sharingDataResponse.put("loginScreenData", loginData);
                else {
                    loginScreenData.put("heading", loginHeading);
                    loginScreenData.put("sharing_description", loginDescText);
                    loginScreenData.put("banner_imageLink", loginBannerImage);
                    sharingDataResponse.put("loginScreenData", loginScreenData);
                }

                if (homeFormType == 0) {
                    sharingDataResponse.put("shareScreenData", popup_description);
                } else {

                    shareScreenData.put("heading", homeHeading);
                    shareScreenData.put("sharing_description", homeDescription);
                    shareScreenData.put("banner_imageLink", homeBannerImage);
                    sharingDataResponse.put("shareScreenData", shareScreenData);
                }

                // Optional sections are added only when non-empty. Stale keys from earlier calls
                // on the same response object are not removed.
                if (howItWorks != null && !howItWorks.isEmpty())
                    sharingDataResponse.put("howItWorks", howItWorks);
                if (tnc != null && !tnc.isEmpty())
                    sharingDataResponse.put("tnc", tnc);

            } catch (JSONException e) {
                IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error7 = " + e, 0);
            }

            sendCallback(sharingDataResponse, null, null);

        } else
            sendCallback(null, "3", "Campaign data not found");

    }

    private void sendCallback(JSONObject response, String errorType, String error) {
        try {
            // Sets this global flag before every callback, success or failure.
            IxvoRaApiCore.ir_showUserStatsLog = true;
            callbackRes = new JSONObject();
            // Failures get a new object with Authentication "fail". Success passes the shared
            // response object itself, not a copy.
            if (response == null) {
                callbackRes.put("Authentication", "fail");
                callbackRes.put("Error", error);
                // A null errorType removes the ErrorType key, as for "Campaign id is invalid".
                callbackRes.put("ErrorType", errorType);
            } else
                callbackRes = response;

            // The listener always runs on the main thread, whichever worker thread called this.
            Handler handler = new Handler(context.getMainLooper());
            handler.post(() -> {
                // The listener is read when the runnable runs. If none is registered, the result
                // is dropped without notice.
                IxvoRaSharingInterface shareInterface = IxvoRaApiCore.sharingInterface;
                if (shareInterface != null)
                    shareInterface.getShareData(callbackRes);
            });
        } catch (Exception e) {
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error8 = " + e, 0);
        }

    }

}

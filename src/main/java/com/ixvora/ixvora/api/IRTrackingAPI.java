/*
 * Validates one app event and reports it to the tracking endpoint, running synchronously on the
 * caller's thread. proceed reads the stored referrer, source and android_id from preferences and
 * the event details from the Bundle, rejects calls with bad credentials or no event name, checks
 * whether the stored referral has outlived its campaign's tracking period, and posts only if some
 * referrer, refer code or unique code remains. A recognised response goes to
 * IxvoRaApiCore.irTrackCallbackIF.onEventHit; rejected or failed cases go through
 * IRConfigureTracking.sendTrackingCallbackToApp with a numeric code. clearReferrerDetails and
 * getTimeDuration serve the expiry check.
 */
package com.ixvora.ixvora.api;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixvora.ixvora.IRInterfaces.IRTrackingCallback;
import com.ixvora.ixvora.IxvoRaApiCore;
import com.ixvora.ixvora.internal.IRConfigureTracking;
import com.ixvora.ixvora.internal.IRHttpsConnector;
import com.ixvora.ixvora.internal.IRLogger;
import com.ixvora.ixvora.internal.IRPreferenceManager;
import com.ixvora.ixvora.internal.IRUserCampaignFile;
import com.ixvora.ixvora.internal.ManifestWorker;
import com.ixvora.ixvora.utils.IRUtils;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This API is used to track an app event and report it to the server.
 */
public class IRTrackingAPI {
    private final String TAG = "IR-TA";
    Bundle params;
    Context context;
    /**
     * prefsMgr, irUtils and ct are created in proceed rather than the constructor;
     * clearReferrerDetails reads prefsMgr and irUtils, so it only works once proceed has run.
     */
    IRPreferenceManager prefsMgr;
    IRUtils irUtils;
    IRConfigureTracking ct;
    String eventName;
    String userMobile;
    /**
     * referrer and referrerSource come from preferences and referCode from the Bundle; the expiry
     * callback can blank all three before the eligibility check.
     */
    String referrer;
    String referCode;
    String orderCustomValue;
    JSONObject userDataJson;
    String referrerSource;
    String userName;
    String userEmail;

    /**
     * JData supplies "fname", "email" and "mobile"; when it is null the expiry check fails inside
     * its try and is skipped, and no user fields are sent.
     */
    public IRTrackingAPI(Bundle p, Context con, JSONObject JData) {
        this.params = p;
        this.context = con;
        this.userDataJson = JData;
    }

    public void proceed() {
        irUtils = new IRUtils(context);
        prefsMgr = new IRPreferenceManager(context);
        ct = new IRConfigureTracking(context);
        referrer = prefsMgr.readP().getString("referrer", "");
        String androidId = prefsMgr.readP().getString("android_id", null);
        referrerSource = prefsMgr.readP().getString("ir_ref_source", "");

        // referCode and unique_code default to "", the other strings to null; getInt yields 0 when
        // "purchaseValue" is missing, which later leaves it out of the body.
        String networkType = params.getString("networkType");
        String networkSSID = params.getString("networkSSID");
        eventName = params.getString("event");
        referCode = params.getString("referCode", "");
        String unique_code = params.getString("unique_code", "");
        String orderID = params.getString("orderID");
        int purchaseValue = params.getInt("purchaseValue");
        orderCustomValue = params.getString("order_custom_val");

        IRLogger.ir_log(IRLogger.LogLevel.INFO, TAG, "Tracking event --> " + eventName, 1);
        //bid validation
        ManifestWorker mw = new ManifestWorker(context);
        String bidE = null;
        int bidId = mw.getBrandID();
        bidE = mw.getSecretKey();
        // A missing android_id counts as invalid, so events are rejected until it has been stored;
        // this and the empty-event case both report code "5" with "Invalid account".
        if (bidId == 0 || bidE == null || bidE.isEmpty() || androidId == null) {
            ct.sendTrackingCallbackToApp("fail", "Invalid account", "fail", "5");
        } else {
            //event name validation
            if (eventName == null || eventName.isEmpty()) {
                ct.sendTrackingCallbackToApp("fail", "Invalid account", "fail", "5");
            } else {
                boolean FLAG = false;
                try {
                    //check for referrer info to campaign wise from local storage
                    if (referrer != null && !referrer.isEmpty()) {
                        // The campaign ID comes from the stored referrer; a non-numeric result
                        // makes parseInt throw, which the outer catch logs, leaving the referral
                        // untouched.
                        String finalCampId = irUtils.splitString(referrer, 2, "-");

                        if (finalCampId != null && !finalCampId.isEmpty()) {

                            IRUserCampaignFile userCampaignFile = IRUserCampaignFile.getInstance(context);
                            // The arguments are evaluated first, so a missing "email" or "mobile"
                            // throws before getCampInfo runs; the callback's result reaches the
                            // eligibility check below only if getCampInfo runs it before
                            // returning.
                            userCampaignFile.getCampInfo(Integer.parseInt(finalCampId),
                                    (data, flag, err) -> {
                                        try {
                                            // An expired referral clears both the stored
                                            // preferences and these local copies, so the event is
                                            // then judged on unique_code alone.
                                            if (clearReferrerDetails(getTimeDuration(data), finalCampId)) {
                                                referrer = "";
                                                referCode = "";
                                                referrerSource = "";
                                            }
                                        } catch (Exception e) {
                                            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error2 = " + e, 0);
                                        }
                                    }, userDataJson.getString("email"),
                                    userDataJson.getString("mobile"));
                        }
                    }


                } catch (Exception e) {
                    IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error3 = " + e, 0);
                }
                // Eligible when any of referrer, referCode or unique_code is non-empty; for
                // example an expired referrer with a Bundle unique_code "X1" still posts, while
                // all three empty yields code "6".
                if (referrer != null && !referrer.isEmpty() || referCode != null && !referCode.isEmpty() || unique_code!=null && !unique_code.isEmpty()) {
                    FLAG = true;
                }

                IRLogger.ir_log(IRLogger.LogLevel.INFO, TAG, "ir-track " + eventName + " 2", 1);
                IRLogger.ir_log(IRLogger.LogLevel.INFO, TAG, "ir-track InExecute " + FLAG, 1);
                if (!FLAG) {
                    ct.sendTrackingCallbackToApp("fail", "Conversion not eligible", "fail", "6");
                } else {
                    IRLogger.ir_log(IRLogger.LogLevel.INFO, TAG, "Tracking event checked --> " + eventName, 1);

                    //getting user data
                    if (userDataJson != null && userDataJson.length() > 0) {

                        try {
                            // The keys are read in order, so a missing "fname" leaves email and
                            // mobile unread too; unread values are simply not sent.
                            userName = userDataJson.getString("fname");
                            userEmail = userDataJson.getString("email");
                            userMobile = userDataJson.getString("mobile");
                        } catch (JSONException e) {
                            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error4 = " + e, 0);
                        }
                    }


                    try {
                        // Optional pairs are appended only when non-null, so referrer and
                        // referCode, read with "" defaults, are sent even when empty, whereas a
                        // purchaseValue of 0 and empty network fields are left out.
                        String parameter = URLEncoder.encode("bid", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(bidId), "UTF-8");

                        parameter += "&" + URLEncoder.encode("bid_e", "UTF-8") + "=" + URLEncoder.encode(bidE, "UTF-8");

                        parameter += "&" + URLEncoder.encode("event", "UTF-8") + "=" + URLEncoder.encode(eventName, "UTF-8");

                        parameter += "&" + URLEncoder.encode("android_id", "UTF-8") + "=" + URLEncoder.encode(androidId, "UTF-8");

                        if (userMobile != null) {
                            parameter += "&" + URLEncoder.encode("mobile", "UTF-8") + "=" + URLEncoder.encode(userMobile, "UTF-8");
                        }

                        if (userName != null) {
                            parameter += "&" + URLEncoder.encode("fname", "UTF-8") + "=" + URLEncoder.encode(userName, "UTF-8");
                        }

                        if (referCode != null) {
                            parameter += "&" + URLEncoder.encode("referCode", "UTF-8") + "=" + URLEncoder.encode(referCode, "UTF-8");
                        }

                        if (userEmail != null) {
                            parameter += "&" + URLEncoder.encode("email", "UTF-8") + "=" + URLEncoder.encode(userEmail, "UTF-8");
                        }

                        if (referrer != null) {
                            parameter += "&" + URLEncoder.encode("referrer", "UTF-8") + "=" + URLEncoder.encode(referrer, "UTF-8");
                        }

                        if (referrerSource != null) {
                            parameter += "&" + URLEncoder.encode("referrerSource", "UTF-8") + "=" + URLEncoder.encode(referrerSource, "UTF-8");
                        }

                        if (orderID != null) {
                            parameter += "&" + URLEncoder.encode("orderID", "UTF-8") + "=" + URLEncoder.encode(orderID, "UTF-8");
                        }

                        if (purchaseValue !=0) {

                            parameter += "&" + URLEncoder.encode("purchaseValue", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(purchaseValue), "UTF-8");
                        }
                        if (!TextUtils.isEmpty(networkType)) {
                            parameter += "&" + URLEncoder.encode("networkType", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(networkType), "UTF-8");
                        }
                        if (!TextUtils.isEmpty(networkSSID)) {
                            parameter += "&" + URLEncoder.encode("networkSSID", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(networkSSID), "UTF-8");
                        }
                        if (unique_code != null) {
                            parameter += "&" + URLEncoder.encode("unique_code", "UTF-8") + "=" + URLEncoder.encode(unique_code, "UTF-8");
                        }
                        if (orderCustomValue != null) {
                            parameter += "&" + URLEncoder.encode("order_custom_val", "UTF-8") + "=" + URLEncoder.encode(orderCustomValue, "UTF-8");
                        }

                        JSONObject JParent = null;
                        IRHttpsConnector connectorApi = new IRHttpsConnector("https://www.campaign-host.example/campaign/mobile_app/tracking",parameter);
                        JParent = connectorApi.connectPOST();
                        // fetched becomes true for any authenticated response whose
                        // "conversion_details" holds a "conversion" key, even when its value is
                        // "fail"; that case reaches onEventHit with the full response rather than
                        // an error code.
                        boolean fetched = false;
                        if (JParent != null && JParent.length() > 0) {
                            if (JParent.has("Authentication") && JParent.getString("Authentication").equals("success")) {
                                IRLogger.ir_log(IRLogger.LogLevel.INFO, TAG, "ir-track " + eventName + " 3", 1);
                                if (JParent.has("conversion_details")) {
                                    JSONObject JData = JParent.getJSONObject("conversion_details");
                                    if (JData.length() > 0 && JData.has("conversion")) {
                                        String conversion = JData.getString("conversion");
                                        if (!conversion.equals("fail")) {
                                            IRLogger.ir_log(IRLogger.LogLevel.INFO, TAG, "ir-track Tracked Successfully :: " + eventName, 1);
                                        }
                                        fetched = true;
                                        // Only an "install" event records "install_tracked", and
                                        // only after the server has returned a conversion entry.
                                        if (eventName.equals("install")) {
                                            prefsMgr.writeP("install_tracked", true);
                                        }
                                    }
                                }
                            }
                        }

                        if (fetched) {
                            IRTrackingCallback irTrackCIF = IxvoRaApiCore.irTrackCallbackIF;
                            // With no callback set on IxvoRaApiCore, a recognised response
                            // produces no notification.
                            if (irTrackCIF != null) {
                                irTrackCIF.onEventHit(JParent);
                            }
                        } else {

                            // Code "2" covers an empty response, failed authentication or missing
                            // conversion details.
                            ct.sendTrackingCallbackToApp("fail", "Data not found", "fail", "2");

                        }


                    } catch (Exception e) {
                        IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error5 = " + e, 0);
                        // Any exception while encoding, posting or parsing the response is
                        // reported as code "4".
                        ct.sendTrackingCallbackToApp("fail", "Invalid authentication", "fail", "4");
                    }
                }


            }

        }


    }

    /**
     * Returns true and clears the stored referral when the current time is past referrer_time plus
     * activeDuration. Example: referrer_time 1,000,000 with the default 15,552,000,000 ms gives an
     * expiry of 15,553,000,000; at 15,600,000,000 the prefs are reset, while at 10,000,000,000 the
     * log shows the remaining 15,552,000,000 − 9,999,000,000 = 5,553,000,000 ms in days.
     */
    private boolean clearReferrerDetails(long activeDuration, String camp_id) {
        IRLogger.ir_log(IRLogger.LogLevel.INFO, TAG, "Checking for Referrer Expiry Details!!", 0);
        long CurrentTime = System.currentTimeMillis();
        // A missing "referrer_time" reads as 0, so the expiry falls one tracking period after the
        // epoch and the referral is cleared at once.
        long ReferrerTime = prefsMgr.readP().getLong("referrer_time", 0);
        long finalReferrerTime = ReferrerTime + activeDuration;

        long timeDiff = CurrentTime - ReferrerTime;

        if (CurrentTime > finalReferrerTime) {
            IRLogger.ir_log(IRLogger.LogLevel.DEBUG, TAG, "Values are reset for ref & refC.", 0);

            prefsMgr.writeP("referrer", null);
            prefsMgr.writeP("referrer_code", null);
            prefsMgr.writeP("ir_ref_source", null);
            prefsMgr.writeP("irThankYouMsgReferrer", null);
            // Only an existing per-campaign welcome flag is reset to false; an absent flag stays
            // absent.
            if (prefsMgr.readP().contains("irIsWelcomeMsgShownAndClosed-" + camp_id)) {
                prefsMgr.writeP("irIsWelcomeMsgShownAndClosed-" + camp_id, false);
            }
            prefsMgr.removeP("ir_referral_params");


            return true;

        } else {
            long newTime = activeDuration - timeDiff;
            IRLogger.ir_log(IRLogger.LogLevel.DEBUG, TAG, "Values will be reset for ref & refC, after " + irUtils.convertMilliSecondsToDays(newTime) + " days.", 0);

            return false;
        }


    }

    /**
     * Defaults to 180 days, 180 × 86,400,000 = 15,552,000,000 ms; a non-empty "tracking_period"
     * replaces it through convertDaysToMilliSeconds, while a null camInfo, an empty value or any
     * exception keeps the default, and an exception returns before the log line.
     */
    private long getTimeDuration(JSONObject camInfo) {
        long time = Long.parseLong("15552000000");
        String days = "180";

        if (camInfo != null) {
            try {
                if (camInfo.has("tracking_period")) {
                    days = camInfo.getString("tracking_period");
                    if (!days.isEmpty()) {
                        IRUtils irUtils = new IRUtils(context);
                        time = irUtils.convertDaysToMilliSeconds(days);
                    } else {
                        days = "180";
                    }
                }
            } catch (Exception e) {
                return time;
            }
        }
        IRLogger.ir_log(IRLogger.LogLevel.DEBUG, TAG, "Duration got is "+days+" Day(s).", 0);
        return time;
    }

}

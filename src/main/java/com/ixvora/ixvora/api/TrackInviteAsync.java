/*
 * Reports a shared invite to a remote endpoint on a background thread so that it is counted for a
 * user and campaign. The caller's Bundle supplies the source, user ID and campaign ID, and
 * ManifestWorker supplies the brand ID and secret. The source is turned into a server key plus a
 * display name for logs, and the request is skipped when any required value is missing. On success
 * the returned message is stored under "invite_thanks", and any referral stats are handed to
 * FileUtils with the campaign ID. Errors are logged and never reach the caller.
 */
package com.ixvora.ixvora.api;

import android.content.Context;
import android.os.Bundle;

import com.ixvora.ixvora.internal.IRHttpsConnector;
import com.ixvora.ixvora.internal.IRLogger;
import com.ixvora.ixvora.internal.IRPreferenceManager;
import com.ixvora.ixvora.internal.ManifestWorker;
import com.ixvora.ixvora.utils.FileUtils;

import java.net.URLEncoder;

import org.json.JSONObject;

public class TrackInviteAsync{
    final String TAG = "IR-TIA";
    Context context;
    /**
     * Held by reference and read only when the thread runs.
     */
    Bundle params;

    public TrackInviteAsync(Context currentContext, Bundle ireInviteParams) {
        context = currentContext;
        params = ireInviteParams;
    }

    public void startAsync(){
        Thread thread =new Thread(() -> {
            int bId;
            String bSecret;
            String possibleValue;
            int userID;
            int campaignID;
            JSONObject jObj;
            try {
                ManifestWorker mWorker = new ManifestWorker(context);
                bId = mWorker.getBrandID();
                bSecret = mWorker.getSecretKey();
                // Bundle.getString gives null for a missing key and getInt gives 0, so missing IDs
                // are caught by the zero checks below; a null Bundle ends in the outer catch.
                possibleValue = params.getString("source");
                userID = params.getInt("userID");
                campaignID = params.getInt("campaignID");
                if (possibleValue != null && !possibleValue.isEmpty()) {
                    String key;
                    // Known source keys are sent as they are; other names are mapped case-insensitively
                    if (possibleValue.equals("watsapp") || possibleValue.equals("email") || possibleValue.equals("fbMessage") || possibleValue.equals("fbShare") || possibleValue.equals("tweet") || possibleValue.equals("linkedin") || possibleValue.equals("gShare") || possibleValue.equals("sms") || possibleValue.equals("pinterest") || possibleValue.equals("telegram") || possibleValue.equals("referral_link_invites_app")) {
                        // On an exact match the raw key is also the display name, so the success
                        // log shows "watsapp" rather than "WhatsApp".
                        key = possibleValue;
                    } else {
                        // Matches on the lower-cased name; for example, "Twitter" becomes
                        // "twitter", which gives key "tweet" and display name "Twitter".
                        switch (possibleValue.toLowerCase()) {
                            case "whatsapp_share_text":
                            case "watsapp":
                                possibleValue = "WhatsApp";
                                key = "watsapp";
                                break;
                            case "email":
                            case "gmail":
                                possibleValue = "Gmail";
                                key = "email";
                                break;
                            case "messenger":
                            case "fbmessage":
                                possibleValue = "Facebook Messenger";
                                key = "fbMessage";
                                break;
                            case "facebook":
                            case "fbshare":
                                possibleValue = "Facebook";
                                key = "fbShare";
                                break;
                            case "twitter":
                            case "tweet":
                                possibleValue = "Twitter";
                                key = "tweet";
                                break;
                            case "linkedin":
                                possibleValue = "LinkedIn";
                                key = "linkedin";
                                break;
                            case "gshare":
                            case "g+":
                            case "googleplus":
                            case "google+":
                                possibleValue = "Google+";
                                key = "gShare";
                                break;
                            case "sms":
                                possibleValue = "SMS";
                                key = "sms";
                                break;
                            case "pinterest":
                                possibleValue = "Pinterest";
                                key = "pinterest";
                                break;
                            case "telegram":
                                possibleValue = "Telegram";
                                key = "telegram";
                                break;
                            case "referral_link_invites_app":
                                possibleValue = "Referral Link";
                                key = "referral_link_invites_app";
                                break;
                            // The key contains a space, which URLEncoder sends as "Native+App".
                            case "native_app":
                                possibleValue = "Native App";
                                key = "Native App";
                                break;
                            // An unknown source leaves key null, which ends the run at the check
                            // below without a request.
                            default:
                                possibleValue = "";
                                key = null;
                                break;
                        }
                    }
                    // Checks run in this order and only the first failure is reported; only the
                    // user and campaign cases log a warning, while a missing brand ID, secret or
                    // key returns silently.
                    if (userID == 0) {
                        IRLogger.ir_log(IRLogger.LogLevel.WARN, TAG, "User details not found.", 0);
                        return;
                    } else if (campaignID == 0) {
                        IRLogger.ir_log(IRLogger.LogLevel.WARN, TAG, "CampaignID cannot be 0.", 0);
                        return;
                    } else if (bId == 0 || bSecret == null || key == null) {
                        return;
                    }
                    try {
                        // The body fields go in this order: bid, bid_e, userID, campaignID,
                        // source.
                        String data = URLEncoder.encode("bid", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(bId), "UTF-8");
                        data += "&" + URLEncoder.encode("bid_e", "UTF-8") + "=" + URLEncoder.encode(bSecret, "UTF-8");
                        data += "&" + URLEncoder.encode("userID", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(userID), "UTF-8");
                        data += "&" + URLEncoder.encode("campaignID", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(campaignID), "UTF-8");
                        data += "&" + URLEncoder.encode("source", "UTF-8") + "=" + URLEncoder.encode(key, "UTF-8");
                        String url = "https://www.ref-r.com/campaign/mobile_app/updatePoints";
                        IRHttpsConnector h = new IRHttpsConnector(url, data);
                        jObj = h.connectPOST();
                        // A null or empty JSON reply is treated as a failed authentication.
                        if (jObj == null || jObj.length() <= 0) {
                            IRLogger.ir_log(IRLogger.LogLevel.WARN, TAG, "Invalid Authentication for Track Invite.", 1);
                            return;
                        }
                    } catch (Exception e) {
                        IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error2 = " + e, 0);
                        return;
                    }
                    // A separate try keeps response-reading errors ("Error1") apart from request
                    // errors ("Error2").
                    try {
                        // A reply without an "Authentication" field ends the run with no log
                        // entry.
                        if (jObj.has("Authentication")) {
                            String msg = jObj.getString("Authentication");
                            if (msg.equals("success")) {
                                if (jObj.has("message")) {
                                    String message = jObj.getString("message");
                                    // Only a non-empty message counts as success; an empty one
                                    // falls through to the debug log below.
                                    if (!message.isEmpty()) {
                                        IRLogger.ir_log(IRLogger.LogLevel.INFO, TAG, "Invite count successfully increased for " + possibleValue, 1);
                                        if (jObj.has("referral_stats")) {
                                            FileUtils fileUtils = new FileUtils(context);
                                            // The stats are passed on as the raw JSON string.
                                            fileUtils.addOrUpdateReferralStats(jObj.getString("referral_stats"), campaignID);
                                        }
                                        IRPreferenceManager preferenceManager = new IRPreferenceManager(context);
                                        // Replaces any thank-you message stored by an earlier
                                        // invite.
                                        preferenceManager.writeP("invite_thanks", message);
                                        return;
                                    }
                                    IRLogger.ir_log(IRLogger.LogLevel.DEBUG, TAG, "Track Invite Response : " + msg, 1);
                                }
                                // A success reply that has no "message" field returns without
                                // logging anything.
                                return;
                            }
                            // Logs the authentication value whenever it is anything other than
                            // "success".
                            IRLogger.ir_log(IRLogger.LogLevel.DEBUG, TAG, "Track Invite Response : " + msg, 1);
                        }
                    } catch (Exception e) {
                        IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error1 = " + e, 0);
                    }
                } else {
                    // Covers both a null and an empty source.
                    IRLogger.ir_log(IRLogger.LogLevel.WARN, TAG, "Invite source cannot be empty.", 1);
                    return;
                }
            } catch (Exception e) {
                // Catches failures outside the inner blocks, such as reading the manifest or the
                // Bundle.
                IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error3 = " + e, 0);
            }
        });
        thread.start();
    }
}

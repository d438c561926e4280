/*
 * Sends one lead (email, name, mobile, campaign and user IDs plus brand credentials) to the lead
 * endpoint on a new background thread and reports the outcome on the main thread. The constructor
 * only stores values; trigger builds the form body, posts it, saves any "referral_stats" through
 * FileUtils under the campaign ID, and then calls handleResponse with a message and a "success" or
 * "fail" status. Each trigger call starts its own thread and sends its own request.
 */
package com.ixvora.ixvora.api;

import android.os.Handler;
import android.os.Looper;

import com.ixvora.ixvora.IxvoRaApiCore;
import com.ixvora.ixvora.internal.IRHttpsConnector;
import com.ixvora.ixvora.internal.IRLogger;
import com.ixvora.ixvora.internal.ManifestWorker;
import com.ixvora.ixvora.utils.FileUtils;
import com.ixvora.ixvora.utils.IRUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class IRLeadCaptureApi {
    private final String TAG = "IR-LCA";
    String email;
    String name;
    int campaignID;
    String mobile;
    int userID;

    /**
     * Nothing is validated here; null strings only surface when trigger encodes them.
     */
    public IRLeadCaptureApi(String email, String name, int campaignID, String mobile, int userId) {
        this.email = email;
        this.name = name;
        this.campaignID = campaignID;
        this.mobile = mobile;
        this.userID = userId;
    }

    public void trigger() {
        Thread trd = new Thread(() -> {
            String parameter = "";
            try {
                ManifestWorker mw = new ManifestWorker(IxvoRaApiCore.getContext());
                int bid = mw.getBrandID();
                String bidE = mw.getSecretKey();


                parameter = URLEncoder.encode("email", "UTF-8") + "=" + URLEncoder.encode(email, "UTF-8");

                parameter += "&" + URLEncoder.encode("name", "UTF-8") + "=" + URLEncoder.encode(name, "UTF-8");

                parameter += "&" + URLEncoder.encode("mobile", "UTF-8") + "=" + URLEncoder.encode(mobile, "UTF-8");

                parameter += "&" + URLEncoder.encode("bid", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(bid), "UTF-8");

                parameter += "&" + URLEncoder.encode("bid_e", "UTF-8") + "=" + URLEncoder.encode(bidE, "UTF-8");

                parameter += "&" + URLEncoder.encode("campaignID", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(campaignID), "UTF-8");

                parameter += "&" + URLEncoder.encode("userID", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(userID), "UTF-8");

            } catch (UnsupportedEncodingException | NullPointerException e) {
                // A null field makes URLEncoder.encode throw NullPointerException; parameter then
                // keeps only the pairs appended before it, and that partial body is still posted
                // below.
                IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error3 = " + e, 0);
            }
            JSONObject jsonParent = null;

            try {

                IRHttpsConnector connectorApi = new IRHttpsConnector("https://www.campaign-host.example/campaign/mobile_app/sendLead",parameter);
                jsonParent = connectorApi.connectPOST();

                if (jsonParent != null && jsonParent.length() > 0) {

                    // "Authentication" is read with getString, so a response without that key
                    // throws and reaches the catch, which reports the exception text as "fail".
                    if (jsonParent.getString("Authentication").equals("success")) {
                        if (jsonParent.has("referral_stats")) {

                            String stats = jsonParent.getString("referral_stats");

                            // The stats string is stored as received, keyed by campaignID; a
                            // successful response without "referral_stats" skips this and still
                            // reports success.
                            FileUtils fUtils = new FileUtils(IxvoRaApiCore.getContext());
                            fUtils.addOrUpdateReferralStats(stats, campaignID);

                        }
                        IRLogger.ir_log(IRLogger.LogLevel.INFO, TAG, "Lead Capturing is Successful.", 1);
                        handleResponse("Lead Capturing is Successful","success");
                    } else {
                        IRLogger.ir_log(IRLogger.LogLevel.INFO, TAG, "Lead Capturing is Failed.", 1);

                        handleResponse("Lead Capturing is Failed","fail");
                    }

                } else {
                    // A null or empty response gets this generic failure message.
                    handleResponse("Something Went Wrong","fail");
                }
            } catch (Exception e) {
                IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error1 = " + e, 0);
                handleResponse(e.toString(),"fail");
            }

        });
        trd.start();
    }

    /**
     * Posts to the main Looper so IRUtils.captureLeadResponseHandler runs on the UI thread rather
     * than on the worker thread that calls this.
     */
    private void handleResponse(String response, String status) {
        new Handler(Looper.getMainLooper()).post(() -> {
            IRUtils irUtils = new IRUtils(IxvoRaApiCore.getContext());
            irUtils.captureLeadResponseHandler(response, status);
        });
    }
}

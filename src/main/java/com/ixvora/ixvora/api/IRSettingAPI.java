/*
 * Fetches the app's settings from the settings endpoint on a new background thread, caches the
 * whole response in a per-brand file, and records a fingerprint referral if one is returned.
 * Credentials come from ManifestWorker, and the stored "android_id" is added when present. On an
 * authenticated response with a usable "ir_ref" under "tracking_ios", it writes the referrer, its
 * start time, its source and any code to preferences, then calls IxvoRaApiCore.thankYouMessage.
 * Failures are only logged; nothing is returned or called back.
 */
package com.ixvora.ixvora.api;

import android.content.Context;

import com.ixvora.ixvora.IxvoRaApiCore;
import com.ixvora.ixvora.internal.IRHttpsConnector;
import com.ixvora.ixvora.internal.IRLogger;
import com.ixvora.ixvora.internal.IRPreferenceManager;
import com.ixvora.ixvora.internal.ManifestWorker;
import com.ixvora.ixvora.utils.IRUtils;

import java.net.URLEncoder;

import org.json.JSONObject;

public class IRSettingAPI {
    private final String TAG = "IR-SA";
    Context context;

    public IRSettingAPI(Context con) {
        this.context = con;
    }

    public void startAsyncPost() {
        Thread trd = new Thread(() -> {
            IRLogger.ir_log(IRLogger.LogLevel.INFO, TAG, "Checking for Campaign API..", 0);
            String parameter;
            JSONObject jsonParent = null;

            //Here we are Checking Credentials first
            ManifestWorker mw = new ManifestWorker(context);
            int bid = mw.getBrandID();
            String bidE = mw.getSecretKey();
            // Without a nonzero brand ID and a secret key no request is sent; only the credentials
            // message is logged.
            if (bid != 0 && bidE != null) {
                try {
                    parameter = URLEncoder.encode("bid", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(bid), "UTF-8");

                    parameter += "&" + URLEncoder.encode("bid_e", "UTF-8") + "=" + URLEncoder.encode(bidE, "UTF-8");
                    IRPreferenceManager prefsMgr = new IRPreferenceManager(context);
                    String androidID = prefsMgr.readP().getString("android_id", null);
                    // android_id is optional here, unlike in IRTrackingAPI.proceed, which rejects
                    // the event when it is absent.
                    if (androidID != null)
                        parameter += "&" + URLEncoder.encode("android_id", "UTF-8") + "=" + URLEncoder.encode(androidID, "UTF-8");

                    IRHttpsConnector connectorApi = new IRHttpsConnector("https://www.campaign-host.example/app_user/api/settings",parameter);
                    jsonParent = connectorApi.connectPOST();

                    if (jsonParent != null && jsonParent.length() > 0) {
                        IRLogger.ir_log(IRLogger.LogLevel.INFO, TAG, "Processing Campaign API Response..", 0);

                        if (jsonParent.has("Authentication")) {
                            String authentication = jsonParent.getString("Authentication");
                             IRLogger.ir_log(IRLogger.LogLevel.INFO, TAG, "IxvoRa Response : " + authentication, 0);

                            if (authentication.equals("success")) {
                                IRUtils irUtils = new IRUtils(context);
                                // The raw response is written whole under a name per brand ID,
                                // e.g. brand 42 gives "ir_widget_42.txt", so later settings calls
                                // for the same brand target the same name.
                                String widgetFile = "ir_widget_" + bid + ".txt";
                                irUtils.writeToFile(String.valueOf(jsonParent), widgetFile, TAG, "WidgetFileWritten", prefsMgr.readP());

                                if (jsonParent.has("tracking_ios")) {
                                    // getJSONObject throws if "tracking_ios" is not an object;
                                    // that skips the referral step and is logged by the outer
                                    // catch as Error2.
                                    JSONObject JData = jsonParent.getJSONObject("tracking_ios");
                                    if (JData.length() > 0) {
                                        try {
                                            String rfrn = null;
                                            // rfrn stays null when the key is absent; the check
                                            // below also rejects an empty string and the literal
                                            // text "null".
                                            if (JData.has("ir_ref"))
                                                rfrn = JData.getString("ir_ref");


                                            /*
                                             * -----Here we are just check for referral-----
                                             *
                                             */
                                            if (rfrn != null && !rfrn.isEmpty() && !rfrn.equals("null")) {


                                                // The time recorded here starts the expiry window
                                                // that IRTrackingAPI.clearReferrerDetails measures,
                                                // clearing the referrer once the campaign's tracking
                                                // period has passed since this moment.
                                                long CurrentTime = System.currentTimeMillis();
                                                // IRTrackingAPI later passes this string to
                                                // splitString with index 2 and "-" to extract a
                                                // campaign ID.
                                                prefsMgr.writeP("referrer", rfrn);
                                                prefsMgr.writeP("referrer_time", CurrentTime);
                                                // This tag is what IRTrackingAPI later sends as
                                                // "referrerSource".
                                                prefsMgr.writeP("ir_ref_source", "finger-print");

                                                String rfrnCode = null;
                                                if (JData.has("ir_code"))
                                                    rfrnCode = JData.getString("ir_code");
                                                // An empty or absent code is not written, so any
                                                // earlier "referrer_code" stays in place.
                                                if (rfrnCode != null && !rfrnCode.isEmpty())
                                                    prefsMgr.writeP("referrer_code", rfrnCode);
                                                IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Successfully found value of IR-Ref.", 1);
                                                IxvoRaApiCore irApi = IxvoRaApiCore.getInstance(context);
                                                // Called on this worker thread, after the referral
                                                // preferences above are written.
                                                irApi.thankYouMessage();
                                            }
                                        } catch (Exception e) {
                                            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error1 = " + e, 1);
                                        }
                                    }
                                }


                            }
                        } else {
                            IRLogger.ir_log(IRLogger.LogLevel.INFO, TAG, "Authentication key not found in response.", 0);
                        }

                        IRLogger.ir_log(IRLogger.LogLevel.INFO, TAG, "Processing of Campaign API Response completed.", 0);


                    }


                } catch (Exception e) {
                    IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error2 = " + e, 1);
                }
            }
            else {
                IRLogger.ir_log(IRLogger.LogLevel.INFO, TAG, "Something went wrong with your IR Credentials.", 0);
            }


            IRLogger.ir_log(IRLogger.LogLevel.INFO, TAG, "Checking for Campaign API completed.", 0);
        });
        trd.start();
    }
}

/*
 * Fetches the install referrer from the Play Store through the Install Referrer library and stores
 * it in preferences for later attribution. connect opens an asynchronous connection. When setup
 * finishes with OK, the listener calls getReferrerDetails, which reads the details, passes them to
 * parseAndSaveReferrerData and closes the connection. That method saves the raw details as JSON.
 * When the referrer URL yields an ir_ref value, it also writes the referrer keys and starts
 * tracking configuration. checkForStoredReferrerDetails later reads the saved JSON back, and
 * splitReferrerData turns a query string into a key-value map.
 */
package com.ixvora.ixvora.storeReferrer;

import android.content.Context;
import android.net.Uri;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.ixvora.ixvora.internal.IRConfigureTracking;
import com.ixvora.ixvora.internal.IRLogger;
import com.ixvora.ixvora.internal.IRPreferenceManager;
import com.ixvora.ixvora.utils.IRUtils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IRGooglePlayInstallReferrer {

    private final String TAG = "IR-FIR";
    /**
     * Static, so each getInstance call replaces the context used by every instance, including one
     * whose connection is still pending.
     */
    private static Context context;
    /**
     * Set by connect and read by getReferrerDetails from the listener callback; it stays null
     * until connect runs.
     */
    private InstallReferrerClient referrerClient;

    public static IRGooglePlayInstallReferrer getInstance(Context context) {
        IRGooglePlayInstallReferrer.context = context;
        return new IRGooglePlayInstallReferrer();
    }

    /**
     * Returns at once, and the results arrive later in the listener. FEATURE_NOT_SUPPORTED and
     * SERVICE_UNAVAILABLE are only logged, and other response codes match no case, so nothing is
     * saved in those cases.
     */
    public void connect() {
        IRLogger.ir_log(IRLogger.LogLevel.INFO, TAG, "Connecting to PlayStore...", 1);
        try {
            referrerClient = InstallReferrerClient.newBuilder(context).build();
            InstallReferrerStateListener installReferrerStateListener = new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    IRLogger.ir_log(IRLogger.LogLevel.INFO, TAG, "PlayStore Connection Setup completed!!", 1);
                    switch (responseCode) {
                        case InstallReferrerClient.InstallReferrerResponse.OK:
                            IRLogger.ir_log(IRLogger.LogLevel.INFO, TAG, "Connection established.!!", 1);
                            getReferrerDetails();
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                            IRLogger.ir_log(IRLogger.LogLevel.INFO, TAG, "API not available on the current Play Store app.!!", 1);
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                            IRLogger.ir_log(IRLogger.LogLevel.INFO, TAG, "Connection couldn't be established.!!", 1);
                            break;
                    }
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                    IRLogger.ir_log(IRLogger.LogLevel.INFO, TAG, "Trying to restart the connection.!!", 1);
                    // Builds a fresh client and starts over, replacing referrerClient; each
                    // disconnect starts another connection attempt.
                    connect();
                }
            };
            referrerClient.startConnection(installReferrerStateListener);
        } catch (Exception e) {
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error1 = " + e, 0);
        }
    }

    private void getReferrerDetails() {
        IRLogger.ir_log(IRLogger.LogLevel.DEBUG, TAG, "IN getReferrerDetails!!", 0);
        try {
            if (referrerClient != null) {
                // Reached only after setup reported OK.
                ReferrerDetails response = referrerClient.getInstallReferrer();
                if (response != null) {
                    String referrerUrl = response.getInstallReferrer();
                    long referrerClickTime = response.getReferrerClickTimestampSeconds();
                    long appInstallTime = response.getInstallBeginTimestampSeconds();
                    boolean instantExperienceLaunched = response.getGooglePlayInstantParam();
                    String installReferrerDetails = "**********ReferrerInfo Details**********\n" +
                            "ReferrerUrl => " + referrerUrl + "\n" +
                            "ReferrerClickTime => " + referrerClickTime + "\n" +
                            "AppInstallTime => " + appInstallTime + "\n" +
                            "InstantExperienceLaunched => " + instantExperienceLaunched;
                    IRLogger.ir_log(IRLogger.LogLevel.INFO, TAG, "Referrer Details = " + installReferrerDetails, 1);
                    parseAndSaveReferrerData(referrerUrl, referrerClickTime, appInstallTime, instantExperienceLaunched);
                } else {
                    IRLogger.ir_log(IRLogger.LogLevel.INFO, TAG, "No Referrer Found!!", 1);
                }
                // The connection is ended whether or not a referrer was returned; after an
                // exception the catch below ends it.
                referrerClient.endConnection();
            } else {
                IRLogger.ir_log(IRLogger.LogLevel.INFO, TAG, "Found instance of InstallReferrerClient NULL.", 1);
            }
        } catch (Exception e) {
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error2 = " + e, 0);
            if (referrerClient != null) referrerClient.endConnection();
        }
    }

    /**
     * Uses two separate try blocks, so the raw details saved first persist even when splitting the
     * URL below fails.
     */
    private void parseAndSaveReferrerData(String referrerUrl, long referrerClickTime, long appInstallTime, boolean instantExperienceLaunched) {
        IRLogger.ir_log(IRLogger.LogLevel.DEBUG, TAG, "IN parseReferrerData!!", 0);
        IRPreferenceManager preferenceManager = new IRPreferenceManager(context);
        try {
            JSONObject jReferralData = new JSONObject();
            // With a null referrerUrl, org.json's put removes the key instead of storing it.
            // checkForStoredReferrerDetails then finds no nv_ref_url and returns false.
            jReferralData.put("nv_ref_url", referrerUrl);
            jReferralData.put("nv_ref_click_time", referrerClickTime);
            jReferralData.put("nv_app_install_time", appInstallTime);
            jReferralData.put("nv_instant_exp_launch", instantExperienceLaunched);
            // Stored under ir_install_ref_detail, the key that fetchReferrerFromPref reads back.
            preferenceManager.writeP("ir_install_ref_detail", jReferralData.toString());
        } catch (Exception e) {
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error3 = " + e, 0);
        }

        try {
            IRUtils irUtils = new IRUtils(context);
            Uri uri = Uri.parse(referrerUrl);
            Map<String, String> mappedURL = irUtils.splitAndSaveReferralDataInPreference(uri);
            // Only a referrer URL carrying ir_ref leads to the writes and tracking below; without
            // it only the raw JSON above is stored. A null map throws and is logged as Error4.
            if ((mappedURL.get("ir_ref")) != null) {
                IRLogger.ir_log(IRLogger.LogLevel.ERROR, "ir-ref", "1", 0);
                preferenceManager.writeP("referrer", mappedURL.get("ir_ref"));
                String referrer_code = mappedURL.get("ir_code");
                // ir_code is optional; a missing or empty code leaves any referrer_code already
                // stored untouched.
                if (referrer_code != null && !referrer_code.isEmpty()) {
                    preferenceManager.writeP("referrer_code", referrer_code);
                }
                // Records when this device saved the referrer, in milliseconds, not the click time
                // reported by the Play Store.
                preferenceManager.writeP("referrer_time", System.currentTimeMillis());
                preferenceManager.writeP("ir_ref_source", "google-play");
                IRConfigureTracking irConfigureTracking = new IRConfigureTracking(context);
                irConfigureTracking.trackingStatus();
            }
        } catch (Exception e) {
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error4 = " + e, 0);
        }
    }

    /**
     * Returns the stored JSON string, or null when the context is missing, the key is absent, the
     * stored value is null or empty, or reading throws; each case logs its own error code.
     */
    private String fetchReferrerFromPref() {
        String referrerDataString = null;
        if (context != null) {
            try {
                IRPreferenceManager preferenceManager = new IRPreferenceManager(context);
                if ((preferenceManager.readP().contains("ir_install_ref_detail"))) {
                    String storedData = preferenceManager.readP().getString("ir_install_ref_detail", null);
                    if (storedData != null && !storedData.isEmpty()) {
                        referrerDataString = storedData;
                    } else {
                        IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error5 = Stored Referrer Data is NULL/Empty in Preference.", 0);
                    }
                } else {
                    IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error6 = No Referrer Data available in Preference.", 0);
                }
            } catch (Exception e) {
                IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error7 = " + e, 0);
            }
        } else {
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error8 = Context found NULL.", 0);
        }
        return referrerDataString;
    }

    /**
     * Returns true only when the stored JSON parses, has at least one key and has a non-empty
     * nv_ref_url. A missing nv_ref_url or malformed JSON throws into the catch and gives false.
     */
    public boolean checkForStoredReferrerDetails() {
        boolean doAttribute = false;
        try {
            String referrerDataString = fetchReferrerFromPref();
            if (referrerDataString != null && !referrerDataString.isEmpty()) {
                JSONObject jReferralData = new JSONObject(referrerDataString);
                if (jReferralData.length() > 0) {
                    String referrerUrl = jReferralData.getString("nv_ref_url");
                    if (!referrerUrl.isEmpty()) {
                        doAttribute = true;
                    } else {
                        IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error9 = Found Referrer URL Empty in Preference.", 0);
                    }
                } else {
                    IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error10 = NO Referrer data in JSON in Preference.", 0);
                }
            } else {
                IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error13 = NO Referrer data in JSON in Preference.", 0);
            }
        } catch (Exception e) {
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error11 = " + e, 0);
        }
        return doAttribute;
    }

    public HashMap splitReferrerData(String referrerData) {
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            if (referrerData.contains("?")) {
                String[] urlParts = referrerData.split("\\?");
                if (urlParts.length > 1) {
                    referrerData = urlParts[1];
                }
            }
            String[] pairs = referrerData.split("&");
            for (String pair : pairs) {
                String pairKey = URLDecoder.decode(pair.split("=")[0], "UTF-8");
                String pairValue = "";
                if (pair.split("=").length > 1) {
                    pairValue = URLDecoder.decode(pair.split("=")[1], "UTF-8");
                }
                map.put(pairKey, pairValue);
            }
        } catch (Exception e) {
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error12 = " + e, 0);
        }
        return map;
    }
}

/*
 * Fetches a thank-you message from a remote endpoint on a background thread and stores it in
 * preferences. ManifestWorker supplies the brand ID and secret, and the referrer is read from the
 * preferences that IRPreferenceManager exposes; no request is made unless all three are present.
 * On a success response with a non-empty message, the message and a shortened form of the referrer
 * are written back through the same manager. Failures are only logged, so startAsync gives its
 * caller no result or error.
 */
package com.ixvora.ixvora.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixvora.ixvora.internal.IRHttpsConnector;
import com.ixvora.ixvora.internal.IRLogger;
import com.ixvora.ixvora.internal.IRPreferenceManager;
import com.ixvora.ixvora.internal.ManifestWorker;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * <h1>ThankYouMsgAsync</h1>
 * ThankYouMsgAsync class is used to make the API call to IxvoRa Server to fetch
 * the thank you message and store it in the preferences.
 */

public class ThankYouMsgAsync {
	
	private final String TAG = "IR-TYMA";
	/**
	 * Created once in the constructor and used both to read the referrer and to write the results.
	 */
	IRPreferenceManager prefsMgr;
    private String referrer;
    /**
     * These fields are set again on every run of the thread started by startAsync.
     */
    private int bid;
	private String bid_e;
	private String message;

    Context context;
	
	public ThankYouMsgAsync(Context context) {
		prefsMgr = new IRPreferenceManager(context);
        this.context = context;
	}
	
	/**
	 * <h1>startAsync</h1>
	 * startAsync method is used to run the API call for Thank You Message on a background thread
	 */
	public void startAsync() {
        Thread thread =new Thread(() -> {
            IRLogger.ir_log(IRLogger.LogLevel.DEBUG, TAG,"ThMsgAsync IR!!!!!!", 0);
            ManifestWorker mWorker = new ManifestWorker(context);
            bid = mWorker.getBrandID();
            bid_e = mWorker.getSecretKey();
            SharedPreferences prefs = prefsMgr.readP();
            referrer = prefs.getString("referrer", null);
            // A zero brand ID counts as missing, and when any value is missing the thread ends
            // without a request or a log entry.
            if(bid != 0 && bid_e != null && referrer != null) {
                try {
                    // Builds a form-encoded body "bid=…&bid_e=…&referrer=…", with each name and
                    // value URL-encoded as UTF-8.
                    String params = URLEncoder.encode("bid", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(bid), "UTF-8");
                    params += "&" + URLEncoder.encode("bid_e", "UTF-8") + "=" + URLEncoder.encode(bid_e, "UTF-8");
                    params += "&" + URLEncoder.encode("referrer", "UTF-8") + "=" + URLEncoder.encode(referrer, "UTF-8");
                    String url = "https://www.ref-r.com/campaign/mobile_app/thankyouMsg";
                    JSONObject result;
                    String authentication;
                    IRHttpsConnector h = new IRHttpsConnector(url, params);
                    result = h.connectPOST();
                    // getString throws if a key is absent, and a null result throws a
                    // NullPointerException; the catch below logs both.
                    authentication = result.getString("Authentication");
                    message = result.getString("message");
                    // The comparison with "success" is case-sensitive.
                    if (authentication.equals("success") && !TextUtils.isEmpty(message)) {
                        prefsMgr.writeP("thankYouMessage", message);
                        // Keeps only the first three dash-separated parts, e.g. "a-b-c-d" becomes
                        // "a-b-c"; a referrer with fewer parts is kept whole.
                        String[] referrerElements = referrer.split("-");
                        String referrerStatusTrim = null;
                        for (int i = 0; i < 3 && i < referrerElements.length; i++) {
                            // Empty leading parts add no leading dash: "-x-y" splits into "", "x",
                            // "y" and gives "x-y".
                            if (referrerStatusTrim == null || referrerStatusTrim.isEmpty()) {
                                referrerStatusTrim = referrerElements[i];
                            } else {
                                referrerStatusTrim += "-" + referrerElements[i];
                            }
                        }
                        // Nothing is written when no part is usable: "" splits to one empty part,
                        // and "---" splits to no parts at all, which leaves the value null.
                        if (referrerStatusTrim != null && !referrerStatusTrim.isEmpty()) {
                            prefsMgr.writeP("irThankYouMsgReferrer", referrerStatusTrim);
                        }
                    } else {
                        IRLogger.ir_log(IRLogger.LogLevel.DEBUG, TAG, "IxvoRa Response : " + authentication, 0);
                    }
                } catch (Exception e) {
                    // Catches encoding, network and JSON errors alike.
                    IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error1 = " + e, 0);
                }
            }
        });
        thread.start();
    }
}

/*
 * Fetches one campaign's "inactive_text" from the campaign-details endpoint on a new background
 * thread and hands it to an OnInActiveCampaign listener. getInstance stores the Context in a
 * static field that the thread later reads for the brand ID and secret key. The listener is called
 * at the end of each activate thread, on that worker thread, with the text or null.
 */
package com.ixvora.ixvora.api;

import android.content.Context;

import com.ixvora.ixvora.internal.IRHttpsConnector;
import com.ixvora.ixvora.internal.IRLogger;
import com.ixvora.ixvora.internal.ManifestWorker;

import java.net.URLEncoder;

import org.json.JSONObject;

public class IRInActiveCampaignAPI {
    private final String TAG = "IR-IACA";

    /**
     * Shared by every instance; each getInstance call replaces it, so a thread reads whichever
     * Context was stored last when it builds its ManifestWorker.
     */
    private static Context context;

    public static IRInActiveCampaignAPI getInstance(Context con) {
        IRInActiveCampaignAPI.context = con;

        return new IRInActiveCampaignAPI();
    }

    public void activate(final int campaignid, final OnInActiveCampaign listener) {
        Thread trd = new Thread(() -> {
            String inActiveType = null;
            try {

                ManifestWorker mw = new ManifestWorker(context);
                int brandID = mw.getBrandID();
                String secretKey = mw.getSecretKey();
                // A zero brand ID, missing key or zero campaign ID skips the request, and the
                // listener still receives null.
                if (brandID != 0 && secretKey != null && campaignid != 0) {

                    String parameter = URLEncoder.encode("bid", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(brandID), "UTF-8");

                    parameter += "&" + URLEncoder.encode("bid_e", "UTF-8") + "=" + URLEncoder.encode(secretKey, "UTF-8");

                    parameter += "&" + URLEncoder.encode("campaignid", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(campaignid), "UTF-8");

                    JSONObject JParent = null;

                    IRHttpsConnector connectorApi = new IRHttpsConnector("https://www.campaign-host.example/campaign/mobile_app/campaignDetails", parameter);
                    JParent = connectorApi.connectPOST();
                    if (JParent != null && JParent.length() > 0) {
                        if (JParent.has("Authentication") && JParent.getString("Authentication").equals("success")) {
                            if (JParent.has("data")) {
                                JSONObject JData = JParent.getJSONObject("data");

                                if (JData.length() > 0 && JData.has("inactive_text")) {
                                    inActiveType = JData.getString("inactive_text");
                                }
                            }
                        }
                    }

                }
            } catch (Exception e) {
                // Exceptions are only logged; control falls through, so the listener is still
                // notified, with null.
                IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error1 = " + e, 0);
            }
            // on complete get Data
            listener.onDataReceive(inActiveType);

        });
        trd.start();
    }
    public interface OnInActiveCampaign {
        void onDataReceive(String inActiveType);
    }
}

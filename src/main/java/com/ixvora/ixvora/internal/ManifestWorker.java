/*
 * Reads the host app's manifest meta-data once, in the constructor, and keeps the brand ID, a key
 * string and a log switch for the getters; the setters are private, so the values are fixed after
 * construction.
 */
package com.ixvora.ixvora.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

@SuppressWarnings("all")
public class ManifestWorker {

    private int brandID = 0;
    private String secretKey = null;
    private String disableLog = "no";
    final String TAG = "IR-MW";

    /**
     * Instantiates a new Manifest worker.
     *
     * @param context the context
     */
    public ManifestWorker(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            Bundle extras = ai.metaData;

            // Bundle.getInt gives 0 when the ixvora_bid entry is absent, the same as the field
            // default.
            setBrandID(extras.getInt("ixvora_bid"));

            setSecretKey(extras.getString("ixvora_bid_e"));

            // The default "no" is kept when the entry is absent or holds null, an empty string or
            // the text "null".
            if (extras.containsKey("ixvora_disable_log")) {
                String log_msg = extras.getString("ixvora_disable_log");
                if (log_msg != null && !log_msg.isEmpty() && !log_msg.equals("null"))
                    setDisableLog(extras.getString("ixvora_disable_log"));
            } else
                setDisableLog("no");
        } catch (PackageManager.NameNotFoundException e) {
            // Only a missing package is caught here; the fields keep their defaults, so getBrandID
            // returns 0.
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error1 = " + e, 0);
        }
    }

    /**
     * Gets brand id.
     *
     * @return the brand id
     */
    public int getBrandID() {
        return brandID;
    }

    private void setBrandID(int brandID) {
        this.brandID = brandID;
    }

    /**
     * Gets secret key.
     *
     * @return the secret key
     */
    public String getSecretKey() {
        return secretKey;
    }

    private void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    /**
     * Gets disable log.
     *
     * @return the disable log
     */
    public String getDisableLog() {
        return disableLog;
    }

    private void setDisableLog(String disableLog) {
        this.disableLog = disableLog;
    }
}

/*
 * Helper routines for the SDK. They write private files and then raise a completion flag, convert
 * between days and milliseconds, and look up package and network details. They also parse referral
 * parameters from a URI into preferences, build share messages and check that credentials are
 * present in the manifest. Two of them detect an app update by polling preferences. Preference
 * keys such as "ir_referral_params", "VER_CODE" and "IsUpdated" are shared state reached through
 * IRPreferenceManager. UI events are forwarded to the static IxvoRaApiCore.onUIBuildListener,
 * which is read and null-checked on every call, so nothing is sent while it is unset. Most methods
 * catch and log their errors under "IR-U" rather than throwing.
 */
package com.ixvora.ixvora.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixvora.ixvora.IRInterfaces.OnUIBuild;
import com.ixvora.ixvora.IxvoRaApiCore;
import com.ixvora.ixvora.internal.IRLogger;
import com.ixvora.ixvora.internal.IRPreferenceManager;
import com.ixvora.ixvora.internal.ManifestWorker;
import com.ixvora.ixvora.storeReferrer.IRGooglePlayInstallReferrer;

import java.io.OutputStreamWriter;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class IRUtils {
    final String TAG = "IR-U";
    Context context;

    public IRUtils(Context c) {
        context = c;
    }

    /**
     * The flag flagKey is set only after the file is written and closed, so readers polling
     * flagKey, such as FileUtils.isFileWritten, never see it before the data exists. apply() saves
     * the flag asynchronously.
     */
    public void writeToFile(String data, String fileName, String tag, String flagKey, SharedPreferences prefs) {
        // MODE_PRIVATE replaces any existing file of that name instead of appending to it.
        try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE))) {
            outputStreamWriter.write(data);
            // Closing here flushes the writer's buffer before the flag is set; the later close by
            // try-with-resources then has no effect. If any write fails, the catch skips the flag,
            // so a poller waiting on flagKey runs until it times out.
            outputStreamWriter.close();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(flagKey, true);
            editor.apply();
            IRLogger.ir_log(IRLogger.LogLevel.INFO, tag, "!!!!!!!File written!!!!!!", 0);
        } catch (Exception e) {
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, tag, "File write failed = " + e, 0);
        }
    }

    /**
     * parseLong throws NumberFormatException for text such as "" or "2.5", and nothing here
     * catches it. For example, "3" gives 3 × 86,400,000 = 259,200,000. TimeUnit saturates at
     * Long.MAX_VALUE instead of overflowing.
     */
    public long convertDaysToMilliSeconds(String numberOfDays) {
        long millisValue = TimeUnit.DAYS.toMillis(Long.parseLong(numberOfDays));
        return millisValue;
    }

    public String convertMilliSecondsToDays(long mSec) {
        // Truncates toward zero: 129,600,000 ms (1.5 days) gives "1".
        long days = TimeUnit.MILLISECONDS.toDays(mSec);
        return String.valueOf(days);
    }

    // Returns the index-th (1-based) part of the string split by separator, or null if unavailable
    public String splitString(String string, int index, String separator) {
        try {
            // separator is a regular expression, so "." or "|" must be escaped. Limit 0 drops
            // trailing empty parts. For example, ("a_b_c", 2, "_") gives "b". An index of 0 or
            // past the end throws and is caught, as does a null string, and each yields null.
            String[] split = string.split(separator, 0);
            return split[index-1];
        }
        catch (Exception e) {
            return null;
        }
    }

    public ApplicationInfo appInfo(String app) {
        ApplicationInfo info = null;
        try {
            PackageManager pm = context.getPackageManager();
            // GET_META_DATA makes the returned info carry the package's manifest metaData. A
            // package that is not installed throws NameNotFoundException, which leads to a null
            // return.
            info = pm.getApplicationInfo(app, PackageManager.GET_META_DATA);
        } catch (Exception e) {
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, app + " not available.\n" + e, 0);
        }
        return info;
    }

    // Decodes the uri, splits it into referrer params and saves them in preferences
    public Map splitAndSaveReferralDataInPreference(Uri uri) {
        Map referrerMap = null;
        try {
            if (uri != null) {
                // The URI's text is percent-decoded once as UTF-8 before splitting, so escaped
                // separators become real ones, and URLDecoder also turns "+" into a space.
                String fetched_uri = URLDecoder.decode(String.valueOf(uri), "UTF-8");
                referrerMap = IRGooglePlayInstallReferrer.getInstance(context).splitReferrerData(fetched_uri);
                IRPreferenceManager irPreferenceManager = new IRPreferenceManager(context);
                // The map is stored as the text from its toString, not as JSON. A null map is
                // stored as "null".
                irPreferenceManager.writeP("ir_referral_params", String.valueOf(referrerMap));
            }
        } catch (Exception e) {
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error1 = " + e, 0);
        }
        return referrerMap;
    }

    public String getSavedReferralParams() {
        String referralDetails = null;
        try {
            IRPreferenceManager irPreferenceManager = new IRPreferenceManager(context);
            // Returns null when no parameters were ever saved. The completion log below is written
            // whether or not anything was found.
            if (irPreferenceManager.readP().contains("ir_referral_params")) {
                referralDetails = irPreferenceManager.readP().getString("ir_referral_params", null);
            }
        } catch (Exception e) {
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error2 = " + e, 0);
        }
        IRLogger.ir_log(IRLogger.LogLevel.INFO, TAG, "Checking for Referrer Details completed!", 1);
        return referralDetails;
    }

    public void setShareIconData(String source) {
        final JSONObject jsonObj = new JSONObject();
        // With a null or empty source nothing is put, so the object stays empty and the else
        // branch sends a fixed error text in place of the source.
        if (source != null && !source.isEmpty()) {
            try {
                jsonObj.put("source", source);
            } catch (Exception e) {
                IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error7 = " + e, 0);
            }
        }
        if (jsonObj.length() > 0) {
            OnUIBuild onUIBuildListener = IxvoRaApiCore.onUIBuildListener;
            if (onUIBuildListener != null)
                onUIBuildListener.onShareIconClick(jsonObj);
        } else {
            try {
                jsonObj.put("source", "Something Went Wrong. No Source found.");
                OnUIBuild onUIBuildListener = IxvoRaApiCore.onUIBuildListener;
                if (onUIBuildListener != null)
                    onUIBuildListener.onShareIconClick(jsonObj);
            } catch (Exception e) {
                IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error8 = " + e, 0);
            }
        }
    }

    public boolean authenticateCredentialsOffline() {
        try {
            boolean isCredentialDetailsSaved = false;
            ManifestWorker manifestWorker = new ManifestWorker(context);
            int brand = manifestWorker.getBrandID();
            String secret_key = manifestWorker.getSecretKey();
            // Only checks that a positive brand ID and a non-empty secret key can be read from the
            // manifest. No network request is made.
            if (brand > 0 && (secret_key != null && !secret_key.isEmpty())) {
                isCredentialDetailsSaved = true;
            }
            return isCredentialDetailsSaved;
        } catch (Exception e) {
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error5 = " + e, 0);
            return false;
        }
    }

    // Waits up to 20 seconds for the update flag; stores the new version code if it never appears
    public boolean isAppUpdated() {
        int wait = 0;
        boolean b = false;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int version = pInfo.versionCode;
            IRPreferenceManager irPreferenceManager = new IRPreferenceManager(context);
            // The default of 1 means that, with nothing stored, an installed versionCode of 1
            // returns false at once. With a stored 3 and an installed 4, the loop below polls
            // "IsUpdated".
            if (version <= irPreferenceManager.readP().getInt("VER_CODE", 1)) {
                return b;
            } else {
                while (wait < 20) {
                    IRLogger.ir_log(IRLogger.LogLevel.DEBUG, TAG, "InCheck update " + wait, 0);
                    if (irPreferenceManager.readP().getBoolean("IsUpdated", false)) {
                        b = true;
                        break;
                    }
                    try {
                        Thread.sleep(1000);
                        // wait grows only after a full one-second sleep, so an interrupted sleep
                        // is logged and does not count toward the 20 attempts.
                        wait++;
                    } catch (InterruptedException e) {
                        IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error6 = " + e, 0);
                    }
                }
                // VER_CODE is saved only when all 20 polls miss the flag. When the flag is seen,
                // VER_CODE is left as it was.
                if (wait == 20)
                    irPreferenceManager.writeP("VER_CODE", version);
            }
        } catch (PackageManager.NameNotFoundException e) {
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error7 = " + e, 0);
        }
        return b;
    }

    /**
     * Uses the context passed in, not the field. Both keys are always put, holding "" when the
     * context is null, there is no active network, or Wi-Fi is not connected. The type name comes
     * from NetworkInfo, for example "WIFI" or "MOBILE". The SSID is kept exactly as WifiManager
     * returns it.
     */
    public Bundle getNetworkInfo(Context context) {
        Bundle bundle = new Bundle();
        String mobileNetworkType = "";
        String wifiDetails = "";
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null) {
                mobileNetworkType = activeNetwork.getTypeName();
            }
            NetworkInfo actNetInfo = cm
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (actNetInfo != null && actNetInfo.isConnected()) {
                final Context appContext = context.getApplicationContext();
                final WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
                final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    final String wifiName = wifiInfo.getSSID();
                    if (!TextUtils.isEmpty(wifiName)) {
                        wifiDetails = wifiName;
                    }
                }
            }
        }
        bundle.putString("networkType", mobileNetworkType);
        bundle.putString("wifi_ssid", wifiDetails);
        return bundle;
    }

    /**
     * A null or empty referralLink skips the suffix and leaves url equal to the link itself.
     */
    public String share(String referralLink, String message, String source) {
        String url;
        if(source != null && !source.isEmpty() && referralLink != null && !referralLink.isEmpty()){
            // For example, link "L" with source "wa" gives "L.?r=wa". Without a source, the plain
            // link is used.
            url = referralLink.concat(".?r=" + source);
        }else{
            url = referralLink;
        }

        // If the message already mentions the link, every occurrence is replaced by the url.
        // Otherwise the url is appended after a space. message must be non-null here.
        if (message.contains(referralLink)) {
            message = message.replace(referralLink, url);
        } else {
            message = message.concat(" " + url);
        }
        return message;
    }

    public void captureLeadResponseHandler(String response, String status) {
        UIUtils uiUtils = new UIUtils(context);
        boolean show_toast_from_capture_lead_form = uiUtils.fetchBoolean("ir_show_toast_from_capture_lead_form");

        // The toast appears only when the stored "ir_show_toast_from_capture_lead_form" flag is
        // true. Toast.makeText needs a thread with a Looper, which the main thread has.
        if (show_toast_from_capture_lead_form)
            Toast.makeText(context, response, Toast.LENGTH_SHORT).show();

        try {
            // The listener always gets both "status" and "message", whether or not the toast was
            // shown.
            final JSONObject jsonObj = new JSONObject();
            jsonObj.put("status", status);
            jsonObj.put("message", response);
            OnUIBuild onUIBuildListener = IxvoRaApiCore.onUIBuildListener;
            if (onUIBuildListener != null)
                onUIBuildListener.onCaptureLeadFormSubmission(jsonObj);
        } catch (Exception e) {
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error8 = " + e, 0);
        }
    }
}

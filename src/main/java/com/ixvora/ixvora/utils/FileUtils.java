/*
 * Reads and writes app-private data: it parses a private file into a JSON object, polls a
 * preference flag that marks a file as written, and keeps referral stats for each campaign in one
 * JSON string stored under the preference key "referral_stats". IRUtils.writeToFile sets such a
 * flag only after closing its file, so a caller can wait with isFileWritten before calling
 * getFileDetails. addOrUpdateReferralStats and retrieveReferralStats share that one key. Every
 * method catches its exceptions and logs them under "IR-FU", returning null, false or "" instead
 * of throwing.
 */
package com.ixvora.ixvora.utils;

import android.content.Context;

import com.ixvora.ixvora.internal.IRLogger;
import com.ixvora.ixvora.internal.IRPreferenceManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUtils {
    private final String TAG = "IR-FU";
    /**
     * Every preference-based method builds a fresh IRPreferenceManager from this context on each
     * call.
     */
    Context context;

    public FileUtils(Context c) {
        context = c;
    }

    /**
     * Synchronized on this instance, so only calls through the same FileUtils object are kept from
     * reading at once. Returns null when the file does not exist, because openFileInput throws and
     * the exception is caught, or when its text is not a JSON object.
     */
    public synchronized JSONObject getFileDetails(String fileName) {
        JSONObject fileJson = null;
        try (InputStream inputStream = context.openFileInput(fileName)) {
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString;
                StringBuilder stringBuilder = new StringBuilder();
                while ((receiveString = bufferedReader.readLine()) != null) {
                    // readLine drops line terminators, so a file holding "{\"a\":" on one line and
                    // "1}" on the next is joined as "{\"a\":1}". This still parses, because
                    // newlines between JSON tokens are only whitespace.
                    stringBuilder.append(receiveString);
                }
                inputStream.close();
                fileJson = new JSONObject(stringBuilder.toString());

            }
        } catch (Exception e) {
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error1 = " + e, 0);
        }

        return fileJson;
    }

    /**
     * Polls the preference flag named flagKey up to 10 times, one second apart, so the caller
     * can block for about 10 seconds. It returns as soon as the flag is true, and returns false if
     * the sleep is interrupted.
     */
    public boolean isFileWritten(String flagKey) {
        boolean isWritten = false;
        try {
            IRPreferenceManager irPreferenceManager = new IRPreferenceManager(context);
            for (int i = 0; i < 10; i++) {
                // The flag is read again on every pass, so a value written by another thread
                // during the wait is picked up on the next read.
                isWritten = irPreferenceManager.readP().getBoolean(flagKey, false);
                if (isWritten) {
                    break;
                }
                try {
                    // The sleep also runs after the tenth read, so a flag that never turns true
                    // costs 10 reads and 10 sleeps before false is returned.
                    Thread.sleep(1000L);
                } catch (Exception e) {
                    IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error2 = " + e, 0);
                    break;
                }
            }
        } catch (Exception e) {
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error3 = " + e, 0);
        }
        return isWritten;
    }

    /**
     * Reads "UserFileWritten" once and does not wait, unlike isFileWritten.
     */
    public boolean isUserFileWritten() {
        try {
            IRPreferenceManager irPreferenceManager = new IRPreferenceManager(context);
            return irPreferenceManager.readP().getBoolean("UserFileWritten", false);
        } catch (Exception e) {
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error4 = " + e, 0);
            return false;
        }
    }

    /**
     * Reads the whole stored object, puts one key and writes the whole object back, so entries for
     * other campaigns survive. If the stored string is not valid JSON, the constructor throws and
     * nothing is written.
     */
    public void addOrUpdateReferralStats(String referralStats, int campaignID) {
        try {
            IRPreferenceManager irPreferenceManager = new IRPreferenceManager(context);
            String referral_stats_str = irPreferenceManager.readP().getString("referral_stats", null);
            JSONObject referral_stats_json;
            if (referral_stats_str != null) {
                referral_stats_json = new JSONObject(referral_stats_str);
            } else {
                referral_stats_json = new JSONObject();
            }
            // The campaign ID becomes the JSON key, so new stats for the same campaign replace the
            // old ones. For example, campaign 5 is stored under "5".
            referral_stats_json.put(String.valueOf(campaignID), referralStats);
            irPreferenceManager.writeP("referral_stats", referral_stats_json.toString());
        } catch (Exception e) {
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error5 = " + e, 0);
        }
    }

    /**
     * Returns "" when nothing is stored or the campaign has no entry. A missing key makes getString
     * throw JSONException, which is caught.
     */
    public String retrieveReferralStats(int campaignID) {
        String stats = "";
        try {
            IRPreferenceManager irPreferenceManager = new IRPreferenceManager(context);
            String referral_stats_str = irPreferenceManager.readP().getString("referral_stats", null);
            if (referral_stats_str != null) {
                JSONObject referral_stats_json = new JSONObject(referral_stats_str);
                stats = referral_stats_json.getString(String.valueOf(campaignID));
            }
        } catch (JSONException e) {
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error6 = " + e, 0);
        }
        return stats;
    }
}

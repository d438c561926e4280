/*
 * Resolves a tracking link's campaign and referrer ids with a server GET on a background task. The
 * constructor checks the ids and starts the task at once; onPreExecute builds the path, and
 * doInBackground fetches and parses JSON. When the server reports status "1", onPostExecute on the
 * main thread saves the returned referral fields and refreshes the tracking status. Any network,
 * parse or missing-field failure is logged, and the rest of that step is skipped.
 */
package com.ixvora.ixvora;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import com.ixvora.ixvora.internal.IRConfigureTracking;
import com.ixvora.ixvora.internal.IRLogger;
import com.ixvora.ixvora.utils.IRUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONObject;

public class OneLinkAsync {

    /**
     * Both ids must be non-empty; otherwise only a warning is logged and no request is made.
     */
    public OneLinkAsync(Context context, String m_campaign_id, String m_referer_id, boolean isUnique, String m_query_params) {
        if (m_campaign_id != null && !m_campaign_id.isEmpty() && m_referer_id != null && !m_referer_id.isEmpty()) {
            new OneLinkTask(m_campaign_id, m_referer_id, isUnique, m_query_params, context).execute();
        } else {
            IRLogger.ir_log(IRLogger.LogLevel.WARN, "OneLinkAsync", "incorrect parameters", 0);
        }

    }

    private static class OneLinkTask extends AsyncTask<Void, Void, JSONObject> {

        HttpURLConnection conn = null;
        Uri.Builder builder = null;
        /**
         * Sent as the isClickUnique query value, "1" for a unique click and "0" otherwise.
         */
        String isClickUnique = "0";
        String m_campaign_id;
        String m_referer_id;
        String m_query_params;
        String m_url;
        JSONObject m_response_object = null;
        Context mContext;
        /**
         * The weak reference is used for the preference write, while mContext holds a strong
         * reference for the data save and tracking refresh.
         */
        private WeakReference<Context> ctxReference;

        private final String TAG = "OneLinkAsync";


        private OneLinkTask(String m_campaign_id, String m_referer_id, boolean isUnique, String m_query_params, Context mContext) {
            this.m_campaign_id = m_campaign_id;
            this.m_referer_id = m_referer_id;
            if (isUnique) {
                this.isClickUnique = "1";
            }
            this.m_query_params = m_query_params;
            this.ctxReference = new WeakReference<>(mContext);
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Example: ids 123 and 456 give the path /c/o/123/456.
            m_url = "/c/o/" + m_campaign_id + "/" + m_referer_id;

        }

        protected JSONObject doInBackground(Void... values) {
            try {
                builder = new Uri.Builder();
                builder.scheme("https").authority("www.ref-r.com").path(m_url)
                        .appendQueryParameter("isClickUnique", isClickUnique)
                        .appendQueryParameter("query_params", m_query_params);
                String myUrl = builder.build().toString();
                URL url = new URL(myUrl);
                conn = (HttpURLConnection) url.openConnection();
                // Read timeout 10 s, connect timeout 15 s. Hitting either one throws, and the task
                // returns null.
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                InputStream is = conn.getInputStream();

                Reader reader = new InputStreamReader(is, "UTF-8");
                StringBuilder sb = new StringBuilder();
                int buffer = 0;
                int sbuffer = 256;
                char[] buff = new char[sbuffer];
                // Copies the body in 256-character chunks, decoded as UTF-8, until the end of the
                // stream.
                while ((buffer = reader.read(buff)) != -1) {
                    sb.append(buff, 0, buffer);
                }
                // A body that is not JSON throws here, so the response stays null.
                m_response_object = new JSONObject(sb.toString());
            } catch (Exception e) {
                IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error3 = " + e, 0);
            } finally {
                if (conn != null) conn.disconnect();
            }
            return m_response_object;
        }

        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            try {
                // Reads the field set in doInBackground, which is the same object as result. A
                // null response, or a status other than "1", is only logged.
                if (m_response_object != null && m_response_object.getString("status").equals("1")) {
                    JSONObject data = m_response_object.getJSONObject("data");

                    // Every data field is saved first, so those values stay stored even when
                    // ir_ref or ir_code is missing. In that case getString throws below, and the
                    // catch skips the rest.
                    fetchAllDataAndSetOldFormat(data, mContext);

                    String referrer = data.getString("ir_ref");
                    String referrer_code = data.getString("ir_code");
                    // If the weak reference has been cleared, the resulting exception is caught
                    // and nothing below is written.
                    Context context = ctxReference.get();
                    SharedPreferences preferences = context.getSharedPreferences("IxvoRa", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    long m_referrer_time = System.currentTimeMillis();
                    if (referrer != null && referrer_code != null) {
                        editor.putString("referrer", referrer);
                        editor.putString("referrer_code", referrer_code);
                        // These are the keys parseAppLink compares when deciding whether a later
                        // click is unique.
                        editor.putString("referer_id", m_referer_id);
                        editor.putString("m_campaign_id", m_campaign_id);
                        editor.putLong("referrer_time", m_referrer_time);
                        editor.putString("ir_ref_source", "one-link");
                        editor.apply();
                        new IRConfigureTracking(this.mContext).trackingStatus();
                    }
                } else {
                    IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Response = " + result, 1);
                }
            }
            catch (Exception e){
                IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error1 = "+e,0);
            }
        }

        /**
         * Turns the data object into a query string so the same splitter used for app links can
         * read it. Example: {"ir_ref":"a","ir_code":"b"} becomes "?ir_ref=a&ir_code=b&". Values
         * are not encoded, so a value containing & or = splits differently.
         */
        public void fetchAllDataAndSetOldFormat(JSONObject data, Context context) {
            try{
                StringBuilder strData = new StringBuilder("?");
                Iterator<String> keys = data.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = data.getString(key);
                    strData.append(key).append("=").append(value).append("&");
                }
                Uri m_data = Uri.parse(strData.toString());
                new IRUtils(context).splitAndSaveReferralDataInPreference(m_data);
            } catch (Exception e) {
                IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error2 = " + e, 0);
            }
        }
    }
}

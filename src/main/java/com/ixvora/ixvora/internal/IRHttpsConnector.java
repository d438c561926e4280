package com.ixvora.ixvora.internal;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class IRHttpsConnector {
    String urlConstant;
    String queryParams;

    public IRHttpsConnector(String url, String qparams) {
        this.urlConstant = url;
        this.queryParams = qparams;
    }

    /**
     * Writes queryParams as the POST body and parses the reply as one JSON object. Returns null
     * when the reply is empty, not JSON, or any I/O step fails. The writer and the reader are
     * closed whether or not a step fails.
     */
    public JSONObject connectPOST() {
        JSONObject responseJson = null;
        try {
            URL url = new URL(urlConstant);
            URLConnection urlconnection = url.openConnection();
            urlconnection.setDoOutput(true);
            try (OutputStreamWriter out = new OutputStreamWriter(urlconnection.getOutputStream())) {
                out.write(queryParams);
                out.flush();
            }
            StringBuilder responseText = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(urlconnection.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Each line is joined back with "\n", which keeps a multi-line JSON reply valid.
                    responseText.append(line).append("\n");
                }
            }

            if (responseText.length() > 0) {
                responseJson = new JSONObject(responseText.toString());
            }
        } catch (Exception e) {
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, "IR-HC", "Error1 = " + e, 0);
        }
        return responseJson;
    }
}

/*
 * Reads one event's fields from JSON and requires a referrer before tracking it: either a stored
 * "referrer" preference or a refer code or unique code passed with the event. It then applies
 * eligibility rules on a new thread and hands a Bundle to IRTrackingAPI. Refusals reach the app
 * through sendTrackingCallbackToApp, which wraps them in nested JSON for the callback held in
 * IxvoRaApiCore. When no referrer is known, the event name is parked in IxvoRaApiCore's static
 * fields so trackingStatus can later resubmit an install event. The fields that proceed fills are
 * read by the background thread and by the callback builder, so proceed must run first.
 */
package com.ixvora.ixvora.internal;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixvora.ixvora.IRInterfaces.IRTrackingCallback;
import com.ixvora.ixvora.IxvoRaApi;
import com.ixvora.ixvora.IxvoRaApiCore;
import com.ixvora.ixvora.api.IRTrackingAPI;
import com.ixvora.ixvora.utils.IRUtils;

import org.json.JSONObject;

public class IRConfigureTracking {
    private final String TAG = "IR-CT";
    public Context context;
    IRPreferenceManager prefsMgr;
    IRUtils irUtils;
    JSONObject eventDataJson, userDataJson;
    String eventName;
    String orderID;
    int purchaseValue;
    String referCode;
    String uniqueCode;
    String orderCustomValue;


    /**
     * Leaves both JSON objects null. Calling proceed on such an instance logs the missing data,
     * then ends in the "10" failure if no referrer is stored; otherwise the thread reports "7"
     * because eventName stays null.
     */
    public IRConfigureTracking(Context context) {
        this.context = context;
    }

    public IRConfigureTracking(Context context, JSONObject eventData, JSONObject userData) {
        this.context = context;
        eventDataJson = eventData;
        userDataJson = userData;
    }

    public void proceed() {
        try {
            if (eventDataJson != null && eventDataJson.length() > 0) {
                // All six keys must be present, because getString and getInt throw on a missing
                // key. If "referCode" is missing, eventName, orderID and purchaseValue are set but
                // referCode, uniqueCode and orderCustomValue stay null; the error is logged and
                // proceed carries on.
                eventName = eventDataJson.getString("event");
                orderID = eventDataJson.getString("orderID");
                purchaseValue = eventDataJson.getInt("purchaseValue");
                referCode = eventDataJson.getString("referCode");
                uniqueCode = eventDataJson.getString("unique_code");
                orderCustomValue = eventDataJson.getString("order_custom_val");
            } else {
                IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error = No Campaign Data passed from the function.", 0);
            }
        } catch (Exception e) {
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error = " + e, 0);
        }

        try {
            prefsMgr = new IRPreferenceManager(context);
            irUtils = new IRUtils(context);

            // The passed codes matter only when nothing is stored, and either code alone is
            // enough. Null, empty or the literal text "null" each count as absent.
            String storedReferrer = prefsMgr.readP().getString("referrer", null);
            if (storedReferrer == null) {
                if ((referCode == null || referCode.isEmpty() || referCode.equals("null")) &&
                        (uniqueCode == null || uniqueCode.isEmpty() || uniqueCode.equals("null"))) {
                    IRLogger.ir_log(IRLogger.LogLevel.WARN, TAG, "REFERRER is mandatory to track events. Currently, REFERRER is NULL.", 1);
                    // Remember the event so it can be tracked later once a referrer is known
                    IxvoRaApiCore.m_event_status = true;
                    IxvoRaApiCore.m_event_name = eventName;
                    // The payload is null, so the callback JSON gets no "conversion" key, only the
                    // reason and ErrorType "10".
                    sendTrackingCallbackToApp("fail", "No REFERRER found", null, "10");
                    return;
                }
            }

            // proceed returns before tracking finishes, and results arrive only through the
            // callback. Preference reads, network lookup and the API call all run on this thread,
            // not the caller's.
            new Thread(() -> {

                if ((eventName != null) && !eventName.isEmpty()) {
                    IRLogger.ir_log(IRLogger.LogLevel.INFO, TAG, "ir-track 4", 1);
                    IRLogger.ir_log(IRLogger.LogLevel.INFO, TAG, "InTracking with event >> " + eventName, 1);

                    // Install is refused with type "9" if the install_tracked flag is already set
                    // or the app counts as updated.
                    if (eventName.equals("install")) {
                        boolean ir_install_tracked = prefsMgr.readP().getBoolean("install_tracked", false);
                        if (ir_install_tracked) {
                            sendTrackingCallbackToApp("fail", eventName + " already tracked or not eligible", "fail", "9");
                            return;
                        } else {
                            if (new IRUtils(context).isAppUpdated()) {
                                sendTrackingCallbackToApp("fail", eventName + " already tracked or not eligible", "fail", "9");
                                return;
                            } else {
                                // Install is only tracked during the first few app launches
                                int appLaunches = prefsMgr.readP().getInt("app_launches", 0);
                                IRLogger.ir_log(IRLogger.LogLevel.INFO, TAG, "ir-track-l >> " + appLaunches, 1);
                                // Launch counts 0, 1 and 2 pass; at 3 or more the event is dropped
                                // without any callback.
                                if (appLaunches > 2) {
                                    return;
                                }
                            }
                        }
                    }

                    // Every event other than install needs an order ID. TextUtils.isEmpty rejects
                    // null and "", but the text "null" passes.
                    if (!(eventName.equals("install")) && TextUtils.isEmpty(orderID)) {
                        sendTrackingCallbackToApp("fail", eventName + " already tracked or not eligible", "fail", "9");
                        return;
                    }

                    // Keys match the incoming JSON keys, so IRTrackingAPI sees the same names; the
                    // network lookup's "wifi_ssid" is stored as "networkSSID".
                    Bundle bundleData = new Bundle();
                    bundleData.putString("event", eventName);
                    bundleData.putString("orderID", orderID);
                    bundleData.putInt("purchaseValue", purchaseValue);
                    bundleData.putString("referCode", referCode);
                    bundleData.putString("unique_code", uniqueCode);
                    bundleData.putString("order_custom_val", orderCustomValue);

                    // A failed network lookup does not stop tracking; both network keys are then
                    // sent as empty strings.
                    try {
                        Bundle networkBundle = irUtils.getNetworkInfo(context);
                        bundleData.putString("networkType", networkBundle.getString("networkType"));
                        bundleData.putString("networkSSID", networkBundle.getString("wifi_ssid"));
                    } catch (Exception e) {
                        bundleData.putString("networkType", "");
                        bundleData.putString("networkSSID", "");
                    }

                    IRTrackingAPI irTrackingAPI = new IRTrackingAPI(bundleData, context, userDataJson);
                    irTrackingAPI.proceed();
                } else {
                    // Reached when the event name is null or empty, for example after the
                    // one-argument constructor or when the "event" key is missing.
                    sendTrackingCallbackToApp("fail", "Parameter missing, orderID or eventName cannot be empty or null", "fail", "7");
                }
            }).start();
        } catch (Exception e) {
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error1 = " + e, 0);
        }
    }

    /**
     * Builds {"eventName", "Authentication", "response": {"conversion_details": {...}}} and leaves
     * out any key whose argument is null or empty. For example, ("fail", "No REFERRER found",
     * null, "10") gives conversion_details with only Error and ErrorType. With no callback
     * registered, nothing is delivered.
     */
    public void sendTrackingCallbackToApp(String authentication, String msgReason, String payload, String errorType) {
        try {
            JSONObject conversionJson = new JSONObject();
            if (payload != null && !payload.isEmpty()) {
                conversionJson.put("conversion", payload);
            }
            if (msgReason != null && !msgReason.isEmpty()) {
                conversionJson.put("Error", msgReason);
            }

            if (errorType != null && !errorType.isEmpty()) {
                conversionJson.put("ErrorType", errorType);
            }

            JSONObject responseJson = new JSONObject();
            responseJson.put("conversion_details", conversionJson);
            JSONObject overallJson = new JSONObject();
            // A null eventName removes the key, since JSONObject.put with a null value drops the
            // mapping.
            overallJson.put("eventName", eventName);
            overallJson.put("Authentication", authentication);
            overallJson.put("response", responseJson);

            IRTrackingCallback irTrackCallbackIF = IxvoRaApiCore.irTrackCallbackIF;
            if (irTrackCallbackIF != null)
                irTrackCallbackIF.onEventHit(overallJson);
        } catch (Exception e) {
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error2 = " + e, 0);
        }
    }

    /**
     * Acts only when the deferred flag is set and the saved name is "install" in any case. It
     * resubmits install with no order, value 0 and no codes, then clears both fields so the retry
     * happens once. Any other deferred name stays flagged.
     */
    public void trackingStatus() {
        IRLogger.ir_log(IRLogger.LogLevel.INFO, TAG, "Checking for Tracking Status..!!", 1);
        try {
            if (IxvoRaApiCore.m_event_status) {
                if (IxvoRaApiCore.m_event_name != null && IxvoRaApiCore.m_event_name.equalsIgnoreCase("install")) {
                    IRLogger.ir_log(IRLogger.LogLevel.INFO, TAG, "Tracking INSTALL event..", 1);
                    IREventData.Builder builder = new IREventData.Builder();
                    builder.setEventName("install");
                    builder.setOrderID(null);
                    builder.setPurchaseValue(0);
                    builder.setReferCode(null);
                    builder.setUniqueCode(null);
                    builder.build();
                    // The flag and name are cleared only after tracking returns; if it throws, the
                    // catch leaves them set so a later call retries.
                    IxvoRaApi.getInstance(context).tracking(builder, null);
                    IxvoRaApiCore.m_event_status = false;
                    IxvoRaApiCore.m_event_name = null;
                }
            }
        } catch (Exception e) {
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error3 = " + e, 0);

        }
    }
}

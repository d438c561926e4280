/*
 * Holds one event's name, order ID, purchase value, refer code, unique code and custom order
 * value. These are set through the nested Builder and copied by the private constructor.
 * inspectValues turns a Builder into a JSON object with the same six keys that
 * IRConfigureTracking.proceed reads, replacing null strings with empty ones so every key is
 * present.
 */
package com.ixvora.ixvora.internal;

import org.json.JSONObject;

public class IREventData {

    final String TAG = "IR-ED";
    private String eventName;
    private String orderID;
    private int purchaseValue;
    private String referCode;
    private String uniqueCode;
    private String orderCustomValue;

    public IREventData() {
    }

    /**
     * Setters return void, so calls cannot be chained. Unset strings stay null and purchaseValue
     * stays 0.
     */
    public static class Builder {
        private String eventName;
        private String orderID;
        private int purchaseValue;
        private String referCode;
        private String uniqueCode;
        private String orderCustomValue;

        public void setEventName(String eventName) {
            this.eventName = eventName;
        }

        public void setOrderID(String orderID) {
            this.orderID = orderID;
        }

        public void setPurchaseValue(int purchaseValue) {
            this.purchaseValue = purchaseValue;
        }

        public void setReferCode(String referCode) {
            this.referCode = referCode;
        }

        public void setUniqueCode(String uniqueCode) {
            this.uniqueCode = uniqueCode;
        }

        public void setOrderCustomValue(String orderCustomValue) {
            this.orderCustomValue = orderCustomValue;
        }

        /**
         * Each call makes a new object from the Builder's current values; later setter calls do
         * not change objects already built.
         */
        public IREventData build() {
            return new IREventData(this);
        }
    }

    private IREventData(Builder builder) {
        this.eventName = builder.eventName;
        this.orderID = builder.orderID;
        this.purchaseValue = builder.purchaseValue;
        this.referCode = builder.referCode;
        this.uniqueCode = builder.uniqueCode;
        this.orderCustomValue = builder.orderCustomValue;
    }

    public String getEventName() {
        return eventName;
    }

    public String getOrderID() {
        return orderID;
    }

    public int getPurchaseValue() {
        return purchaseValue;
    }

    public String getReferCode() {
        return referCode;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public String getOrderCustomValue() {
        return orderCustomValue;
    }

    /**
     * Ignores this instance's own fields and returns null for a null builder. Because every key is
     * present, proceed's getString calls succeed, but an unset order ID arrives as "" and fails
     * the order-ID check for non-install events. For example, a builder with only "install" set
     * gives event "install", orderID "", purchaseValue 0 and empty codes.
     */
    public JSONObject inspectValues(IREventData.Builder builder) {
        JSONObject jsonData = null;
        if (builder != null) {
            try {
                IREventData eventData = new IREventData(builder);
                String eventName = eventData.getEventName();
                String orderID = eventData.getOrderID();
                int purchaseValue = eventData.getPurchaseValue();
                String referCode = eventData.getReferCode();
                String uniqueCode = eventData.getUniqueCode();
                String orderCustomValue = eventData.getOrderCustomValue();

                jsonData = new JSONObject();
                jsonData.put("event", eventName == null ? "" : eventName);
                jsonData.put("orderID", orderID == null ? "" : orderID);
                jsonData.put("purchaseValue", purchaseValue);
                jsonData.put("referCode", referCode == null ? "" : referCode);
                jsonData.put("unique_code", uniqueCode == null ? "" : uniqueCode);
                jsonData.put("order_custom_val", orderCustomValue == null ? "" : orderCustomValue);
            } catch (Exception e1) {
                IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error1 = " + e1, 0);
            }
        }
        return jsonData;
    }
}

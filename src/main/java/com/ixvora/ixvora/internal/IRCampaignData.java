/*
 * Holds a campaign ID and a template ID set through a nested builder, and turns a builder's values
 * into a JSON payload. inspectValues builds a temporary instance from the builder it is given and
 * ignores the receiver's own fields.
 */
package com.ixvora.ixvora.internal;

import org.json.JSONObject;

public class IRCampaignData {
    public static class Builder {
        private int campaignID;
        private int templateID;

        public void setCampaignID(int campaignID) {
            this.campaignID = campaignID;
        }

        public void setTemplateID(int templateID) {
            this.templateID = templateID;
        }

        public IRCampaignData build() {
            return new IRCampaignData(this);
        }
    }

    final String TAG = "IR-CD";
    int campaignID;
    int templateID;


    /**
     * Leaves both IDs at their default of 0.
     */
    public IRCampaignData() {
    }

    private IRCampaignData(Builder builder) {
        this.campaignID = builder.campaignID;
        this.templateID = builder.templateID;
    }

    int getCampaignID() {
        return campaignID;
    }

    int getTemplateID() {
        return templateID;
    }


    /**
     * Returns null when builder is null or a put fails; unset IDs stay 0, so a fresh builder
     * yields {"campaignID":0,"templateID":0}.
     */
    public JSONObject inspectValues(Builder builder) {
        JSONObject payload = null;
        if (builder != null) {
            try {
                IRCampaignData campaignData = new IRCampaignData(builder);
                int campaignID = campaignData.getCampaignID();
                int templateID = campaignData.getTemplateID();

                payload = new JSONObject();
                payload.put("campaignID", campaignID);
                payload.put("templateID", templateID);
            } catch (Exception e) {
                IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error1 = " + e, 0);
            }
        }

        return payload;
    }


}

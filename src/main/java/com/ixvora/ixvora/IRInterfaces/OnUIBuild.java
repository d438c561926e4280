/*
 * Callback set with four hooks: three receive a JSONObject result, while onCloseButtonClick takes
 * no argument.
 */
package com.ixvora.ixvora.IRInterfaces;

import org.json.JSONObject;

public interface OnUIBuild {

    public void onCampaignScreen(JSONObject Result);
    public void onCaptureLeadFormSubmission(JSONObject Result);
    public void onCloseButtonClick();
    public void onShareIconClick(JSONObject Result);

}

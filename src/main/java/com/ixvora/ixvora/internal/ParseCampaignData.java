/*
 * Turns a campaign JSON object into plain fields that the getters hand back afterwards. A caller
 * gets an instance from getInstance, calls start with the campaign object, and only then reads the
 * getters. Before start, or for keys the JSON lacks, the getters return null, 0 or the defaults
 * set on the fields. Most optional sections sit in their own try block, so a bad value there is
 * logged and skipped while later keys still parse. The form types read early in start decide
 * whether the description keys are read as text or as nested objects.
 */
package com.ixvora.ixvora.internal;

import android.text.Html;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseCampaignData {
    /**
     * Log tag passed to every IRLogger call in this class.
     */
    public final String TAG = "IR-PCD";
    private String tncText, hiwText, inviteMail,whatsAppText, inviteMailSubject, popupShareText, description, homeHeadText, homeDescText, homeSimpleBanner,campaignID,loginDescText, loginSimpleBanner,loginHeadText;
    /**
     * showStatsView starts as "1" and is replaced only when share_custom holds a
     * referralStatistics key, so callers see "1" whenever that key is absent or share_custom fails
     * to parse.
     */
    private String showStatsView = "1",loginDescription,facebookShareImg;
    private JSONArray shareButtons;
    /**
     * descriptionJSON and loginDescriptionJSON are filled only when the matching form type is
     * nonzero; shareCustom holds the parsed form of the share_custom string.
     */
    private JSONObject shareCustom, descriptionJSON, loginDescriptionJSON;
    /**
     * Both form types default to 0, so start treats the descriptions as plain text when the JSON
     * gives no form type; loginType stays 1 when login_type is absent.
     */
    private int homeFormType, loginFormType, loginType=1;

    /**
     * Returns a new object on each call rather than a shared one, so parsed values never carry
     * over between callers.
     */
    public static ParseCampaignData getInstance() {
        return new ParseCampaignData();
    }

    /**
     * Returns true only when the object has at least one key and no exception reaches the outer
     * catch. An empty object gives false with nothing set, and a null argument throws inside the
     * try and also gives false. Fields are never cleared, so a second call on one instance keeps
     * earlier values for keys the new object lacks.
     */
    public boolean start(JSONObject campaignJSON) {
        boolean isParsed = false;
        try {
            if (campaignJSON.length() > 0) {
                if(campaignJSON.has("campaignID"))
                    campaignID = campaignJSON.getString("campaignID");

                if (campaignJSON.has("twitter_share_text"))
                    popupShareText = campaignJSON.getString("twitter_share_text");

                if (campaignJSON.has("whatsapp_share_text"))
                    whatsAppText = campaignJSON.getString("whatsapp_share_text");

                if (campaignJSON.has("tnc")) {
                    tncText = campaignJSON.getString("tnc");
                }
                if (campaignJSON.has("howItWorks")) {
                    hiwText = campaignJSON.getString("howItWorks");
                }

                // A failure while reading inviteMail is logged as Error1, and parsing carries on
                // with the next keys.
                try {
                    if (campaignJSON.has("inviteMail")) {
                        String temp_inviteMail = campaignJSON.getString("inviteMail");

                        if (!temp_inviteMail.isEmpty()) {
                            // Html.fromHtml drops the markup and String.valueOf keeps only the
                            // text, so "<b>Join</b> now" becomes "Join now". An empty string
                            // leaves inviteMail as it was.
                            inviteMail = String.valueOf(Html.fromHtml(temp_inviteMail));
                        }
                    }
                } catch (Exception e) {
                    IRLogger.ir_log(IRLogger.LogLevel.ERROR,TAG, "Error1 = "+e  ,0);
                }

                if (campaignJSON.has("inviteMailSubj")) {
                    inviteMailSubject = campaignJSON.getString("inviteMailSubj");
                }

                if (campaignJSON.has("shareBtns")) {
                    shareButtons = campaignJSON.getJSONArray("shareBtns");
                }

                // The form types are read here because the description blocks below branch on
                // them. A non-numeric value throws to the outer catch, which stops parsing and
                // makes start return false, with the earlier fields already set.
                if (campaignJSON.has("home_form_type")) {
                    homeFormType = campaignJSON.getInt("home_form_type");
                }

                if (campaignJSON.has("login_form_type")) {
                    loginFormType = campaignJSON.getInt("login_form_type");
                }

                if (campaignJSON.has("fb_share_image")) {
                    facebookShareImg = campaignJSON.getString("fb_share_image");
                }

                try {
                    if (campaignJSON.has("share_custom")) {
                        // share_custom arrives as a string that holds JSON, so it is parsed a
                        // second time. Invalid JSON lands in the Error2 catch, and shareCustom and
                        // showStatsView keep their prior values.
                        String temp_shareCustom = campaignJSON.getString("share_custom");

                        if (!temp_shareCustom.isEmpty()) {
                            shareCustom = new JSONObject(temp_shareCustom);
                            if(shareCustom.length() > 0){
                                if(shareCustom.has("referralStatistics")){
                                    showStatsView = shareCustom.getString("referralStatistics");
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    IRLogger.ir_log(IRLogger.LogLevel.ERROR,TAG, "Error2 = "+e  ,0);
                }

                // Form type 0 carries a plain-text description, any other type a JSON object
                try {
                    // With no home_form_type key the type stays 0, so sharing_description is read
                    // as text.
                    if(homeFormType == 0){
                        if (campaignJSON.has("sharing_description")) {
                            description = campaignJSON.getString("sharing_description");
                        }
                    }else{
                        if (campaignJSON.has("sharing_description")) {
                            // A nonzero form type with a sharing_description that is not an object
                            // throws here. Error3 is then logged, and the home head, description
                            // and banner texts stay unset.
                            descriptionJSON = campaignJSON.getJSONObject("sharing_description");
                            if (descriptionJSON.length() > 0) {
                                if(descriptionJSON.has("home_head_text")){
                                    homeHeadText = descriptionJSON.getString("home_head_text");
                                }
                                if(descriptionJSON.has("home_desc_text")){
                                    homeDescText = descriptionJSON.getString("home_desc_text");
                                }
                                if(descriptionJSON.has("home_simple_banner")){
                                    homeSimpleBanner = descriptionJSON.getString("home_simple_banner");
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    IRLogger.ir_log(IRLogger.LogLevel.ERROR,TAG, "Error3 = "+e  ,0);
                }
                try {
                    // Same split as the home description: type 0 keeps login_description as text,
                    // and any other type reads head_text, desc_text and simple_banner from the
                    // nested object.
                    if(loginFormType == 0){
                        if (campaignJSON.has("login_description")) {
                            loginDescription = campaignJSON.getString("login_description");
                        }
                    }else{
                        if (campaignJSON.has("login_description")) {
                            loginDescriptionJSON = campaignJSON.getJSONObject("login_description");
                            if (loginDescriptionJSON.length() > 0) {
                                if(loginDescriptionJSON.has("head_text")){
                                    loginHeadText = loginDescriptionJSON.getString("head_text");
                                }
                                if(loginDescriptionJSON.has("desc_text")){
                                    loginDescText = loginDescriptionJSON.getString("desc_text");
                                }
                                if(loginDescriptionJSON.has("simple_banner")){
                                    loginSimpleBanner = loginDescriptionJSON.getString("simple_banner");
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    IRLogger.ir_log(IRLogger.LogLevel.ERROR,TAG, "Error5 = "+e  ,0);
                }
                // login_type is read last and outside any inner try, so a non-numeric value makes
                // start return false even though every other field has already been parsed.
                if (campaignJSON.has("login_type")) {
                    loginType = campaignJSON.getInt("login_type");
                }
                isParsed = true;
            }
        } catch (Exception e) {
            IRLogger.ir_log(IRLogger.LogLevel.ERROR,TAG, "Error4 = "+e  ,0);
        }
        return isParsed;
    }

    public String getPopupShareText(){
        return popupShareText;
    }

    public String getWhatsAppText(){
        return whatsAppText;
    }

    public String getTncText() {
        return tncText;
    }

    public String getHiwText() {
        return hiwText;
    }

    public String getInviteMail() {
        return inviteMail;
    }

    public String getInviteMailSubject() {
        return inviteMailSubject;
    }

    public JSONArray getShareButtons() {
        return shareButtons;
    }

    public int getHomeFormType(){
        return homeFormType;
    }

    public String getDescription(){
        return description;
    }

    public String getHomeHeadText() {
        return homeHeadText;
    }

    public String getHomeDescText() {
        return homeDescText;
    }

    public String getHomeSimpleBanner() {
        return homeSimpleBanner;
    }

    /**
     * Null when the home form type is 0 or sharing_description was absent.
     */
    public JSONObject getDescriptionJSON() {
        return descriptionJSON;
    }

    public String getShowStatsView() {
        return showStatsView;
    }

    public String getCampaignID() {
        return campaignID;
    }

    public int getLoginType() {
        return loginType;
    }

    public int getLoginFormType() {
        return loginFormType;
    }

    public String getLoginDescText() {
        return loginDescText;
    }

    public String getLoginSimpleBanner(){
        return loginSimpleBanner;
    }

    public String getLoginHeadText() {
        return loginHeadText;
    }

    public String getLoginDescription() {
        return loginDescription;
    }

    /**
     * Null when the login form type is 0 or login_description was absent.
     */
    public JSONObject getLoginDescriptionJSON() {
        return loginDescriptionJSON;
    }

    public String getFacebookShareImg() {
        return facebookShareImg;
    }
}

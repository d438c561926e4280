/*
 * Opens the screen for one campaign, or tells the app why it cannot. The constructor that takes
 * data reads campaignID, templateID and the brand ID. proceed() then asks IRUserCampaignFile for
 * the campaign's data, keyed by the user's email and mobile. When data comes back,
 * launchCampaignScreen passes it to a registered plugin module or starts IRCampaignScreen. One
 * specific failure message posts the user to IRCampaignAPI instead, and every other outcome goes
 * to sendUICallbackToUser as a fail JSON. The one-argument constructor only sets context, so the
 * IDs stay 0 and userInfo stays null.
 */
package com.ixvora.ixvora.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixvora.ixvora.IxvoRaApiCore;
import com.ixvora.ixvora.api.IRCampaignAPI;
import com.ixvora.ixvora.custom.IRCustomPluginManager;
import com.ixvora.ixvora.internal.IRLogger;
import com.ixvora.ixvora.internal.IRPreferenceManager;
import com.ixvora.ixvora.internal.IRUserCampaignFile;
import com.ixvora.ixvora.internal.ManifestWorker;
import com.ixvora.ixvora.properties.IRCallbackMsgType;

import org.json.JSONObject;

public class IRInspectCampaignUIType {
    private final String TAG = "IR-ICUT";
    protected Context context;
    /**
     * campaignID can be replaced inside proceed's callback by the campaignID that comes back with
     * the file data, so the API request after that uses the new value.
     */
    protected int campaignID, templateID;

    /**
     * These stay empty when userInfo is null or empty. When userInfo is non-empty, a missing key
     * becomes "skip" in proceed.
     */
    String userEmail="", userMobile="";
    JSONObject userInfo;
    IRPreferenceManager prefsMgr;
    int brandID;

    public IRInspectCampaignUIType(Context context) {
        this.context = context;
    }

    public IRInspectCampaignUIType(Context context,JSONObject data, JSONObject userInfo){
        this.context = context;
        prefsMgr = new IRPreferenceManager(context);
        this.userInfo = userInfo;
        try {
            // Empty or null data leaves both IDs at 0. If templateID is missing, getInt throws
            // after campaignID has been set, so campaignID keeps its value and templateID stays 0.
            if (data != null && data.length() > 0) {
                this.campaignID = data.getInt("campaignID");
                this.templateID = data.getInt("templateID");
            }
        } catch (Exception e) {
            IRLogger.ir_log(IRLogger.LogLevel.ERROR,TAG, "Error5 = " + e,0);
        }
        // This sits outside the try, so a bad data object still gives a brand ID, which proceed
        // uses only to gate debug logging.
        brandID = new ManifestWorker(context).getBrandID();
    }

    public void proceed(){
        try{

            if(userInfo!=null && userInfo.length()>0) {
                userEmail = userInfo.has("email") ? userInfo.getString("email") : "skip";
                userMobile = userInfo.has("mobile") ? userInfo.getString("mobile") : "skip";
            }

            if(brandID == 67335){
                IRLogger.ir_log(IRLogger.LogLevel.DEBUG,TAG, "userEmail = " + userEmail + ", userMobile = " + userMobile,0);
            }

            IRUserCampaignFile uc = IRUserCampaignFile.getInstance(context);
            // The lookup answers through this lambda with the data, a status string and a message.
            // The email and mobile resolved above are passed as the last two arguments.
            uc.getCampInfo(campaignID,(campaignData, status, message) -> {

                if(brandID == 67335){
                    IRLogger.ir_log(IRLogger.LogLevel.DEBUG,TAG, "campaignData = " + campaignData + "\nstatus = " + status + "\nmessage = " + message,0);
                }

                if(status.equals("success")){

                    // A success status with a null or empty JSON still counts as not found and
                    // gives callback type _3_0.
                    if(campaignData!=null && campaignData.length()>0){
                        //campaign data found
                        IRLogger.ir_log(IRLogger.LogLevel.DEBUG,TAG, "Found campaign data from file!!",0);
                        launchCampaignScreen(templateID);
                    } else {
                        sendUICallbackToUser("fail","Campaign data not found", IRCallbackMsgType._3_0);
                    }
                } else {
                    // Only this exact message leads to the API call. Any other message, or a null
                    // one, gives the _2_0 "Data not found" callback.
                    if(message!=null && message.equals("TRIGGER USER-CAMPAIGN API")){
                        //Call user campaign api
                        try {

                            // A campaignID carried by the returned data replaces the field before
                            // it is put into the request bundle.
                            if(campaignData!=null && campaignData.length()>0){
                                if(campaignData.has("campaignID")){
                                    campaignID = campaignData.getInt("campaignID");
                                }
                            }

                            String userName = "";
                            String customValue = "";
                            String customValue2 = "";
                            // All five keys must be present. A missing one makes getString throw,
                            // the catch below logs it, and no API call is made.
                            if (userInfo != null && userInfo.length() > 0) {
                                userName = userInfo.getString("fname");
                                userEmail = userInfo.getString("email");
                                userMobile = userInfo.getString("mobile");
                                customValue = userInfo.getString("customValue");
                                customValue2 = userInfo.getString("customValue2");
                            }

                            Bundle data2 = new Bundle();
                            data2.putString("email", userEmail);
                            data2.putString("mobile", userMobile);
                            data2.putString("fname", userName);
                            data2.putInt("campaignID",campaignID);
                            data2.putString("customValue", customValue);
                            data2.putString("customValue2", customValue2);
                            data2.putInt("templateID",templateID);
                            // The request is tagged with sourceType 3 and user stage "1".
                            // callPostApi sends it, and nothing here waits for the result.
                            data2.putInt("sourceType", 3);
                            String userStageStr = "1";
                            IRCampaignAPI ca = new IRCampaignAPI(context,data2, userStageStr);
                            ca.callPostApi();
                        }catch (Exception e){
                            IRLogger.ir_log(IRLogger.LogLevel.ERROR,TAG, "Error1 = " + e,0);
                        }
                    } else {
                        sendUICallbackToUser("fail","Data not found", IRCallbackMsgType._2_0);
                    }
                }
            },userEmail,userMobile);


        } catch (Exception e){
            IRLogger.ir_log(IRLogger.LogLevel.ERROR,TAG, "Error2 = " + e,0);
            // Any exception thrown while the lookup is being set up reaches the app as type _4_0,
            // with the exception text in the message.
            sendUICallbackToUser("fail","Something went wrong with the following error --> " + e, IRCallbackMsgType._4_0);
        }
    }

    public void launchCampaignScreen(int template) {
        IRLogger.ir_log(IRLogger.LogLevel.DEBUG,TAG, "Launching Campaign Screen!!",0);
        // One bundle, holding the campaignID field and the given template, is used by both launch
        // paths.
        Bundle data = new Bundle();
        data.putInt("campaignID", campaignID);
        data.putInt("template", template);

        IRCustomPluginManager customPluginManager = IRCustomPluginManager.getInstance();

        // With a plugin module registered, the bundle reaches it only if getAuthenticationData
        // returns true for the manifest's brand ID and secret key. A false result ends the launch
        // with no callback. The cast below requires the context to be an Activity.
        if(customPluginManager.hasModule()) {
            ManifestWorker mw = new ManifestWorker(context);
            int brandID = mw.getBrandID();
            String secretKey = mw.getSecretKey();
            boolean isSecurityChecked = customPluginManager.getAuthenticationData(context, brandID, secretKey);

            if (isSecurityChecked) {
                customPluginManager.checkCustomPluginConfig((Activity) context, data);
            }
        } else {
            try {
                Intent intent = new Intent(context, IRCampaignScreen.class);
                // NEW_TASK lets startActivity work when context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("ir_campaign_screen_params", data);
                context.startActivity(intent);
            } catch (Exception e) {
                IRLogger.ir_log(IRLogger.LogLevel.ERROR,TAG, "Error4 = " + e,0);
            }
        }
    }

    public void sendUICallbackToUser(String status, String message, IRCallbackMsgType type) {
        try {
            // With no listener registered, the result is dropped and nothing is logged.
            if(IxvoRaApiCore.onUIBuildListener !=null){
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("status",status);
                jsonObject.put("message",message);
                jsonObject.put("type",type);
                IxvoRaApiCore.onUIBuildListener.onCampaignScreen(jsonObject);

            }

        } catch(Exception e){
            IRLogger.ir_log(IRLogger.LogLevel.ERROR,TAG, "Error3 = " + e,0);
        }
    }
}

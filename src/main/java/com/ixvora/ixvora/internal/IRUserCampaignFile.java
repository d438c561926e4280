/*
 * Answers, from files already saved on the device, whether a campaign's data and a user's data are
 * known locally, and reports the outcome through callbacks instead of return values. getInstance
 * stores the Context in a static field that every instance reads, so it must run before any
 * lookup. Each lookup first resolves the brand ID from the app manifest through ManifestWorker,
 * then builds file names such as ir_user_<brandID>.txt. getCampInfo and getUserInfo each parse the
 * files on a new background thread and return at once. Campaign results go through sendCallback to
 * the main thread, while user results are delivered directly on the worker thread.
 */
package com.ixvora.ixvora.internal;

import static com.ixvora.ixvora.internal.IRLogger.LogLevel.DEBUG;
import static com.ixvora.ixvora.internal.IRLogger.LogLevel.ERROR;
import static com.ixvora.ixvora.internal.IRLogger.LogLevel.INFO;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixvora.ixvora.utils.FileUtils;

import org.json.JSONObject;

public class IRUserCampaignFile {

    private final String TAG = "IR-UCF";
    /**
     * Shared by all instances and replaced by each getInstance call; FileUtils and ManifestWorker
     * on the worker threads read whatever value is current when they run.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context context;
    /**
     * Filled by instantiateFields before each lookup; keeps its previous value (0 at first) when
     * the manifest read throws, which gives names like ir_user_0.txt.
     */
    private int brandID;
    /**
     * Resolved campaign of the latest getCampInfo call, written and read by its worker thread, so
     * a later call on the same instance overwrites it.
     */
    private int campaignID;
    /**
     * Read by sendCallback only when the posted task runs on the main thread, so results go to
     * whichever callback was stored last.
     */
    private OnCampaignResponse campResponse;
    private OnUserResponse userResponse;

    /**
     * status is "success" or "fail"; campaignData may be null, as on the "Parameter missing" path.
     */
    public interface OnCampaignResponse {
        void onResponse(JSONObject campaignData, String status, String message);
    }

    /**
     * Leaves the static context untouched, so lookups on an instance made this way rely on an
     * earlier getInstance call having set it.
     */
    public IRUserCampaignFile() {

    }

    /**
     * Receives the stored user_data object with "success", or null with "fail"; it is called on
     * the background thread, not the main thread.
     */
    public interface OnUserResponse {
        void onResponse(JSONObject userData, String status, String message);
    }

    /**
     * Returns a new instance on every call; only the Context is shared between instances.
     */
    public static IRUserCampaignFile getInstance(Context appContext) {
        context = appContext;
        return new IRUserCampaignFile();
    }


    /**
     * Reads the brand ID from the manifest on every lookup; errors such as a null context are
     * logged and leave brandID as it was.
     */
    private void instantiateFields() {
        try {
            ManifestWorker mw = new ManifestWorker(context);
            brandID = mw.getBrandID();
        } catch (Exception e) {
            IRLogger.ir_log(ERROR, TAG, "Error1 = " + e, 0);
        }
    }

    /**
     * getCampInfo method reads the stored user file and checks the campaign data in it against the
     * user details passed in; the result is delivered through the callback.
     *
     * @param campaignID id of the campaign
     * @param callback call back to be invoked
     * @param email email of the current user, or "skip"
     * @param mobile mobile of the current user, or "skip"
     */
    public synchronized void getCampInfo(int campaignID, OnCampaignResponse callback, String email, String mobile) {
        // synchronized covers only this setup and the thread start; the file lookup below runs
        // after the method returns, so lookups from two calls can overlap.
        try {
            instantiateFields();
            // Stored before the thread starts because every sendCallback in the lookup reads this
            // field.
            campResponse = callback;
            Thread t = new Thread(() -> {
                // Set true by each branch that finds no usable local answer; an exception thrown
                // before a branch is chosen leaves it false, so only the Error2 log is produced
                // and no callback is sent.
                boolean canTrigger = false;
                try {
                    FileUtils fileUtils = new FileUtils(context);

                    // A campaignID of 0 means "use the widget's default_campaign"; without the
                    // widget file, the argument is used as it is.
                    this.campaignID = campaignID;
                    if (fileUtils.isFileWritten("WidgetFileWritten")) {
                        String fileName = "ir_widget_" + brandID + ".txt";
                        JSONObject widgetJSON = fileUtils.getFileDetails(fileName);
                        if (widgetJSON != null) {
                            // Example: campaignID 0 with default_campaign 42 resolves to 42, while
                            // campaignID 7 stays 7 whatever the default is.
                            if (widgetJSON.has("default_campaign"))
                                this.campaignID = campaignID == 0 ? widgetJSON.getInt("default_campaign") : campaignID;
                            else
                                this.campaignID = campaignID;

                            IRLogger.ir_log(INFO, TAG, "Final CampaignID = " + this.campaignID, 1);
                        }
                    }

                    // The user file is read as an object keyed by campaign ID strings; campaign 42
                    // is looked up under "42", and its campaign_data must itself carry campaignID
                    // "42".
                    if (fileUtils.isUserFileWritten()) {
                        String userFileName = "ir_user_" + brandID + ".txt";
                        JSONObject userJSON = fileUtils.getFileDetails(userFileName);
                        if (userJSON != null && userJSON.length() > 0) {
                            if (userJSON.has(String.valueOf(this.campaignID))) {
                                JSONObject campData = userJSON.getJSONObject(String.valueOf(this.campaignID));
                                if (campData.length() > 0) {
                                    if (campData.has("campaign_data")) {
                                        JSONObject camp = campData.getJSONObject("campaign_data");
                                        if (camp.length() > 0) {
                                            if (camp.has("campaignID")) {
                                                int currentCampaignID = 0;
                                                String camp_id = camp.getString("campaignID");
                                                // An empty campaignID string gives 0, which matches
                                                // only when the resolved ID is also 0; a non-numeric
                                                // string throws and ends in the Error2 log with no
                                                // callback.
                                                if (!camp_id.isEmpty())
                                                    currentCampaignID = Integer.parseInt(camp_id);

                                                // Rejects a stored entry whose campaign_data names a
                                                // different campaign than the key it was found
                                                // under.
                                                if (this.campaignID == currentCampaignID) {

                                                    // Without login_type the stored user cannot be
                                                    // compared, so the request is triggered.
                                                    if (camp.has("login_type")) {
                                                        // Passing "skip" for both email and mobile returns
                                                        // the cached campaign with no user check; a null
                                                        // email, or a null mobile alongside email "skip",
                                                        // throws here and ends with only the Error2 log.
                                                        if (!(email.equals("skip") && mobile.equals("skip"))) {
                                                            int login_type = camp.getInt("login_type");
                                                            // With no stored user_data there is nothing to
                                                            // compare, so the cached campaign is returned as
                                                            // found.
                                                            if (campData.has("user_data")) {

                                                                JSONObject userData = campData.getJSONObject("user_data");
                                                                // A match returns the cached campaign; a mismatch
                                                                // means a different user, so the request is
                                                                // triggered instead.
                                                                boolean userDataCheck = isPrevAndCurrentUserSame(login_type, userData, email, mobile);

                                                                if (userDataCheck) {
                                                                    canTrigger = false;
                                                                    sendCallback(camp, "success", "Successfully data found.");
                                                                } else {
                                                                    canTrigger = true;
                                                                    IRLogger.ir_log(DEBUG, TAG, "User Data passed by the user isn't available in the database.", 0);
                                                                }

                                                            } else {
                                                                canTrigger = false;
                                                                sendCallback(camp, "success", "Successfully data found.");
                                                            }
                                                        } else {
                                                            canTrigger = false;
                                                            sendCallback(camp, "success", "Successfully data found.");
                                                        }
                                                    } else {
                                                        canTrigger = true;
                                                        IRLogger.ir_log(DEBUG, TAG, "Not able to identify UserIdentifier for current campaign.", 0);
                                                    }

                                                } else {
                                                    canTrigger = true;
                                                    IRLogger.ir_log(DEBUG, TAG, "Campaign ID passed by the user isn't available in the database.", 0);
                                                }
                                            } else {
                                                canTrigger = true;
                                                IRLogger.ir_log(DEBUG, TAG, "Campaign ID key isn't available in the database.", 0);
                                            }

                                        } else {
                                            canTrigger = true;
                                            IRLogger.ir_log(DEBUG, TAG, "Campaign Data isn't available in the database.", 0);
                                        }

                                    } else if (campData.has("message")) {
                                        String message = campData.getString("message");
                                        switch (message) {
                                            // Invalid and inactive campaigns report "success" with
                                            // only the ID, e.g. {"campaignID":42}, so the caller
                                            // must read the message to tell them from real
                                            // campaign data.
                                            case "Campaign id is invalid":
                                                JSONObject invalidObject = new JSONObject();
                                                try {
                                                    invalidObject.put("campaignID", this.campaignID);
                                                    sendCallback(invalidObject, "success", "Campaign id is invalid");
                                                } catch (Exception e) {
                                                    IRLogger.ir_log(ERROR, TAG, "Error4 = " + e, 0);
                                                }
                                                break;

                                            case "Campaign id is inactive":
                                                JSONObject inactiveObject = new JSONObject();
                                                try {
                                                    inactiveObject.put("campaignID", this.campaignID);
                                                    sendCallback(inactiveObject, "success", "Campaign is Inactive.");
                                                } catch (Exception e) {
                                                    IRLogger.ir_log(ERROR, TAG, "Error3 = " + e, 0);
                                                }
                                                break;

                                            // Reports "fail" with null data and no campaignID.
                                            case "Parameter missing":
                                                JSONObject paramMissingObject = new JSONObject();
                                                try {
                                                    paramMissingObject.put("campaignID", this.campaignID);
                                                    sendCallback(null, "fail", "Parameter missing");
                                                } catch (Exception e) {
                                                    IRLogger.ir_log(ERROR, TAG, "Error10 = " + e, 0);
                                                }
                                                break;


                                            // Unknown messages, like the missing-key branches
                                            // above, ask for the user-campaign request.
                                            default:
                                                canTrigger = true;
                                                IRLogger.ir_log(ERROR, TAG, "Something Went Wrong.", 0);
                                                break;
                                        }

                                    } else {
                                        canTrigger = true;
                                        IRLogger.ir_log(DEBUG, TAG, "Campaign Data key isn't available in the database.", 0);
                                    }

                                } else {
                                    // An empty entry for this campaign counts as not found.
                                    canTrigger = true;
                                }
                            } else {
                                // No entry exists for the resolved campaign ID.
                                canTrigger = true;
                            }
                        } else {
                            // A null or empty parse result of the user file.
                            canTrigger = true;
                        }
                    } else canTrigger = true;

                } catch (Exception e) {
                    IRLogger.ir_log(ERROR, TAG, "Error2 = " + e, 0);
                }

                // The fail result carries the resolved ID, not the argument, so a 0 argument
                // reports the widget's default_campaign when one was found; the message tells the
                // caller to request the user-campaign data.
                if (canTrigger) {
                    try {
                        JSONObject notFoundObject = new JSONObject();
                        notFoundObject.put("campaignID", this.campaignID);
                        sendCallback(notFoundObject, "fail", "TRIGGER USER-CAMPAIGN API");
                    } catch (Exception e) {
                        IRLogger.ir_log(ERROR, TAG, "Error5 = " + e, 0);
                    }
                }
            });
            t.start();
        } catch (Exception e) {
            // Covers failures before the thread starts; it answers through the same campaign
            // callback with null data.
            IRLogger.ir_log(INFO, TAG, "Error6 = ", 0);
            sendCallback(null, "fail", "Campaign data not found");
        }
    }

    /**
     * isPrevAndCurrentUserSame method to match prev user details and current user details.
     *
     * @param login_type type of login like email/mobile
     * @param userData   saved details of user in a JSON object.
     * @param email new email to be verified
     * @param mobile new mobile to be verified
     * @return returns boolean to tell whether details matches or not.
     */
    private boolean isPrevAndCurrentUserSame(int login_type, JSONObject userData, String email, String mobile) {

        // login_type 2 compares the mobile number and any other value compares the email; an empty
        // or null passed value accepts any non-empty stored one. Example: stored mobile "555"
        // matches passed "555" and passed "", while passed "556" or an empty stored value gives
        // false.
        boolean flag = false;
        try {
            if (login_type == 2) {
                String storedValue = userData.getString("mobile");
                if (mobile != null && !mobile.isEmpty()) {
                    if (!storedValue.isEmpty() && storedValue.equals(mobile))
                        flag = true;
                } else if (!storedValue.isEmpty())
                    flag = true;
            } else {
                String storedValue = userData.getString("email");
                if (email != null && !email.isEmpty()) {
                    if (!storedValue.isEmpty() && storedValue.equals(email))
                        flag = true;
                } else if (!storedValue.isEmpty())
                    flag = true;

            }
        } catch (Exception e) {
            // A missing mobile or email key in userData throws from getString and lands here,
            // leaving the result false, which makes the caller trigger the request.
            IRLogger.ir_log(ERROR, TAG, "Error9  " + e, 0);
        }
        return flag;
    }

    /**
     * getUserInfo method reads the stored user file and returns the user data of the given
     * campaign through the callback.
     *
     * @param campaignID id of campaign
     * @param callback call back to be invoked
     */
    public void getUserInfo(int campaignID, OnUserResponse callback) {
        // Uses the campaignID argument as given, with no widget default lookup, and is not
        // synchronized; the callback runs on the new thread rather than through sendCallback, so
        // UI work in it has to be posted to the main thread by the caller.
        try{
            instantiateFields();
            this.userResponse = callback;
            Thread t = new Thread(() -> {
                boolean isResponseSent = false;
                try {
                    FileUtils fileUtils = new FileUtils(context);
                    if (fileUtils.isUserFileWritten()) {
                        String userFileName = "ir_user_" + brandID + ".txt";
                        JSONObject userJSON = fileUtils.getFileDetails(userFileName);
                        if (userJSON != null && userJSON.length() > 0) {
                            if (userJSON.has(String.valueOf(campaignID))) {
                                JSONObject campDataObject = userJSON.getJSONObject(String.valueOf(campaignID));
                                if (campDataObject.length() > 0) {
                                    if (campDataObject.has("user_data")) {
                                        JSONObject userData = campDataObject.getJSONObject("user_data");
                                        if (userData.has("stats") && userData.getJSONObject("stats").length() > 0) {
                                            // Data counts as found only when user_data holds a
                                            // non-empty "stats" object.
                                            isResponseSent = true;
                                            // isResponseSent is already true, so an exception
                                            // thrown inside this callback is logged as Error7
                                            // without a second "fail" call.
                                            userResponse.onResponse(userData, "success", "User data found successfully.");
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    IRLogger.ir_log(ERROR, TAG, "Error7 = " + e, 0);
                }

                // Paths that found no non-empty stats, including exceptions, end here with a
                // single fail call.
                if (!isResponseSent) {
                    userResponse.onResponse(null, "fail", "User data not found.");
                }
            });
            t.start();
        } catch (Exception e) {
            IRLogger.ir_log(ERROR, TAG, "Error8 = " + e, 0);
            // userResponse was set before the thread was created, so this reaches the same
            // callback the worker would have used.
            userResponse.onResponse(null, "fail", "User data not found.");
        }
    }

    /**
     * sendCallback method to initiate callback.
     *
     * @param dataObject server data obtained.
     * @param status status of the server data.
     * @param message message to know the working of data.
     */
    public void sendCallback(JSONObject dataObject, String status, String message) {
        // Posts to the main looper so campaign callbacks run on the UI thread from any calling
        // thread; campResponse is read when the task runs, and a null callback drops the result.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (campResponse != null) {
                campResponse.onResponse(dataObject, status, message);
            }
        });
    }
}

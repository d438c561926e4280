/*
 * Runs a referral campaign screen as an Activity: it shows a blocking loading dialog, reads the
 * campaign ID and template choice from the launching intent, and asks IRUserCampaignFile for the
 * campaign data. If the lookup message says the campaign is inactive, control passes to
 * IRInActiveCampaign; otherwise ParseCampaignData fills the campaign fields, and a user lookup
 * chooses between a share screen (built by a template from a Bundle) and a login form built here.
 * Submitting the form posts the entered details through IRCampaignAPI, waits for that call, then
 * repeats the user lookup to switch to the share screen. Both build paths read the parsed campaign
 * fields, so those fields must be filled before either screen is built, and only the first status
 * passed to sendCallback reaches the host app.
 */
package com.ixvora.ixvora.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvora.ixvora.api.IRCampaignAPI;
import com.ixvora.ixvora.internal.IRLogger;
import com.ixvora.ixvora.internal.IRUserCampaignFile;
import com.ixvora.ixvora.internal.ParseCampaignData;
import com.ixvora.ixvora.properties.IRCallbackMsgType;
import com.ixvora.ixvora.ui.templates.IRCommon;
import com.ixvora.ixvora.ui.templates.IRStyleDefault;
import com.ixvora.ixvora.ui.templates.IRStyleOne;
import com.ixvora.ixvora.utils.UIUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IRCampaignScreen extends Activity {

    IRUserCampaignFile dataFile;
    String userName, userEmail, userMobile;
    int loginFormType, homeFormType;
    String showStatsView;
    String loginHeadText, loginDescText, loginSimpleBanner;
    String homeHeadText, homeDescText, homeSimpleBanner;
    JSONObject shareJsonData;
    String popupDesc, popupShareText, whatsappText, tncText, hiwText, inviteMail, shareSubject;
    JSONArray shareBtnArray;
    AlertDialog alertDialog;
    /**
     * Share button codes collected as strings for the share template; the list is never cleared,
     * so each pass through buildShareUI appends to what is already there.
     */
    ArrayList shareBtnList = new ArrayList();
    Typeface typeface;
    /**
     * Pixel sizes for the 8 dp and 16 dp margins used by the login form, set once in onCreate
     * before any view is built.
     */
    int pixel8dp = 0, pixel16dp = 0;
    LinearLayout mainLL;
    ProgressBar progressBar;
    ScrollView scrollView;
    private UIUtils uiUtils;
    IRInspectCampaignUIType icuiType;
    /**
     * Starts at 0, is set from the intent bundle, and can be replaced later by the ID in the
     * parsed campaign data or in the inactive-campaign response.
     */
    protected int campaignID = 0;
    /**
     * templateDesignID 1 selects IRStyleOne and any other value the default template; loginType 1
     * means an email form and 2 a mobile form, with any other value showing only the name field.
     */
    int templateDesignID, loginType;
    /**
     * Flags holding 1 or 0 that add the optional second contact field to the login form; they stay
     * 0 unless the login options list asks for it.
     */
    int shouldShowEmailTV, shouldShowMobileTV;
    private final String TAG = "IR-CS";
    /**
     * Set on the first buildShareUI pass so the share screen is built at most once; reset only
     * when building the UI after the user lookup throws.
     */
    boolean sharingUiLock = false;
    /**
     * Makes sendCallback report to the host only once, so a later failure cannot overwrite an
     * earlier success, or the reverse.
     */
    boolean isCallbackSentToUser = false;

    /**
     * Builds the root layout and the loading dialog first, so that every later path can add views
     * to mainLL and dismiss the same dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiUtils = new UIUtils(this);
        typeface = uiUtils.setFontTypeface();
        dataFile = IRUserCampaignFile.getInstance(IRCampaignScreen.this);
        icuiType = new IRInspectCampaignUIType(IRCampaignScreen.this);
        pixel8dp = uiUtils.dpToPixel(8);
        // Doubles the 8 dp value instead of converting 16 dp separately; if dpToPixel gives 16 for
        // 8 dp, pixel16dp is 32.
        pixel16dp = pixel8dp * 2;

        mainLL = new LinearLayout(this);
        mainLL.setOrientation(LinearLayout.VERTICAL);
        mainLL.setGravity(Gravity.CENTER_HORIZONTAL);
        uiUtils.setBackground(mainLL);

        uiUtils.changeToCustomLocale();
        setContentView(mainLL);

        // The loading dialog holds a spinner and a message in a white row; it stays up until a
        // build method or onDestroy dismisses it.
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleInverse);
        progressBar.setIndeterminate(true);
        LinearLayout loadLayout = new LinearLayout(this);
        loadLayout.setOrientation(LinearLayout.HORIZONTAL);
        loadLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        loadLayout.setBackgroundColor(Color.WHITE);
        loadLayout.setGravity(Gravity.CENTER);
        loadLayout.setPadding(0, 30, 0, 30);
        loadLayout.addView(progressBar);
        TextView loadingText = new TextView(this);
        loadingText.setText(uiUtils.fetchString("ir_loading_message", "Please wait. Page is loading..."));
        loadingText.setTextColor(Color.GRAY);
        loadingText.setTypeface(null, Typeface.BOLD);
        loadingText.setBackgroundColor(Color.WHITE);
        loadingText.setPadding(30, 0, 0, 0);
        loadingText.setTextSize(14);
        loadingText.setGravity(Gravity.CENTER_VERTICAL);
        loadingText.setTypeface(typeface);
        loadLayout.addView(loadingText);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(IRCampaignScreen.this);
        // Not cancelable, so the back key cannot close the dialog while the lookups are still
        // running.
        dialogBuilder.setView(loadLayout).setCancelable(false);
        alertDialog = dialogBuilder.create();
        alertDialog.show();

        try {
            // A false result means the launching intent carried no parameter bundle at all, and
            // the screen closes with a fail callback.
            boolean paramsFound = fetchParams();
            if (paramsFound) {

                //CAMPAIGN SCREEN UI...
                final String USER_EMAIL = "skip";
                final String USER_MOBILE = "skip";
                IRLogger.ir_log(IRLogger.LogLevel.INFO, TAG, "CampaignData checking for Campaign Screen UI...", 1);
                // The first campaign lookup passes "skip" as both email and mobile; a success with
                // non-empty data continues with its message to checkForUserDetails, while empty
                // data and a non-success status report different fail types and close the screen.
                dataFile.getCampInfo(campaignID, (dataToBeReturned, status, message) -> {
                    if (status.equals("success")) {
                        if (dataToBeReturned != null && dataToBeReturned.length() > 0) {
                            checkForUserDetails(message, dataToBeReturned);
                        } else {
                            sendCallback("fail", "Campaign data not found", IRCallbackMsgType._3_2);
                            finish();
                        }
                    } else {
                        sendCallback("fail", "Data not found", IRCallbackMsgType._2_1);
                        finish();
                    }
                }, USER_EMAIL, USER_MOBILE);
                //...CAMPAIGN SCREEN UI
            } else {
                IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error1 = Something went wrong while fetching campaignID.", 0);
                sendCallback("fail", "Something went wrong while fetching campaignID.", IRCallbackMsgType._4_1);
                finish();
            }
        } catch (Exception e) {
            // Any exception thrown while starting the lookup is reported to the host with its text
            // and closes the screen.
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error2 = " + e, 0);
            sendCallback("fail", "Something went wrong with the following error --> " + e, IRCallbackMsgType._4_2);
            finish();
        }
    }

    /**
     * Returns false only when the "ir_campaign_screen_params" bundle is missing; missing keys
     * inside it default to 0, so a bundle without a campaignID still counts as found and a missing
     * template selects the default design.
     */
    private boolean fetchParams() {
        boolean paramsFound = true;
        Bundle myBundle = this.getIntent().getBundleExtra("ir_campaign_screen_params");
        if (myBundle != null) {
            campaignID = (myBundle.containsKey("campaignID")) ? myBundle.getInt("campaignID") : 0;
            templateDesignID = (myBundle.containsKey("template")) ? myBundle.getInt("template") : 0;
        } else
            paramsFound = false;
        return paramsFound;
    }

    /**
     * Routes the campaign data either to the inactive screen or to a user lookup that picks the
     * share or login UI; parsing runs on a worker thread and all view work is posted to the main
     * looper.
     */
    @SuppressLint("SetTextI18n")
    @SuppressWarnings("unchecked")
    private void checkForUserDetails(String message, JSONObject data) {
        //INTERNAL CHECK FOR USER DATA AND CLASS FOR UI
        IRLogger.ir_log(IRLogger.LogLevel.INFO, TAG, "UserData checking for Campaign Screen UI...", 1);
        try {
            new Thread(() -> {
                try {
                    // The inactive case is detected only by an exact match of the lookup message
                    // text, not by a field in the data.
                    if (message.equals("Campaign is Inactive.")) {
                        // The inactive response supplies its own campaignID, which replaces the
                        // one from the intent and is forwarded to IRInActiveCampaign.
                        campaignID = data.getInt("campaignID");
                        new Handler(getMainLooper()).post(() -> {
                            sendCallback("fail", "CAMPAIGNID = " + campaignID + "; " + "Campaign is Inactive.", IRCallbackMsgType._5_0);
                            Intent intent = new Intent(IRCampaignScreen.this, IRInActiveCampaign.class);
                            intent.putExtra("campaignID", campaignID);
                            startActivity(intent);
                            finish();
                        });
                        // Returning here skips the user lookup below, so no campaign UI is built
                        // for an inactive campaign.
                        return;
                    } else {
                        ParseCampaignData parseCampaignData = ParseCampaignData.getInstance();
                        // If start returns false, the campaign fields keep their earlier values,
                        // which are null on a first run.
                        boolean success = parseCampaignData.start(data);
                        if (success) {
                            initializeCampaignParams(parseCampaignData);
                        }
                    }
                } catch (Exception e) {
                    IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error3 = " + e, 0);
                    // A parse exception ends the thread before the user lookup and closes the
                    // screen.
                    sendCallback("fail", "Something went wrong while parsing with the following error --> " + e, IRCallbackMsgType._4_3);
                    finish();
                    return;
                }

                // The user lookup result is posted to the main looper because both branches create
                // and attach views.
                dataFile.getUserInfo(campaignID, (userDetailsData, status, message2) -> new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        // The custom action bar is added before either screen so it stays at the
                        // top of mainLL.
                        if (uiUtils.isSetActionbar(data)) {
                            IRCustomActionbar actionbar = new IRCustomActionbar(IRCampaignScreen.this);
                            mainLL.addView(actionbar.actionbarView());
                            mainLL.setFitsSystemWindows(true);
                        }

                        // A successful user lookup means the user is already registered, so the
                        // share screen is shown; any other status shows the login form.
                        if (status.equals("success")) {
                            //GOTO SHARE SCREEN UI
                            buildShareUI(userDetailsData, data);
                            //...GOTO SHARE SCREEN UI
                        } else {
                            //GOTO LOGIN SCREEN UI
                            buildLoginUI(data);
                            //...GOTO LOGIN SCREEN UI
                        }
                    } catch (Exception e) {
                        IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error4 = " + e, 0);
                        // Clearing the lock lets a later successful login still build the share
                        // screen after a failed first attempt.
                        sharingUiLock = false;
                        // Any exception while building the share screen falls back to the login
                        // form instead of closing.
                        buildLoginUI(data);
                    }
                }));
            }).start();
        } catch (Exception e) {
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error5 = " + e, 0);
            sendCallback("fail", "Something went wrong with the following error --> " + e, IRCallbackMsgType._4_4);
            finish();
        }
    }

    /**
     * Builds the share screen from userData and campaignData, reparsing campaignData so
     * the campaign fields match what the template receives. It requires a non-empty "stats"
     * object; otherwise it reports a fail and closes the screen.
     */
    @SuppressLint("SetTextI18n")
    private void buildShareUI(JSONObject userData, JSONObject campaignData) {
        //WHEN USER FOUND
        IRLogger.ir_log(IRLogger.LogLevel.INFO, TAG, "Preparing sharing screen ui..", 0);
        // A call made while the lock is set does nothing at all, including leaving the loading
        // dialog as it is.
        if (!sharingUiLock) {
            sharingUiLock = true;
            String referralLink = "";
            // Entries that cannot be read as strings are logged and skipped, so the list may be
            // shorter than the array.
            for (int i = 0; i < shareBtnArray.length(); i++) {
                try {
                    shareBtnList.add(shareBtnArray.getString(i));
                } catch (JSONException e) {
                    IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error6 = " + e, 0);
                }
            }

            ParseCampaignData parseCampaignData = ParseCampaignData.getInstance();
            boolean success = parseCampaignData.start(campaignData);
            if (success) {
                initializeCampaignParams(parseCampaignData);
            }
            try {
                // Missing user keys default to 0 or an empty string instead of failing the build.
                int userID = (userData.has("userID")) ? userData.getInt("userID") : 0;
                userEmail = (userData.has("email")) ? userData.getString("email") : "";
                userName = (userData.has("fname")) ? userData.getString("fname") : "";
                referralLink = (userData.has("referral_link")) ? userData.getString("referral_link") : "";

                JSONObject stat;
                try {
                    // The stats object decides whether the share screen is built; a missing or
                    // empty one is treated as an incomplete user response.
                    stat = (userData.has("stats")) ? userData.getJSONObject("stats") : null;
                    if (stat != null && stat.length() > 0) {
                        Bundle myBundle = new Bundle();
                        myBundle.putInt("homeFormType", homeFormType);
                        myBundle.putInt("campaignID", campaignID);
                        myBundle.putString("homeSimpleBanner", homeSimpleBanner);
                        myBundle.putString("homeHeadText", homeHeadText);
                        myBundle.putString("homeDescText", homeDescText);
                        myBundle.putString("popupDesc", popupDesc);
                        // The list travels as its string form, so codes "1" and "3" arrive as "[1,
                        // 3]" and the template has to parse that text.
                        myBundle.putString("shareBtnList", String.valueOf(shareBtnList));
                        myBundle.putString("referralLink", referralLink);
                        myBundle.putString("shareSubject", shareSubject);
                        // Joins the link and share text with a space; link "L" and text "T" give
                        // "L T", and an empty link gives " T".
                        myBundle.putString("moreShareText", referralLink + " " + popupShareText);
                        myBundle.putString("popupShareText", popupShareText);
                        myBundle.putString("inviteMail", inviteMail);
                        myBundle.putString("whatsappText", whatsappText);
                        myBundle.putInt("userID", userID);
                        myBundle.putString("showStatsView", showStatsView);
                        myBundle.putString("tncText", tncText);
                        myBundle.putString("hiwText", hiwText);

                        // Only design ID 1 selects IRStyleOne; 0, the default when the intent
                        // gives none, and every other value fall to IRStyleDefault.
                        if (templateDesignID == 1) {
                            new IRStyleOne(IRCampaignScreen.this).proceed(myBundle, mainLL);
                        } else {
                            new IRStyleDefault(IRCampaignScreen.this).proceed(myBundle, mainLL);
                        }
                        sendCallback("success", "Campaign UI <SHARE> successfully loaded.", IRCallbackMsgType._1_1);
                    } else {
                        IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Parameter missing in response from user details.", 1);
                        uiUtils.displayErrorMsg(false);
                        sendCallback("fail", "Parameter missing in response from user details.", IRCallbackMsgType._7_0);
                        finish();
                    }
                } catch (Exception e) {
                    // Reached when "stats" is present but not a JSON object, or when the template
                    // throws while building; it reports a different fail type from the empty-stats
                    // case.
                    IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Parameter missing in response from user details.", 1);
                    uiUtils.displayErrorMsg(false);
                    sendCallback("fail", "Parameter missing in response from user details.", IRCallbackMsgType._7_1);
                    finish();
                }
            } catch (Exception e) {
                // Catches failures reading the user fields, such as a userID that is not an
                // integer.
                IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error7 = " + e, 0);
                uiUtils.displayErrorMsg(false);
                sendCallback("fail", "Something went wrong with the following error --> " + e, IRCallbackMsgType._4_5);
                finish();
            }
            // Runs after every branch inside the lock, including those that have already called
            // finish, so the dialog does not outlive the screen.
            alertDialog.dismiss();
        }
    }

    /**
     * Builds the registration form from the campaign data and wires three submit paths (Enter or
     * Done on email, Enter or Done on phone, the button) that all validate and then call
     * triggerApiForUserData.
     */
    @SuppressLint("SetTextI18n")
    private void buildLoginUI(JSONObject data) {
        //WHEN USER NOT FOUND
        IRLogger.ir_log(IRLogger.LogLevel.INFO, TAG, "Preparing login screen ui...", 0);
        try {
            // A missing or non-integer "login_form_type" throws here and closes the screen through
            // the catch at the end.
            loginFormType = data.getInt("login_form_type");
            // With form type 0, "login_description" is a plain string shown as the description;
            // any other type expects an object with head text, description text and a banner.
            if (loginFormType == 0) {
                popupDesc = data.getString("login_description");
            } else {
                // An empty description object leaves the three login texts unset, and
                // loadWebViewData receives nulls for them.
                if (data.has("login_description")) {
                    JSONObject object = data.getJSONObject("login_description");
                    if (object.length() > 0) {
                        loginHeadText = object.getString("head_text");
                        loginDescText = object.getString("desc_text");
                        loginSimpleBanner = object.getString("simple_banner");
                    }
                }
                // The options only matter for login types 1 and 2; for any other type the list is
                // read and then not used.
                if (data.has("loginOptions")) {
                    JSONArray jsonArray = data.getJSONArray("loginOptions");
                    if (jsonArray.length() > 0) {
                        ArrayList optionList = new ArrayList();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                optionList.add(jsonArray.getString(i));
                            } catch (JSONException e) {
                                IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error9 = " + e, 0);
                            }
                        }
                        if (loginType == 1) {
                            // Option "4" adds a phone field to the email login.
                            shouldShowMobileTV = (optionList.contains("4")) ? 1 : 0;
                        } else if (loginType == 2) {
                            // Option "6" adds an email field to the mobile login.
                            shouldShowEmailTV = (optionList.contains("6")) ? 1 : 0;
                        }
                    }
                }
            }

            // The scroll view is kept in a field so that triggerApiForUserData can remove the
            // whole form before the share screen is added.
            scrollView = new ScrollView(this);
            mainLL.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mainLL.addView(scrollView);

            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            scrollView.addView(linearLayout);

            WebView descView = new WebView(this);
            descView.setBackgroundColor(Color.TRANSPARENT);
            // Both the structured login texts and popupDesc are passed in, and loginFormType
            // decides which of them loadWebViewData uses.
            uiUtils.loadWebViewData(loginFormType, loginSimpleBanner, loginHeadText, loginDescText, descView, popupDesc);
            linearLayout.addView(descView);

            uiUtils.changeToCustomLocale();

            LinearLayout loginLL = new LinearLayout(this);
            loginLL.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayoutParam.setMargins(pixel16dp, pixel16dp, pixel16dp, pixel16dp);
            loginLL.setLayoutParams(linearLayoutParam);
            loginLL.setGravity(Gravity.CENTER_HORIZONTAL);
            linearLayout.addView(loginLL);

            // The name field is optional: an empty name is sent as an empty string and is never
            // validated.
            AutoCompleteTextView userNameET = new AutoCompleteTextView(this);
            LinearLayout.LayoutParams linearLayoutParam1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayoutParam1.setMargins(0, 0, 0, pixel8dp);
            userNameET.setLayoutParams(linearLayoutParam1);
            userNameET.setTextColor(uiUtils.fetchColor("ir_login_form_field_text_color", "#000000"));
            userNameET.setHintTextColor(uiUtils.fetchColor("ir_login_form_field_hint_color", "#808080"));
            userNameET.setHint(uiUtils.fetchString("ir_login_userNameHint", "Enter Name"));
            userNameET.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
            userNameET.setMaxLines(1);
            userNameET.setSingleLine(true);
            userNameET.setImeOptions(EditorInfo.IME_ACTION_NEXT);

            AutoCompleteTextView emailET = new AutoCompleteTextView(this);
            LinearLayout.LayoutParams linearLayoutParam2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayoutParam2.setMargins(0, 0, 0, pixel8dp);
            emailET.setLayoutParams(linearLayoutParam2);
            emailET.setTextColor(uiUtils.fetchColor("ir_login_form_field_text_color", "#000000"));
            emailET.setHintTextColor(uiUtils.fetchColor("ir_login_form_field_hint_color", "#808080"));
            emailET.setHint(uiUtils.fetchString("ir_login_userEmailHint", "Enter Email Address"));
            emailET.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            emailET.setMaxLines(1);
            emailET.setSingleLine();

            // The digit limit comes from a resource, with a default of 10, and both limits and
            // checks the mobile number.
            final int digitLimit = uiUtils.fetchPositiveInt("ir_MobieNoDigitLimit", 10);
            // The hint resource is a format string that receives the digit limit, such as a hint
            // asking for 10 digits.
            String locHint = getResources().getString(uiUtils.checkForStringResource("ir_login_userMobileHint"), digitLimit);
            LinearLayout.LayoutParams linearLayoutParam3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayoutParam3.setMargins(0, 0, 0, pixel8dp);
            InputFilter[] filterArray = new InputFilter[1];
            // The length filter stops input at digitLimit, and the submit check rejects anything
            // shorter, so a valid mobile has exactly digitLimit characters; with a limit of 10,
            // "98765" fails.
            filterArray[0] = new InputFilter.LengthFilter(digitLimit);

            AutoCompleteTextView phoneET = new AutoCompleteTextView(this);
            phoneET.setLayoutParams(linearLayoutParam3);
            phoneET.setTextColor(uiUtils.fetchColor("ir_login_form_field_text_color", "#000000"));
            phoneET.setHintTextColor(uiUtils.fetchColor("ir_login_form_field_hint_color", "#808080"));
            phoneET.setHint(locHint);
            phoneET.setInputType(InputType.TYPE_CLASS_PHONE);
            phoneET.setMaxLines(1);
            phoneET.setSingleLine();
            phoneET.setFilters(filterArray);

            // Submitting from the email keyboard reads all three fields, not only the email, so
            // the values sent match what is on screen.
            emailET.setOnEditorActionListener((textView, i, keyEvent) -> {
                // A hardware Enter key or the keyboard Done action both count as submit; other
                // editor actions are ignored.
                if ((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (i == EditorInfo.IME_ACTION_DONE)) {
                    userName = userNameET.getText().toString();
                    userEmail = emailET.getText().toString();
                    userMobile = phoneET.getText().toString();
                    userName = TextUtils.isEmpty(userName) ? "" : userName;
                    if (loginType == 2) {
                        // Mobile logins are checked against the platform phone pattern plus the
                        // minimum length; the email is not checked in this mode.
                        if (TextUtils.isEmpty(userMobile) || !android.util.Patterns.PHONE.matcher(userMobile).matches() || userMobile.length() < digitLimit) {
                            loginErrorDialog();
                            return false;
                        }
                    } else {
                        // Every login type other than 2, including types that show no email field,
                        // requires an email that matches the platform email pattern.
                        if (TextUtils.isEmpty(userEmail) || !android.util.Patterns.EMAIL_ADDRESS.matcher(userEmail).matches()) {
                            loginErrorDialog();
                            return false;
                        }
                    }
                    // Hiding the keyboard is best effort; a failure is only logged and does not
                    // block the submit.
                    try {
                        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (mgr != null && getCurrentFocus() != null)
                            mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    } catch (Exception e) {
                        IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error10 = " + e, 0);
                    }
                    triggerApiForUserData();
                }
                // Returning false leaves the key event to the default handling, including after a
                // successful submit.
                return false;
            });

            // Mirrors the email listener so the form can be submitted from whichever contact field
            // is last.
            phoneET.setOnEditorActionListener((textView, i, keyEvent) -> {
                if ((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (i == EditorInfo.IME_ACTION_DONE)) {
                    userName = userNameET.getText().toString();
                    userEmail = emailET.getText().toString();
                    userMobile = phoneET.getText().toString();
                    userName = TextUtils.isEmpty(userName) ? "" : userName;
                    if (loginType == 2) {
                        if (TextUtils.isEmpty(userMobile) || !android.util.Patterns.PHONE.matcher(userMobile).matches() || userMobile.length() < digitLimit) {
                            loginErrorDialog();
                            return false;
                        }
                    } else {
                        if (TextUtils.isEmpty(userEmail) || !android.util.Patterns.EMAIL_ADDRESS.matcher(userEmail).matches()) {
                            loginErrorDialog();
                            return false;
                        }
                    }
                    try {
                        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (mgr != null && getCurrentFocus() != null)
                            mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    } catch (Exception e) {
                        IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error11 = " + e, 0);
                    }
                    triggerApiForUserData();
                }
                return false;
            });

            // The name field always comes first; the contact fields after it depend on loginType
            // and the optional-field flags.
            loginLL.addView(userNameET);
            // Email login: email first, then the phone field only when option "4" was present.
            if (loginType == 1) {
                loginLL.addView(emailET);
                if (shouldShowMobileTV == 1) {
                    //TEXTVIEW REQUIRED (MOBILE)
                    loginLL.addView(phoneET);
                }
            }
            // Mobile login: the optional email field sits above the phone field.
            if (loginType == 2) {
                if (shouldShowEmailTV == 1) {
                    //TEXTVIEW REQUIRED (EMAIL)
                    loginLL.addView(emailET);
                }
                loginLL.addView(phoneET);
            }

            Button buttonJoin = new Button(this);
            LinearLayout.LayoutParams linearLayoutParam4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayoutParam4.setMargins(0, pixel16dp, 0, 0);
            buttonJoin.setLayoutParams(linearLayoutParam4);
            buttonJoin.setText(uiUtils.fetchString("ir_login_buttonText", "Register"));
            buttonJoin.setTypeface(typeface);
            // This second call replaces the custom typeface set on the line before, so the button
            // uses the default bold font.
            buttonJoin.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
            buttonJoin.setBackgroundColor(uiUtils.fetchColor("ir_login_form_register_btn_bg_color", "#4cae4c"));
            buttonJoin.setTextColor(uiUtils.fetchColor("ir_login_form_register_btn_text_color", "#FFFFFF"));
            buttonJoin.setImeOptions(EditorInfo.IME_ACTION_DONE);
            loginLL.addView(buttonJoin);
            // Applies the same checks as the editor listeners, so validation rules must be changed
            // in all three places together.
            buttonJoin.setOnClickListener(view -> {
                userName = userNameET.getText().toString();
                userEmail = emailET.getText().toString();
                userMobile = phoneET.getText().toString();
                userName = TextUtils.isEmpty(userName) ? "" : userName;
                if (loginType == 2) {
                    if (TextUtils.isEmpty(userMobile) || !android.util.Patterns.PHONE.matcher(userMobile).matches() || userMobile.length() < digitLimit) {
                        loginErrorDialog();
                        return;
                    }
                } else {
                    if (TextUtils.isEmpty(userEmail) || !android.util.Patterns.EMAIL_ADDRESS.matcher(userEmail).matches()) {
                        loginErrorDialog();
                        return;
                    }
                }
                try {
                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (mgr != null && getCurrentFocus() != null)
                        mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                    IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error12 = " + e, 0);
                }
                triggerApiForUserData();
            });

            // The footer holds the terms and how-it-works links, each added only when its text is
            // non-empty.
            LinearLayout footerLL = new LinearLayout(this);
            footerLL.setOrientation(LinearLayout.HORIZONTAL);
            footerLL.setGravity(Gravity.CENTER_HORIZONTAL);
            footerLL.setWeightSum(2);
            linearLayout.addView(footerLL);

            IRCommon irCommon = new IRCommon(IRCampaignScreen.this);
            if (!TextUtils.isEmpty(tncText)) {
                footerLL.addView(irCommon.getTncView(tncText));
            }
            // The separator is added only when both links are present, so a single link never has
            // a stray slash.
            if (!TextUtils.isEmpty(tncText) && !TextUtils.isEmpty(hiwText)) {
                footerLL.addView(irCommon.addSlashBetween());
            }
            if (!TextUtils.isEmpty(hiwText)) {
                footerLL.addView(irCommon.getHiwView(hiwText));
            }
            // Sets mainLL as the content again after the form has been attached inside it.
            setContentView(mainLL);
            sendCallback("success", "Campaign UI <LOGIN> successfully loaded.", IRCallbackMsgType._1_0);
            //...WHEN USER NOT FOUND
            alertDialog.dismiss();
        } catch (Exception e) {
            // Any failure while reading login settings or building views reports a fail and closes
            // the screen.
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error13 = " + e, 0);
            sendCallback("fail", "Something went wrong while loading UI with the following error --> " + e, IRCallbackMsgType._4_6);
            finish();
        }
    }

    /**
     * Registers the entered user through IRCampaignAPI, then on a worker thread waits for that
     * call and repeats the user and campaign lookups to switch from the login form to the share
     * screen.
     */
    @SuppressLint("SetTextI18n")
    private void triggerApiForUserData() {
        //WHEN USER USING LOGIN SCREEN...
        IRCampaignAPI campAPI = null;
        try {
            // Treats both null and the literal text "null" as empty, so the API never receives the
            // word "null" as a value.
            if (userName == null || userName.equals("null")) {
                userName = "";
            }
            if (userEmail == null || userEmail.equals("null")) {
                userEmail = "";
            }
            if (userMobile == null || userMobile.equals("null")) {
                userMobile = "";
            }
            Bundle bundle = new Bundle();
            bundle.putString("email", userEmail);
            bundle.putString("mobile", userMobile);
            bundle.putString("fname", userName);
            bundle.putInt("campaignID", campaignID);
            // The bundle carries the entered details along with the campaign ID and a source type
            // of 2.
            bundle.putInt("sourceType", 2);
            campAPI = new IRCampaignAPI(IRCampaignScreen.this, bundle, "0");
            campAPI.callPostApi();
        } catch (Exception e) {
            // If building or posting the request throws, campAPI may stay null and the thread
            // below runs the lookup without waiting.
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error14 = " + e, 0);
        }


        // The lookup waits for the API to store the user; if it has not stored one, the lookup
        // fails and the error is shown.
        IRCampaignAPI finalCampAPI = campAPI;
        // A worker thread is used because awaitCall blocks until the POST has finished.
        new Thread(() -> {
            if (finalCampAPI != null) finalCampAPI.awaitCall();
            IRUserCampaignFile irCampaignFile = IRUserCampaignFile.getInstance(IRCampaignScreen.this);
            // The campaign lookup is nested in the user lookup's callback and receives the entered
            // email and mobile, so both results are available together below.
            irCampaignFile.getUserInfo(campaignID, (dataToBeReturned0, status0, message0) ->
                    irCampaignFile.getCampInfo(campaignID, (dataToBeReturned1, status1, message1) -> {
                        // Only the user lookup status and data are checked; the campaign result is
                        // passed to buildShareUI as it is.
                        if (status0.equals("success") && dataToBeReturned0 != null && dataToBeReturned0.length() > 0) {
                            // The login form is removed first so the share template is added to an
                            // emptied mainLL, apart from the action bar.
                            mainLL.removeView(scrollView);
                            buildShareUI(dataToBeReturned0, dataToBeReturned1);
                        } else {
                            // On a failed lookup the login form stays in place and a generic error
                            // is shown.
                            alertDialog.dismiss();
                            uiUtils.displayErrorMsg(false);
                        }
                    }, userEmail, userMobile));
        }).start();
        //...WHEN USER USING LOGIN SCREEN
    }

    /**
     * Shows a mobile or email prompt depending on loginType, matching the field that validation
     * rejected.
     */
    private void loginErrorDialog() {
        String text = loginType == 2 ? uiUtils.fetchString("ir_Invalid_mobie", "Enter Mobile Number") : uiUtils.fetchString("ir_valid_email", "Enter Valid Email ID");
        Toast.makeText(IRCampaignScreen.this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Copies every parsed campaign value into fields so that both build paths and the share Bundle
     * read the same values.
     */
    private void initializeCampaignParams(ParseCampaignData parseCampaignData) {
        popupShareText = parseCampaignData.getPopupShareText();
        whatsappText = parseCampaignData.getWhatsAppText();
        tncText = parseCampaignData.getTncText();
        hiwText = parseCampaignData.getHiwText();
        inviteMail = parseCampaignData.getInviteMail();
        shareSubject = parseCampaignData.getInviteMailSubject();
        shareBtnArray = parseCampaignData.getShareButtons();
        homeFormType = parseCampaignData.getHomeFormType();
        showStatsView = parseCampaignData.getShowStatsView();
        popupDesc = parseCampaignData.getDescription();
        shareJsonData = parseCampaignData.getDescriptionJSON();
        homeHeadText = parseCampaignData.getHomeHeadText();
        homeDescText = parseCampaignData.getHomeDescText();
        homeSimpleBanner = parseCampaignData.getHomeSimpleBanner();
        loginType = parseCampaignData.getLoginType();
        // The campaign ID arrives as a string; null or empty becomes 0, and an unparseable value
        // such as "abc" is logged while the previous campaignID is kept.
        try {
            String campID = parseCampaignData.getCampaignID();
            this.campaignID = (campID != null && !campID.isEmpty()) ? Integer.parseInt(campID) : 0;
        } catch (Exception e) {
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error15 = " + e, 0);
        }
    }

    /**
     * Dismisses a dialog still showing when the activity is destroyed, since a showing dialog
     * would otherwise leak its window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * The first call wins: later calls are dropped silently, whatever their status.
     */
    private void sendCallback(String status, String message, IRCallbackMsgType irCallbackMsgType) {
        if (!isCallbackSentToUser) {
            isCallbackSentToUser = true;
            icuiType.sendUICallbackToUser(status, message, irCallbackMsgType);
        }
    }
}

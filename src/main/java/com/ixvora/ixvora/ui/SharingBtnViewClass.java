/*
 * Builds a panel of share buttons for the messaging and social apps installed on the device. Each
 * button is wired to a send intent that carries referral text. The class also fetches the user's
 * referral details to fill placeholders in that text. The constructor copies the launch Bundle
 * into fields. One of two build methods then creates rows and adds a view for each app that is
 * both installed and listed in the button IDs, and finally posts click-listener wiring through the
 * matching setSharingBtnAction method. Listeners read the text fields at click time, so the
 * placeholder replacements made by setInfo apply to every share after it runs. A separate loader
 * path requests user details over HTTPS, writes the JSON to a private file and posts setInfo to
 * the main thread; userID and campaignID are static, so every instance shares them.
 */
package com.ixvora.ixvora.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Telephony;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.ixvora.ixvora.IxvoRaApi;
import com.ixvora.ixvora.IxvoRaApiCore;
import com.ixvora.ixvora.contacts.IRContactsPluginManager;
import com.ixvora.ixvora.internal.IRLogger;
import com.ixvora.ixvora.internal.ManifestWorker;
import com.ixvora.ixvora.ui.templates.IRCommon;
import com.ixvora.ixvora.utils.IRUtils;
import com.ixvora.ixvora.utils.UIUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Although it extends FragmentActivity, it is built directly with a Context. Views, intents,
 * preferences and file output all go through the stored context field rather than the activity
 * itself.
 */
public class SharingBtnViewClass extends FragmentActivity implements LoaderManager.LoaderCallbacks {

    /**
     * Stores the inputs, opens the private "IxvoRa" preferences that writeToFile later updates,
     * and creates the two helpers that both build methods use at once. It copies the Bundle values
     * last, so params is already assigned when setActivityData reads it.
     */
    public SharingBtnViewClass(Context context, ArrayList sharingBtn_arr, Bundle params) {
        this.shareBtnList = sharingBtn_arr;
        this.context = context;
        this.params = params;
        prefs = context.getSharedPreferences("IxvoRa", Context.MODE_PRIVATE);

        irUtils = new IRUtils(context);
        uiUtils = new UIUtils(context);
        setActivityData();
    }


    /*Copies the share parameters from the bundle into fields */
    private void setActivityData() {
        // Bundle.getInt gives 0 for an absent key, and a campaignID of 0 later makes
        // onCreateLoader leave out its campaignID parameter. These two fields are static, so the
        // latest construction overwrites them for every instance.
        userID = params.getInt("userID");
        campaignID = params.getInt("campaignID");
        // Absent string keys come back as null. setInfo calls replace on inviteMail, shareSubject,
        // popup_shareText and whatsp_txt, so those four keys need to be present before it runs.
        referral_link = params.getString("referral_link");
        popup_shareText = params.getString("popup_shareText");
        inviteMail = params.getString("inviteMail");
        whatsp_txt = params.getString("whatsp_txt");
        shareSubject = params.getString("shareSubject");
    }

    /*build the share button UI */
    public View buildSharingBtnUI() {

        // Once the flag is raised, the callback context replaces the stored one for the rest of
        // the object's life. Later clicks, chooser launches and file writes then use it too, not
        // just this build.
        if (isCallbackActive) {
            context = callbackContext;
        }

        // Counts the buttons placed so far. Each app block reads it to choose a row before adding
        // one, and the padding step at the end uses the final total.
        int shareBtn_cnt = 0;

        type = uiUtils.setFontTypeface();

        // Outer vertical column that is returned to the caller. All four horizontal rows are added
        // up front with a weight sum of 3 each, and any unused rows simply stay empty.
        cnt = new LinearLayout(context);
        cnt.setOrientation(LinearLayout.VERTICAL);
        cnt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        cnt.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout sub_layout1 = new LinearLayout(context);
        sub_layout1.setOrientation(LinearLayout.HORIZONTAL);
        sub_layout1.setGravity(Gravity.CENTER_HORIZONTAL);
        sub_layout1.setWeightSum(3);

        cnt.addView(sub_layout1);

        LinearLayout sub_layout2 = new LinearLayout(context);
        sub_layout2.setOrientation(LinearLayout.HORIZONTAL);
        sub_layout2.setGravity(Gravity.CENTER_HORIZONTAL);
        sub_layout2.setWeightSum(3);
        cnt.addView(sub_layout2);

        LinearLayout sub_layout3 = new LinearLayout(context);
        sub_layout3.setOrientation(LinearLayout.HORIZONTAL);
        sub_layout3.setGravity(Gravity.CENTER_HORIZONTAL);
        sub_layout3.setWeightSum(3);
        cnt.addView(sub_layout3);

        LinearLayout sub_layout4 = new LinearLayout(context);
        sub_layout4.setOrientation(LinearLayout.HORIZONTAL);
        sub_layout4.setGravity(Gravity.CENTER_HORIZONTAL);
        sub_layout4.setWeightSum(3);
        cnt.addView(sub_layout4);

        // Tries three contacts packages in turn and keeps the first that resolves. The entry only
        // gates the button and is handed on to the plugin manager.
        ApplicationInfo contactSyncpackEntry = irUtils.appInfo("com.android.providers.contacts");
        if (contactSyncpackEntry == null) {
            contactSyncpackEntry = irUtils.appInfo("com.samsung.android.contacts");
            if (contactSyncpackEntry == null) {
                contactSyncpackEntry = irUtils.appInfo("com.android.contacts");

            }
        }
        // The contact-sync button (ID "16") is counted only when fetchContactsPlugin reports that
        // the plugin module is present. Otherwise nothing is added and the count stays 0.
        if (contactSyncpackEntry != null && shareBtnList.contains("16")) {
            IRLogger.ir_log(IRLogger.LogLevel.DEBUG, TAG, ("PackageName = " + contactSyncpackEntry.packageName), 0);
            // Medium "1" asks for the ImageView form, which setSharingBtnAction expects to find in
            // contact_sync_icon.
            boolean contactSyncIsEnabled = fetchContactsPlugin(contactSyncpackEntry, sub_layout1, "1");
            if (contactSyncIsEnabled) {
                shareBtn_cnt = shareBtn_cnt + 1;
            }
        }

        ApplicationInfo whatsupEntry = irUtils.appInfo("com.whatsapp");
        // WhatsApp needs both its package and ID "13". It always lands in row 1, because at most
        // one button can precede it.
        if (whatsupEntry != null && shareBtnList.contains("13")) {
            IRLogger.ir_log(IRLogger.LogLevel.DEBUG, TAG, ("PackageName = " + whatsupEntry.packageName), 0);
            // A non-zero id from checkForDrawableResource means the named drawable exists, and
            // setCustomIcons supplies the view. Otherwise a fresh view from getCustomImage shows
            // the icon loaded from the package's ApplicationInfo. Every app block below follows
            // this same override rule.
            int resId = uiUtils.checkForDrawableResource("ir_whatsapp");
            if (resId != 0) {
                whtasapp_icon = uiUtils.setCustomIcons(whtasapp_icon, resId);
            } else {
                Drawable icon_wapp = whatsupEntry.loadIcon(context.getPackageManager());
                whtasapp_icon = uiUtils.getCustomImage();
                whtasapp_icon.setImageDrawable(icon_wapp);
            }
            sub_layout1.addView(whtasapp_icon);
            shareBtn_cnt = shareBtn_cnt + 1;
        }

        ApplicationInfo gmailEntry = irUtils.appInfo("com.google.android.gm");
        // Either "2" or "18" in the list enables the Gmail button. It also always fits in row 1,
        // since at most two buttons precede it.
        if (gmailEntry != null && (shareBtnList.contains("2") || shareBtnList.contains("18"))) {
            IRLogger.ir_log(IRLogger.LogLevel.DEBUG, TAG, ("PackageName = " + gmailEntry.packageName), 0);
            int resId = uiUtils.checkForDrawableResource("ir_gmail");
            if (resId != 0) {
                gmail_icon = uiUtils.setCustomIcons(gmail_icon, resId);
            } else {
                Drawable icon_gmail = gmailEntry.loadIcon(context.getPackageManager());
                gmail_icon = uiUtils.getCustomImage();
                gmail_icon.setImageDrawable(icon_gmail);
            }
            sub_layout1.addView(gmail_icon);
            shareBtn_cnt = shareBtn_cnt + 1;
        }

        ApplicationInfo messenger = irUtils.appInfo("com.facebook.orca");
        if (messenger != null && shareBtnList.contains("7")) {
            IRLogger.ir_log(IRLogger.LogLevel.DEBUG, TAG, ("PackageName = " + messenger.packageName), 0);
            int resId = uiUtils.checkForDrawableResource("ir_messenger");
            if (resId != 0) {
                messenger_icon = uiUtils.setCustomIcons(messenger_icon, resId);
            } else {
                Drawable icon_messenger = messenger.loadIcon(context.getPackageManager());
                messenger_icon = uiUtils.getCustomImage();
                messenger_icon.setImageDrawable(icon_messenger);
            }

            // Rows hold three buttons. With contacts, WhatsApp and Gmail already placed, the count
            // is 3, so Messenger goes to row 2. Messenger, Facebook and Twitter only choose
            // between rows 1 and 2, because at most five buttons can precede any of them.
            if (shareBtn_cnt > 2) {
                sub_layout2.addView(messenger_icon);
            } else {
                sub_layout1.addView(messenger_icon);
            }

            shareBtn_cnt = shareBtn_cnt + 1;
        }

        ApplicationInfo facebook = irUtils.appInfo("com.facebook.katana");
        if (facebook != null && shareBtnList.contains("3")) {
            IRLogger.ir_log(IRLogger.LogLevel.DEBUG, TAG, ("PackageName = " + facebook.packageName), 0);
            int resId = uiUtils.checkForDrawableResource("ir_facebook");
            if (resId != 0) {
                fb_icon = uiUtils.setCustomIcons(fb_icon, resId);
            } else {
                Drawable icon_fb = facebook.loadIcon(context.getPackageManager());
                fb_icon = uiUtils.getCustomImage();
                fb_icon.setImageDrawable(icon_fb);
            }

            if (shareBtn_cnt > 2) {
                sub_layout2.addView(fb_icon);
            } else {
                sub_layout1.addView(fb_icon);
            }

            shareBtn_cnt = shareBtn_cnt + 1;
        }

        ApplicationInfo twitter = irUtils.appInfo("com.twitter.android");
        if (twitter != null && shareBtnList.contains("4")) {
            IRLogger.ir_log(IRLogger.LogLevel.DEBUG, TAG, ("PackageName = " + twitter.packageName), 0);
            int resId = uiUtils.checkForDrawableResource("ir_twitter");
            if (resId != 0) {
                twitter_icon = uiUtils.setCustomIcons(twitter_icon, resId);
            } else {
                Drawable icon_twitter = twitter.loadIcon(context.getPackageManager());
                twitter_icon = uiUtils.getCustomImage();
                twitter_icon.setImageDrawable(icon_twitter);
            }

            if (shareBtn_cnt > 2) {
                sub_layout2.addView(twitter_icon);
            } else {
                sub_layout1.addView(twitter_icon);
            }

            shareBtn_cnt = shareBtn_cnt + 1;
        }

        ApplicationInfo linkedIn = irUtils.appInfo("com.linkedin.android");
        if (linkedIn != null && shareBtnList.contains("5")) {
            IRLogger.ir_log(IRLogger.LogLevel.DEBUG, TAG, ("PackageName = " + linkedIn.packageName), 0);
            int resId = uiUtils.checkForDrawableResource("ir_linked_in");
            if (resId != 0) {
                li_icon = uiUtils.setCustomIcons(li_icon, resId);
            } else {
                Drawable icon_li = linkedIn.loadIcon(context.getPackageManager());
                li_icon = uiUtils.getCustomImage();
                li_icon.setImageDrawable(icon_li);
            }

            // LinkedIn can follow up to six buttons, so it gets a third-row branch. A count of 6
            // or more goes to row 3, a count of 3 to 5 goes to row 2, and anything lower goes to
            // row 1.
            if (shareBtn_cnt > 5) {
                sub_layout3.addView(li_icon);
            } else if (shareBtn_cnt > 2) {
                sub_layout2.addView(li_icon);
            } else {
                sub_layout1.addView(li_icon);
            }

            shareBtn_cnt = shareBtn_cnt + 1;
        }

        // The package checked is whatever the system reports as the default SMS app, so this
        // button follows the user's choice rather than one fixed package.
        String smsAppPackageName = Telephony.Sms.getDefaultSmsPackage(context.getApplicationContext());
        ApplicationInfo smsEntry = irUtils.appInfo(smsAppPackageName);

        if (smsEntry != null && shareBtnList.contains("14")) {
            IRLogger.ir_log(IRLogger.LogLevel.DEBUG, TAG, ("PackageName = " + smsEntry.packageName), 0);
            int resId = uiUtils.checkForDrawableResource("ir_sms");
            if (resId != 0) {
                sms_icon = uiUtils.setCustomIcons(sms_icon, resId);
            } else {
                Drawable icon_sms = smsEntry.loadIcon(context.getPackageManager());
                sms_icon = uiUtils.getCustomImage();
                sms_icon.setImageDrawable(icon_sms);
            }

            if (shareBtn_cnt > 5) {
                sub_layout3.addView(sms_icon);
            } else if (shareBtn_cnt > 2) {
                sub_layout2.addView(sms_icon);
            } else {
                sub_layout1.addView(sms_icon);
            }

            shareBtn_cnt = shareBtn_cnt + 1;
        }

        ApplicationInfo googlePlus = irUtils.appInfo("com.google.android.apps.plus");
        // Google Plus uses ID "8" and the same three-row rule as LinkedIn. Up to eight buttons may
        // precede it, and counts from 6 to 8 all map to row 3.
        if (googlePlus != null && shareBtnList.contains("8")) {
            IRLogger.ir_log(IRLogger.LogLevel.DEBUG, TAG, ("PackageName = " + googlePlus.packageName), 0);
            int resId = uiUtils.checkForDrawableResource("ir_google_plus");
            if (resId != 0) {
                gp_icon = uiUtils.setCustomIcons(gp_icon, resId);
            } else {
                Drawable icon_gp = googlePlus.loadIcon(context.getPackageManager());
                gp_icon = uiUtils.getCustomImage();
                gp_icon.setImageDrawable(icon_gp);
            }

            if (shareBtn_cnt > 5) {
                sub_layout3.addView(gp_icon);
            } else if (shareBtn_cnt > 2) {
                sub_layout2.addView(gp_icon);
            } else {
                sub_layout1.addView(gp_icon);
            }
            shareBtn_cnt = shareBtn_cnt + 1;
        }

        ApplicationInfo pInterest = irUtils.appInfo("com.pinterest");
        if (pInterest != null && shareBtnList.contains("15")) {
            IRLogger.ir_log(IRLogger.LogLevel.DEBUG, TAG, ("PackageName = " + pInterest.packageName), 0);
            int resId = uiUtils.checkForDrawableResource("ir_pinterest");
            if (resId != 0) {
                pi_icon = uiUtils.setCustomIcons(pi_icon, resId);
            } else {
                Drawable icon_pi = pInterest.loadIcon(context.getPackageManager());
                pi_icon = uiUtils.getCustomImage();
                pi_icon.setImageDrawable(icon_pi);
            }

            // Pinterest and Telegram can follow nine or ten buttons, so a fourth branch sends a
            // count of 9 and above to row 4. Example: with all ten earlier buttons shown,
            // Pinterest sees 9 and Telegram sees 10, and both go into row 4.
            if (shareBtn_cnt > 8) {
                sub_layout4.addView(pi_icon);
            } else if (shareBtn_cnt > 5) {
                sub_layout3.addView(pi_icon);
            } else if (shareBtn_cnt > 2) {
                sub_layout2.addView(pi_icon);
            } else {
                sub_layout1.addView(pi_icon);
            }
            shareBtn_cnt = shareBtn_cnt + 1;
        }

        ApplicationInfo telegram = irUtils.appInfo("org.telegram.messenger");
        if (telegram != null && shareBtnList.contains("17")) {
            IRLogger.ir_log(IRLogger.LogLevel.DEBUG, TAG, ("PackageName = " + telegram.packageName), 0);
            int resId = uiUtils.checkForDrawableResource("ir_telegram");
            if (resId != 0) {
                telegram_icon = uiUtils.setCustomIcons(telegram_icon, resId);
            } else {
                Drawable icon_tl = telegram.loadIcon(context.getPackageManager());
                telegram_icon = uiUtils.getCustomImage();
                telegram_icon.setImageDrawable(icon_tl);
            }

            if (shareBtn_cnt > 8) {
                sub_layout4.addView(telegram_icon);
            } else if (shareBtn_cnt > 5) {
                sub_layout3.addView(telegram_icon);
            } else if (shareBtn_cnt > 2) {
                sub_layout2.addView(telegram_icon);
            } else {
                sub_layout1.addView(telegram_icon);
            }
            shareBtn_cnt = shareBtn_cnt + 1;
        }

        // Pads the last, partly filled row with invisible views so its icons keep the spacing of a
        // full row. A remainder of 2 adds one spacer and a remainder of 1 adds two. Example: 4
        // buttons leaves remainder 1, and since 4 is below 6, both spacers go into row 2.
        int remainder_btncount = shareBtn_cnt % 3;
        if (remainder_btncount != 0) {
            ImageView retransparent_icon = uiUtils.getCustomImage();
            retransparent_icon.setVisibility(View.INVISIBLE);
            // The thresholds follow row boundaries of three. At most eleven buttons can be placed,
            // so the below-12 branch covers every nonzero remainder.
            if (shareBtn_cnt < 3) {
                sub_layout1.addView(retransparent_icon);
            } else if (shareBtn_cnt < 6) {
                sub_layout2.addView(retransparent_icon);
            } else if (shareBtn_cnt < 9) {
                sub_layout3.addView(retransparent_icon);
            } else if (shareBtn_cnt < 12) {
                sub_layout4.addView(retransparent_icon);
            }

            if (remainder_btncount == 1) {
                ImageView retransparent_icon2 = uiUtils.getCustomImage();
                retransparent_icon2.setVisibility(View.INVISIBLE);
                if (shareBtn_cnt < 3) {
                    sub_layout1.addView(retransparent_icon2);
                } else if (shareBtn_cnt < 6) {
                    sub_layout2.addView(retransparent_icon2);
                } else if (shareBtn_cnt < 9) {
                    sub_layout3.addView(retransparent_icon2);
                } else if (shareBtn_cnt < 12) {
                    sub_layout4.addView(retransparent_icon2);
                }
            }
        }

        // Listeners are attached after all views exist, because setSharingBtnAction decides which
        // buttons get one by checking each icon field for null.
        setSharingBtnAction();

        return cnt;

    }

    /**
     * Alternative layout with two rows of weight sum 7. Each button is a framed LinearLayout built
     * by IRCommon, and an optional "more" entry can be added. The context is cast to Activity
     * here, so the context in use must be an Activity.
     */
    public View buildSharingBtnUI2() {

        if (isCallbackActive) {
            context = callbackContext;
        }

        int shareBtn_cnt = 0;

        type = uiUtils.setFontTypeface();

        cnt = new LinearLayout(context);
        cnt.setOrientation(LinearLayout.VERTICAL);
        cnt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        cnt.setGravity(Gravity.CENTER_HORIZONTAL);


        LinearLayout sub_layout1 = new LinearLayout(context);
        sub_layout1.setOrientation(LinearLayout.HORIZONTAL);
        sub_layout1.setGravity(Gravity.CENTER);
        sub_layout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        sub_layout1.setWeightSum(7);

        cnt.addView(sub_layout1);

        LinearLayout sub_layout2 = new LinearLayout(context);
        sub_layout2.setOrientation(LinearLayout.HORIZONTAL);
        sub_layout2.setGravity(Gravity.CENTER_HORIZONTAL);
        sub_layout2.setWeightSum(7);
        LinearLayout.LayoutParams linearParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only the second row gets a 10dp top margin, which separates it from the first.
        linearParams2.topMargin = uiUtils.dpToPixel(10);
        sub_layout2.setLayoutParams(linearParams2);
        cnt.addView(sub_layout2);

        IRCommon iCommon = new IRCommon((Activity) context);

        ApplicationInfo contactSyncpackEntry = irUtils.appInfo("com.android.providers.contacts");
        if (contactSyncpackEntry == null) {
            contactSyncpackEntry = irUtils.appInfo("com.samsung.android.contacts");
            if (contactSyncpackEntry == null) {
                contactSyncpackEntry = irUtils.appInfo("com.android.contacts");

            }
        }
        if (contactSyncpackEntry != null && shareBtnList.contains("16")) {
            // Medium "2" selects the LinearLayout form, stored in contactSyncLL and wired by
            // setSharingBtnAction2.
            boolean contactSyncIsEnabled = fetchContactsPlugin(contactSyncpackEntry, sub_layout1, "2");
            if (contactSyncIsEnabled) {
                shareBtn_cnt = shareBtn_cnt + 1;
            }
        }

        // At most seven buttons (contacts through LinkedIn) can come before SMS. That fills but
        // never overflows row 1, so these blocks add to row 1 without checking the count.
        ApplicationInfo whatsupEntry = irUtils.appInfo("com.whatsapp");
        if (whatsupEntry != null && shareBtnList.contains("13")) {
            IRLogger.ir_log(IRLogger.LogLevel.DEBUG, TAG, ("PackageName = " + whatsupEntry.packageName), 0);
            whatsappLL = iCommon.getShareIconFrame("ir_whatsapp", whatsupEntry);
            sub_layout1.addView(whatsappLL);
            shareBtn_cnt = shareBtn_cnt + 1;
        }

        ApplicationInfo gmailEntry = irUtils.appInfo("com.google.android.gm");
        if (gmailEntry != null && (shareBtnList.contains("2") || shareBtnList.contains("18"))) {
            IRLogger.ir_log(IRLogger.LogLevel.DEBUG, TAG, ("PackageName = " + gmailEntry.packageName), 0);
            gmailLL = iCommon.getShareIconFrame("ir_gmail", gmailEntry);
            sub_layout1.addView(gmailLL);
            shareBtn_cnt = shareBtn_cnt + 1;
        }

        ApplicationInfo messenger = irUtils.appInfo("com.facebook.orca");
        if (messenger != null && shareBtnList.contains("7")) {
            IRLogger.ir_log(IRLogger.LogLevel.DEBUG, TAG, ("PackageName = " + messenger.packageName), 0);
            messengerLL = iCommon.getShareIconFrame("ir_messenger", messenger);
            sub_layout1.addView(messengerLL);
            shareBtn_cnt = shareBtn_cnt + 1;
        }

        ApplicationInfo facebook = irUtils.appInfo("com.facebook.katana");
        if (facebook != null && shareBtnList.contains("3")) {
            IRLogger.ir_log(IRLogger.LogLevel.DEBUG, TAG, ("PackageName = " + facebook.packageName), 0);
            fbLL = iCommon.getShareIconFrame("ir_facebook", facebook);
            sub_layout1.addView(fbLL);
            shareBtn_cnt = shareBtn_cnt + 1;
        }

        ApplicationInfo twitter = irUtils.appInfo("com.twitter.android");
        if (twitter != null && shareBtnList.contains("4")) {
            IRLogger.ir_log(IRLogger.LogLevel.DEBUG, TAG, ("PackageName = " + twitter.packageName), 0);
            twitterLL = iCommon.getShareIconFrame("ir_twitter", twitter);
            sub_layout1.addView(twitterLL);
            shareBtn_cnt = shareBtn_cnt + 1;
        }

        ApplicationInfo linkedIn = irUtils.appInfo("com.linkedin.android");
        if (linkedIn != null && shareBtnList.contains("5")) {
            IRLogger.ir_log(IRLogger.LogLevel.DEBUG, TAG, ("PackageName = " + linkedIn.packageName), 0);
            linkedInLL = iCommon.getShareIconFrame("ir_linked_in", linkedIn);
            sub_layout1.addView(linkedInLL);
            shareBtn_cnt = shareBtn_cnt + 1;
        }

        String smsAppPackageName = Telephony.Sms.getDefaultSmsPackage(context.getApplicationContext());
        ApplicationInfo smsEntry = irUtils.appInfo(smsAppPackageName);

        if (smsEntry != null && shareBtnList.contains("14")) {
            IRLogger.ir_log(IRLogger.LogLevel.DEBUG, TAG, ("PackageName = " + smsEntry.packageName), 0);
            smsLL = iCommon.getShareIconFrame("ir_sms", smsEntry);
            // SMS, Pinterest, Telegram and More move to row 2 once seven buttons fill row 1.
            // Example: if all seven earlier buttons are shown the count is 7, so SMS and
            // everything after it go to row 2.
            if (shareBtn_cnt >= 7) {
                sub_layout2.addView(smsLL);
            } else {
                sub_layout1.addView(smsLL);
            }
            shareBtn_cnt = shareBtn_cnt + 1;
        }

        ApplicationInfo pInterest = irUtils.appInfo("com.pinterest");
        if (pInterest != null && shareBtnList.contains("15")) {
            IRLogger.ir_log(IRLogger.LogLevel.DEBUG, TAG, ("PackageName = " + pInterest.packageName), 0);
            pInterestLL = iCommon.getShareIconFrame("ir_pinterest", pInterest);
            if (shareBtn_cnt >= 7) {
                sub_layout2.addView(pInterestLL);
            } else {
                sub_layout1.addView(pInterestLL);
            }
            shareBtn_cnt = shareBtn_cnt + 1;
        }

        ApplicationInfo telegram = irUtils.appInfo("org.telegram.messenger");
        if (telegram != null && shareBtnList.contains("17")) {
            IRLogger.ir_log(IRLogger.LogLevel.DEBUG, TAG, ("PackageName = " + telegram.packageName), 0);
            telegramLL = iCommon.getShareIconFrame("ir_telegram", telegram);
            if (shareBtn_cnt >= 7) {
                sub_layout2.addView(telegramLL);
            } else {
                sub_layout1.addView(telegramLL);
            }
            shareBtn_cnt = shareBtn_cnt + 1;
        }

        // The More entry needs only ID "22", not an installed package, so null is passed as its
        // ApplicationInfo. It is placed according to the count but does not add to it.
        if (shareBtnList.contains("22")) {
            moreLL = iCommon.getShareIconFrame("ir_more", null);
            if (shareBtn_cnt >= 7) {
                sub_layout2.addView(moreLL);
            } else {
                sub_layout1.addView(moreLL);
            }
        }

        // setSharingBtnAction2 reads the LinearLayout fields, so it must run after the blocks
        // above have filled them.
        setSharingBtnAction2();

        return cnt;

    }

    /**
     * Posts the listener wiring to the main looper of the stored context, so the wiring runs on
     * the UI thread even when the build happens elsewhere. Each listener builds a send intent
     * limited to one package, wraps it in a chooser and records the invite through trackInvite and
     * setShareIconData.
     */
    public void setSharingBtnAction() {
        Handler uiThandler = new Handler(context.getMainLooper());
        uiThandler.post(() -> {

                if (whtasapp_icon != null) {
                    whtasapp_icon.setOnClickListener(v -> {
                        Intent share = new Intent("android.intent.action.SEND");
                        share.setType("text/plain");
                        share.setPackage("com.whatsapp");
                        // shareText is recomputed on every click from the current referral_link
                        // and text field, so replacements made by setInfo after the build are
                        // picked up. The third argument tags the channel.
                        shareText = irUtils.share(referral_link, whatsp_txt, "wa");
                        share.putExtra(Intent.EXTRA_TEXT, shareText);
                        // Make it pop up so the user knows what
                        // is happening.
                        context.startActivity(Intent.createChooser(share, "Share via"));
                        IxvoRaApi.getInstance(context).trackInvite("watsapp", campaignID);
                        irUtils.setShareIconData("WhatsApp");
                    });
                }

                if (gmail_icon != null) {
                    gmail_icon.setOnClickListener(v -> {
                        Intent share = new Intent("android.intent.action.SEND");
                        // Email uses inviteMail with an HTML MIME type and adds a subject only
                        // when one was supplied. Every other channel sends plain text.
                        share.setType("text/html");
                        share.setPackage("com.google.android.gm");
                        shareText = irUtils.share(referral_link, inviteMail, "email");
                        share.putExtra(Intent.EXTRA_TEXT, shareText);
                        if (shareSubject != null)
                            share.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                        context.startActivity(Intent.createChooser(share, "Share via"));
                        IxvoRaApi.getInstance(context).trackInvite("email", campaignID);
                        irUtils.setShareIconData("Gmail");
                    });
                }
                if (contact_sync_icon != null) {
                    contact_sync_icon.setOnClickListener(v -> {
                        // Contact sync starts no intent of its own. The plugin manager handles the
                        // click using the static userID and campaignID.
                        contactsPlugMgr.handleContactsOnClick(context, userID, campaignID);
                        irUtils.setShareIconData("Contact Sync");
                    });

                }

                if (messenger_icon != null)
                    messenger_icon.setOnClickListener(v -> {
                        // Messenger and Facebook record the invite before the chooser is started.
                        // The other buttons in this method record it afterwards.
                        IxvoRaApi.getInstance(context).trackInvite("fbMessage", campaignID);
                        irUtils.setShareIconData("Facebook Messenger");
                        Intent share = new Intent("android.intent.action.SEND");
                        share.setType("text/plain");
                        share.setPackage("com.facebook.orca");
                        shareText = irUtils.share(referral_link, popup_shareText, "fb");
                        share.putExtra(Intent.EXTRA_TEXT, shareText);
                        // Make it pop up so the user knows what
                        // is happening.
                        context.startActivity(Intent.createChooser(share, "Share via"));
                    });

                if (fb_icon != null)
                    fb_icon.setOnClickListener(v -> {
                        IxvoRaApi.getInstance(context).trackInvite("fbShare", campaignID);
                        irUtils.setShareIconData("Facebook");
                        Intent share = new Intent("android.intent.action.SEND");
                        share.setType("text/plain");
                        share.setPackage("com.facebook.katana");
                        shareText = irUtils.share(referral_link, popup_shareText, "fb");
                        share.putExtra(Intent.EXTRA_TEXT, shareText);
                        context.startActivity(Intent.createChooser(share, "Share via"));
                    });

                if (twitter_icon != null)
                    twitter_icon.setOnClickListener(v -> {
                        Intent share = new Intent("android.intent.action.SEND");
                        share.setType("text/plain");
                        share.setPackage("com.twitter.android");
                        shareText = irUtils.share(referral_link, popup_shareText, "tw");
                        share.putExtra(Intent.EXTRA_TEXT, shareText);
                        // Make it pop up so the user knows what
                        // is happening.
                        context.startActivity(Intent.createChooser(share, "Share via"));
                        IxvoRaApi.getInstance(context).trackInvite("tweet", campaignID);
                        irUtils.setShareIconData("Twitter");
                    });
                if (li_icon != null)
                    li_icon.setOnClickListener(v -> {
                        Intent share = new Intent("android.intent.action.SEND");
                        share.setType("text/plain");
                        share.setPackage("com.linkedin.android");
                        shareText = irUtils.share(referral_link, popup_shareText, "li");
                        share.putExtra(Intent.EXTRA_TEXT, shareText);
                        // Make it pop up so the user knows what
                        // is happening.
                        context.startActivity(Intent.createChooser(share, "Share via"));
                        IxvoRaApi.getInstance(context).trackInvite("linkedin", campaignID);
                        irUtils.setShareIconData("LinkedIn");
                    });
                if (pi_icon != null) {
                    pi_icon.setOnClickListener(v -> {
                        Intent share = new Intent("android.intent.action.SEND");
                        share.setType("text/plain");
                        share.setPackage("com.pinterest");
                        shareText = irUtils.share(referral_link, popup_shareText, "pi");
                        share.putExtra(Intent.EXTRA_TEXT, shareText);
                        // Make it pop up so the user knows what
                        // is happening.
                        context.startActivity(Intent.createChooser(share, "Share via"));
                        IxvoRaApi.getInstance(context).trackInvite("pinterest", campaignID);
                        irUtils.setShareIconData("Pinterest");
                    });
                }

                if (sms_icon != null) {
                    sms_icon.setOnClickListener(v -> {
                        // The default SMS package is read again at click time, so a change of
                        // default app since the build is honoured.
                        String smsAppPackageName = Telephony.Sms.getDefaultSmsPackage(context.getApplicationContext());
                        Intent share = new Intent("android.intent.action.SEND");
                        share.setType("text/plain");
                        share.setPackage(smsAppPackageName);
                        shareText = irUtils.share(referral_link, popup_shareText, "sms");
                        share.putExtra(Intent.EXTRA_TEXT, shareText);
                        // Make it pop up so the user knows what
                        // is happening.
                        context.startActivity(Intent.createChooser(share, "Share via"));
                        IxvoRaApi.getInstance(context).trackInvite("sms", campaignID);
                        irUtils.setShareIconData("SMS");
                    });
                }

                if (telegram_icon != null) {
                    telegram_icon.setOnClickListener(v -> {
                        Intent share = new Intent("android.intent.action.SEND");
                        share.setType("text/plain");
                        share.setPackage("org.telegram.messenger");
                        // Telegram reuses the WhatsApp text rather than popup_shareText.
                        shareText = irUtils.share(referral_link, whatsp_txt, "tl");
                        share.putExtra(Intent.EXTRA_TEXT, shareText);
                        // Make it pop up so the user knows what
                        // is happening.
                        context.startActivity(Intent.createChooser(share, "Share via"));
                        IxvoRaApi.getInstance(context).trackInvite("telegram", campaignID);
                        irUtils.setShareIconData("Telegram");
                    });
                }
            });

    }

    /**
     * Does the same wiring as setSharingBtnAction, but for the framed views made by
     * buildSharingBtnUI2. Here every channel, Messenger and Facebook included, records the invite
     * after starting the chooser.
     */
    public void setSharingBtnAction2() {
        Handler uiThandler = new Handler(context.getMainLooper());
        uiThandler.post(() -> {
                if (whatsappLL != null) {
                    whatsappLL.setOnClickListener(v -> {
                        Intent share = new Intent("android.intent.action.SEND");
                        share.setType("text/plain");
                        share.setPackage("com.whatsapp");
                        shareText = irUtils.share(referral_link, whatsp_txt, "wa");
                        share.putExtra(Intent.EXTRA_TEXT, shareText);
                        // Make it pop up so the user knows what
                        // is happening.
                        context.startActivity(Intent.createChooser(share, "Share via"));
                        IxvoRaApi.getInstance(context).trackInvite("watsapp", campaignID);
                        irUtils.setShareIconData("WhatsApp");
                    });
                }

                if (gmailLL != null) {
                    gmailLL.setOnClickListener(v -> {
                        Intent share = new Intent("android.intent.action.SEND");
                        share.setType("text/html");
                        share.setPackage("com.google.android.gm");
                        shareText = irUtils.share(referral_link, inviteMail, "email");
                        share.putExtra(Intent.EXTRA_TEXT, shareText);
                        if (shareSubject != null)
                            share.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                        context.startActivity(Intent.createChooser(share, "Share via"));
                        IxvoRaApi.getInstance(context).trackInvite("email", campaignID);
                        irUtils.setShareIconData("Gmail");
                    });
                }

                if (contactSyncLL != null) {
                    contactSyncLL.setOnClickListener(v -> {
                        contactsPlugMgr.handleContactsOnClick(context, userID, campaignID);
                        irUtils.setShareIconData("Contact Sync");
                    });
                }

                if (messengerLL != null) {
                    messengerLL.setOnClickListener(v -> {
                        Intent share = new Intent("android.intent.action.SEND");
                        share.setType("text/plain");
                        share.setPackage("com.facebook.orca");
                        shareText = irUtils.share(referral_link, popup_shareText, "fb");
                        share.putExtra(Intent.EXTRA_TEXT, shareText);
                        // Make it pop up so the user knows what
                        // is happening.
                        context.startActivity(Intent.createChooser(share, "Share via"));
                        IxvoRaApi.getInstance(context).trackInvite("fbMessage", campaignID);
                        irUtils.setShareIconData("Facebook Messenger");
                    });
                }

                if (fbLL != null) {
                    fbLL.setOnClickListener(v -> {
                        Intent share = new Intent("android.intent.action.SEND");
                        share.setType("text/plain");
                        share.setPackage("com.facebook.katana");
                        shareText = irUtils.share(referral_link, popup_shareText, "fb");
                        share.putExtra(Intent.EXTRA_TEXT, shareText);
                        context.startActivity(Intent.createChooser(share, "Share via"));
                        IxvoRaApi.getInstance(context).trackInvite("fbShare", campaignID);
                        irUtils.setShareIconData("Facebook");
                    });
                }

                if (twitterLL != null) {
                    twitterLL.setOnClickListener(v -> {
                        Intent share = new Intent("android.intent.action.SEND");
                        share.setType("text/plain");
                        share.setPackage("com.twitter.android");
                        shareText = irUtils.share(referral_link, popup_shareText, "tw");
                        share.putExtra(Intent.EXTRA_TEXT, shareText);
                        // Make it pop up so the user knows what
                        // is happening.
                        context.startActivity(Intent.createChooser(share, "Share via"));
                        IxvoRaApi.getInstance(context).trackInvite("tweet", campaignID);
                        irUtils.setShareIconData("Twitter");
                    });
                }

                if (linkedInLL != null) {
                    linkedInLL.setOnClickListener(v -> {
                        Intent share = new Intent("android.intent.action.SEND");
                        share.setType("text/plain");
                        share.setPackage("com.linkedin.android");
                        shareText = irUtils.share(referral_link, popup_shareText, "li");
                        share.putExtra(Intent.EXTRA_TEXT, shareText);
                        // Make it pop up so the user knows what
                        // is happening.
                        context.startActivity(Intent.createChooser(share, "Share via"));
                        IxvoRaApi.getInstance(context).trackInvite("linkedin", campaignID);
                        irUtils.setShareIconData("LinkedIn");
                    });
                }

                if (pInterestLL != null) {
                    pInterestLL.setOnClickListener(v -> {
                        Intent share = new Intent("android.intent.action.SEND");
                        share.setType("text/plain");
                        share.setPackage("com.pinterest");
                        shareText = irUtils.share(referral_link, popup_shareText, "pi");
                        share.putExtra(Intent.EXTRA_TEXT, shareText);
                        // Make it pop up so the user knows what
                        // is happening.
                        context.startActivity(Intent.createChooser(share, "Share via"));
                        IxvoRaApi.getInstance(context).trackInvite("pinterest", campaignID);
                        irUtils.setShareIconData("Pinterest");
                    });
                }

                if (smsLL != null) {
                    smsLL.setOnClickListener(v -> {
                        String smsAppPackageName = Telephony.Sms.getDefaultSmsPackage(context.getApplicationContext());
                        Intent share = new Intent("android.intent.action.SEND");
                        share.setType("text/plain");
                        share.setPackage(smsAppPackageName);
                        shareText = irUtils.share(referral_link, popup_shareText, "sms");
                        share.putExtra(Intent.EXTRA_TEXT, shareText);
                        // Make it pop up so the user knows what
                        // is happening.
                        context.startActivity(Intent.createChooser(share, "Share via"));
                        IxvoRaApi.getInstance(context).trackInvite("sms", campaignID);
                        irUtils.setShareIconData("SMS");
                    });
                }
                if (telegramLL != null) {
                    telegramLL.setOnClickListener(v -> {
                        Intent share = new Intent("android.intent.action.SEND");
                        share.setType("text/plain");
                        share.setPackage("org.telegram.messenger");
                        shareText = irUtils.share(referral_link, whatsp_txt, "tl");
                        share.putExtra(Intent.EXTRA_TEXT, shareText);
                        // Make it pop up so the user knows what
                        // is happening.
                        context.startActivity(Intent.createChooser(share, "Share via"));
                        IxvoRaApi.getInstance(context).trackInvite("telegram", campaignID);
                        irUtils.setShareIconData("Telegram");
                    });
                }
                if (moreLL != null) {
                    moreLL.setOnClickListener(v -> {
                        // More builds an IRCommon from the current context, which must be an
                        // Activity. It passes on the referral link, subject and campaign, so the
                        // More option shares the same link as the other buttons.
                        IRCommon iCommon = new IRCommon((Activity) context);
                        iCommon.triggerMoreShareOption(referral_link, shareSubject, campaignID);
                    });
                }
        });
    }

    /*start the async task to get user details */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // The loader is bound to the activity held by IxvoRaApiCore, not to this object's
        // context.
        return new AsyncTaskLoader(IxvoRaApiCore.getActivity()) {
            @Override
            protected void onStartLoading() {
                // Calling forceLoad on start means the request runs each time the loader starts,
                // because no earlier result is delivered instead.
                forceLoad();
            }

            @Override
            public JSONObject loadInBackground() {
                // The fetched details reach the UI only through the posted setInfo call. The value
                // this method returns plays no part in that.
                String authentication = null;
                int userID = 0;
                Reader reader = null;
                ManifestWorker manifestWorker = new ManifestWorker(context);
                // The brand id and its companion value come from ManifestWorker and are sent as
                // the bid and bid_e query parameters.
                int brandID = manifestWorker.getBrandID();
                String bid_e = manifestWorker.getSecretKey();

                SharedPreferences settings = IxvoRaApiCore.getActivity().getSharedPreferences("IxvoRa", Context.MODE_PRIVATE);
                String android_id = settings.getString("android_id", null);

                String GET_URL = "campaign/mobile_app/userDetails";
                JSONObject userReferralData = null;

                try {
                    Uri.Builder builder = new Uri.Builder();
                    // A null email or subscriptionID is sent as an empty parameter. mobile, fname
                    // and customValue are always sent empty by this method.
                    builder.scheme("https")
                            .authority("www.ref-r.com")
                            .path(GET_URL)
                            .appendQueryParameter("bid", "" + brandID)
                            .appendQueryParameter("bid_e", bid_e)
                            .appendQueryParameter("email", email == null ? "" : email)
                            .appendQueryParameter("mobile", "")
                            .appendQueryParameter("fname", "")
                            .appendQueryParameter("customValue", "")
                            .appendQueryParameter("subscriptionID", subscriptionID == null ? "" : subscriptionID);

                    // A campaignID of 0, which is the Bundle default, is treated as unset and left
                    // out of the query.
                    if (campaignID != 0) {
                        builder.appendQueryParameter("campaignID", "" + campaignID);
                    }
                    // The android_id comes from the shared "IxvoRa" preferences. It is
                    // left out when it has not been stored.
                    if (android_id != null) {
                        builder.appendQueryParameter("android_id", android_id);
                    }

                    URL url = new URL(builder.build().toString());
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    // The read times out after 10 seconds and the connect after 15. A timeout
                    // surfaces as an exception and is logged by the catch below.
                    urlConnection.setReadTimeout(10000);
                    urlConnection.setConnectTimeout(15000);
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setDoInput(true);
                    // Get the server response.
                    InputStream stream = urlConnection.getInputStream();

                    reader = new InputStreamReader(stream,
                            "UTF-8");
                    StringBuilder sb = new StringBuilder();
                    // Read the whole response in chunks.
                    char[] buf = new char[256];
                    int chunkSize = 0;
                    // read returns -1 at the end of the stream. Each pass appends only the
                    // chunkSize characters actually filled, so leftover buffer contents never
                    // reach the text.
                    while ((chunkSize = reader.read(buf)) != -1) {
                        sb.append(buf, 0, chunkSize);
                    }
                    // A body that is not a JSON object, or that lacks Authentication or userID,
                    // throws here and is logged by the catch. Nothing is then written or posted.
                    userReferralData = new JSONObject(sb.toString());

                    authentication = userReferralData.getString("Authentication");
                    userID = userReferralData.getInt("userID");
                    // Only a "success" status with a non-zero userID is saved and applied. Any
                    // other response is dropped without a message.
                    if (authentication.equals("success")) {
                        if (userID != 0) {
                            // The file is written on the loader thread before setInfo is posted,
                            // so the stored copy already exists when the UI update runs.
                            writeToFile(String.valueOf(userReferralData), String.valueOf(brandID));
                            // Use the result to update the UI.
                            Handler mainHandler = new Handler(IxvoRaApiCore.getActivity().getMainLooper());
                            // The lambda needs an effectively final reference, hence this copy of
                            // userReferralData.
                            JSONObject finalUserReferralData = userReferralData;
                            Runnable myRunnable = () -> setInfo(finalUserReferralData);
                            mainHandler.post(myRunnable);
                        }

                    }

                } catch (Exception e) {
                    IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, ("Error5 = " + e), 0);

                } finally {
                    try {
                        // Closing in finally releases the stream whether parsing succeeded or not.
                        // A failure to close is only logged.
                        if (reader != null) reader.close();
                    } catch (Exception e) {
                        IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, ("Error7 = " + e), 0);
                    }
                }

                return null;
            }
        };
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Bridges the raw LoaderCallbacks signature to the typed overload below by casting the
        // result.
        onLoadFinished(loader, (JSONObject) data);
    }

    public void onLoadFinished(Loader loader, JSONObject dataJSON) {
        // Destroys the finished loader by id, so a later initLoader with the same id creates a new
        // loader instead of reusing this one.
        LoaderManager.getInstance(this).destroyLoader(loader.getId());
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Saves the raw user-details JSON to a private file named per brand; for example, brand 42
     * gives ir_user_42.txt. UserFileWritten is set in the "IxvoRa" preferences only after the
     * write and close have succeeded.
     */
    private void writeToFile(String data, String brandID) {
        try {
            String filename = "ir_user" + "_" + brandID + ".txt";
            // openFileOutput uses the context this object was built with. In MODE_PRIVATE it
            // overwrites any earlier file for the same brand.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(filename, Context.MODE_PRIVATE));
            outputStreamWriter.write(data);
            outputStreamWriter.close();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("UserFileWritten", true);
            editor.apply();
        } catch (Exception e) {
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "File write failed: !!!!!!!!!!!!" + e, 0);
            // Any write or close failure sets showShareScreen, shows the error message and
            // finishes the activity held by IxvoRaApiCore.
            IxvoRaApiCore.showShareScreen = true;
            uiUtils.displayErrorMsg(true);
            IxvoRaApiCore.getActivity().finish();
        }
    }

    /*receives the user details response and set values to object */
    public void setInfo(JSONObject data) {
        // Runs on the main thread through the posted runnable. It reads the user fields, then the
        // campaign's stats, then substitutes five placeholders in the four share texts.
        try {
            userID = data.getInt("userID");
            email = data.getString("email");
            name = data.getString("fname");
            referral_code = data.getString("referral_code");
            try {
                JSONObject userStats = data.getJSONObject("userStats2");
                // userStats2 is keyed by the campaign id as text; for example, a campaignID of 7
                // looks up "7".
                JSONObject userStats1 = userStats.getJSONObject("" + campaignID);
                referral_link = userStats1.getString("referral_link");
                unique_code = userStats1.getString("unique_code");
                stats_text = userStats1.getString("referral_stats");

            } catch (Exception e) {
                // A missing stats entry logs, shows an error and finishes the held activity. The
                // method still goes on to the replacements below, using whatever unique_code and
                // referral_link held before.
                IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Parameter missing in response from user details.", 0);
                uiUtils.displayErrorMsg(false);
                IxvoRaApiCore.showShareScreen = true;
                IxvoRaApiCore.getActivity().finish();
            }

            // org.json's getString turns a JSON null into the text "null", so that text is treated
            // like a missing value and the placeholder becomes empty. Example: a name of "null"
            // turns "Hi {customer name}" into "Hi ".
            if (unique_code != null && !unique_code.equals("null")) {
                inviteMail = inviteMail.replace("{unique code}", unique_code);
                shareSubject = shareSubject.replace("{unique code}", unique_code);
                popup_shareText = popup_shareText.replace("{unique code}", unique_code);
                whatsp_txt = whatsp_txt.replace("{unique code}", unique_code);
            } else {
                inviteMail = inviteMail.replace("{unique code}", "");
                shareSubject = shareSubject.replace("{unique code}", "");
                popup_shareText = popup_shareText.replace("{unique code}", "");
                whatsp_txt = whatsp_txt.replace("{unique code}", "");
            }

            // Replacements run in a fixed order: unique code, referral link, referrer code,
            // customer name, customer email. A value inserted early that itself contains a later
            // token is therefore replaced again in a later step.
            if (referral_link != null && !referral_link.equals("null")) {
                inviteMail = inviteMail.replace("{referral link}", referral_link);
                shareSubject = shareSubject.replace("{referral link}", referral_link);
                popup_shareText = popup_shareText.replace("{referral link}", referral_link);
                whatsp_txt = whatsp_txt.replace("{referral link}", referral_link);
            } else {
                inviteMail = inviteMail.replace("{referral link}", "");
                shareSubject = shareSubject.replace("{referral link}", "");
                popup_shareText = popup_shareText.replace("{referral link}", "");
                whatsp_txt = whatsp_txt.replace("{referral link}", "");
            }

            if (referral_code != null && !referral_code.equals("null")) {
                inviteMail = inviteMail.replace("{referrer code}", referral_code);
                shareSubject = shareSubject.replace("{referrer code}", referral_code);
                popup_shareText = popup_shareText.replace("{referrer code}", referral_code);
                whatsp_txt = whatsp_txt.replace("{referrer code}", referral_code);
            } else {
                inviteMail = inviteMail.replace("{referrer code}", "");
                shareSubject = shareSubject.replace("{referrer code}", "");
                popup_shareText = popup_shareText.replace("{referrer code}", "");
                whatsp_txt = whatsp_txt.replace("{referrer code}", "");
            }

            if (name != null && !name.equals("null")) {
                inviteMail = inviteMail.replace("{customer name}", name);
                shareSubject = shareSubject.replace("{customer name}", name);
                popup_shareText = popup_shareText.replace("{customer name}", name);
                whatsp_txt = whatsp_txt.replace("{customer name}", name);
            } else {
                inviteMail = inviteMail.replace("{customer name}", "");
                shareSubject = shareSubject.replace("{customer name}", "");
                popup_shareText = popup_shareText.replace("{customer name}", "");
                whatsp_txt = whatsp_txt.replace("{customer name}", "");
            }

            if (email != null && !email.equals("null")) {
                inviteMail = inviteMail.replace("{customer email}", email);
                shareSubject = shareSubject.replace("{customer email}", email);
                popup_shareText = popup_shareText.replace("{customer email}", email);
                whatsp_txt = whatsp_txt.replace("{customer email}", email);
            } else {
                inviteMail = inviteMail.replace("{customer email}", "");
                shareSubject = shareSubject.replace("{customer email}", "");
                popup_shareText = popup_shareText.replace("{customer email}", "");
                whatsp_txt = whatsp_txt.replace("{customer email}", "");
            }
            // Stores the link followed by the popup text, but each click handler recomputes
            // shareText through irUtils.share before using it.
            shareText = referral_link + " " + popup_shareText;
        } catch (JSONException e) {
            // A JSONException from the top-level reads sets showShareScreen and calls finish on
            // this object.
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, ("Error6 = " + e), 0);
            IxvoRaApiCore.showShareScreen = true;
            finish();
        }
    }

    /*fetch contacts plugin */
    private boolean fetchContactsPlugin(ApplicationInfo contactSyncpackEntry, LinearLayout sub_layout, String shareMedium) {
        // Returns true only when the plugin module is present and shareMedium is "1" or "2". That
        // flag is what lets the caller count the button.
        boolean contactSyncRes = false;
        // The manager comes from getInstance and is kept in contactsPlugMgr, so the contact-sync
        // click handlers can reuse it.
        contactsPlugMgr = IRContactsPluginManager.getInstance();
        if (contactsPlugMgr.hasModule()) {
            // Authentication data is requested with the brand values. A failure is logged and the
            // button is still added.
            try {
                ManifestWorker manifestWorker = new ManifestWorker(context);
                int brandID = manifestWorker.getBrandID();
                String bid_e = manifestWorker.getSecretKey();
                contactsPlugMgr.getAuthenticationData(brandID, bid_e);
            } catch (Exception e) {
                IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, ("Error8 = " + e), 0);
            }
            // The two forms differ in type: "1" yields an ImageView for the grid layout and "2" a
            // LinearLayout for the framed layout. Any other value adds nothing and returns false.
            if (shareMedium.equals("1")) {
                contact_sync_icon = contactsPlugMgr.checkContactsPluginConfig2((Activity) context, contactSyncpackEntry);
                sub_layout.addView(contact_sync_icon);
                contactSyncRes = true;
            } else if (shareMedium.equals("2")) {
                contactSyncLL = contactsPlugMgr.checkContactsPluginConfig((Activity) context, contactSyncpackEntry);
                sub_layout.addView(contactSyncLL);
                contactSyncRes = true;
            }
        }

        return contactSyncRes;
    }

    /*generic variables */
    final String TAG = "IR-SBVC";
    /**
     * Used for views, intents, preferences and file output. A build method may replace it with
     * callbackContext when isCallbackActive is set.
     */
    Context context;
    /**
     * Read only when isCallbackActive is true at the start of a build.
     */
    Context callbackContext;
    IRUtils irUtils;
    UIUtils uiUtils;
    SharedPreferences prefs;
    /**
     * Button IDs held as strings and tested with contains, so duplicates have no effect and
     * non-string entries such as Integer values never match.
     */
    ArrayList shareBtnList;
    Bundle params;

    /**
     * Starts false, so builds keep the constructor's context unless the flag is changed elsewhere.
     */
    boolean isCallbackActive = false;
    // Font typeface for the share UI.
    Typeface type;
    /**
     * Static, so the most recent constructor or setInfo call sets the values that all listeners
     * send.
     */
    static int userID;
    static int campaignID;

    String email;
    // user name
    String name;
    // Contain the url for opening the share dialogs.
    private String referral_link;
    // Code sent to the customer for referring the people.
    String unique_code;
    // subscription id
    String subscriptionID;
    String referral_code;
    String stats_text;

    /**
     * Scratch value that each click handler reassigns just before putting it into the intent.
     */
    private String shareText;
    /**
     * This and the three text fields below hold the share templates from the Bundle. setInfo
     * rewrites their placeholders in place, so later clicks use the substituted text.
     */
    private String inviteMail;
    private String shareSubject = null;
    private String popup_shareText;
    private String whatsp_txt;

    /**
     * Root returned by the build methods; each build replaces it with a new column.
     */
    LinearLayout cnt;

    /**
     * Set by buildSharingBtnUI. A non-null field is what makes setSharingBtnAction attach a
     * listener, and the fields are not cleared between builds.
     */
    private ImageView sms_icon;
    private ImageView whtasapp_icon;
    private ImageView gmail_icon;
    private ImageView contact_sync_icon;
    private ImageView messenger_icon;
    private ImageView fb_icon;
    private ImageView twitter_icon;
    private ImageView li_icon;
    private ImageView gp_icon;
    private ImageView pi_icon;
    private ImageView telegram_icon;

    /**
     * Framed views created by buildSharingBtnUI2 and read the same way by setSharingBtnAction2.
     */
    LinearLayout smsLL;
    LinearLayout whatsappLL;
    LinearLayout gmailLL;
    LinearLayout contactSyncLL;
    LinearLayout messengerLL;
    LinearLayout fbLL;
    LinearLayout twitterLL;
    LinearLayout linkedInLL;
    LinearLayout pInterestLL;
    LinearLayout telegramLL;
    LinearLayout moreLL;

    /**
     * Set by fetchContactsPlugin and used by both contact-sync click handlers.
     */
    IRContactsPluginManager contactsPlugMgr;


}

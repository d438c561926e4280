/*
 * Builds shared Android views and dialogs for the referral screen templates, and holds the screen
 * settings read from a Bundle. fetchDetails is the only way to fill those settings, because every
 * setter is private; until it runs, the getters return 0 or null. The terms, how-it-works and
 * stats labels are styled TextViews that open an AlertDialog on each tap, with the HTML shown in a
 * WebView. setStatsView also reads campaignID, which fetchDetails sets, when it loads the stats.
 * triggerMoreShareOption opens the system share chooser and then records the invite.
 */
package com.ixvora.ixvora.ui.templates;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixvora.ixvora.IxvoRaApi;
import com.ixvora.ixvora.internal.IRLogger;
import com.ixvora.ixvora.ui.IRUiParentImplementation;
import com.ixvora.ixvora.utils.FileUtils;
import com.ixvora.ixvora.utils.IRUtils;
import com.ixvora.ixvora.utils.UIUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class IRCommon implements IRUiParentImplementation {
    private final String TAG = "IR-Common";
    /**
     * Activity given to the constructor and used for every view, dialog, chooser and API call
     * here, so the views it creates belong to that Activity.
     */
    Activity activityCtx;
    /**
     * Built once from the same Activity; all label text, colours, font styles, sizes and dp
     * conversions go through it.
     */
    UIUtils uiUtils;
    /**
     * Stays 0 unless fetchDetails finds a "homeFormType" key.
     */
    private int homeFormType = 0;
    /**
     * Every one of these is null until fetchDetails finds the matching key in the Bundle.
     */
    private String homeSimpleBanner, homeHeadText, homeDescText, popupDesc, shareSubject, moreShareText, referralLink, popupShareText, inviteMail, whatsAppText, showStatsView, hiwText, tncText;
    /**
     * Both stay 0 when the Bundle lacks the key. Bundle.getInt also yields 0 when the key holds a
     * non-int value.
     */
    private int campaignID = 0, userID = 0;
    /**
     * Raw list of share button ids as strings. It stays null unless fetchDetails parses a
     * non-empty "shareBtnList" value.
     */
    private ArrayList shareBtnList;

    public IRCommon(Activity activity) {
        this.activityCtx = activity;
        uiUtils = new UIUtils(activity);
    }

    public ScrollView setScrollView() {
        // Each call makes a new ScrollView with FrameLayout params, so it expects a FrameLayout
        // parent.
        ScrollView scr = new ScrollView(activityCtx);
        scr.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // fillViewport stretches content shorter than the screen to fill the visible height, so
        // bottom-aligned children do not float up.
        scr.setFillViewport(true);
        scr.setBackgroundColor(Color.TRANSPARENT);
        scr.setHorizontalScrollBarEnabled(false);
        scr.setVerticalScrollBarEnabled(false);
        return scr;
    }

    public WebView setWebView() {
        WebView webView = new WebView(activityCtx);
        // A transparent background lets the parent's colour show behind loaded HTML. Each call
        // returns a new WebView.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        return webView;
    }

    //TRIGGER MORE SHARE OPTION
    public void triggerMoreShareOption(String url, String siteDesc, int campaignId) {
        try {
            // Any exception in this block, such as no app handling the chooser, is logged and not
            // rethrown. Since tracking comes after startActivity, a failure there skips both
            // trackInvite and setShareIconData.
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            // siteDesc becomes the subject and url becomes the body of a plain-text share.
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, siteDesc);
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, url);
            activityCtx.startActivity(Intent.createChooser(sharingIntent, "Share via"));
            // startActivity returns at once, so the invite is recorded when the chooser opens,
            // whether or not the user completes a share.
            IxvoRaApi.getInstance(activityCtx).trackInvite("native_app", campaignId);
            IRUtils irUtils = new IRUtils(activityCtx);
            irUtils.setShareIconData("More Share Option");
        } catch (Exception e) {
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error = " + e, 0);
        }
    }

    //GET TNC TEXT VIEW
    public TextView getTncView(final String tncText) {
        // 8 dp is converted to pixels and used as the margin on all four sides; the how-it-works
        // label and the slash use the same value, so the three line up.
        int disGap = uiUtils.dpToPixel(8);
        TextView tncLabel = new TextView(this.activityCtx);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        labelParams.setMargins(disGap, disGap, disGap, disGap);
        tncLabel.setLayoutParams(labelParams);
        tncLabel.setText(uiUtils.fetchString("ir_tnc", "Terms And Conditions"));
        tncLabel.setTextColor(uiUtils.fetchColor("ir_tnc_label_text_color", "#808080"));
        tncLabel.setTypeface(uiUtils.setFontTypeface(), uiUtils.getFontStyle("ir_tnc_label_text_style", Typeface.NORMAL));
        // TextView.setTextSize with a plain number treats it as sp, so the fetched size scales
        // with the user's font setting.
        tncLabel.setTextSize(uiUtils.fetchPositiveInt("ir_tnc_label_text_size", 14));
        // Each tap builds a new WebView, layout and dialog, and shows the tncText captured when
        // the label was created. Later changes to the tncText field do not reach an existing
        // label.
        tncLabel.setOnClickListener(v -> {
            RelativeLayout tncLayout = new RelativeLayout(this.activityCtx);
            RelativeLayout.LayoutParams tncParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            tncParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            WebView tnc = new WebView(this.activityCtx);
            // A null base URL means the HTML loads with no base for relative links or images.
            tnc.loadDataWithBaseURL(null, tncText, "text/html", "UTF-8", null);
            tnc.setVerticalScrollBarEnabled(false);
            tnc.setHorizontalScrollBarEnabled(false);
            tncLayout.addView(tnc, tncParams);
            String closeText = uiUtils.fetchString("ir_alert_close_text", "Close");
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activityCtx);
            // The Close button only logs. The dialog closes because AlertDialog dismisses itself
            // after a positive-button click.
            builder.setView(tncLayout).setPositiveButton(closeText, (dialog1, id) -> IRLogger.ir_log(IRLogger.LogLevel.DEBUG, TAG, "Terms & Conditions Dialog Closed..!", 0));
            AlertDialog dialog = builder.create();
            dialog.show();
        });
        return tncLabel;
    }

    //GET HOW IT WORKS VIEW
    public TextView getHiwView(String hiwText) {
        int disGap = uiUtils.dpToPixel(8);
        TextView hiwLabel = new TextView(this.activityCtx);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        labelParams.setMargins(disGap, disGap, disGap, disGap);
        hiwLabel.setLayoutParams(labelParams);
        hiwLabel.setText(uiUtils.fetchString("ir_how_it_works", "How It Works"));
        hiwLabel.setTextColor(uiUtils.fetchColor("ir_hiw_label_text_color", "#808080"));
        hiwLabel.setTypeface(uiUtils.setFontTypeface(), uiUtils.getFontStyle("ir_hiw_label_text_style", Typeface.NORMAL));
        hiwLabel.setTextSize(uiUtils.fetchPositiveInt("ir_hiw_label_text_size", 14));
        // Same pattern as the terms label: a fresh WebView dialog per tap, showing the hiwText
        // passed to this method.
        hiwLabel.setOnClickListener(v -> {
            RelativeLayout hiwLayout = new RelativeLayout(this.activityCtx);
            RelativeLayout.LayoutParams hiwParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            hiwParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            WebView hiw = new WebView(this.activityCtx);
            hiw.loadDataWithBaseURL(null, hiwText, "text/html", "UTF-8", null);
            hiw.setVerticalScrollBarEnabled(false);
            hiw.setHorizontalScrollBarEnabled(false);
            hiwLayout.addView(hiw, hiwParams);
            String closeText = uiUtils.fetchString("ir_alert_close_text", "Close");
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activityCtx);
            builder.setView(hiwLayout).setPositiveButton(closeText, (dialog1, id) -> IRLogger.ir_log(IRLogger.LogLevel.DEBUG, TAG, "HowItWorks Dialog Closed..!", 0));
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        });
        return hiwLabel;
    }

    //THIRD-PARTY APP ICONS FRAME VIEW
    public LinearLayout getShareIconFrame(String appName, ApplicationInfo info) {
        LinearLayout iconFrame = new LinearLayout(activityCtx);
        LinearLayout.LayoutParams iconFrameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        iconFrame.setLayoutParams(iconFrameParams);
        // 5 dp of right padding spaces icons apart when several frames sit side by side in a
        // horizontal row.
        iconFrame.setPadding(0, 0, uiUtils.dpToPixel(5), 0);

        ImageView imgIcon = new ImageView(activityCtx);
        // Icon width and height are read as dp values, 30 by default, and converted to pixels.
        LinearLayout.LayoutParams imgIconParams = new LinearLayout.LayoutParams(uiUtils.dpToPixel(uiUtils.fetchInt("ir_sharing_icon_width", 30)), uiUtils.dpToPixel(uiUtils.fetchInt("ir_sharing_icon_height", 30)));
        imgIcon.setLayoutParams(imgIconParams);
        int id = uiUtils.checkForDrawableResource(appName);
        // A zero id means no bundled drawable matched appName. Only then does the code fall back
        // to the installed app's icon from info.
        if (id != 0) {
            imgIcon.setBackgroundColor(Color.TRANSPARENT);
            imgIcon.setImageResource(id);
            //ADD COLORFILTERING FOR "MORE" ICON
            if (appName.equals("ir_more")) {
                imgIcon.setColorFilter(Color.BLACK);
            }
        } else if (info != null) {
            imgIcon.setImageDrawable(info.loadIcon(activityCtx.getPackageManager()));
        }
        iconFrame.addView(imgIcon);
        return iconFrame;
    }

    //FETCH ALL INPUT DETAILS
    public boolean fetchDetails(Bundle input) {
        // The result stays false for a null or empty Bundle, and also when any step throws. In
        // both cases the error is only logged, not passed to the caller.
        boolean flag = false;
        try {
            if (input != null && input.isEmpty() == false) {
                // Each field changes only when its key is present. Calling fetchDetails twice
                // therefore merges the two Bundles, and keys missing from the second call keep
                // earlier values.
                if (input.containsKey("homeFormType"))
                    setHomeFormType(input.getInt("homeFormType"));
                if (input.containsKey("homeSimpleBanner"))
                    setHomeSimpleBanner(input.getString("homeSimpleBanner"));
                if (input.containsKey("homeHeadText"))
                    setHomeHeadText(input.getString("homeHeadText"));
                if (input.containsKey("homeDescText"))
                    setHomeDescText(input.getString("homeDescText"));
                if (input.containsKey("popupDesc"))
                    setPopupDesc(input.getString("popupDesc"));
                if (input.containsKey("shareSubject"))
                    setShareSubject(input.getString("shareSubject"));
                if (input.containsKey("moreShareText"))
                    setMoreShareText(input.getString("moreShareText"));
                if (input.containsKey("campaignID")) setCampaignID(input.getInt("campaignID"));
                if (input.containsKey("referralLink"))
                    setReferralLink(input.getString("referralLink"));
                if (input.containsKey("userID")) setUserID(input.getInt("userID"));
                // The Bundle key here is "whatsappText", spelled differently from the field name.
                if (input.containsKey("whatsappText"))
                    setWhatsAppText(input.getString("whatsappText"));
                if (input.containsKey("inviteMail")) setInviteMail(input.getString("inviteMail"));
                if (input.containsKey("popupShareText"))
                    setPopupShareText(input.getString("popupShareText"));
                if (input.containsKey("showStatsView"))
                    setShowStatsView(input.getString("showStatsView"));
                if (input.containsKey("tncText")) setTncText(input.getString("tncText"));
                if (input.containsKey("hiwText")) setHiwText(input.getString("hiwText"));
                // A null or empty "shareBtnList" value leaves any earlier list unchanged rather
                // than clearing it.
                if (input.containsKey("shareBtnList")) {
                    String shareBtnStr = input.getString("shareBtnList");
                    if (shareBtnStr != null && !shareBtnStr.isEmpty()) {
                        // Parsing expects a bracketed, comma-separated form such as "[whatsapp,
                        // sms, ir_more]", which gives the list whatsapp, sms, ir_more. Without a
                        // "[" there is no bracketParts[1], so an ArrayIndexOutOfBoundsException is caught
                        // below and fetchDetails returns false. Every field set before this point
                        // has already been applied and stays applied.
                        String[] bracketParts = shareBtnStr.split("\\[");
                        String[] listParts = bracketParts[1].split("]");
                        String[] shareBtnIDs = listParts[0].split(",");
                        for (int i = 0; i < shareBtnIDs.length; i++) {
                            // All spaces are removed, not only outer ones, so " ir more" becomes
                            // "irmore".
                            shareBtnIDs[i] = shareBtnIDs[i].replace(" ", "");
                        }
                        // The copy into a new ArrayList gives a list that can be resized; the list
                        // from Arrays.asList alone could not be. An empty "[]" gives a list with one
                        // empty string, not an empty list.
                        setShareBtnList(new ArrayList<>(Arrays.asList(shareBtnIDs)));
                    }
                }
                // Reached only when every step above finished, so true means the whole Bundle was
                // applied.
                flag = true;
            }
        } catch (Exception e) {
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error = " + e, 0);
        }
        return flag;
    }

    //GETTER & SETTERS
    public int getHomeFormType() {
        return homeFormType;
    }

    /**
     * Setters are private, so the values can change only through fetchDetails.
     */
    private void setHomeFormType(int homeFormType) {
        this.homeFormType = homeFormType;
    }

    public String getHomeSimpleBanner() {
        return homeSimpleBanner;
    }

    private void setHomeSimpleBanner(String homeSimpleBanner) {
        this.homeSimpleBanner = homeSimpleBanner;
    }

    public String getHomeHeadText() {
        return homeHeadText;
    }

    private void setHomeHeadText(String homeHeadText) {
        this.homeHeadText = homeHeadText;
    }

    public String getHomeDescText() {
        return homeDescText;
    }

    private void setHomeDescText(String homeDescText) {
        this.homeDescText = homeDescText;
    }

    public String getPopupDesc() {
        return popupDesc;
    }

    private void setPopupDesc(String popupDesc) {
        this.popupDesc = popupDesc;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by a caller show up in later
     * calls.
     */
    public ArrayList getShareBtnList() {
        return shareBtnList;
    }

    private void setShareBtnList(ArrayList shareBtnList) {
        this.shareBtnList = shareBtnList;
    }

    public String getShareSubject() {
        return shareSubject;
    }

    private void setShareSubject(String shareSubject) {
        this.shareSubject = shareSubject;
    }

    public String getMoreShareText() {
        return moreShareText;
    }

    private void setMoreShareText(String moreShareText) {
        this.moreShareText = moreShareText;
    }

    public int getCampaignID() {
        return campaignID;
    }

    private void setCampaignID(int campaignID) {
        this.campaignID = campaignID;
    }

    public String getReferralLink() {
        return referralLink;
    }

    private void setReferralLink(String referralLink) {
        this.referralLink = referralLink;
    }

    public int getUserID() {
        return userID;
    }

    private void setUserID(int userID) {
        this.userID = userID;
    }

    public String getPopupShareText() {
        return popupShareText;
    }

    private void setPopupShareText(String popupShareText) {
        this.popupShareText = popupShareText;
    }

    public String getInviteMail() {
        return inviteMail;
    }

    private void setInviteMail(String inviteMail) {
        this.inviteMail = inviteMail;
    }

    public String getWhatsAppText() {
        return whatsAppText;
    }

    private void setWhatsAppText(String whatsAppText) {
        this.whatsAppText = whatsAppText;
    }

    public String getShowStatsView() {
        return showStatsView;
    }

    private void setShowStatsView(String showStatsView) {
        this.showStatsView = showStatsView;
    }

    public String getHiwText() {
        return hiwText;
    }

    private void setHiwText(String hiwText) {
        this.hiwText = hiwText;
    }

    public String getTncText() {
        return tncText;
    }

    private void setTncText(String tncText) {
        this.tncText = tncText;
    }

    //STATS
    public void setStatsView(LinearLayout rootFrame, String showStatsView) {
        try {
            // Uses 16 dp margins, twice the 8 dp used by the terms, how-it-works and slash labels.
            int disGap = uiUtils.dpToPixel(16);
            TextView statsLabel = new TextView(this.activityCtx);
            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            labelParams.setMargins(disGap, disGap, disGap, disGap);
            statsLabel.setLayoutParams(labelParams);
            statsLabel.setText(uiUtils.fetchString("ir_stats", "My Referral Statistics"));
            statsLabel.setTextColor(uiUtils.fetchColor("ir_stats_label_text_color", "#888888"));
            // Unlike the other labels, this one falls back to bold when no style is configured.
            statsLabel.setTypeface(uiUtils.setFontTypeface(), uiUtils.getFontStyle("ir_stats_label_text_style", Typeface.BOLD));
            statsLabel.setTextSize(uiUtils.fetchPositiveInt("ir_stats_label_text_size", 14));
            // Only the exact string "1" adds the label. A null value throws here, which is caught
            // below, and nothing is added. With any other value the label is still built and given
            // a listener but never shown.
            if (showStatsView.equals("1")) {
                rootFrame.addView(statsLabel);
            }

            //SETTING UP STATS VIEW
            statsLabel.setOnClickListener(v -> {
                // The stats are read on every tap using the campaignID field as it is then, not at
                // the time setStatsView ran. fetchDetails must have set it first, or the lookup
                // uses 0.
                FileUtils fileUtils = new FileUtils(activityCtx);
                String response = fileUtils.retrieveReferralStats(campaignID);
                RelativeLayout statsLayout = new RelativeLayout(activityCtx);
                RelativeLayout.LayoutParams statsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                statsParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                WebView statsWeb = new WebView(activityCtx);
                // The text from retrieveReferralStats is loaded as HTML with no base URL, just
                // like the terms and how-it-works dialogs.
                statsWeb.loadDataWithBaseURL(null, response, "text/html", "UTF-8", null);
                statsWeb.setVerticalScrollBarEnabled(false);
                statsWeb.setHorizontalScrollBarEnabled(false);
                statsLayout.addView(statsWeb, statsParams);
                String closeText = uiUtils.fetchString("ir_alert_close_text", "Close");
                AlertDialog.Builder builder = new AlertDialog.Builder(activityCtx);
                builder.setView(statsLayout).setPositiveButton(closeText, (dialog1, id) -> {
                    IRLogger.ir_log(IRLogger.LogLevel.DEBUG, TAG, "Stats Dialog Closed..!", 0);
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            });
        } catch (Exception e) {
            IRLogger.ir_log(IRLogger.LogLevel.ERROR, TAG, "Error = " + e, 0);
        }
    }

    public TextView addSlashBetween() {
        // Builds the separator placed between the terms and how-it-works labels. It shares their 8
        // dp margins but has no click listener.
        int disGap = uiUtils.dpToPixel(8);
        TextView slash = new TextView(this.activityCtx);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        labelParams.setMargins(disGap, disGap, disGap, disGap);
        slash.setLayoutParams(labelParams);
        // The separator text itself comes from UIUtils, with "|" as the fallback, so a theme can
        // change the character.
        slash.setText(uiUtils.fetchString("ir_slash_between_tnc_n_hiw_text", "|"));
        slash.setTextColor(uiUtils.fetchColor("ir_slash_between_tnc_n_hiw_text_color", "#808080"));
        slash.setTypeface(uiUtils.setFontTypeface(), uiUtils.getFontStyle("ir_slash_between_tnc_n_hiw_text_style", Typeface.NORMAL));
        slash.setTextSize(uiUtils.fetchPositiveInt("ir_slash_between_tnc_n_hiw_text_size", 14));
        return slash;
    }
}

/*
 * Builds the referral-link row as a horizontal LinearLayout in one of two styles and tracks each
 * invite through IxvoRaApi. formatOne pairs the link text with a share icon that hands off to
 * IRCommon, and counts copies by watching the system clipboard while the row is attached.
 * formatTwo pairs the link text with a Copy column that writes the link to the clipboard itself
 * and tracks on each tap. Both read sizes, colours and texts from UIUtils by key with inline
 * defaults, and share the activity, font and link data set in the constructor.
 */
package com.ixvora.ixvora.ui.templates;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvora.ixvora.IxvoRaApi;
import com.ixvora.ixvora.internal.IRLogger;
import com.ixvora.ixvora.utils.UIUtils;

public class IRReferralLinkUI {
    Activity activityCtx;
    UIUtils uiUtils;
    String referralLink;
    String moreShareText;
    int campaignID;
    IRCommon cmnClass;
    /**
     * Resolved once in the constructor and shared by every text view that formatOne and formatTwo
     * build.
     */
    Typeface fontTypeface;
    String subject;
    private final String TAG = "IR-RLUi";

    /**
     * Only stores data and creates helpers; no views exist until formatOne or formatTwo is called,
     * and each call returns a new, independent layout.
     */
    public IRReferralLinkUI(Activity activityObj, String referralLink, String moreShareText, String subject, int campaignID) {
        this.activityCtx = activityObj;
        uiUtils = new UIUtils(activityCtx);
        this.cmnClass = new IRCommon(activityCtx);
        fontTypeface = uiUtils.setFontTypeface();
        this.referralLink = referralLink;
        this.moreShareText = moreShareText;
        this.subject = subject;
        this.campaignID = campaignID;
    }

    //Referral link with Share option
    LinearLayout formatOne() {
        // Converted once so the side margins below come to 16dp (2 × 8dp) on any screen density.
        final int eightDP = uiUtils.dpToPixel(8);
        int marginTop = 90;
        LinearLayout linearBorder = new LinearLayout(activityCtx);
        linearBorder.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams LP_matchwrap = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Horizontal margins are twice eightDP, while the top and bottom margins (90 and 20) are raw
        // pixels, not dp.
        LP_matchwrap.setMargins(eightDP * 2, marginTop, eightDP * 2, 20);
        linearBorder.setLayoutParams(LP_matchwrap);
        // A drawable named "dotted" wins when it resolves to a nonzero id; otherwise a dashed
        // stroke is drawn with dp-configured sizes, by default 1dp wide with 3dp dashes and 2dp
        // gaps.
        int shareID = uiUtils.checkForDrawableResource("dotted");
        if (shareID != 0) {
            linearBorder.setBackgroundResource(shareID);
        } else {
            GradientDrawable border = new GradientDrawable();
            border.setColor(Color.TRANSPARENT); //transparent background
            int borderWidth = uiUtils.dpToPixel(uiUtils.fetchInt("ir_referralLink_border_width", 1));
            int borderColor = uiUtils.fetchColor("ir_referralLink_border_color", "#aaaaaa");
            float borderDashWidth = uiUtils.dpToPixel(uiUtils.fetchInt("ir_referralLink_border_dash_width", 3));
            float borderDashGap = uiUtils.dpToPixel(uiUtils.fetchInt("ir_referralLink_border_dash_gap", 2));
            border.setStroke(borderWidth, borderColor, borderDashWidth, borderDashGap);
            linearBorder.setBackground(border);
        }
        linearBorder.setGravity(Gravity.CENTER_VERTICAL);
        // The children's weights add up to this sum (1.100 + 0.005 + 0.300 = 1.405), and each has
        // width 0. That gives the text about 78% of the row, the divider about 0.4% and the icon
        // about 21%.
        linearBorder.setWeightSum(1.405f);
        // These are raw pixels, not dp, applied to the top and bottom only.
        linearBorder.setPadding(0, -7, 0, -7);

        final TextView txtReferralLink = new TextView(activityCtx);
        // Selectable text lets the user copy the link by hand, and the clipboard listener below
        // counts such a copy as well.
        txtReferralLink.setTextIsSelectable(true);
        LinearLayout.LayoutParams txtLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.100f);
        txtReferralLink.setLayoutParams(txtLayoutParams);

        txtReferralLink.setTextColor(uiUtils.fetchColor("ir_referralLink_text_color", "#515A5A"));
        txtReferralLink.setText(referralLink);
        // The one-argument setTextSize takes the value in sp.
        txtReferralLink.setTextSize(uiUtils.fetchPositiveInt("ir_referralLink_text_size", 14));
        txtReferralLink.setGravity(Gravity.CENTER_HORIZONTAL);
        int ir_referralLinkLeftPadding = uiUtils.dpToPixel(uiUtils.fetchInt("ir_referralLinkLeftPadding", 10));
        int ir_referralLinkRightPadding = uiUtils.dpToPixel(uiUtils.fetchInt("ir_referralLinkRightPadding", 10));
        int ir_referralLinkTopPadding = uiUtils.dpToPixel(uiUtils.fetchInt("ir_referralLinkTopPadding", 5));
        int ir_referralLinkBottomPadding = uiUtils.dpToPixel(uiUtils.fetchInt("ir_referralLinkBottomPadding", 5));
        txtReferralLink.setPadding(ir_referralLinkLeftPadding, ir_referralLinkTopPadding, ir_referralLinkRightPadding, ir_referralLinkBottomPadding);
        txtReferralLink.setTypeface(fontTypeface, uiUtils.getFontStyle("ir_referralLink_text_style", Typeface.NORMAL));

        linearBorder.addView(txtReferralLink);


        //creating small view having black color for divider line
        View view = new View(activityCtx);
        // Zero width with a tiny weight and full height turns this view into a thin vertical line
        // between the text and the icon.
        final LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.005f);
        view.setLayoutParams(lparams);
        view.setBackgroundColor(uiUtils.fetchColor("ir_referralLink_divider_color", "#000000")); //black color line
        linearBorder.addView(view);

        final ImageView ivMoreImage = new ImageView(activityCtx);
        ivMoreImage.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.300f));

        // When no "share" drawable exists, the image view stays empty but still takes its 0.300
        // weight and stays clickable; only a log line records it.
        int drawableID = uiUtils.checkForDrawableResource("share");
        if (drawableID != 0) { //success
            ivMoreImage.setImageResource(drawableID);
        } else {
            IRLogger.ir_log(IRLogger.LogLevel.INFO, TAG, "Image Unavailable :: No 'share.png' image is available in res/drawable folder.", 1);
        }
        // The share flow gets the share text, subject and campaign id fixed at construction, not
        // the link shown in the text view.
        ivMoreImage.setOnClickListener(v -> cmnClass.triggerMoreShareOption(moreShareText, subject, campaignID));
        linearBorder.addView(ivMoreImage);

        // Clipboard tracking is set up only on API 23 (M) and above; on older versions this layout
        // tracks nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final ClipboardManager clipboardManager = (ClipboardManager) activityCtx.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager != null) {
                // The link is captured as it was when the layout was built, so the listener
                // compares against that value.
                final String currentReferralLink = referralLink;
                // Fires on every primary clip change while registered, not only copies made from
                // this view; an invite is tracked only when the clip text equals the referral link
                // exactly, so any copy of the same link counts, including one made by selecting
                // the text. It is registered only while this layout is attached to a window.
                ClipboardManager.OnPrimaryClipChangedListener clipListener = () -> {
                    // getText returns null when the primary clip is empty or has no text, and that
                    // case is ignored.
                    CharSequence clip = clipboardManager.getText();
                    if (clip != null) {
                        String pasteDataToActivity = clip.toString();
                        if (pasteDataToActivity.equals(currentReferralLink)) {
                            IRLogger.ir_log(IRLogger.LogLevel.INFO, TAG, uiUtils.fetchString("ir_referralLink_copy_btn_click_msg", "ReferralLink copied successfully!!"), 1);
                            // The same event key and campaign id are used as for the Copy tap in
                            // formatTwo. An invite is tracked again each time a matching clip is
                            // set.
                            IxvoRaApi.getInstance(activityCtx).trackInvite("referral_link_invites_app", campaignID);
                        }
                    }
                };
                // Pairing registration with attach and detach keeps the listener from outliving
                // the view, and it registers again if the view is attached once more.
                linearBorder.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        clipboardManager.addPrimaryClipChangedListener(clipListener);
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        clipboardManager.removePrimaryClipChangedListener(clipListener);
                    }
                });
            }
        }
        // The caller has to attach this layout to a window before any clipboard tracking begins.
        return linearBorder;
    }


    //Referral link with Copy option
    LinearLayout formatTwo() {
        LinearLayout linearBorder = new LinearLayout(activityCtx);
        linearBorder.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams LP_matchwrap = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // All four margins are in dp here (32dp sides, no top, 20dp bottom), unlike the raw top
        // and bottom pixels in formatOne.
        LP_matchwrap.setMargins(uiUtils.dpToPixel(32), uiUtils.dpToPixel(0), uiUtils.dpToPixel(32), uiUtils.dpToPixel(20));
        linearBorder.setLayoutParams(LP_matchwrap);
        int shareID = uiUtils.checkForDrawableResource("dotted");
        if (shareID != 0) {//success
            linearBorder.setBackgroundResource(shareID);
        } else { //failed
            GradientDrawable border = new GradientDrawable();
            border.setColor(Color.TRANSPARENT); //transparent background
            int borderWidth = uiUtils.dpToPixel(uiUtils.fetchInt("ir_referralLink_border_width", 1));
            int borderColor = uiUtils.fetchColor("ir_referralLink_border_color", "#aaaaaa");
            float borderDashWidth = uiUtils.dpToPixel(uiUtils.fetchInt("ir_referralLink_border_dash_width", 3));
            float borderDashGap = uiUtils.dpToPixel(uiUtils.fetchInt("ir_referralLink_border_dash_gap", 2));
            border.setStroke(borderWidth, borderColor, borderDashWidth, borderDashGap);
            linearBorder.setBackground(border);
        }
        linearBorder.setGravity(Gravity.CENTER_VERTICAL);
        // Same weight split as formatOne (1.100 text, 0.005 divider, 0.300 side column), but with
        // no negative padding.
        linearBorder.setWeightSum(1.405f);

        final TextView txtReferralLink = new TextView(activityCtx);
        txtReferralLink.setTextIsSelectable(true);
        LinearLayout.LayoutParams txtLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.100f);
        txtReferralLink.setLayoutParams(txtLayoutParams);

        txtReferralLink.setTextColor(uiUtils.fetchColor("ir_referralLink_text_color", "#515A5A"));
        txtReferralLink.setText(referralLink);
        txtReferralLink.setGravity(Gravity.CENTER_HORIZONTAL);
        // The top and bottom values are reused further down as the Copy column's vertical padding,
        // so the column lines up with the link text.
        final int ir_referralLinkLeftPadding = uiUtils.dpToPixel(uiUtils.fetchInt("ir_referralLinkLeftPadding", 10));
        final int ir_referralLinkRightPadding = uiUtils.dpToPixel(uiUtils.fetchInt("ir_referralLinkRightPadding", 10));
        final int ir_referralLinkTopPadding = uiUtils.dpToPixel(uiUtils.fetchInt("ir_referralLinkTopPadding", 5));
        final int ir_referralLinkBottomPadding = uiUtils.dpToPixel(uiUtils.fetchInt("ir_referralLinkBottomPadding", 5));
        txtReferralLink.setPadding(ir_referralLinkLeftPadding, ir_referralLinkTopPadding, ir_referralLinkRightPadding, ir_referralLinkBottomPadding);

        txtReferralLink.setTypeface(fontTypeface, uiUtils.getFontStyle("ir_referralLink_text_style", Typeface.NORMAL));
        txtReferralLink.setTextSize(uiUtils.fetchPositiveInt("ir_referralLink_text_size", 14));
        linearBorder.addView(txtReferralLink);

        //creating small view having black color for divider line
        View view = new View(activityCtx);
        final LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.005f);
        view.setLayoutParams(lparams);
        view.setBackgroundColor(uiUtils.fetchColor("ir_referralLink_divider_color", "#000000")); //black color line
        linearBorder.addView(view);

        LinearLayout sideLayout = new LinearLayout(activityCtx);
        sideLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.300f));
        linearBorder.addView(sideLayout);
        sideLayout.setOrientation(LinearLayout.VERTICAL);
        sideLayout.setGravity(Gravity.CENTER);
        sideLayout.setPadding(0, ir_referralLinkTopPadding, 0, ir_referralLinkBottomPadding);

        ImageView ivCopyIcon = new ImageView(activityCtx);
        // The icon size comes from positive dp values, 25 × 25dp by default.
        LinearLayout.LayoutParams copyIconLayoutParams = new LinearLayout.LayoutParams(uiUtils.dpToPixel(uiUtils.fetchPositiveInt("ir_referralLink_copy_btn_width", 25)), uiUtils.dpToPixel(uiUtils.fetchPositiveInt("ir_referralLink_copy_btn_height", 25)));
        ivCopyIcon.setLayoutParams(copyIconLayoutParams);
        ivCopyIcon.setImageResource(uiUtils.checkForDrawableResource("ir_copy"));
        // Tints the icon with the configured colour, black by default, whatever colours the
        // drawable has.
        ivCopyIcon.setColorFilter(uiUtils.fetchColor("ir_referralLink_copy_btn_color_filter", "#000000"));
        sideLayout.addView(ivCopyIcon);

        TextView txtCopyIcon = new TextView(activityCtx);
        txtCopyIcon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        txtCopyIcon.setText(uiUtils.fetchString("ir_referralLink_copy_btn_text", "Copy"));
        txtCopyIcon.setTypeface(fontTypeface, uiUtils.getFontStyle("ir_referralLink_copy_btn_text_style", Typeface.BOLD));
        txtCopyIcon.setTextColor(uiUtils.fetchColor("ir_referralLink_copy_btn_text_color", "#707B7C"));
        txtCopyIcon.setTextSize(uiUtils.fetchPositiveInt("ir_referralLink_copy_btn_text_size", 14));
        sideLayout.addView(txtCopyIcon);

        // The whole side column is the click target, so a tap on either the icon or the "Copy"
        // label copies the link.
        sideLayout.setOnClickListener(v -> {
            ClipboardManager clipboardManager = (ClipboardManager) activityCtx.getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the text the view holds at the moment of the tap, under the label "IR
            // Referral Link: ".
            ClipData clipData = ClipData.newPlainText("IR Referral Link: ", txtReferralLink.getText());
            // The toast and the invite tracking happen only when the clipboard service is
            // available. Every tap tracks one more invite.
            if (clipboardManager != null) {
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(activityCtx, uiUtils.fetchString("ir_referralLink_copy_btn_click_msg", "ReferralLink copied successfully!!"), Toast.LENGTH_SHORT).show();
                IxvoRaApi.getInstance(activityCtx).trackInvite("referral_link_invites_app", campaignID);
            }
        });

        // Here tracking depends on the tap, not on clipboard changes, so it works at any API level
        // and needs no attach listener.
        return linearBorder;
    }

}

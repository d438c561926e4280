/*
 * Builds a scrollable referral screen for an activity from campaign data carried in a Bundle.
 * proceed hands the bundle to IRCommon, copies its values into this object's fields and, only when
 * fetchDetails returns true, calls buildUI. buildUI stacks a web view banner, an optional
 * referral-link block, a label, the sharing buttons, an optional friend lead form and a bottom
 * section with stats and footer links, then makes the whole tree the activity's content. Which
 * optional parts appear depends on string codes in shareBtnList and on whether the footer texts
 * are empty. Most sizes, colours and texts come from UIUtils lookups by key, each with an inline
 * fallback.
 */
package com.ixvora.ixvora.ui.templates;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static com.ixvora.ixvora.internal.IRLogger.LogLevel.ERROR;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.ixvora.ixvora.api.IRLeadCaptureApi;
import com.ixvora.ixvora.internal.IRLogger;
import com.ixvora.ixvora.ui.SharingBtnViewClass;
import com.ixvora.ixvora.utils.IRUtils;
import com.ixvora.ixvora.utils.UIUtils;

import java.util.ArrayList;
import java.util.Objects;

public class IRStyleDefault {
    private final String TAG="IR-SD";
    /**
     * These fields are filled only in proceed and read by buildUI, so buildUI depends on a
     * successful fetchDetails having run first.
     */
    int homeFormType;
    IRCommon cmnClass;
    UIUtils uiUtils;
    Activity activityCtx;
    String homeSimpleBanner;
    String homeHeadText;
    String homeDescText;
    String popupDesc;
    /**
     * Raw list checked with contains("9") and contains("11"), so only elements equal to those
     * strings switch on the referral-link block and the lead form.
     */
    ArrayList shareBtnList;
    String shareSubject;
    String moreShareText;
    String referralLink;
    int campaignID;
    int userID;
    String popupShareText;
    String inviteMail;
    String whatsAppText;
    String showStatsView;
    String hiwText;
    String tncText;

    public IRStyleDefault(Activity act) {
        this.activityCtx = act;
    }

    /**
     * Creates fresh IRCommon and UIUtils helpers on each call, so calling it twice builds a second
     * tree into baseLayout.
     */
    public void proceed(Bundle bundle, LinearLayout baseLayout) {
        cmnClass = new IRCommon(activityCtx);
        uiUtils = new UIUtils(activityCtx);
        try {
            // When fetchDetails returns false nothing is built and this method never calls
            // setContentView, leaving the activity with whatever content it had.
            if (cmnClass.fetchDetails(bundle)) {
                homeFormType = cmnClass.getHomeFormType();
                homeSimpleBanner = cmnClass.getHomeSimpleBanner();
                homeHeadText = cmnClass.getHomeHeadText();
                homeDescText = cmnClass.getHomeDescText();
                popupDesc = cmnClass.getPopupDesc();
                shareBtnList = cmnClass.getShareBtnList();
                shareSubject = cmnClass.getShareSubject();
                moreShareText = cmnClass.getMoreShareText();
                referralLink = cmnClass.getReferralLink();
                campaignID = cmnClass.getCampaignID();
                userID = cmnClass.getUserID();
                popupShareText = cmnClass.getPopupShareText();
                inviteMail = cmnClass.getInviteMail();
                whatsAppText = cmnClass.getWhatsAppText();
                showStatsView = cmnClass.getShowStatsView();
                hiwText = cmnClass.getHiwText();
                tncText = cmnClass.getTncText();

                buildUI(baseLayout);
            }
        } catch (Exception e) {
            // The try also covers buildUI, so a failure while building any part of the screen is
            // logged and the activity is closed instead of showing a half-built view; errors
            // thrown later inside the submit click listener are not caught here.
            IRLogger.ir_log(ERROR,TAG,"Error = "+e,0);
            activityCtx.finish();
        }
    }

    public void buildUI(LinearLayout baseLayout) {
        // The scroll view goes into baseLayout first and holds a single vertical contentLayout,
        // which every later section is appended to in order.
        ScrollView scrollView = cmnClass.setScrollView();
        baseLayout.addView(scrollView);

        LinearLayout contentLayout = new LinearLayout(activityCtx);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        scrollView.addView(contentLayout);

        WebView webView = cmnClass.setWebView();
        uiUtils.loadWebViewData(homeFormType,homeSimpleBanner,homeHeadText,homeDescText,webView, popupDesc);
        contentLayout.addView(webView);

        // Called after the web view content is loaded and before the label, form and footer texts
        // are fetched, so moving it changes which lookups run before the locale switch.
        uiUtils.changeToCustomLocale();

        // The referral-link block needs both the "9" code and a non-empty link; a null link is
        // checked first, so it never reaches isEmpty.
        if (shareBtnList.contains("9") && (referralLink != null && !referralLink.isEmpty())) {
            IRReferralLinkUI refLink = new IRReferralLinkUI(activityCtx, referralLink, moreShareText, shareSubject, campaignID);
            LinearLayout refLinkLayout = refLink.formatTwo();
            contentLayout.addView(refLinkLayout);
        }

        TextView tvShareLabel = new TextView(activityCtx);
        LinearLayout.LayoutParams shareLblParam = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        // Each margin is a dp value from a keyed lookup passed through dpToPixel; with no override
        // the label gets 0 on three sides and 20 dp below.
        int topMargin = uiUtils.dpToPixel(uiUtils.fetchInt("ir_sharing_view_label_top_margin",0));
        int bottomMargin = uiUtils.dpToPixel(uiUtils.fetchInt("ir_sharing_view_label_bottom_margin",20));
        int leftMargin = uiUtils.dpToPixel(uiUtils.fetchInt("ir_sharing_view_label_left_margin",0));
        int rightMargin = uiUtils.dpToPixel(uiUtils.fetchInt("ir_sharing_view_label_right_margin",0));
        shareLblParam.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        tvShareLabel.setLayoutParams(shareLblParam);
        tvShareLabel.setText(uiUtils.fetchString("ir_sharing_view_label","REFER THROUGH ANY OF THESE!"));
        tvShareLabel.setTypeface(uiUtils.setFontTypeface(),uiUtils.getFontStyle("ir_sharing_view_label_text_style",Typeface.BOLD));
        tvShareLabel.setTextColor(uiUtils.fetchColor("ir_sharing_view_label_text_color","#000000"));
        tvShareLabel.setTextSize(uiUtils.fetchPositiveInt("ir_sharing_view_label_text_size",15));
        contentLayout.addView(tvShareLabel);

        // Packs the campaign values under fixed keys for SharingBtnViewClass, which builds the
        // button row from this bundle together with shareBtnList.
        Bundle bundle = new Bundle();
        bundle.putInt("userID", this.userID);
        bundle.putInt("campaignID", this.campaignID);
        bundle.putString("referral_link", referralLink);
        bundle.putString("popup_shareText", popupShareText);
        bundle.putString("inviteMail", inviteMail);
        bundle.putString("whatsp_txt", whatsAppText);
        bundle.putString("shareSubject", shareSubject);

        SharingBtnViewClass share = new SharingBtnViewClass(activityCtx, shareBtnList,bundle );
        View sharingBtnView = share.buildSharingBtnUI2();
        // A null result means no sharing view, and that section is simply left out.
        if(sharingBtnView!=null){
            contentLayout.addView(sharingBtnView);
        }

        // Lead form shown only for the "11" code; its margins default to 20 dp top and 30 dp each
        // side.
        if(shareBtnList.contains("11")) {

            LinearLayout captureLeadFormLayout = new LinearLayout(activityCtx);
            LinearLayout.LayoutParams captureLeadParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            int marginTop = uiUtils.dpToPixel(uiUtils.fetchInt("ir_friend_form_top_margin", 20));
            int marginLeft = uiUtils.dpToPixel(uiUtils.fetchInt("ir_friend_form_left_margin", 30));
            int marginRight = uiUtils.dpToPixel(uiUtils.fetchInt("ir_friend_form_right_margin", 30));
            int marginBottom = uiUtils.dpToPixel(uiUtils.fetchInt("ir_friend_form_bottom_margin", 0));
            captureLeadParams.topMargin = marginTop;
            captureLeadParams.leftMargin = marginLeft;
            captureLeadParams.rightMargin = marginRight;
            captureLeadParams.bottomMargin = marginBottom;
            captureLeadFormLayout.setLayoutParams(captureLeadParams);
            captureLeadFormLayout.setOrientation(LinearLayout.VERTICAL);
            captureLeadFormLayout.setGravity(Gravity.CENTER);
            contentLayout.addView(captureLeadFormLayout);

            TextView tv_captuerLeadLbl = new TextView(activityCtx);
            LinearLayout.LayoutParams lblParam = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            tv_captuerLeadLbl.setLayoutParams(lblParam);
            tv_captuerLeadLbl.setText(uiUtils.fetchString("ir_friend_form_label","Enter your friend's details"));
            tv_captuerLeadLbl.setTypeface(uiUtils.setFontTypeface(),uiUtils.getFontStyle("ir_friend_form_label_text_style",Typeface.BOLD));
            tv_captuerLeadLbl.setTextColor(uiUtils.fetchColor("ir_friend_form_label_text_color","#000000"));
            tv_captuerLeadLbl.setTextSize(uiUtils.fetchPositiveInt("ir_friend_form_label_text_size",17));
            captureLeadFormLayout.addView(tv_captuerLeadLbl);
            tv_captuerLeadLbl.setGravity(Gravity.CENTER);

            // One GradientDrawable instance becomes the background of all three input fields, so
            // any later change to it shows on every field.
            GradientDrawable fieldBorder = new GradientDrawable();
            int cornerRadius = uiUtils.dpToPixel(uiUtils.fetchInt("ir_friend_form_label_field_border_corner_radius",7));
            fieldBorder.setCornerRadius(cornerRadius);
            int strokeWidth = uiUtils.dpToPixel(uiUtils.fetchInt("ir_friend_form_label_field_border_width",1));
            fieldBorder.setStroke(strokeWidth, uiUtils.fetchColor("ir_friend_form_label_field_border_color","#000000"));

            int fieldPadding = uiUtils.dpToPixel(uiUtils.fetchInt("ir_friend_form_label_field_padding",10));

            TextInputEditText et_name = new TextInputEditText(activityCtx);
            LinearLayout.LayoutParams editTextParams1 = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            int topMargin1 = uiUtils.dpToPixel(uiUtils.fetchInt("ir_friend_form_label_name_field_top_margin",20));
            editTextParams1.topMargin = topMargin1;
            et_name.setLayoutParams(editTextParams1);
            et_name.setHint(uiUtils.fetchString("ir_friend_form_label_name_field_hint","Name"));
            et_name.setTextSize(uiUtils.fetchPositiveInt("ir_friend_form_label_field_text_size",14));
            et_name.setPadding(fieldPadding,fieldPadding,fieldPadding,fieldPadding);
            et_name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
            et_name.setHintTextColor(uiUtils.fetchColor("ir_friend_form_label_field_hint_color","#aaaaaa"));
            et_name.setTextColor(uiUtils.fetchColor("ir_friend_form_label_field_text_color","#000000"));
            et_name.setBackground(fieldBorder);
            captureLeadFormLayout.addView(et_name);

            TextInputEditText et_email = new TextInputEditText(activityCtx);
            LinearLayout.LayoutParams editTextParams2 = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            int topMargin2 = uiUtils.dpToPixel(uiUtils.fetchInt("ir_friend_form_label_email_field_top_margin",16));
            editTextParams2.topMargin = topMargin2;
            et_email.setLayoutParams(editTextParams2);
            et_email.setHint(uiUtils.fetchString("ir_friend_form_label_email_field_hint","Email"));
            et_email.setTextSize(uiUtils.fetchPositiveInt("ir_friend_form_label_field_text_size",14));
            et_email.setPadding(fieldPadding,fieldPadding,fieldPadding,fieldPadding);
            et_email.setHintTextColor(uiUtils.fetchColor("ir_friend_form_label_field_hint_color","#aaaaaa"));
            et_email.setTextColor(uiUtils.fetchColor("ir_friend_form_label_field_text_color","#000000"));
            et_email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            et_email.setBackground(fieldBorder);
            captureLeadFormLayout.addView(et_email);

            TextInputEditText et_mobile = new TextInputEditText(activityCtx);
            LinearLayout.LayoutParams editTextParams3 = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            int topMargin3 = uiUtils.dpToPixel(uiUtils.fetchInt("ir_friend_form_label_mobile_field_top_margin",16));
            editTextParams3.topMargin = topMargin3;
            et_mobile.setLayoutParams(editTextParams3);
            et_mobile.setHint(uiUtils.fetchString("ir_friend_form_label_mobile_field_hint","Mobile"));
            et_mobile.setTextSize(uiUtils.fetchPositiveInt("ir_friend_form_label_field_text_size",14));
            et_mobile.setPadding(fieldPadding,fieldPadding,fieldPadding,fieldPadding);
            et_mobile.setInputType(InputType.TYPE_CLASS_PHONE);
            et_mobile.setHintTextColor(uiUtils.fetchColor("ir_friend_form_label_field_hint_color","#aaaaaa"));
            et_mobile.setTextColor(uiUtils.fetchColor("ir_friend_form_label_field_text_color","#000000"));
            et_mobile.setBackground(fieldBorder);
            // The same limit caps input length through the filter and sets the minimum length in
            // the submit check, so with the fallback of 10 a number must be exactly 10 characters.
            int mobileDigitLimit = uiUtils.fetchPositiveInt("ir_MobieNoDigitLimit", 10);
            InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(mobileDigitLimit);
            et_mobile.setFilters(new InputFilter[]{lengthFilter});
            captureLeadFormLayout.addView(et_mobile);

            // If building the button fails, the error is logged and the form stays on screen
            // without a submit button while the rest of the screen is still built.
            try {
                GradientDrawable btnShapeDrawable = new GradientDrawable();
                // cornerRadius and strokeWidth are reused from the field border; the field
                // drawable already holds its own values, so reassigning them here does not change
                // it.
                cornerRadius = uiUtils.dpToPixel(uiUtils.fetchInt("ir_friend_form_label_submit_btn_border_corner_radius",30));
                btnShapeDrawable.setCornerRadius(cornerRadius);
                btnShapeDrawable.setColor(uiUtils.fetchColor("ir_statusBarColor","#4cae4c"));
                strokeWidth = uiUtils.dpToPixel(uiUtils.fetchInt("ir_friend_form_label_submit_btn_border_width",1));
                btnShapeDrawable.setStroke(strokeWidth, uiUtils.fetchColor("ir_friend_form_label_submit_btn_border_color","#00A300"));

                Button btnSubmit = new Button(activityCtx);
                LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(uiUtils.dpToPixel(uiUtils.fetchInt("ir_friend_form_label_submit_btn_width",160)), uiUtils.dpToPixel(uiUtils.fetchInt("ir_friend_form_label_submit_btn_height",40)));
                int topMarginB = uiUtils.dpToPixel(uiUtils.fetchInt("ir_friend_form_label_submit_btn_top_margin",18));
                int bottomMarginB = uiUtils.dpToPixel(uiUtils.fetchInt("ir_friend_form_label_submit_btn_bottom_margin",0));
                int leftMarginB = uiUtils.dpToPixel(uiUtils.fetchInt("ir_friend_form_label_submit_btn_left_margin",0));
                int rightMarginB = uiUtils.dpToPixel(uiUtils.fetchInt("ir_friend_form_label_submit_btn_right_margin",0));
                buttonParams.topMargin=topMarginB;
                buttonParams.bottomMargin=bottomMarginB;
                buttonParams.leftMargin=leftMarginB;
                buttonParams.rightMargin=rightMarginB;
                btnSubmit.setLayoutParams(buttonParams);
                btnSubmit.setText(uiUtils.fetchString("ir_friend_form_label_submit_btn_text","Submit"));
                btnSubmit.setTextColor(uiUtils.fetchColor("ir_friend_form_label_submit_btn_text_color","#FFFFFF"));
                btnSubmit.setTextSize(uiUtils.fetchPositiveInt("ir_friend_form_label_submit_btn_text_size",14));
                btnSubmit.setBackground(btnShapeDrawable);
                captureLeadFormLayout.addView(btnSubmit);

                // The lambda reads the three fields at click time; their text is copied into plain
                // strings before anything is cleared.
                btnSubmit.setOnClickListener(v -> {
                    String name = String.valueOf(et_name.getText());
                    String email = String.valueOf(et_email.getText());
                    String mobile = String.valueOf(et_mobile.getText());

                    IRUtils irUtils = new IRUtils(activityCtx);
                    boolean isEmailEntered = false;
                    boolean isEmailCorrect = false;
                    boolean isMobileCorrect = false;
                    boolean isCorrect = false;

                    // An email counts as entered whenever it is non-empty, even if it fails the
                    // pattern check, which then makes the whole submission invalid.
                    if (!email.isEmpty()) {
                        isEmailEntered = true;
                        if (!email.equals("null")) {
                            if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                                isEmailCorrect = true;
                            }
                        }
                    }

                    if (!mobile.isEmpty()) {
                        // Otherwise the mobile must match Patterns.PHONE and be at least
                        // mobileDigitLimit long; with the limit 10, "98765" fails on length and an
                        // empty mobile is left not correct.
                        if (mobile.equals("null") || (Patterns.PHONE.matcher(mobile).matches() && mobile.length() >= mobileDigitLimit)) {
                            isMobileCorrect = true;
                        }
                    }

                    // Every filled-in field has to be valid, and at least one must be filled in
                    if (!isEmailEntered) {
                        // Example: email empty and mobile "9876543210" passes; both empty fails.
                        if (isMobileCorrect) {
                            isCorrect = true;
                        }
                    } else {
                        // Mail Id is Entered
                        if (isEmailCorrect && (mobile.isEmpty() || isMobileCorrect)) {
                            isCorrect = true;
                        }
                    }

                    // Fields are cleared and focus returns to the name field on both success and
                    // failure; the values already copied above are what get sent or rejected.
                    Objects.requireNonNull(et_name.getText()).clear();
                    Objects.requireNonNull(et_mobile.getText()).clear();
                    Objects.requireNonNull(et_email.getText()).clear();
                    et_name.requestFocus();

                    if (isCorrect) {
                        // Argument order is email, name, campaignID, mobile, userID, not the
                        // on-screen field order, so keep it in step with the IRLeadCaptureApi
                        // constructor.
                        IRLeadCaptureApi irLeadCaptureApi = new IRLeadCaptureApi(email, name, campaignID, mobile, userID);
                        irLeadCaptureApi.trigger();
                    } else
                        irUtils.captureLeadResponseHandler("Incorrect Email ID or Mobile Number", "fail");
                });
            } catch (Exception e){
                IRLogger.ir_log(ERROR,TAG,"Error = "+e,0);
            }
        }
        // The bottom section is always added, whatever the share codes, and holds the stats view
        // and the footer row.
        LinearLayout llBottom = new LinearLayout(activityCtx);
        LinearLayout.LayoutParams bottomRowParam = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        int marginTop = uiUtils.dpToPixel(uiUtils.fetchInt("ir_bottom_layout_top_margin",18));
        bottomRowParam.topMargin = marginTop;
        llBottom.setLayoutParams(bottomRowParam);
        llBottom.setOrientation(LinearLayout.VERTICAL);
        llBottom.setGravity(Gravity.CENTER);
        llBottom.setBackgroundColor(uiUtils.fetchColor("ir_bottom_layout_background_color","#F5F5F5"));
        contentLayout.addView(llBottom);

        // The stats view goes into llBottom before footerLL is added, so it sits above the footer
        // links.
        cmnClass.setStatsView(llBottom,showStatsView);

        LinearLayout footerLL = new LinearLayout(activityCtx);
        footerLL.setOrientation(LinearLayout.HORIZONTAL);
        footerLL.setGravity(Gravity.CENTER_HORIZONTAL);
        footerLL.setWeightSum(2);
        llBottom.addView(footerLL);
        if (!TextUtils.isEmpty(tncText)) {
            TextView tvTnc = cmnClass.getTncView(tncText);
            footerLL.addView(tvTnc);
        }
        // The separator is added only when both texts are non-empty, placing it between the terms
        // link and the how-it-works link.
        if (!TextUtils.isEmpty(tncText) && !TextUtils.isEmpty(hiwText)) {
            TextView tvSlash = cmnClass.addSlashBetween();
            footerLL.addView(tvSlash);
        }
        if (!TextUtils.isEmpty(hiwText)) {
            TextView tvHiw = cmnClass.getHiwView(hiwText);
            footerLL.addView(tvHiw);
        }
        // Runs last so the complete tree is in place when baseLayout becomes the activity's
        // content.
        activityCtx.setContentView(baseLayout);
    }
}

/*
 * Builds a simpler referral screen for an activity from campaign data carried in a Bundle. proceed
 * copies values from IRCommon into fields and calls buildUI only when fetchDetails returns true.
 * buildUI stacks a web view banner, an optional referral-link block, the sharing buttons, the
 * stats view and a footer row of links inside a scroll view, then sets the tree as the activity's
 * content. Unlike the default style it has no lead form and no separate bottom container, and it
 * catches no exceptions, so failures reach the caller.
 */
package com.ixvora.ixvora.ui.templates;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixvora.ixvora.ui.SharingBtnViewClass;
import com.ixvora.ixvora.utils.UIUtils;

import java.util.ArrayList;

public class IRStyleOne {
    int homeFormType;
    IRCommon cmnClass;
    UIUtils uiUtils;
    Activity activityCtx;
    String homeSimpleBanner;
    String homeHeadText;
    String homeDescText;
    String popupDesc;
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
    public IRStyleOne(Activity act) {
        this.activityCtx = act;
    }

    public void proceed(Bundle bundle, LinearLayout baseLayout) {
        cmnClass = new IRCommon(activityCtx);
        uiUtils = new UIUtils(activityCtx);

        // On false nothing is built and this class never sets a content view; no exception from
        // fetchDetails or buildUI is caught here.
        if(cmnClass.fetchDetails(bundle)){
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
    }

    public void buildUI(LinearLayout baseLayout) {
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

        uiUtils.changeToCustomLocale();

        // Same rule as the default style: the "9" code plus a non-null, non-empty link, rendered
        // here with formatOne.
        if (shareBtnList.contains("9") && (referralLink != null && !referralLink.isEmpty())) {
            IRReferralLinkUI refLink = new IRReferralLinkUI(activityCtx, referralLink, moreShareText, shareSubject, campaignID);
            LinearLayout refLinkLayout = refLink.formatOne();
            contentLayout.addView(refLinkLayout);
        }

        Bundle bundle = new Bundle();
        bundle.putInt("userID", this.userID);
        bundle.putInt("campaignID", this.campaignID);
        bundle.putString("referral_link", referralLink);
        bundle.putString("popup_shareText", popupShareText);
        bundle.putString("inviteMail", inviteMail);
        bundle.putString("whatsp_txt", whatsAppText);
        bundle.putString("shareSubject", shareSubject);

        SharingBtnViewClass share = new SharingBtnViewClass(activityCtx, shareBtnList,bundle );
        // Uses buildSharingBtnUI rather than the second variant; a null result leaves the section
        // out.
        View sharingBtnView = share.buildSharingBtnUI();
        if(sharingBtnView!=null){
            contentLayout.addView(sharingBtnView);
        }

        // Stats go straight into contentLayout, below the sharing buttons and above the footer
        // row.
        cmnClass.setStatsView(contentLayout,showStatsView);

        LinearLayout footerLL = new LinearLayout(activityCtx);
        footerLL.setOrientation(LinearLayout.HORIZONTAL);
        footerLL.setGravity(Gravity.CENTER_HORIZONTAL);
        footerLL.setWeightSum(2);
        contentLayout.addView(footerLL);
        if (!TextUtils.isEmpty(tncText)) {
            TextView tvTnc = cmnClass.getTncView(tncText);
            footerLL.addView(tvTnc);
        }
        // The separator appears only when both footer texts are non-empty, between the terms and
        // how-it-works links.
        if (!TextUtils.isEmpty(tncText) && !TextUtils.isEmpty(hiwText)) {
            TextView tvSlash = cmnClass.addSlashBetween();
            footerLL.addView(tvSlash);
        }
        if (!TextUtils.isEmpty(hiwText)) {
            TextView tvHiw = cmnClass.getHiwView(hiwText);
            footerLL.addView(tvHiw);
        }
        // Called after every section is added, making baseLayout the activity's content.
        activityCtx.setContentView(baseLayout);
    }
}

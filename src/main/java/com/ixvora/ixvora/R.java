package com.ixvora.ixvora;

public final class R {

    private R() {
    }

    public static final class anim {

        private anim() {
        }

        public static int move = 2130772013;
    }

    public static final class bool {

        private bool() {
        }

        public static int ir_show_toast_from_capture_lead_form = 2131034117;
    }

    public static final class color {

        private color() {
        }

        public static int ir_actionbarDefaultBg = 2131099837;
        public static int ir_actionbarDefaultTitleColor = 2131099838;
        public static int ir_bottom_layout_background_color = 2131099839;
        public static int ir_friend_form_label_field_border_color = 2131099840;
        public static int ir_friend_form_label_field_hint_color = 2131099841;
        public static int ir_friend_form_label_submit_btn_border_color = 2131099842;
        public static int ir_friend_form_label_submit_btn_text_color = 2131099843;
        public static int ir_friend_form_label_text_color = 2131099844;
        public static int ir_hiw_label_text_color = 2131099845;
        public static int ir_login_form_field_hint_color = 2131099846;
        public static int ir_login_form_field_text_color = 2131099847;
        public static int ir_login_form_register_btn_bg_color = 2131099848;
        public static int ir_login_form_register_btn_text_color = 2131099849;
        public static int ir_referralLink_border_color = 2131099850;
        public static int ir_referralLink_copy_btn_color_filter = 2131099851;
        public static int ir_referralLink_copy_btn_text_color = 2131099852;
        public static int ir_referralLink_divider_color = 2131099853;
        public static int ir_referralLink_text_color = 2131099854;
        public static int ir_share_screen_background_color = 2131099855;
        public static int ir_sharing_view_label_text_color = 2131099856;
        public static int ir_slash_between_tnc_n_hiw_text_color = 2131099857;
        public static int ir_stats_label_text_color = 2131099858;
        public static int ir_statusBarColor = 2131099859;
        public static int ir_tnc_label_text_color = 2131099860;
    }

    public static final class drawable {

        private drawable() {
        }

        public static int cross_nv_new = 2131230932;
        public static int dotted = 2131230940;
        public static int ir_copy = 2131231062;
        public static int ir_more = 2131231063;
        public static int share = 2131231153;
    }

    public static final class integer {

        private integer() {
        }

        public static int ir_MobieNoDigitLimit = 2131427340;
        public static int ir_actionbarCloseBtnFontSize = 2131427341;
        public static int ir_actionbarCloseBtnHeight = 2131427342;
        public static int ir_actionbarCloseBtnWidth = 2131427343;
        public static int ir_actionbarTitleFontSize = 2131427344;
        public static int ir_bottom_layout_top_margin = 2131427345;
        public static int ir_friend_form_bottom_margin = 2131427349;
        public static int ir_friend_form_label_email_field_top_margin = 2131427350;
        public static int ir_friend_form_label_field_border_corner_radius = 2131427351;
        public static int ir_friend_form_label_field_border_width = 2131427352;
        public static int ir_friend_form_label_field_padding = 2131427353;
        public static int ir_friend_form_label_field_text_size = 2131427354;
        public static int ir_friend_form_label_mobile_field_top_margin = 2131427355;
        public static int ir_friend_form_label_name_field_top_margin = 2131427356;
        public static int ir_friend_form_label_submit_btn_border_corner_radius = 2131427357;
        public static int ir_friend_form_label_submit_btn_border_width = 2131427358;
        public static int ir_friend_form_label_submit_btn_bottom_margin = 2131427359;
        public static int ir_friend_form_label_submit_btn_height = 2131427360;
        public static int ir_friend_form_label_submit_btn_left_margin = 2131427361;
        public static int ir_friend_form_label_submit_btn_right_margin = 2131427362;
        public static int ir_friend_form_label_submit_btn_text_size = 2131427363;
        public static int ir_friend_form_label_submit_btn_top_margin = 2131427364;
        public static int ir_friend_form_label_submit_btn_width = 2131427365;
        public static int ir_friend_form_label_text_size = 2131427366;
        public static int ir_friend_form_left_margin = 2131427367;
        public static int ir_friend_form_right_margin = 2131427368;
        public static int ir_friend_form_top_margin = 2131427369;
        public static int ir_hiw_label_text_size = 2131427370;
        public static int ir_referralLinkBottomPadding = 2131427371;
        public static int ir_referralLinkLeftPadding = 2131427372;
        public static int ir_referralLinkRightPadding = 2131427373;
        public static int ir_referralLinkTopPadding = 2131427374;
        public static int ir_referralLink_border_dash_gap = 2131427375;
        public static int ir_referralLink_border_dash_width = 2131427376;
        public static int ir_referralLink_border_width = 2131427377;
        public static int ir_referralLink_copy_btn_height = 2131427378;
        public static int ir_referralLink_copy_btn_text_size = 2131427379;
        public static int ir_referralLink_copy_btn_width = 2131427380;
        public static int ir_referralLink_text_size = 2131427381;
        public static int ir_sharing_icon_height = 2131427382;
        public static int ir_sharing_icon_width = 2131427383;
        public static int ir_sharing_view_label_bottom_margin = 2131427384;
        public static int ir_sharing_view_label_left_margin = 2131427385;
        public static int ir_sharing_view_label_right_margin = 2131427386;
        public static int ir_sharing_view_label_text_size = 2131427387;
        public static int ir_sharing_view_label_top_margin = 2131427388;
        public static int ir_showActionbarOnScreen = 2131427389;
        public static int ir_slash_between_tnc_n_hiw_text_size = 2131427390;
        public static int ir_stats_label_text_size = 2131427391;
        public static int ir_tnc_label_text_size = 2131427393;
    }

    public static final class string {

        private string() {
        }

        public static int ir_Invalid_mobie = 2131951814;
        public static int ir_actionbarBackground = 2131951815;
        public static int ir_actionbarButtonTitle = 2131951816;
        public static int ir_actionbarCloseBtnTintColor = 2131951817;
        public static int ir_actionbarTitle = 2131951820;
        public static int ir_actionbarTitleColor = 2131951821;
        public static int ir_actionbarTitleStyle = 2131951822;
        public static int ir_alert_close_text = 2131951823;
        public static int ir_contactSync_loading_message = 2131951825;
        public static int ir_err_msg = 2131951826;
        public static int ir_fontStyle = 2131951827;
        public static int ir_friend_form_label = 2131951828;
        public static int ir_friend_form_label_email_field_hint = 2131951829;
        public static int ir_friend_form_label_mobile_field_hint = 2131951830;
        public static int ir_friend_form_label_name_field_hint = 2131951831;
        public static int ir_friend_form_label_submit_btn_text = 2131951832;
        public static int ir_friend_form_label_text_style = 2131951833;
        public static int ir_hiw_label_text_style = 2131951834;
        public static int ir_how_it_works = 2131951835;
        public static int ir_loading_message = 2131951836;
        public static int ir_login_buttonText = 2131951837;
        public static int ir_login_userEmailHint = 2131951838;
        public static int ir_login_userMobileHint = 2131951839;
        public static int ir_login_userNameHint = 2131951840;
        public static int ir_referralLink_copy_btn_click_msg = 2131951841;
        public static int ir_referralLink_copy_btn_text = 2131951842;
        public static int ir_referralLink_copy_btn_text_style = 2131951843;
        public static int ir_referralLink_text_style = 2131951844;
        public static int ir_screenBackgroundImg = 2131951845;
        public static int ir_sharing_view_label = 2131951846;
        public static int ir_sharing_view_label_text_style = 2131951847;
        public static int ir_slash_between_tnc_n_hiw_text = 2131951848;
        public static int ir_slash_between_tnc_n_hiw_text_style = 2131951849;
        public static int ir_stats = 2131951850;
        public static int ir_stats_label_text_style = 2131951851;
        public static int ir_tnc = 2131951852;
        public static int ir_tnc_label_text_style = 2131951853;
        public static int ir_valid_email = 2131951854;
    }
}

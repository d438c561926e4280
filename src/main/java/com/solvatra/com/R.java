package com.solvatra.com;

public final class R {
  private R() {}
  public static final class color {
    public static int appColor=0x7f06001f;
    public static int colorPrimary=0x7f060046;
    public static int colorPrimaryDark=0x7f060047;
    public static int iconBackground=0x7f0600ba;
    public static int splashscreen_background=0x7f06039d;
    private color() {}
  }
  public static final class drawable {
    public static int ic_hittv_name=0x7f080148;
    public static int ic_hittv_notification=0x7f080149;
    public static int node_modules_reactnavigation_elements_src_assets_backicon=0x7f08019c;
    public static int node_modules_reactnavigation_elements_src_assets_backiconmask=0x7f08019d;
    public static int notification_icon=0x7f0801a5;
    public static int rn_edit_text_material=0x7f0801af;
    public static int splashscreen=0x7f0801b3;
    public static int splashscreen_image=0x7f0801b4;
    public static int src_assets_hitttvimage=0x7f0801b5;
    public static int src_assets_icon=0x7f0801b6;
    public static int src_assets_images_applogo=0x7f0801b7;
    public static int src_assets_images_banner=0x7f0801b8;
    public static int src_assets_images_bghyd=0x7f0801b9;
    public static int src_assets_images_headerlogo2=0x7f0801ba;
    public static int src_assets_images_userprofile=0x7f0801bb;
    public static int src_assets_transparent_01=0x7f0801bc;
    private drawable() {}
  }
  public static final class integer {
    public static int react_native_dev_server_port=0x7f0b007a;
    public static int react_native_inspector_proxy_port=0x7f0b007b;
    private integer() {}
  }
  public static final class mipmap {
    public static int ic_launcher=0x7f100000;
    public static int ic_launcher_foreground=0x7f100001;
    public static int ic_launcher_round=0x7f100002;
    private mipmap() {}
  }
  public static final class raw {
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_antdesign=0x7f120001;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_entypo=0x7f120002;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_evilicons=0x7f120003;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_feather=0x7f120004;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome=0x7f120005;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_brands=0x7f120006;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_regular=0x7f120007;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_solid=0x7f120008;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_brands=0x7f120009;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_regular=0x7f12000a;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_solid=0x7f12000b;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontisto=0x7f12000c;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_foundation=0x7f12000d;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_ionicons=0x7f12000e;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialcommunityicons=0x7f12000f;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialicons=0x7f120010;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_octicons=0x7f120011;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_simplelineicons=0x7f120012;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_zocial=0x7f120013;
    public static int src_assets_fonts_arialregular=0x7f120014;
    public static int src_assets_fonts_balootammudu2bold=0x7f120015;
    public static int src_assets_fonts_balootammuduregular=0x7f120016;
    public static int src_assets_fonts_lohitteluguregular=0x7f120017;
    public static int src_assets_fonts_mangalregular=0x7f120018;
    public static int src_assets_fonts_quicksandbold=0x7f120019;
    public static int src_assets_fonts_quicksandregular=0x7f12001a;
    private raw() {}
  }
  public static final class string {
    public static int app_name=0x7f13001d;
    public static int default_web_client_id=0x7f130066;
    public static int expo_splash_screen_resize_mode=0x7f1300ad;
    public static int expo_splash_screen_status_bar_translucent=0x7f1300ae;
    public static int firebase_database_url=0x7f1300b6;
    public static int gcm_defaultSenderId=0x7f1300b7;
    public static int google_api_key=0x7f1300b8;
    public static int google_app_id=0x7f1300b9;
    public static int google_crash_reporting_api_key=0x7f1300ba;
    public static int google_storage_bucket=0x7f1300bb;
    public static int project_id=0x7f130176;
    private string() {}
  }
  public static final class style {
    public static int AppTheme=0x7f14000b;
    public static int ResetEditText=0x7f140175;
    public static int Theme_App_SplashScreen=0x7f140242;
    private style() {}
  }
}

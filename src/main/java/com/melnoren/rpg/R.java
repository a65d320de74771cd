package com.melnoren.rpg;

public final class R {
    public static final class attr {
        public static final int buttonSize = 2130771971;
        public static final int circleCrop = 2130771970;
        public static final int colorScheme = 2130771972;
        public static final int imageAspectRatio = 2130771969;
        public static final int imageAspectRatioAdjust = 2130771968;
        public static final int scopeUris = 2130771973;
    }
    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131099656;
        public static final int common_google_signin_btn_text_dark_default = 2131099648;
        public static final int common_google_signin_btn_text_dark_disabled = 2131099649;
        public static final int common_google_signin_btn_text_dark_focused = 2131099650;
        public static final int common_google_signin_btn_text_dark_pressed = 2131099651;
        public static final int common_google_signin_btn_text_light = 2131099657;
        public static final int common_google_signin_btn_text_light_default = 2131099652;
        public static final int common_google_signin_btn_text_light_disabled = 2131099653;
        public static final int common_google_signin_btn_text_light_focused = 2131099654;
        public static final int common_google_signin_btn_text_light_pressed = 2131099655;
        public static final int common_google_signin_btn_tint = 2131099658;
    }
    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837504;
        public static final int common_google_signin_btn_icon_dark = 2130837505;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837506;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837507;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2130837508;
        public static final int common_google_signin_btn_icon_disabled = 2130837509;
        public static final int common_google_signin_btn_icon_light = 2130837510;
        public static final int common_google_signin_btn_icon_light_focused = 2130837511;
        public static final int common_google_signin_btn_icon_light_normal = 2130837512;
        public static final int common_google_signin_btn_icon_light_normal_background = 2130837513;
        public static final int common_google_signin_btn_text_dark = 2130837514;
        public static final int common_google_signin_btn_text_dark_focused = 2130837515;
        public static final int common_google_signin_btn_text_dark_normal = 2130837516;
        public static final int common_google_signin_btn_text_dark_normal_background = 2130837517;
        public static final int common_google_signin_btn_text_disabled = 2130837518;
        public static final int common_google_signin_btn_text_light = 2130837519;
        public static final int common_google_signin_btn_text_light_focused = 2130837520;
        public static final int common_google_signin_btn_text_light_normal = 2130837521;
        public static final int common_google_signin_btn_text_light_normal_background = 2130837522;
        public static final int googleg_disabled_color_18 = 2130837523;
        public static final int googleg_standard_color_18 = 2130837524;
        public static final int ic_plusone_medium_off_client = 2130837525;
        public static final int ic_plusone_small_off_client = 2130837526;
        public static final int ic_plusone_standard_off_client = 2130837527;
        public static final int ic_plusone_tall_off_client = 2130837528;
        public static final int icon = 2130837529;
    }
    public static final class id {
        public static final int adjust_height = 2131165184;
        public static final int adjust_width = 2131165185;
        public static final int auto = 2131165190;
        public static final int cglGroup = 2131165194;
        public static final int cglLabel = 2131165193;
        public static final int dark = 2131165191;
        public static final int flBottomPanel = 2131165196;
        public static final int flButtonsLayout = 2131165197;
        public static final int flContentLayout = 2131165199;
        public static final int flHeader = 2131165195;
        public static final int flMidScroller = 2131165198;
        public static final int icon_only = 2131165187;
        public static final int light = 2131165192;
        public static final int mainLayout = 2131165200;
        public static final int none = 2131165186;
        public static final int silBody = 2131165202;
        public static final int silHeader = 2131165201;
        public static final int standard = 2131165188;
        public static final int tbBottomPanel = 2131165204;
        public static final int tbButtonsLayout = 2131165205;
        public static final int tbHeader = 2131165203;
        public static final int tbText = 2131165206;
        public static final int tflLabel = 2131165207;
        public static final int tflText = 2131165208;
        public static final int wide = 2131165189;
    }
    public static final class integer {
        public static final int google_play_services_version = 2130968576;
    }
    public static final class layout {
        public static final int choice_group_layout = 2130903040;
        public static final int form_layout = 2130903041;
        public static final int main = 2130903042;
        public static final int string_item_layout = 2130903043;
        public static final int text_box_layout = 2130903044;
        public static final int text_field_layout = 2130903045;
    }
    public static final class string {
        public static final int app_misconfigured = 2131034134;
        public static final int app_name = 2131034145;
        public static final int billing_key = 2131034148;
        public static final int common_google_play_services_enable_button = 2131034113;
        public static final int common_google_play_services_enable_text = 2131034114;
        public static final int common_google_play_services_enable_title = 2131034115;
        public static final int common_google_play_services_install_button = 2131034116;
        public static final int common_google_play_services_install_text = 2131034117;
        public static final int common_google_play_services_install_title = 2131034118;
        public static final int common_google_play_services_notification_ticker = 2131034119;
        public static final int common_google_play_services_unknown_issue = 2131034112;
        public static final int common_google_play_services_unsupported_text = 2131034120;
        public static final int common_google_play_services_update_button = 2131034121;
        public static final int common_google_play_services_update_text = 2131034122;
        public static final int common_google_play_services_update_title = 2131034123;
        public static final int common_google_play_services_updating_text = 2131034124;
        public static final int common_google_play_services_wear_update_text = 2131034125;
        public static final int common_open_on_phone = 2131034126;
        public static final int common_signin_button_text = 2131034127;
        public static final int common_signin_button_text_long = 2131034128;
        public static final int gamehelper_app_misconfigured = 2131034130;
        public static final int gamehelper_license_failed = 2131034131;
        public static final int gamehelper_sign_in_failed = 2131034129;
        public static final int gamehelper_unknown_error = 2131034132;
        public static final int google_api_signin_client_token = 2131034149;
        public static final int license_failed = 2131034135;
        public static final int market_url = 2131034146;
        public static final int ok_string = 2131034144;
        public static final int opengl_bad_texture_size = 2131034143;
        public static final int sign_in_failed = 2131034133;
        public static final int smint_id = 2131034147;
        public static final int sms_delive = 2131034141;
        public static final int sms_error = 2131034138;
        public static final int sms_no_net = 2131034140;
        public static final int sms_no_service = 2131034139;
        public static final int sms_not_delive = 2131034142;
        public static final int sms_sent = 2131034137;
        public static final int unknown_error = 2131034136;
    }
    public static final class styleable {
        public static final int[] LoadingImageView = { 2130771968, 2130771969, 2130771970 };
        public static final int[] SignInButton = { 2130771971, 2130771972, 2130771973 };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}

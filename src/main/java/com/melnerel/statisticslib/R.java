package com.melnerel.statisticslib;

public final class R {

    public static final class attr {

        public static final int buttonSize = 2130968645;
        public static final int circleCrop = 2130968659;
        public static final int colorScheme = 2130968675;
        public static final int imageAspectRatio = 2130968743;
        public static final int imageAspectRatioAdjust = 2130968744;
        public static final int scopeUris = 2130968872;
    }

    public static final class color {

        public static final int common_google_signin_btn_text_dark = 2131099725;
        public static final int common_google_signin_btn_text_dark_default = 2131099726;
        public static final int common_google_signin_btn_text_dark_disabled = 2131099727;
        public static final int common_google_signin_btn_text_dark_focused = 2131099728;
        public static final int common_google_signin_btn_text_dark_pressed = 2131099729;
        public static final int common_google_signin_btn_text_light = 2131099730;
        public static final int common_google_signin_btn_text_light_default = 2131099731;
        public static final int common_google_signin_btn_text_light_disabled = 2131099732;
        public static final int common_google_signin_btn_text_light_focused = 2131099733;
        public static final int common_google_signin_btn_text_light_pressed = 2131099734;
    }

    public static final class drawable {

        public static final int common_full_open_on_phone = 2131230843;
        public static final int common_google_signin_btn_icon_dark = 2131230844;
        public static final int common_google_signin_btn_icon_dark_disabled = 2131230845;
        public static final int common_google_signin_btn_icon_dark_focused = 2131230846;
        public static final int common_google_signin_btn_icon_dark_normal = 2131230847;
        public static final int common_google_signin_btn_icon_dark_pressed = 2131230848;
        public static final int common_google_signin_btn_icon_light = 2131230849;
        public static final int common_google_signin_btn_icon_light_disabled = 2131230850;
        public static final int common_google_signin_btn_icon_light_focused = 2131230851;
        public static final int common_google_signin_btn_icon_light_normal = 2131230852;
        public static final int common_google_signin_btn_icon_light_pressed = 2131230853;
        public static final int common_google_signin_btn_text_dark = 2131230854;
        public static final int common_google_signin_btn_text_dark_disabled = 2131230855;
        public static final int common_google_signin_btn_text_dark_focused = 2131230856;
        public static final int common_google_signin_btn_text_dark_normal = 2131230857;
        public static final int common_google_signin_btn_text_dark_pressed = 2131230858;
        public static final int common_google_signin_btn_text_light = 2131230859;
        public static final int common_google_signin_btn_text_light_disabled = 2131230860;
        public static final int common_google_signin_btn_text_light_focused = 2131230861;
        public static final int common_google_signin_btn_text_light_normal = 2131230862;
        public static final int common_google_signin_btn_text_light_pressed = 2131230863;
    }

    public static final class id {

        public static final int adjust_height = 2131296278;
        public static final int adjust_width = 2131296279;
        public static final int auto = 2131296289;
        public static final int dark = 2131296323;
        public static final int icon_only = 2131296360;
        public static final int light = 2131296459;
        public static final int none = 2131296507;
        public static final int standard = 2131296597;
        public static final int wide = 2131296697;
    }

    public static final class integer {

        public static final int google_play_services_version = 2131361804;
    }

    public static final class raw {

        public static final int gtm_analytics = 2131623937;
    }

    public static final class string {

        public static final int app_name = 2131689504;
        public static final int common_google_play_services_enable_button = 2131689525;
        public static final int common_google_play_services_enable_text = 2131689526;
        public static final int common_google_play_services_enable_title = 2131689527;
        public static final int common_google_play_services_install_button = 2131689528;
        public static final int common_google_play_services_install_title = 2131689530;
        public static final int common_google_play_services_notification_ticker = 2131689531;
        public static final int common_google_play_services_unknown_issue = 2131689532;
        public static final int common_google_play_services_unsupported_text = 2131689533;
        public static final int common_google_play_services_update_button = 2131689534;
        public static final int common_google_play_services_update_text = 2131689535;
        public static final int common_google_play_services_update_title = 2131689536;
        public static final int common_google_play_services_updating_text = 2131689537;
        public static final int common_google_play_services_wear_update_text = 2131689538;
        public static final int common_open_on_phone = 2131689539;
        public static final int common_signin_button_text = 2131689540;
        public static final int common_signin_button_text_long = 2131689541;
    }

    public static final class style {

        public static final int AppBaseTheme = 2131755015;
        public static final int AppTheme = 2131755016;
    }

    public static final class styleable {

        public static final int[] LoadingImageView = { 2130968659, 2130968743, 2130968744 };
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] SignInButton = { 2130968645, 2130968675, 2130968872 };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}

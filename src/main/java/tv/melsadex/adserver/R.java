package tv.melsadex.adserver;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 0x7f060037;
        public static final int common_google_signin_btn_text_dark_default = 0x7f060038;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f060039;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f06003a;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f06003b;
        public static final int common_google_signin_btn_text_light = 0x7f06003c;
        public static final int common_google_signin_btn_text_light_default = 0x7f06003d;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f06003e;
        public static final int common_google_signin_btn_text_light_focused = 0x7f06003f;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f060040;

        private color() {
        }
    }

    public static final class integer {
        public static final int google_play_services_version = 0x7f0a0008;

        private integer() {
        }
    }

    public static final class string {
        public static final int common_google_play_services_enable_button = 0x7f0f0052;
        public static final int common_google_play_services_enable_text = 0x7f0f0053;
        public static final int common_google_play_services_enable_title = 0x7f0f0054;
        public static final int common_google_play_services_install_button = 0x7f0f0055;
        public static final int common_google_play_services_install_title = 0x7f0f0057;
        public static final int common_google_play_services_notification_ticker = 0x7f0f0059;
        public static final int common_google_play_services_unknown_issue = 0x7f0f005a;
        public static final int common_google_play_services_unsupported_text = 0x7f0f005b;
        public static final int common_google_play_services_update_button = 0x7f0f005c;
        public static final int common_google_play_services_update_text = 0x7f0f005d;
        public static final int common_google_play_services_update_title = 0x7f0f005e;
        public static final int common_google_play_services_updating_text = 0x7f0f005f;
        public static final int common_google_play_services_wear_update_text = 0x7f0f0060;
        public static final int common_open_on_phone = 0x7f0f0061;
        public static final int common_signin_button_text = 0x7f0f0062;
        public static final int common_signin_button_text_long = 0x7f0f0063;

        private string() {
        }
    }

    public static final class styleable {
        public static final int LoadingImageView_circleCrop = 0x00000000;
        public static final int LoadingImageView_imageAspectRatio = 0x00000001;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0x00000002;
        public static final int[] LoadingImageView = {0x7f040069, 0x7f0400cf, 0x7f0400d0};
        public static final int SignInButton_buttonSize = 0x00000000;
        public static final int SignInButton_colorScheme = 0x00000001;
        public static final int SignInButton_scopeUris = 0x00000002;
        public static final int[] SignInButton = {0x7f040054, 0x7f04007b, 0x7f040121};

        private styleable() {
        }
    }

    public static final class attr {
        public static final int buttonSize = 0x7f040054;
        public static final int circleCrop = 0x7f040069;
        public static final int colorScheme = 0x7f04007b;
        public static final int imageAspectRatio = 0x7f0400cf;
        public static final int imageAspectRatioAdjust = 0x7f0400d0;
        public static final int scopeUris = 0x7f040121;

        private attr() {
        }
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 0x7f080078;
        public static final int common_google_signin_btn_icon_dark = 0x7f080079;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f08007a;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f08007b;
        public static final int common_google_signin_btn_icon_light = 0x7f08007e;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f08007f;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f080080;
        public static final int common_google_signin_btn_text_dark = 0x7f080082;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f080083;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f080084;
        public static final int common_google_signin_btn_text_light = 0x7f080087;
        public static final int common_google_signin_btn_text_light_focused = 0x7f080088;
        public static final int common_google_signin_btn_text_light_normal = 0x7f080089;

        private drawable() {
        }
    }

    public static final class id {
        public static final int adjust_height = 0x7f090022;
        public static final int adjust_width = 0x7f090023;
        public static final int auto = 0x7f090031;
        public static final int dark = 0x7f09005c;
        public static final int icon_only = 0x7f090086;
        public static final int light = 0x7f0900ac;
        public static final int none = 0x7f0900c6;
        public static final int standard = 0x7f090115;
        public static final int wide = 0x7f090174;

        private id() {
        }
    }
}

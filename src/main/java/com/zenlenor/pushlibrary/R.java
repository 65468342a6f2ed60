package com.zenlenor.pushlibrary;

/**
 * The {@code R} class will contain all of your package's resource integer ID
 * values, which you will use to reference graphics, layouts, and other resources
 * in application code.
 * 
 */
public final class R {

    private R() {};

    public static final class drawable {
        private drawable() {}
        public static final int ferme_btn = 0x7f0700c5;
        public static final int push_background = 0x7f07024e;
        public static final int push_header_background = 0x7f07024f;
        public static final int push_negative_button_background = 0x7f070250;
        public static final int push_popup_image = 0x7f070251;
        public static final int push_positive_button_background = 0x7f070252;
        public static final int video_bg = 0x7f070272;
    }

    public static final class color {
        private color() {}
        public static final int banners_header = 0x7f050001;
    }

    public static final class id {
        private id() {}
        //common
        public static final int textView1 = 0x7f0801dd;
        public static final int content_RL = 0x7f080091;
        public static final int close = 0x7f080074;
        public static final int loading = 0x7f080140;
        //Banner
        public static final int bannerViewpager = 0x7f08003b;
        public static final int bannerimage = 0x7f08003c;
        public static final int webview = 0x7f080234;

        public static final int header = 0x7f0800e5;

        public static final int headerContainer = 0x7f0800e6;

        public static final int backButton = 0x7f080032;
        public static final int tag0 = 0x7f0801ca;
        public static final int tag1 = 0x7f0801cb;

        /**
         * Interstitial
         */
        public static final int adImage = 0x7f080020;

        /**
         * ADV PUSH
         */
        public static final int txtPushTitle = 0x7f0801fd;

        public static final int txtPushContent = 0x7f0801fc;

        public static final int advancedPushButtons = 0x7f080024;

        public static final int btnNegativePushButton = 0x7f080049;

        public static final int btnPositivePushButton = 0x7f08004a;

        public static final int imgPushIcon = 0x7f080109;

        public static final int imgPushImage = 0x7f08010a;

        public static final int videoview = 0x7f080230;


    }

    public static final class layout {
        private layout() {}
        public static final int activity_webview = 0x7f0a0004;
        public static final int adapter_banner = 0x7f0a000a;
        public static final int advanced_push_popup = 0x7f0a000e;
        public static final int activity_interstitial = 0x7f0a0001;
        public static final int dialog_ad_image = 0x7f0a0031;
        public static final int dialog_video = 0x7f0a0035;
        public static final int fragment_banner2 = 0x7f0a003a;
        public static final int fragment_pub = 0x7f0a0042;
    }

    public static final class string {
        private string() {}
        public static final int error_message = 0x7f0d0062;
        public static final int loading_message = 0x7f0d0076;
        public static final int close_ad_button = 0x7f0d0026;

    }

    public static final class style {
        private style() {}
        public static final int AppBaseTheme = 0x7f0e0000;
        public static final int AppTheme = 0x7f0e0001;
        public static final int Theme_Transparent = 0x7f0e0017;

    }

    public static final class raw {
        private raw() {}
        public static final int mykeystore = 0x7f0c0001;
    }


}

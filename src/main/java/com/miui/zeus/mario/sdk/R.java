package com.miui.zeus.mario.sdk;

public final class R {
    private R() {
        // do nothing
    }

    public static final class string {
        public static final int app_name                                   = 0x7f0c0074;
        /**
         * 邀请码 字体颜色
         */
        public static final int invitationCode_color                       = 0x7f0c0204;
        /**
         * 昵称 字体颜色
         */
        public static final int nickName_color                             = 0x7f0c0208;

        private string() {
            // do nothing
        }
    }

    public static final class layout {
        public static final int activity_webview = 0x7f0a002b;

        private layout() {
            // do nothing
        }
    }

    public static final class id {
        public static final int mario_webview = 0x7f0801ea;

        private id() {
            // do nothing
        }
    }

    public static final class drawable {
        public static final int bg_circle = 0x7f070067;
        /**
         * 头像占坑符
         */
        public static final int header    = 0x7f0701db;

        private drawable() {
            // do nothing
        }
    }

    public static final class dimen {
        /**
         * 头像距离上边距
         */
        public static final int header_margin_top         = 0x7f0600b5;
        /**
         * 头像高度及宽度
         */
        public static final int header_size               = 0x7f0600b6;
        /**
         * 邀请码距离顶部距离
         */
        public static final int invitationCode_margin_top = 0x7f0600c1;
        /**
         * 邀请码 字体大小
         */
        public static final int invitationCode_size       = 0x7f0600c2;
        /**
         * 昵称距离左边距离
         */
        public static final int nickName_margin_left      = 0x7f0600e8;
        /**
         * 昵称距离上边推
         */
        public static final int nickName_margin_top       = 0x7f0600e9;
        /**
         * 昵称 字体大小
         */
        public static final int nickName_size             = 0x7f0600ea;
        /**
         * 昵称在不同屏幕 自适应宽度
         */
        public static final int nickName_width            = 0x7f0600eb;
        /**
         * 二维码距离顶部距离
         */
        public static final int qrCode_margin_top         = 0x7f0600fc;
        /**
         * 二维码宽度
         */
        public static final int qrCode_size               = 0x7f0600fd;
        public static final int share_view_height         = 0x7f060106;
        public static final int share_view_width          = 0x7f060107;

        private dimen() {
            // do nothing
        }
    }

    public static final class color {
        /**
         * 邀请码 字体颜色
         */
        public static final int invitationCode_color        = 0x7f0500ae;
        public static final int nickName_color              = 0x7f0500bb;
        public static final int status_bar_background       = 0x7f0500ee;
        public static final int xk_status_bar_background    = 0x7f050132;

        private color() {
            // do nothing
        }
    }
}

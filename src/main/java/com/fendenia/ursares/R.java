package com.fendenia.ursares;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 2131034164;
        public static int colorAccent = 2131034179;
        public static int ic_launcher_background = 2131034254;
        public static int purple_200 = 2131035175;
        public static int purple_500 = 2131035176;
        public static int purple_700 = 2131035177;
        public static int teal_200 = 2131035192;
        public static int teal_700 = 2131035193;
        public static int white = 2131035212;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_notification = 2131165377;
        public static int ic_notification_big = 2131165378;


        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558402;
        public static int ic_launcher_foreground = 2131558404;
        public static int ic_launcher_round = 2131558405;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131755055;
        public static int default_notification_channel_id = 2131755096;
        public static int lilith_sdk_additional_user_agreement_description = 2131755212;

        private string() {
        }
    }
}

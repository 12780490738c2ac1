package com.galnotra.sdk.check.lib;

public final class R {
    public static final class string {
        public static int app_name = 2131755055;

        private string() {
        }
    }

    private R() {
    }
}

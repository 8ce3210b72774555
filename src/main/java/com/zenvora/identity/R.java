package com.zenvora.identity;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131559771;

        private string() {
        }
    }
}

// Stand-in for com.google.android.gms.ads.AdRequest (Google ad service): a request that no ad ever fills.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {

    /** The error code an ad gets when no ad could load. */
    public static final int ERROR_CODE_NO_FILL = 3;

    /** Reports later, on the main thread, as a real load would. */
    static void noFill(Runnable report) {
        new Handler(Looper.getMainLooper()).post(report);
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

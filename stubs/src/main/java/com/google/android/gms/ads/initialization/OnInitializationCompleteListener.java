// Stand-in for com.google.android.gms.ads.initialization.OnInitializationCompleteListener (Google ad service).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}

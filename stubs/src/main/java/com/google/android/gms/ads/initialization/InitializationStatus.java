// Stand-in for com.google.android.gms.ads.initialization.InitializationStatus (Google ad service): the state initialize reports.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}

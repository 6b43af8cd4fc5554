// Stand-in for the Google Mobile Ads SDK interface of the same name (no adapters to report).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}

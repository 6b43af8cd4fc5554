// Stand-in for the Google Mobile Ads SDK class of the same name: the error every load reports.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
}

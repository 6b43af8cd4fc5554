// Stand-in for the Google Mobile Ads SDK class of the same name (no ad service in this build).
package com.google.android.gms.ads;

public class AdError {
}

// Plain stand-in for the Google Mobile Ads NativeAd, written from the app's uses (a field in
// SearchActivityDataaa and BottomDialogSheet, passed to populateNativeAdView). No ad ever loads,
// so no instance is ever made.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
}

// Plain stand-in for the Google Mobile Ads MobileAds, written from the app's call
// (SplashScreenActivity: MobileAds.initialize(this)). No ad SDK is started and no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context) {
    }
}

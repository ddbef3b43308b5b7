// Plain stand-in for the Google Mobile Ads NativeAdView, written from the app's uses (root of
// layout admob_native_ad; populateNativeAdView calls setNativeAd). A FrameLayout that shows no ad.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd nativeAd) {
    }
}

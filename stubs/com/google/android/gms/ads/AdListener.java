// A blank stand-in for Google Mobile Ads (AdMob), an ad service that isn't rebuilt here.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}

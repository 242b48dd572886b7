/*
 * Decides what leaving the app does. While a stored flag is on and the device is online, it shows
 * a one-time "more apps" prompt and clears the flag; otherwise it shows the exit confirmation or
 * just finishes the activity. The flag lives in private shared preferences behind two helpers. A
 * separate method loads an interstitial and shows it as soon as it has loaded.
 */
package com.mirolix.dskonekeysdk.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.mirolix.dskonekeysdk.R;
import com.mirolix.dskonekeysdk.controller.DialogController;
import com.mirolix.dskonekeysdk.utils.NetworkUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class mirolixAds {
    private static String TAG = "DoionlineAds";
    private static String keyAds = "keyAds";

    public static int timeDelayToHideAdmobBanner = 20_000;

    /**
     * The flag defaults to true, so the first online exit gets the prompt, and nothing in this
     * class writes true again. An offline exit leaves the flag set, so the prompt waits for the
     * next online exit.
     */
    public static void vAdsSoftwareWhenExit(Activity mActivity, boolean isShowDialogConfirm, InterstitialAd inAds) {
        if (isEnableAds(mActivity) && NetworkUtils.isInternetConnected(mActivity)) {
            DialogController.vDialogAdsMoreApps(mActivity);
            vSaveAdsStatus(mActivity, false);
        } else {
            if (isShowDialogConfirm)
                DialogController.vDialogExit(mActivity, inAds);
            else
                mActivity.finish();
        }
    }

    private static void vSaveAdsStatus(Context mContext, boolean isEnable) {
        SharedPreferences set = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // commit() writes synchronously, so the cleared flag is stored before the caller can
        // finish the activity.
        set.edit().putBoolean(keyAds, isEnable).commit();
    }

    private static boolean isEnableAds(Context mContext) {
        SharedPreferences set = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // A missing key reads as true, which is what makes the prompt appear on a fresh install.
        return set.getBoolean(keyAds, true);
    }

    public static void vInitAdmobInterstitial(Context context) {
        // The ad object is neither returned nor kept, so its only use is the show triggered from
        // onAdLoaded.
        final InterstitialAd mInterstitial = new InterstitialAd(context);
        mInterstitial.setAdUnitId(context.getString(R.string.adsIdInterstitial));
        mInterstitial.loadAd(new AdRequest.Builder().build());
        mInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (mInterstitial.isLoaded()) {
                    mInterstitial.show();
                }
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }
}

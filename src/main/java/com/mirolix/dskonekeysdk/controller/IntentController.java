/*
 * Builds Android intents from a given activity and starts them. ACTION_VIEW opens store pages or
 * any link, and ACTION_SEND shares text or an image file through a system chooser titled with the
 * app label from AppUtils. The methods are static and keep no state, and each call starts one
 * activity.
 */
package com.mirolix.dskonekeysdk.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.mirolix.dskonekeysdk.utils.AppUtils;

import java.io.File;

public class IntentController {

    public static void vAdsMoreApps(Activity mActivity) {
        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Mirolix")));
    }

    public static void vShareApp(Activity mActivity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The text is the app label, a newline, then a Play Store link ending in this app's own
        // package name.
        intent.putExtra(Intent.EXTRA_TEXT, AppUtils.getAppName(mActivity)
                + "\nhttps://play.google.com/store/apps/details?id=" + mActivity.getPackageName());
        mActivity.startActivity(Intent.createChooser(intent, AppUtils.getAppName(mActivity)));
    }

    public static void vFeedback(Activity mActivity) {
        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mActivity.getPackageName())));
    }

    public static void vOpenUrl(Activity mActivity, String url) {
        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void vSharePhoto(Activity mActivity, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        mActivity.startActivity(Intent.createChooser(intent, AppUtils.getAppName(mActivity)));
    }
}

/*
 * Reads the app's display label from its ApplicationInfo through the package manager and returns
 * it as a String.
 */
package com.mirolix.dskonekeysdk.utils;

import android.app.Activity;

public class AppUtils {

    public static String getAppName(Activity mActivity) {
        return mActivity.getApplicationInfo().loadLabel(mActivity.getPackageManager()).toString();
    }
}

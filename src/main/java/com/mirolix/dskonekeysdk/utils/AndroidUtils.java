/*
 * Returns the running device's API level, Build.VERSION.SDK_INT, for version checks.
 */
package com.mirolix.dskonekeysdk.utils;

import android.os.Build;

public class AndroidUtils {

    public static int getOSVersion() {
        return Build.VERSION.SDK_INT;
    }
}

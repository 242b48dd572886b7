/*
 * Reads window and display facts from an activity. One method tests whether the window has
 * FLAG_FULLSCREEN set by masking the flag bits. The other two return the display width and height
 * in pixels from the resources' display metrics.
 */
package com.mirolix.dskonekeysdk.utils;

import android.app.Activity;
import android.view.WindowManager;

public class ScreenUtils {

    public static boolean isFullScreen(Activity mActivity) {
        return (mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    public static int getScreenWidth(Activity mActivity) {
        return mActivity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Activity mActivity) {
        return mActivity.getResources().getDisplayMetrics().heightPixels;
    }
}

/*
 * Dialog helpers: one builds a plain Dialog whose theme depends on whether the activity is full
 * screen and on the OS version, the other tells whether a fragment with a given tag is already
 * held by a FragmentManager.
 */
package com.mirolix.dskonekeysdk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

@SuppressLint("InlinedApi")
public class DialogUtils {

    public static Dialog getNewDialog(Activity mActivity) {
        Dialog dialog;
        // Four theme choices, full screen or not crossed with OS version; above HONEYCOMB_MR1 the
        // Holo Light themes are used, otherwise the translucent no-title ones.
        if (ScreenUtils.isFullScreen(mActivity) == true) {
            if (AndroidUtils.getOSVersion() > Build.VERSION_CODES.HONEYCOMB_MR1) {
                dialog = new Dialog(mActivity, android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
            } else {
                dialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            }
        } else {
            if (AndroidUtils.getOSVersion() > Build.VERSION_CODES.HONEYCOMB_MR1) {
                dialog = new Dialog(mActivity, android.R.style.Theme_Holo_Light_NoActionBar);
            } else {
                dialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar);
            }
        }
        return dialog;
    }

    public static boolean isEnableShowDialogFragment(FragmentManager mFragmentManager, String tagDialogFragment) {

        boolean isEnable = true;
        // Returns false when any fragment carries the tag, so callers can avoid showing the same
        // dialog twice; TouchButton passes class simple names as tags.
        Fragment df = mFragmentManager.findFragmentByTag(tagDialogFragment);
        if (df != null) {
            isEnable = false;
        }
        return isEnable;
    }
}

/*
 * Stores three on/off switches for the SDK in a private SharedPreferences file: a social network
 * switch, a screen rotation switch and a full screen switch. Each switch has a static save method
 * that commits one boolean and a static read method that returns it, or a fixed default when
 * nothing has been saved yet.
 */
package com.mirolix.dskonekeysdk.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSettings {

    /**
     * The preferences file name comes from the class's simple name, so renaming the class points
     * every method at a new, empty file and all saved switches fall back to their defaults.
     */
    private static String TAG = AppSettings.class.getSimpleName();

    /**
     * Key strings inside the shared file; changing one leaves the value saved under the old key
     * unread.
     */
    private static String isEnableSocialNetwork = "isEnableSocialNetwork";

    private static String isEnableRotateScreen  = "isEnableRotateScreen";
    private static String isEnableFullScreen    = "isEnableFullScreen";

    /**
     * save enable social network
     *
     * @param mContext
     * @param mIsEnable
     */
    public static void vSaveEnableSocialNetwork(Context mContext, boolean mIsEnable) {
        SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(isEnableSocialNetwork, mIsEnable);
        // commit writes synchronously, so a read straight after this call sees the new value.
        editor.commit();
    }

    /**
     * check enable social network
     *
     * @param mContext
     * @return
     */
    public static boolean isEnableSocialNetwork(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // Defaults to true, so social features count as enabled until something saves false.
        return sp.getBoolean(isEnableSocialNetwork, true);
    }

    /**
     * save enable rotate screen
     *
     * @param mContext
     * @param mIsEnable
     */
    public static void vSaveEnableRotateScreen(Context mContext, boolean mIsEnable) {
        SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(isEnableRotateScreen, mIsEnable);
        editor.commit();
    }

    /**
     * check enable rotate screen
     *
     * @param mContext
     * @return
     */
    public static boolean isEnableRotateScreen(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // Defaults to false until a true is saved.
        return sp.getBoolean(isEnableRotateScreen, false);
    }

    /**
     * save enable fullscreen
     *
     * @param mContext
     * @param mIsEnable
     */
    public static void vSaveEnableFullScreen(Context mContext, boolean mIsEnable) {
        SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(isEnableFullScreen, mIsEnable);
        editor.commit();
    }

    /**
     * check enable fullscreen
     *
     * @param mContext
     * @return
     */
    public static boolean isEnableFullScreen(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return sp.getBoolean(isEnableFullScreen, false);
    }

}

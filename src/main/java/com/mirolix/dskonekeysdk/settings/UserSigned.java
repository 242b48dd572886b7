/*
 * Keeps the signed-in user's profile in a private SharedPreferences file named "UserSigned" and
 * exposes it through static methods. vSaveUserInfo writes the whole profile together with a
 * logged-in flag in one commit, and vSaveUserLanguage updates just the language. Each getter reads
 * one string back, returning an empty string when nothing is stored. vLogout removes part of the
 * profile and clears the flag, so isUserLogged is the check for whether the stored values belong
 * to an active session. Every key except the flag comes from KEY, so the strings there decide
 * where each value lives in the file.
 */
package com.mirolix.dskonekeysdk.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.mirolix.dskonekeysdk.servers.KEY;

public class UserSigned {

    /**
     * A fixed literal rather than the class name, so the file name survives a rename of this
     * class.
     */
    private static String TAG = "UserSigned";
    /**
     * Key of the logged-in flag; unlike the profile keys it is defined here rather than in KEY.
     */
    private static String isUserLogged        = "isUserLogged";

    public static void vSaveUserInfo(Context mContext,
                                     //account
                                     String userId, String userAccount, String userPassword, String userName,
                                     //avatar, gcm key
                                     String userCover, String userAvatar, String userGCMId,
                                     //info
                                     String userEmail, String userGender,String userBirthDayDate,
                                     String userBirthdayMonth, String userBirthdayYear,
                                     //others
                                     String userLanguage, String userAddress)
    {
        // All fourteen profile strings and the flag go into one editor, so commit stores them
        // together; a null argument removes that key, and its getter then returns the empty
        // default.
        SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
            editor.putString(KEY.userId, userId);
            editor.putString(KEY.userAccount, userAccount);
            editor.putString(KEY.userPassword, userPassword);
            editor.putString(KEY.userName, userName);
            editor.putString(KEY.userCover, userCover);
            editor.putString(KEY.userAvatar, userAvatar);
            editor.putString(KEY.userGCMId, userGCMId);
            editor.putString(KEY.userEmail, userEmail);
            editor.putString(KEY.userGender, userGender);
            editor.putString(KEY.userBirthdayDate, userBirthDayDate);
            editor.putString(KEY.userBirthdayMonth, userBirthdayMonth);
            editor.putString(KEY.userBirthdayYear, userBirthdayYear);
            editor.putString(KEY.userLanguage, userLanguage);
            editor.putString(KEY.userAddress, userAddress);
            editor.putBoolean(isUserLogged, true);
        // Setting the flag in the same commit as the profile keeps the flag and the profile values
        // updated together.
        editor.commit();
    }

    /**
     * Changes only the language key; the logged-in flag and the other profile values stay as they
     * are, so this can run whether or not a user is logged in.
     */
    public static void vSaveUserLanguage(Context mContext, String userLanguage) {
        SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
            editor.putString(KEY.userLanguage, userLanguage);
        editor.commit();
    }

    public static String getUserId(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // Every getter below follows this pattern: a missing key, including one removed by
        // vLogout, comes back as an empty string rather than null.
        return sp.getString(KEY.userId, "");
    }

    public static String getUserAccount(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return sp.getString(KEY.userAccount, "");
    }

    public static String getUserPassword(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return sp.getString(KEY.userPassword, "");
    }

    public static String getUserName(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return sp.getString(KEY.userName, "");
    }

    public static String getUserCover(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return sp.getString(KEY.userCover, "");
    }

    public static String getUserAvatar(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return sp.getString(KEY.userAvatar, "");
    }

    public static String getUserGCMId(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return sp.getString(KEY.userGCMId, "");
    }

    public static String getUserEmail(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return sp.getString(KEY.userEmail, "");
    }

    public static String getUserGender(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return sp.getString(KEY.userGender, "");
    }

    public static String getUserBirthdayDate(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return sp.getString(KEY.userBirthdayDate, "");
    }

    public static String getUserBirthdayMonth(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return sp.getString(KEY.userBirthdayMonth, "");
    }

    public static String getUserBirthdayYear(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return sp.getString(KEY.userBirthdayYear, "");
    }

    public static String getUserLatitude(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // No method of this class writes this key; the result is whatever has been put under it in
        // the "UserSigned" file, or the empty default.
        return sp.getString(KEY.userLatitude, "");
    }

    public static String getUserLongitude(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return sp.getString(KEY.userLongitude, "");
    }

    public static String getUserLanguage(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return sp.getString(KEY.userLanguage, "");
    }

    public static String getUserAddress(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return sp.getString(KEY.userAddress, "");
    }

    public static boolean isUserLogged(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // Defaults to false, so a fresh install reads as logged out.
        return sp.getBoolean(isUserLogged, false);
    }

    public static void vLogout(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
            // Putting null for a key removes it from the file. Eight keys are removed here; the
            // account, email, gender and birthday values remain stored and their getters keep
            // returning them after logout.
            editor.putString(KEY.userId, null);
            editor.putString(KEY.userPassword, null);
            editor.putString(KEY.userName, null);
            editor.putString(KEY.userCover, null);
            editor.putString(KEY.userAvatar, null);
            editor.putString(KEY.userGCMId, null);
            editor.putString(KEY.userLanguage, null);
            editor.putString(KEY.userAddress, null);
            // The flag is cleared in the same commit, so isUserLogged turns false together with
            // the removals.
            editor.putBoolean(isUserLogged, false);
        editor.commit();
    }

}

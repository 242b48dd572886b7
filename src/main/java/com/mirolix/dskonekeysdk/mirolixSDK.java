/*
 * Connects a host Activity to the SDK's floating TouchButton: the host builds one instance and
 * calls onCreate, onResume and onPause from its own lifecycle. The Activity, FragmentManager and
 * button are static, so the latest instance's constructor sets what every static helper acts on.
 * Saved settings drive everything: the social-network flag decides whether the button exists, and
 * the rotate and full-screen flags set orientation and window flags. onCreate may start a
 * background sign-in whose message counts or logout are applied on the UI thread.
 */
package com.mirolix.dskonekeysdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.mirolix.dskonekeysdk.controller.DialogController;
import com.mirolix.dskonekeysdk.dialogs.DialogChangePassword;
import com.mirolix.dskonekeysdk.dialogs.DialogMain;
import com.mirolix.dskonekeysdk.dialogs.DialogPhotoShare;
import com.mirolix.dskonekeysdk.dialogs.DialogPhotoShareGif;
import com.mirolix.dskonekeysdk.dialogs.DialogPhotoViewer;
import com.mirolix.dskonekeysdk.dialogs.DialogProfileEdit;
import com.mirolix.dskonekeysdk.dialogs.DialogSignUp;
import com.mirolix.dskonekeysdk.servers.KEY;
import com.mirolix.dskonekeysdk.servers.connects.User;
import com.mirolix.dskonekeysdk.settings.AppSettings;
import com.mirolix.dskonekeysdk.settings.UserSigned;
import com.mirolix.dskonekeysdk.utils.DialogUtils;
import com.mirolix.dskonekeysdk.utils.NetworkUtils;
import com.mirolix.dskonekeysdk.utils.TextUtils;
import com.mirolix.dskonekeysdk.views.TouchButton;

import org.json.JSONException;
import org.json.JSONObject;

public class mirolixSDK {
    // ===========================================================
    // Fields
    // ===========================================================
    private static Activity mActivity;
    private static FragmentManager mFragmentManager;

    /**
     * Created in onResume and destroyed in onPause or vRefresh, so it is null while paused or
     * while the social-network setting is off, which is why each static helper checks it first.
     */
    private static TouchButton mTouchButton;

    // ===========================================================
    // Constructors
    // ===========================================================

    public mirolixSDK(Activity mActivity, FragmentManager mFragmentManager) {
        this.mActivity = mActivity;
        this.mFragmentManager = mFragmentManager;

        // Orientation and window flags are applied as soon as the instance is built.
        vRefreshScreen();
    }

    public void onCreate() {
        // The server call runs only with a saved login, a network connection and the feature
        // enabled, and any one of these being false skips it.
        if (UserSigned.isUserLogged(mActivity) && NetworkUtils.isInternetConnected(mActivity) && AppSettings.isEnableSocialNetwork(mActivity))
            vUpdateNotify();
    }

    public void onResume() {
        if (AppSettings.isEnableSocialNetwork(mActivity)) {
            // Any earlier button is destroyed before a new one is made, so repeated onResume or
            // vRefresh calls leave just one.
            if (mTouchButton != null) mTouchButton.onDestroy();
            mTouchButton = new TouchButton(mActivity, mFragmentManager);

            // When isEnableShowDialogFragment returns false for the DialogMain tag, the button
            // moves to the top, and it is then hidden if the same check returns false for any of
            // the six other dialog tags.
            if (!DialogUtils.isEnableShowDialogFragment(mFragmentManager, DialogMain.class.getSimpleName())) {
                mTouchButton.moveToTop();

                if (!DialogUtils.isEnableShowDialogFragment(mFragmentManager, DialogSignUp.class.getSimpleName()) || !DialogUtils.isEnableShowDialogFragment(mFragmentManager, DialogProfileEdit.class.getSimpleName()) || !DialogUtils.isEnableShowDialogFragment(mFragmentManager, DialogPhotoViewer.class.getSimpleName()) || !DialogUtils.isEnableShowDialogFragment(mFragmentManager, DialogPhotoShare.class.getSimpleName()) || !DialogUtils.isEnableShowDialogFragment(mFragmentManager, DialogPhotoShareGif.class.getSimpleName()) || !DialogUtils.isEnableShowDialogFragment(mFragmentManager, DialogChangePassword.class.getSimpleName())) {
                    mTouchButton.hide();
                }
            }
        }
    }

    public void onPause() {
        // Pairs with onResume, which rebuilds the button.
        if (AppSettings.isEnableSocialNetwork(mActivity) && mTouchButton != null) {
            mTouchButton.onDestroy();
            mTouchButton = null;
        }
    }

    // ===========================================================
    // Methods
    // ===========================================================
    public void vRefresh() {
        // Call after the social-network setting changes: if it is enabled the button is rebuilt
        // through onResume, otherwise it is destroyed and cleared so the static helpers do
        // nothing.
        if (AppSettings.isEnableSocialNetwork(mActivity)) onResume();
        else if (mTouchButton != null) {
            mTouchButton.onDestroy();
            mTouchButton = null;
        }
    }

    public void vRefreshScreen() {
        if (AppSettings.isEnableRotateScreen(mActivity))
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        else
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (AppSettings.isEnableFullScreen(mActivity)) {
            // setFlags changes only the bits in the mask: here FULLSCREEN is set and
            // FORCE_NOT_FULLSCREEN cleared, and the else branch does the opposite, so exactly one
            // of the two is on afterwards.
            mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    public void vRefreshScreenFull() {
        // Same window flags as vRefreshScreen without touching orientation, skipped while no
        // Activity is stored.
        if (mActivity != null) {
            if (AppSettings.isEnableFullScreen(mActivity)) {
                mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            } else {
                mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
        }
    }

    /**
     * Static form for a given Activity that applies the same saved settings without needing an
     * instance.
     */
    public static void vRefreshScreen(Activity mActivity) {
        if (AppSettings.isEnableRotateScreen(mActivity))
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        else
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (AppSettings.isEnableFullScreen(mActivity)) {
            mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    public static void vRefreshScreenFull(Activity mActivity) {
        if (mActivity != null) {
            if (AppSettings.isEnableFullScreen(mActivity)) {
                mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            } else {
                mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
        }
    }

    public void vConfirmFullScreen() {

        DialogController.vDialogNormal(mActivity, mActivity.getString(R.string.textviewEnableFullScreen), mActivity.getString(R.string.textviewConfirmFullScreenOrNot), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the saved full-screen setting, so true becomes false and false becomes
                // true.
                AppSettings.vSaveEnableFullScreen(mActivity, !AppSettings.isEnableFullScreen(mActivity));

                DialogController.vDialogNormalDismiss();

                //DO THIS TO REFRESH THE ACTIVITY
                mActivity.finish();
                // After this Activity finishes, the app's launch intent is started with
                // FLAG_ACTIVITY_CLEAR_TOP so a new Activity comes up and picks up the flipped
                // setting.
                Intent i = mActivity.getPackageManager().getLaunchIntentForPackage(mActivity.getBaseContext().getPackageName());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mActivity.startActivity(i);
            }
        });
    }

    /**
     * These static helpers forward to the current button and do nothing while it is null, for
     * example between onPause and the next onResume.
     */
    public static void moveButtonTouchToCurrent() {
        if (mTouchButton != null) mTouchButton.moveToCurrent();
    }

    public static void moveButtonTouchToTop() {
        if (mTouchButton != null) mTouchButton.moveToTop();
    }

    public static void showButtonTouch() {
        if (mTouchButton != null) mTouchButton.show();
    }

    public static void hideButtonTouch() {
        if (mTouchButton != null) mTouchButton.hide();
    }

    public static void vInitAvatar() {
        if (mTouchButton != null) mTouchButton.vInitAvatar();
    }

    public static void vUpdateCountNotify(int mCountNotify) {
        if (mTouchButton != null) {
            mTouchButton.vUpdateCountNotify(mCountNotify);
        }
    }

    private void vUpdateNotify() {
        // The sign-in request runs off the UI thread, and its result is handed back through
        // runOnUiThread because the button and login state are changed there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject jsonObject = User.signIn(UserSigned.getUserAccount(mActivity), UserSigned.getUserPassword(mActivity), UserSigned.getUserLatitude(mActivity), UserSigned.getUserLongitude(mActivity), UserSigned.getUserGCMId(mActivity));
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A null response changes nothing and leaves the badge and login as they
                        // were.
                        if (jsonObject != null) { //CHECK MSG NOTIFY
                            try {
                                // Success means the parsed result differs from
                                // KEY.queryResultFailed and the text is neither "-1" nor "-2". Any
                                // other result logs the user out and resets the avatar.
                                if (Integer.parseInt(jsonObject.getString(KEY.tagQueryResult)) != KEY.queryResultFailed && !jsonObject.getString(KEY.tagQueryResult).equals("-1") && !jsonObject.getString(KEY.tagQueryResult).equals("-2")) {

                                    String countNewMsg = jsonObject.getString("totalNewMsg");
                                    String countNewNtf = jsonObject.getString("totalNewNtf");

                                    // Both counts must be integers or the badge is left as it is,
                                    // so "3" messages and "2" notifications give a badge of 5.
                                    if (TextUtils.isInt(countNewMsg) && TextUtils.isInt(countNewNtf)) {
                                        int mCountMsgNtf = Integer.parseInt(countNewMsg) + Integer.parseInt(countNewNtf);

                                        //UPDATE COUNT BUTTON
                                        vUpdateCountNotify(mCountMsgNtf);
                                        Log.i("countMsgNtf", countNewMsg + " : " + countNewNtf + " : " + mCountMsgNtf);
                                    }
                                } else {
                                    //LOGOUT
                                    UserSigned.vLogout(mActivity);

                                    //INIT AVATAR
                                    vInitAvatar();
                                }
                            } catch (JSONException e) {
                                // A missing key such as totalNewMsg lands here and leaves the
                                // badge and login untouched.
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }).start();
    }
}

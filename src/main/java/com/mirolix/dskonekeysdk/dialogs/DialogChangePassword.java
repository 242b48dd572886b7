/*
 * Lets a signed-in user set a new password from a dialog. onCreateDialog builds the window and
 * calls vInit to wire the header buttons. onClick checks the typed fields locally and then calls
 * vChangePassword, which sends the request on a worker thread and handles the answer back on the
 * UI thread. mActivity, captured in onAttach, is used for resources, stored user info, toasts and
 * the thread hop, so onAttach has to run before onCreateDialog. mirolixSDK.hideButtonTouch at
 * creation is paired with showButtonTouch in onDestroy.
 */
package com.mirolix.dskonekeysdk.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mirolix.dskonekeysdk.R;
import com.mirolix.dskonekeysdk.controller.AnimationController;
import com.mirolix.dskonekeysdk.controller.DialogController;
import com.mirolix.dskonekeysdk.controller.ToastController;
import com.mirolix.dskonekeysdk.mirolixSDK;
import com.mirolix.dskonekeysdk.servers.KEY;
import com.mirolix.dskonekeysdk.servers.connects.User;
import com.mirolix.dskonekeysdk.settings.UserSigned;
import com.mirolix.dskonekeysdk.utils.DialogUtils;
import com.mirolix.dskonekeysdk.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogChangePassword extends DialogFragment implements View.OnClickListener {

    /**
     * Host activity set in onAttach and read by every later method, including the worker's
     * runOnUiThread call.
     */
    private Activity mActivity;
    private EditText etPassword;
    private EditText etRePassword;

    @Override
    public void onAttach(Activity activity) {
        mActivity = activity;
        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = DialogUtils.getNewDialog(mActivity);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimSlideUpDown;
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.setContentView(R.layout.dialog_change_password);
        dialog.show();

        vInit(dialog);
        mirolixSDK.hideButtonTouch();
        return dialog;
    }

    /**
     * Looks up the header views and both password fields, and sends both header buttons to
     * onClick, which tells them apart by view id.
     */
    private void vInit(Dialog dialog) {
        TextView tvHeaderTitle = (TextView) dialog.findViewById(R.id.tvHeaderTitle);
        ImageButton ibHeaderLeft = (ImageButton) dialog.findViewById(R.id.ibHeaderLeft);
        ImageButton ibHeaderRight = (ImageButton) dialog.findViewById(R.id.ibHeaderRight);
        etPassword = (EditText) dialog.findViewById(R.id.etPassword);
        etRePassword = (EditText) dialog.findViewById(R.id.etRePassword);

        tvHeaderTitle.setText(getString(R.string.dialogTitleChangePassword));
        ibHeaderLeft.setImageResource(R.drawable.ic_back_white);
        ibHeaderRight.setImageResource(R.drawable.ic_ok_white);

        ibHeaderLeft.setOnClickListener(this);
        ibHeaderRight.setOnClickListener(this);
    }

    private void vChangePassword() {
        // The account and current password come from stored user info, not from the form; only the
        // new password is typed, and etRePassword serves only the match check in onClick.
        final String account = UserSigned.getUserAccount(mActivity);
        final String password = UserSigned.getUserPassword(mActivity);
        // Read on the UI thread before the worker starts, because the worker only uses these final
        // copies.
        final String newPassword = etPassword.getText().toString();

        // The loading dialog is dismissed first thing in the UI callback, whatever the outcome.
        DialogController.vDialogLoadingShowProcessing(mActivity, true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking call made off the UI thread; it returns null when the request or the
                // JSON parsing fails (see User.post).
                final JSONObject jsonObject = User.changePassword(account, password, newPassword);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogController.vDialogLoadingDismiss();
                        if (jsonObject != null) {
                            try {
                                // The result tag is parsed as an int and compared first with the
                                // success value, then with the failed value.
                                if (Integer.parseInt(jsonObject.getString(KEY.tagQueryResult)) == KEY.queryResultSuccess) {
                                    // Every stored field is passed back exactly as read, except
                                    // the password, which becomes newPassword, so later reads of
                                    // the stored password see the new one.
                                    UserSigned.vSaveUserInfo(mActivity, UserSigned.getUserId(mActivity),
                                            account, newPassword, UserSigned.getUserName(mActivity),
                                            UserSigned.getUserCover(mActivity), UserSigned.getUserAvatar(mActivity),
                                            UserSigned.getUserGCMId(mActivity), UserSigned.getUserEmail(mActivity),
                                            UserSigned.getUserGender(mActivity), UserSigned.getUserBirthdayDate(mActivity),
                                            UserSigned.getUserBirthdayMonth(mActivity), UserSigned.getUserBirthdayYear(mActivity),
                                            UserSigned.getUserLanguage(mActivity), UserSigned.getUserAddress(mActivity));
                                    DialogMain.vUpdatePass(account, newPassword);
                                    ToastController.vToastShort(mActivity, mActivity.getString(R.string.toastPasswordChanged));
                                    dismiss();
                                } else if (Integer.parseInt(jsonObject.getString(KEY.tagQueryResult)) == KEY.queryResultFailed) {
                                    // A failed result is reported as a wrong current password.
                                    ToastController.vToastShort(mActivity, mActivity.getString(R.string.toastWrongPassword));
                                } else {
                                    // Any other result shows the server's "message" text; if that
                                    // key is missing a JSONException is thrown, and the catch
                                    // below shows a general error.
                                    ToastController.vToastShort(mActivity, jsonObject.getString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastController.vToastErrorGeneral(mActivity);
                            }
                        } else {
                            // A null answer means no usable reply came back, because the
                            // connection failed or the body was not JSON.
                            ToastController.vToastCannotConnectToServer(mActivity);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        AnimationController.vAnimationClick(v);
        if (v.getId() == R.id.ibHeaderLeft) {
            dismiss();

        } else if (v.getId() == R.id.ibHeaderRight) {
            // Connectivity is checked before the fields, so when offline only the no-internet
            // toast appears.
            if (NetworkUtils.isInternetConnected(mActivity)) {
                // Needs at least 5 characters: "abcd" (4) is rejected with a shake, while "abcde"
                // goes on to the match check.
                if (etPassword.length() < 5) {
                    ToastController.vToastLong(mActivity, getString(R.string.toastTypeAccountPasswordNameShort));
                    etPassword.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.shake));
                } else if (!etPassword.getText().toString().equals(etRePassword.getText().toString())) {
                    ToastController.vToastLong(mActivity, getString(R.string.toastPasswordNotMatch));
                    etRePassword.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.shake));
                } else {
                    vChangePassword();
                }
            } else {
                ToastController.vToastNoInternet(mActivity);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the hideButtonTouch call made in onCreateDialog.
        mirolixSDK.showButtonTouch();
        super.onDestroy();
    }
}

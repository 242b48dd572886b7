/*
 * Collects a new account's fields plus an optional cover and avatar photo, then registers the
 * account and signs it in. Picking a photo leaves the dialog: vChooseCover and vChooseAvatar set a
 * static flag and start PhotoAdapter's chooser. The chosen path comes back through
 * vSaveCoverFilePathSignUp or vSaveAvatarFilePathSignUp into shared preferences, and onStart picks
 * it up, shows it, clears the stored value and resets both flags. On submit, onClick checks the
 * lengths and the password match, and vSignUp uploads any chosen photos and posts the form on a
 * worker thread before handling the answer on the UI thread. The screen is kept on, and the SDK
 * button hidden, from creation until onDestroy.
 */
package com.mirolix.dskonekeysdk.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mirolix.dskonekeysdk.R;
import com.mirolix.dskonekeysdk.controller.AnimationController;
import com.mirolix.dskonekeysdk.controller.DialogController;
import com.mirolix.dskonekeysdk.controller.ToastController;
import com.mirolix.dskonekeysdk.mirolixSDK;
import com.mirolix.dskonekeysdk.gallery.adapters.PhotoAdapter;
import com.mirolix.dskonekeysdk.photos.PhotoUploader;
import com.mirolix.dskonekeysdk.servers.API;
import com.mirolix.dskonekeysdk.servers.KEY;
import com.mirolix.dskonekeysdk.servers.connects.User;
import com.mirolix.dskonekeysdk.utils.DialogUtils;
import com.mirolix.dskonekeysdk.utils.FileUtils;
import com.mirolix.dskonekeysdk.utils.NetworkUtils;
import com.mirolix.dskonekeysdk.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogSignUp extends DialogFragment implements View.OnClickListener {

    /**
     * Set just before the cover chooser starts; onStart clears it, along with isChooseAvatar.
     */
    public static boolean isChooseCover = false;
    public static boolean isChooseAvatar = false;
    /**
     * Name of the preference file that holds both pending photo paths, under the keys
     * coverFilePathSignUp and avatarFilePathSignUp.
     */
    private static String TAG = "DialogSignUp";
    private static String coverFilePathSignUp = "coverFilePathSignUp";
    private static String avatarFilePathSignUp = "avatarFilePathSignUp";
    private Activity mActivity;
    /**
     * Path of the chosen cover, empty when none is chosen; vSignUp uploads it only when it is
     * non-empty. pathAvatar works the same way.
     */
    private String pathCover = "";
    private String pathAvatar = "";
    private EditText etAccount;
    private EditText etPassword;
    private EditText etRePassword;
    private EditText etName;
    private EditText etEmail;
    private EditText etAddress;
    private Spinner spGender;
    private Spinner spDate;
    private Spinner spMonth;
    private Spinner spYear;
    private ImageView ivProfileCover;
    private ImageView ivProfileAvatar;

    @Override
    public void onAttach(Activity activity) {
        mActivity = activity;
        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Sets the keep-screen-on flag on the host window; onDestroy clears it.
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Dialog dialog = DialogUtils.getNewDialog(mActivity);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimSlideUpDown;
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.setContentView(R.layout.dialog_sign_up_profile_edit);
        dialog.show();

        vInit(dialog);
        mirolixSDK.hideButtonTouch();
        return dialog;
    }

    private void vInit(Dialog dialog) {
        TextView tvHeaderTitle = (TextView) dialog.findViewById(R.id.tvHeaderTitle);
        ImageButton ibHeaderLeft = (ImageButton) dialog.findViewById(R.id.ibHeaderLeft);
        ImageButton ibHeaderRight = (ImageButton) dialog.findViewById(R.id.ibHeaderRight);

        ibHeaderLeft.setImageResource(R.drawable.ic_back_white);
        ibHeaderRight.setImageResource(R.drawable.ic_ok_white);

        ivProfileCover = (ImageView) dialog.findViewById(R.id.ivProfileCover);
        ivProfileAvatar = (ImageView) dialog.findViewById(R.id.ivProfileAvatar);

        etAccount = (EditText) dialog.findViewById(R.id.etAccount);
        etPassword = (EditText) dialog.findViewById(R.id.etPassword);
        etRePassword = (EditText) dialog.findViewById(R.id.etRePassword);
        etName = (EditText) dialog.findViewById(R.id.etName);
        etEmail = (EditText) dialog.findViewById(R.id.etEmail);
        etAddress = (EditText) dialog.findViewById(R.id.etAddress);
        spGender = (Spinner) dialog.findViewById(R.id.spGender);
        spDate = (Spinner) dialog.findViewById(R.id.spDate);
        spMonth = (Spinner) dialog.findViewById(R.id.spMonth);
        spYear = (Spinner) dialog.findViewById(R.id.spYear);

        Button btProfileLeft = (Button) dialog.findViewById(R.id.btProfileLeft);
        Button btProfileRight = (Button) dialog.findViewById(R.id.btProfileRight);

        tvHeaderTitle.setText(getString(R.string.dialogTitleSignUp));

        btProfileLeft.setText(getString(R.string.buttonChooseCover));
        btProfileRight.setText(getString(R.string.buttonChooseAvatar));

        // The account, password and confirmation fields are made visible explicitly for sign-up.
        etAccount.setVisibility(View.VISIBLE);
        etPassword.setVisibility(View.VISIBLE);
        etRePassword.setVisibility(View.VISIBLE);

        // The account and password fields are prefilled with the sign-up values that DialogMain
        // returns.
        etAccount.setText(DialogMain.getAccountSignUp());
        etPassword.setText(DialogMain.getPasswordSignUp());

        ibHeaderLeft.setOnClickListener(this);
        ibHeaderRight.setOnClickListener(this);
        ivProfileCover.setOnClickListener(this);
        ivProfileAvatar.setOnClickListener(this);
        btProfileLeft.setOnClickListener(this);
        btProfileRight.setOnClickListener(this);
    }

    private void vSignUp() {
        // Every value, spinner picks included, is read on the UI thread before the worker starts,
        // and the worker uses only these final copies.
        final String account = etAccount.getText().toString();
        final String password = etPassword.getText().toString();
        final String name = etName.getText().toString();
        final String email = etEmail.getText().toString();
        // Sends the genderArrayValue entry at the selected position, not the shown text, so that
        // array has to line up position for position with the spinner's entries.
        final String gender = getResources().getStringArray(R.array.genderArrayValue)[spGender.getSelectedItemPosition()];
        // The birthday parts are sent as the spinners' displayed text.
        final String date = spDate.getSelectedItem().toString();
        final String month = spMonth.getSelectedItem().toString();
        final String year = spYear.getSelectedItem().toString();
        final String address = etAddress.getText().toString();
        // Copied into finals so the worker uses the paths as they were at submit time, even if
        // onStart later changes the fields.
        final String coverPath = pathCover;
        final String avatarPath = pathAvatar;

        DialogController.vDialogLoadingShowProcessing(mActivity, true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String urlCover = null;
                String urlAvatar = null;
                // Uploads only when a photo was chosen. A failed upload returns null, which is
                // sent as an empty string, so sign-up goes ahead without that image.
                if (coverPath.length() > 0) {
                    urlCover = PhotoUploader.getUrlPhotoUploaded(coverPath, API.userUploadCover);
                }
                if (avatarPath.length() > 0) {
                    urlAvatar = PhotoUploader.getUrlPhotoUploaded(avatarPath, API.userUploadAvatar);
                }
                // Posted only after both uploads have finished, because the form carries their
                // urls.
                final JSONObject jsonObject = User.signUp(account, password, name,
                        urlCover != null ? urlCover : "", urlAvatar != null ? urlAvatar : "",
                        email, gender, date, month, year, address);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogController.vDialogLoadingDismiss();
                        if (jsonObject != null) {
                            try {
                                // On success the dialog closes first, then the account and
                                // password are handed to DialogMain and vSignIn is called with
                                // them.
                                if (Integer.parseInt(jsonObject.getString(KEY.tagQueryResult)) == KEY.queryResultSuccess) {
                                    dismiss();
                                    DialogMain.vAppendAccountPassword(account, password);
                                    DialogMain.vSignIn(account, password);
                                } else {
                                    // Any other result shows the server's "message"; if the key is
                                    // missing a JSONException is thrown and caught below with a
                                    // general error toast.
                                    ToastController.vToastShort(mActivity, jsonObject.getString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastController.vToastErrorGeneral(mActivity);
                            }
                        } else {
                            // A null answer means the post failed or the reply was not JSON.
                            ToastController.vToastCannotConnectToServer(mActivity);
                        }
                    }
                });
            }
        }).start();
    }

    private void vChooseCover() {
        // Flag set before the chooser opens; onStart clears it when the dialog starts again.
        isChooseCover = true;
        PhotoAdapter.vChoosePhotoCache(mActivity);
    }

    private void vChooseAvatar() {
        isChooseAvatar = true;
        PhotoAdapter.vChoosePhotoCache(mActivity);
    }

    /**
     * Stores the chooser's result path; commit makes it readable right away in onStart.
     * vSaveAvatarFilePathSignUp does the same for the avatar.
     */
    public static void vSaveCoverFilePathSignUp(Context mContext, String photoPath) {
        SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(coverFilePathSignUp, photoPath);
        editor.commit();
    }

    private String getCoverFilePathSignUp(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // Returns an empty string when no path is stored, and onStart treats empty as nothing
        // chosen.
        return sp.getString(coverFilePathSignUp, "");
    }

    public static void vSaveAvatarFilePathSignUp(Context mContext, String photoPath) {
        SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(avatarFilePathSignUp, photoPath);
        editor.commit();
    }

    private String getAvatarFilePathSignUp(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return sp.getString(avatarFilePathSignUp, "");
    }

    @Override
    public void onStart() {
        // onStart runs after onCreateDialog, so the image views set in vInit exist here. A
        // non-empty stored path is kept in pathCover, decoded and shaped for the cover view, then
        // cleared so a later onStart does not load it again.
        if (getCoverFilePathSignUp(mActivity).length() > 0) {
            pathCover = getCoverFilePathSignUp(mActivity);
            ivProfileCover.setImageBitmap(Utils.getBitmapUserCover(BitmapFactory.decodeFile(pathCover), mActivity));
            vSaveCoverFilePathSignUp(mActivity, "");
        }
        if (getAvatarFilePathSignUp(mActivity).length() > 0) {
            pathAvatar = getAvatarFilePathSignUp(mActivity);
            ivProfileAvatar.setImageBitmap(Utils.getBitmapAvatarSquare(BitmapFactory.decodeFile(pathAvatar), mActivity));
            vSaveAvatarFilePathSignUp(mActivity, "");
        }
        // Both flags are reset on every start, whether or not a path was found.
        isChooseCover = false;
        isChooseAvatar = false;
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        // The two text buttons skip the click animation; the header buttons and the image views
        // get it.
        if (v.getId() != R.id.btProfileLeft && v.getId() != R.id.btProfileRight) {
            AnimationController.vAnimationClick(v);
        }
        if (v.getId() == R.id.ibHeaderLeft) {
            dismiss();

        } else if (v.getId() == R.id.ibHeaderRight) {
            if (NetworkUtils.isInternetConnected(mActivity)) {
                // Account, password and name each need at least 5 characters (> 4); a 4-character
                // name fails even when the other two pass.
                if (etAccount.length() > 4 && etPassword.length() > 4 && etName.length() > 4) {
                    if (etPassword.getText().toString().equals(etRePassword.getText().toString())) {
                        vSignUp();
                    } else {
                        ToastController.vToastLong(mActivity, getString(R.string.toastPasswordNotMatch));
                        etRePassword.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.shake));
                    }
                } else {
                    ToastController.vToastLong(mActivity, getString(R.string.toastTypeAccountPasswordNameShort));
                    // One animation object is shared by every short field, so those fields shake
                    // together.
                    Animation shake = AnimationUtils.loadAnimation(mActivity, R.anim.shake);
                    // < 5 is the exact complement of > 4, so every field that failed the rule
                    // above shakes.
                    if (etAccount.length() < 5) {
                        etAccount.startAnimation(shake);
                    }
                    if (etPassword.length() < 5) {
                        etPassword.startAnimation(shake);
                    }
                    if (etName.length() < 5) {
                        etName.startAnimation(shake);
                    }
                }
            } else {
                ToastController.vToastNoInternet(mActivity);
            }

        } else if (v.getId() == R.id.ivProfileCover || v.getId() == R.id.btProfileLeft) {
            // The chooser opens only if the storage check on FileUtils.folderMain passes;
            // otherwise a toast is shown instead.
            if (Utils.isSDCardOK(FileUtils.folderMain)) {
                vChooseCover();
            } else {
                ToastController.vToastSDCardNotOK(mActivity);
            }
        } else if (v.getId() == R.id.ivProfileAvatar || v.getId() == R.id.btProfileRight) {
            if (Utils.isSDCardOK(FileUtils.folderMain)) {
                vChooseAvatar();
            } else {
                ToastController.vToastSDCardNotOK(mActivity);
            }
        }
    }

    @Override
    public void onDestroy() {
        mirolixSDK.showButtonTouch();
        // Clears the keep-screen-on flag set in onCreateDialog.
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }
}

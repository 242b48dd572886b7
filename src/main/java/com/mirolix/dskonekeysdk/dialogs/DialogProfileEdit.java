/*
 * Shows a dialog for editing the signed-in user's profile: name, email, address, gender, birthday,
 * cover image and avatar image. The fields start from values stored in UserSigned, and the two
 * images are loaded from the stored URLs. Picking a new image goes through PhotoAdapter, and the
 * chosen file path comes back through SharedPreferences, which onStart reads. Confirming compares
 * the form with the stored profile, then chains background uploads (cover, then avatar) before
 * sending the info update. After a successful update the result is saved locally and DialogMain is
 * refreshed.
 */
package com.mirolix.dskonekeysdk.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import com.mirolix.dskonekeysdk.photos.PhotoLoader;
import com.mirolix.dskonekeysdk.photos.PhotoUploader;
import com.mirolix.dskonekeysdk.servers.API;
import com.mirolix.dskonekeysdk.servers.KEY;
import com.mirolix.dskonekeysdk.servers.connects.User;
import com.mirolix.dskonekeysdk.settings.UserSigned;
import com.mirolix.dskonekeysdk.utils.DialogUtils;
import com.mirolix.dskonekeysdk.utils.FileUtils;
import com.mirolix.dskonekeysdk.utils.NetworkUtils;
import com.mirolix.dskonekeysdk.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogProfileEdit extends DialogFragment implements View.OnClickListener {

    /**
     * Public static flag set to true just before the photo picker is opened for the cover; onStart
     * always resets it to false.
     */
    public static boolean isChooseCover = false;
    /**
     * Serves both as the SharedPreferences file name for both pending image paths and as the key
     * of the cover path.
     */
    private static String wallFilePath = "wallFilePath";
    public static boolean isChooseAvatar = false;
    /**
     * Key of the pending avatar path, kept inside the same preferences file named by wallFilePath.
     */
    private static String avatarFilePath = "avatarFilePath";
    /**
     * Activity captured in onAttach; every callback and background thread uses it for resources,
     * preferences and UI-thread posting.
     */
    private Activity mActivity;
    private AdView adView;
    /**
     * Local file path of a newly chosen cover; an empty string means no new cover was picked in
     * this dialog.
     */
    private String pathWall = "";
    /**
     * Local file path of a newly chosen avatar; an empty string means no new avatar was picked.
     */
    private String pathAvatar = "";
    private EditText etAccount;
    private EditText etPassword;
    private EditText etRePassword;
    private EditText etName;
    private EditText etEmail;
    private Spinner spGender;
    private Spinner spDate;
    private Spinner spMonth;
    private Spinner spYear;
    private ImageView ivProfileCover;
    private ImageView ivProfileAvatar;
    private Button btProfileLeft;
    private Button btProfileRight;
    /**
     * Starts as the stored cover URL so an unchanged cover is resent as-is; a successful upload
     * replaces it with the new URL, and a failed one leaves null.
     */
    private String URLCover;
    /**
     * Same role as URLCover, for the avatar.
     */
    private String URLAvatar;
    private EditText etAddress;

    @Override
    public void onAttach(Activity activity) {
        mActivity = activity;
        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Keeps the screen on while the dialog is open; onDestroy clears this flag.
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Dialog dialog = DialogUtils.getNewDialog(mActivity);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimSlideUpDown;
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.setContentView(R.layout.dialog_sign_up_profile_edit);
        dialog.show();

        // Seeded here so that vRunThreadEditProfile sends the current image URLs when no new image
        // was uploaded.
        URLCover = UserSigned.getUserCover(mActivity);
        URLAvatar = UserSigned.getUserAvatar(mActivity);

        vInit(dialog);
        mirolixSDK.hideButtonTouch();
        return dialog;
    }

    /**
     * Dismisses without any network call if nothing differs from the stored profile; otherwise it
     * picks the first step of the save chain.
     */
    private void editProfile() {
        final String[] genderValueArray = getResources().getStringArray(R.array.genderArrayValue);
        // Gender is compared by its value string from genderArrayValue at the selected spinner
        // position, not by the spinner label; birthday spinners compare their displayed text.
        if (pathWall.length() == 0 && pathAvatar.length() == 0
                && etName.getText().toString().equals(UserSigned.getUserName(mActivity))
                && etEmail.getText().toString().equals(UserSigned.getUserEmail(mActivity))
                && etAddress.getText().toString().equals(UserSigned.getUserAddress(mActivity))
                && genderValueArray[spGender.getSelectedItemPosition()].equals(UserSigned.getUserGender(mActivity))
                && spDate.getSelectedItem().toString().equals(UserSigned.getUserBirthdayDate(mActivity))
                && spMonth.getSelectedItem().toString().equals(UserSigned.getUserBirthdayMonth(mActivity))
                && spYear.getSelectedItem().toString().equals(UserSigned.getUserBirthdayYear(mActivity))) {
            // info no change
            dismiss();
        } else {
            // These four conditions are mutually exclusive, so exactly one branch runs: no new
            // images means update info directly; otherwise the chain starts with the cover, or
            // with the avatar alone.
            if (pathWall.length() == 0 && pathAvatar.length() == 0) {
                //info changed
                vRunThreadEditProfile();
            }
            if (pathWall.length() > 0 && pathAvatar.length() > 0) {
                // = Coves & Avatar were changed, firstly upload Cover now
                vRunThreadUploadCover();
            }
            if (pathWall.length() == 0 && pathAvatar.length() > 0) {
                // = Avatar was changed
                vRunThreadUploadAvatar();
            }
            if (pathAvatar.length() == 0 && pathWall.length() > 0) {
                // = Cover was changed
                vRunThreadUploadCover();
            }
        }
    }

    /**
     * Last step of the save chain, reached directly or after the uploads, and it uses the current
     * URLCover and URLAvatar.
     */
    private void vRunThreadEditProfile() {
        DialogController.vDialogLoadingShow(mActivity, mActivity.getString(R.string.dialogMessageProcessing), true);
        final String[] genderValueArray = mActivity.getResources().getStringArray(R.array.genderArrayValue);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread and reads the form widgets from there; a null result
                // means the request failed.
                final JSONObject jsonObject = User.updateInfo(mActivity, etName.getText().toString(), URLCover,
                        URLAvatar, etEmail.getText().toString(),
                        genderValueArray[spGender.getSelectedItemPosition()],
                        spDate.getSelectedItem().toString(), spMonth.getSelectedItem().toString(),
                        spYear.getSelectedItem().toString(), etAddress.getText().toString());
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The loading dialog is closed before checking the result, so every path
                        // below leaves it dismissed.
                        DialogController.vDialogLoadingDismiss();
                        if (jsonObject == null) {
                            ToastController.vToastCannotConnectToServer(mActivity);
                            return;
                        }
                        try {
                            // The server's result tag is parsed as an integer; any value other
                            // than the success code falls through silently, keeping the dialog
                            // open with no toast.
                            if (Integer.parseInt(jsonObject.getString(KEY.tagQueryResult)) == KEY.queryResultSuccess) {
                                // Rewrites the stored profile, keeping id, account, password, GCM
                                // id and language from UserSigned and taking the rest from the
                                // form and the possibly new image URLs.
                                UserSigned.vSaveUserInfo(mActivity, UserSigned.getUserId(mActivity),
                                        UserSigned.getUserAccount(mActivity), UserSigned.getUserPassword(mActivity),
                                        etName.getText().toString(), URLCover, URLAvatar, UserSigned.getUserGCMId(mActivity),
                                        etEmail.getText().toString(),
                                        genderValueArray[spGender.getSelectedItemPosition()],
                                        spDate.getSelectedItem().toString(), spMonth.getSelectedItem().toString(),
                                        spYear.getSelectedItem().toString(), UserSigned.getUserLanguage(mActivity), etAddress.getText().toString());
                                ToastController.vToastShort(mActivity, mActivity.getString(R.string.toastProfileEditSuccess));
                                // Dismissing first triggers onDestroy, which restores the floating
                                // button and reloads the avatar; then the main dialog refreshes to
                                // show the new data.
                                dismiss();
                                DialogMain.vRefresh();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastController.vToastErrorGeneral(mActivity);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * First upload step when a cover was chosen; on success it continues with the avatar upload if
     * one is pending, otherwise with the info update.
     */
    private void vRunThreadUploadCover() {
        DialogController.vDialogLoadingShow(mActivity, getString(R.string.dialogMessageUploadingCover), true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Overwrites URLCover with the uploaded photo's URL; a null result stops the chain
                // at the next step, and the profile info is not updated.
                URLCover = PhotoUploader.getUrlPhotoUploaded(pathWall, API.userUploadCover);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogController.vDialogLoadingDismiss();
                        if (URLCover == null) {
                            ToastController.vToastCannotConnectToServer(mActivity);
                            return;
                        }
                        if (pathAvatar.length() > 0) {
                            // = Avatar was changed, now is uploading avatar
                            vRunThreadUploadAvatar();
                        } else {
                            // = Avatar was not changed, now is editing infomation
                            vRunThreadEditProfile();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Uploads the pending avatar and then always continues with the info update; a null URL ends
     * the chain with a connection toast.
     */
    private void vRunThreadUploadAvatar() {
        DialogController.vDialogLoadingShow(mActivity, mActivity.getString(R.string.dialogMessageUploadingAvatar), true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                URLAvatar = PhotoUploader.getUrlPhotoUploaded(pathAvatar, API.userUploadAvatar);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogController.vDialogLoadingDismiss();
                        if (URLAvatar == null) {
                            ToastController.vToastCannotConnectToServer(mActivity);
                            return;
                        }
                        vRunThreadEditProfile();
                    }
                });
            }
        }).start();
    }

    /**
     * Marks that the next picked photo is meant for the cover, then hands off to the shared photo
     * chooser.
     */
    private void vChooseCover() {
        isChooseCover = true;
        PhotoAdapter.vChoosePhotoCache(mActivity);
    }

    /**
     * Stores the picked cover path synchronously with commit(); onStart reads the value and then
     * clears it by saving an empty string.
     */
    public static void vSaveCoverFilePath(Context context, String photoPath) {
        SharedPreferences sp = context.getSharedPreferences(wallFilePath, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(wallFilePath, photoPath);
        editor.commit();
    }

    /**
     * Returns an empty string when no cover path has been saved.
     */
    private String getWallFilePath(Context context) {
        SharedPreferences sp = context.getSharedPreferences(wallFilePath, Context.MODE_PRIVATE);
        return sp.getString(wallFilePath, "");
    }

    /**
     * Same as vChooseCover but marks the pick as an avatar.
     */
    private void vChooseAvatar() {
        isChooseAvatar = true;
        PhotoAdapter.vChoosePhotoCache(mActivity);
    }

    /**
     * Writes into the file named by wallFilePath but under the avatarFilePath key, so the cover
     * and avatar paths live side by side in one preferences file.
     */
    public static void vSaveAvatarFilePath(Context context, String photoPath) {
        SharedPreferences sp = context.getSharedPreferences(wallFilePath, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(avatarFilePath, photoPath);
        editor.commit();
    }

    /**
     * Reads from the same file vSaveAvatarFilePath writes to; returns an empty string if nothing
     * is pending.
     */
    private String getAvatarFilePath(Context context) {
        SharedPreferences sp = context.getSharedPreferences(wallFilePath, Context.MODE_PRIVATE);
        return sp.getString(avatarFilePath, "");
    }

    /**
     * Reuses the sign-up layout for editing: the account and password fields are hidden, the
     * header gets back and OK icons, and the two buttons become cover and avatar pickers.
     */
    private void vInit(Dialog dialog) {
        final TextView tvHeaderTitle = (TextView) dialog.findViewById(R.id.tvHeaderTitle);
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

        btProfileLeft = (Button) dialog.findViewById(R.id.btProfileLeft);
        btProfileRight = (Button) dialog.findViewById(R.id.btProfileRight);

        tvHeaderTitle.setText(getString(R.string.dialogTitleProfileEdit));

        btProfileLeft.setText(getString(R.string.buttonChooseCover));
        btProfileRight.setText(getString(R.string.buttonChooseAvatar));

        etAccount.setVisibility(View.GONE);
        etPassword.setVisibility(View.GONE);
        etRePassword.setVisibility(View.GONE);

        etName.setText(UserSigned.getUserName(mActivity));
        etEmail.setText(UserSigned.getUserEmail(mActivity));
        etAddress.setText(UserSigned.getUserAddress(mActivity));

        // Stored numbers are 1-based and are turned into 0-based spinner positions, e.g. gender
        // "2" selects position 1 and day "15" selects position 14.
        spGender.setSelection(Integer.parseInt(UserSigned.getUserGender(mActivity)) - 1);
        spDate.setSelection(Integer.parseInt(UserSigned.getUserBirthdayDate(mActivity)) - 1);
        spMonth.setSelection(Integer.parseInt(UserSigned.getUserBirthdayMonth(mActivity)) - 1);
        // The year list is taken to start at 1950, so a stored year of 1990 selects position 40.
        spYear.setSelection(Integer.parseInt(UserSigned.getUserBirthdayYear(mActivity)) - 1950);

        // Loads the stored cover asynchronously; the callbacks below write into ivProfileCover
        // themselves.
        ImageLoader.getInstance().loadImage(UserSigned.getUserCover(mActivity), PhotoLoader.displayImageOptions,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        ivProfileCover.setImageBitmap(Utils.getBitmapUserCover(loadedImage, mActivity));
                        // If a new cover was chosen before this download finished, the local file
                        // is shown again so the late network image does not replace the user's
                        // pick.
                        if (pathWall.length() > 0) {
                            ivProfileCover.setImageBitmap(Utils.getBitmapUserCover(BitmapFactory.decodeFile(pathWall), mActivity));
                        }
                        super.onLoadingComplete(imageUri, view, loadedImage);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // On a failed download the cover view keeps its default unless a local
                        // cover was chosen, which is then shown.
                        if (pathWall.length() > 0) {
                            ivProfileCover.setImageBitmap(Utils.getBitmapUserCover(BitmapFactory.decodeFile(pathWall), mActivity));
                        }
                        super.onLoadingFailed(imageUri, view, failReason);
                    }
                });

        ImageLoader.getInstance().loadImage(UserSigned.getUserAvatar(mActivity), PhotoLoader.displayImageOptions,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Same override rule as the cover: a pending local avatar wins over the
                        // downloaded one.
                        ivProfileAvatar.setImageBitmap(Utils.getBitmapAvatarSquare(loadedImage, mActivity));
                        if (pathAvatar.length() > 0) {
                            ivProfileAvatar.setImageBitmap(Utils.getBitmapAvatarSquare(BitmapFactory.decodeFile(pathAvatar), mActivity));
                        }
                        super.onLoadingComplete(imageUri, view, loadedImage);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // A failed avatar download changes nothing, even when a local avatar is
                        // pending; onStart has already shown it in that case.
                        super.onLoadingFailed(imageUri, view, failReason);
                    }
                });

        ibHeaderLeft.setOnClickListener(this);
        ibHeaderRight.setOnClickListener(this);
        ivProfileCover.setOnClickListener(this);
        ivProfileAvatar.setOnClickListener(this);
        btProfileLeft.setOnClickListener(this);
        btProfileRight.setOnClickListener(this);
    }

    /**
     * Runs when the dialog becomes visible again, for example after returning from the photo
     * chooser: it adopts any saved path, shows that image, and clears the stored value so it is
     * used only once.
     */
    @Override
    public void onStart() {
        if (getWallFilePath(mActivity).length() > 0) {
            pathWall = getWallFilePath(mActivity);
            ivProfileCover.setImageBitmap(Utils.getBitmapUserCover(BitmapFactory.decodeFile(pathWall), mActivity));
            vSaveCoverFilePath(mActivity, "");
        }
        if (getAvatarFilePath(mActivity).length() > 0) {
            pathAvatar = getAvatarFilePath(mActivity);
            ivProfileAvatar.setImageBitmap(Utils.getBitmapAvatarSquare(BitmapFactory.decodeFile(pathAvatar), mActivity));
            vSaveAvatarFilePath(mActivity, "");
        }
        // Both choice flags are reset here whether or not a photo was actually picked.
        isChooseCover = false;
        isChooseAvatar = false;
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        // The two text buttons skip the click animation; every other clickable view gets it.
        if (v.getId() != R.id.btProfileLeft && v.getId() != R.id.btProfileRight) {
            AnimationController.vAnimationClick(v);
        }
        if (v.getId() == R.id.ibHeaderLeft) {
            dismiss();

        } else if (v.getId() == R.id.ibHeaderRight) {
            if (NetworkUtils.isInternetConnected(mActivity)) {
                // Name and email each need at least 5 characters; a 4-character name fails, shows
                // the toast and shakes only the short fields.
                if (etName.length() > 4 && etEmail.length() > 4) {
                    editProfile();
                } else {
                    ToastController.vToastLong(mActivity, getString(R.string.toastTypeAccountPasswordNameShort));
                    Animation shake = AnimationUtils.loadAnimation(mActivity, R.anim.shake);
                    if (etName.length() < 5) {
                        etName.startAnimation(shake);
                    }
                    if (etEmail.length() < 5) {
                        etEmail.startAnimation(shake);
                    }
                }
            } else {
                ToastController.vToastNoInternet(mActivity);
            }

        } else if (v.getId() == R.id.ivProfileCover || v.getId() == R.id.btProfileLeft) {
            // Choosing an image requires the main storage folder to be usable; otherwise only a
            // toast is shown.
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

    /**
     * Looks up the ad view in the dialog and requests an ad; the view is made visible only once an
     * ad has loaded.
     */
    private void vInitAdmob() {
        adView = (AdView) getDialog().findViewById(R.id.adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onResume() {
        // Called on every resume, so the listener is set again and a new ad request is made each
        // time the dialog resumes.
        vInitAdmob();
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /**
     * Releases the ad, then undoes what onCreateDialog changed: the floating button is shown
     * again, the avatar is reinitialised and the keep-screen-on flag is cleared.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        mirolixSDK.showButtonTouch();
        mirolixSDK.vInitAvatar();
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }
}

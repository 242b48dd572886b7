/*
 * A full-screen dialog fragment that shows a sign-in form to guests and, once a user is signed in,
 * a WebView of the community site that is signed in by posting the saved credentials. Sign-in
 * calls User.signIn on a background thread and applies the result on the UI thread: it saves the
 * user through UserSigned, switches to the logged-in layout and posts the credentials to the web
 * view. The activity, dialog, views and current URL live in static fields so that the static
 * helpers, the nested WebViewClient and the connectivity receiver can reach them. These fields are
 * valid only after onCreateDialog has run vInit. The web client turns certain site URLs into
 * native dialogs. A connectivity receiver is registered while a user is signed in and is
 * unregistered on dismiss, and each resume loads a banner ad.
 */
package com.mirolix.dskonekeysdk.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.mirolix.dskonekeysdk.R;
import com.mirolix.dskonekeysdk.ads.mirolixAds;
import com.mirolix.dskonekeysdk.controller.AnimationController;
import com.mirolix.dskonekeysdk.controller.DialogController;
import com.mirolix.dskonekeysdk.controller.IntentController;
import com.mirolix.dskonekeysdk.controller.ToastController;
import com.mirolix.dskonekeysdk.mirolixSDK;
import com.mirolix.dskonekeysdk.gallery.adapters.PhotoAdapter;
import com.mirolix.dskonekeysdk.servers.KEY;
import com.mirolix.dskonekeysdk.servers.connects.User;
import com.mirolix.dskonekeysdk.services.PhotoShareService;
import com.mirolix.dskonekeysdk.settings.UserSigned;
import com.mirolix.dskonekeysdk.utils.DialogUtils;
import com.mirolix.dskonekeysdk.utils.FileUtils;
import com.mirolix.dskonekeysdk.utils.NetworkUtils;
import com.mirolix.dskonekeysdk.utils.TextUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class DialogMain extends DialogFragment implements View.OnClickListener {
    /**
     * Sign-in form fields, assigned only in vInitGuest; the static accessors below read them, so
     * the guest layout must have been initialised first.
     */
    static EditText etSignInAccount;
    static EditText etSignInPassword;

    /**
     * Page-load progress bar, driven by the WebChromeClient set in vInitLogged.
     */
    private static ProgressBar pb;

    private static ImageButton ibBack;
    private static ImageButton ibHeaderRight;

    /**
     * Taken from the latest onAttach and onCreateDialog; static so that the static sign-in,
     * receiver and web client code can use them without an instance.
     */
    static Activity mActivity;
    private static Dialog mDialog;
    private static FragmentManager mFragmentManager;

    private static RelativeLayout layoutGuest;
    private static RelativeLayout layoutLogged;

    /**
     * Matches connectivity-change broadcasts for mBroadcastReceiver.
     */
    private static IntentFilter mIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    static WebView wv;
    /**
     * Last page the web view started loading, reloaded when connectivity returns; onPageStarted
     * never stores the offline asset page here.
     */
    static String urlCurrent = "http://community.example/";
    // the site's sign-in page, posted the account and password (see vUpdatePass)
    private static final String urlSignIn = "http://community.example/signin.php";

    /**
     * Shared by all instances; it records whether mBroadcastReceiver is registered, so registering
     * and unregistering stay paired.
     */
    private static boolean isRegisterReceiver = false;

    // Shows an offline page when the connection drops and reloads the last page when it returns
    private static BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when no network is active.
            if (networkInfo == null) {
                wv.loadUrl("file:///android_asset/page_check_internet.html");
            } else {
                // A plain reload of the sign-in page would request it without the form body, so
                // the saved account and password are posted again instead.
                if (urlCurrent.equals(urlSignIn)) {
                    vUpdatePass(UserSigned.getUserAccount(context), UserSigned.getUserPassword(context));
                } else {
                    wv.loadUrl(urlCurrent);
                }
                mirolixSDK.vUpdateCountNotify(0);
            }
        }
    };

    /**
     * Set when the site's photo link starts the picker and cleared in onStart;
     * isEnableDialogSharePhoto is a one-shot flag that vDialogSharePhoto consumes on the next
     * onStart.
     */
    public static boolean isChoosePhoto = false;
    public static boolean isEnableDialogSharePhoto = false;

    @Override
    public void onAttach(Activity activity) {
        // Stored before super.onAttach so that onCreateDialog, which runs later, can build the
        // dialog from it.
        mActivity = activity;
        mFragmentManager = getFragmentManager();

        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // vInit finds every view through mDialog, so it has to run after setContentView below.
        mDialog = DialogUtils.getNewDialog(mActivity);

        mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimSlideUpDown;
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mDialog.setContentView(R.layout.dialog_main);
        mDialog.show();

        vInit();

        // Paired with moveButtonTouchToCurrent in onDismiss.
        mirolixSDK.moveButtonTouchToTop();

        return mDialog;
    }

    /**
     * Every clickable view shares this fragment as its listener, and onClick tells them apart by
     * id; the layout is then chosen from the stored sign-in state.
     */
    private void vInit() {
        layoutGuest = (RelativeLayout) mDialog.findViewById(R.id.layoutGuest);
        layoutLogged = (RelativeLayout) mDialog.findViewById(R.id.layoutLogged);

        mDialog.findViewById(R.id.ibHeaderLeft).setOnClickListener(this);
        mDialog.findViewById(R.id.ibHeaderRight).setOnClickListener(this);
        mDialog.findViewById(R.id.btSignUp).setOnClickListener(this);
        mDialog.findViewById(R.id.btSignIn).setOnClickListener(this);
        mDialog.findViewById(R.id.tvLostPassword).setOnClickListener(this);
        mDialog.findViewById(R.id.ibBack).setOnClickListener(this);

        if (UserSigned.isUserLogged(mActivity)) {
            vInitLogged();
        } else {
            vInitGuest();
        }

        // For a signed-in user, registering delivers the current sticky connectivity broadcast at
        // once. Because vInitLogged has set urlCurrent to the sign-in page, onReceive then posts
        // the saved credentials, and that gives the web view its first page. vRefresh is the other
        // path that registers the receiver.
        if (UserSigned.isUserLogged(mActivity) && !isRegisterReceiver) {
            mActivity.registerReceiver(mBroadcastReceiver, mIntentFilter);
            isRegisterReceiver = true;
        }
    }

    /**
     * Shows the form and prefills the account when one is stored; the password field is never
     * prefilled.
     */
    private static void vInitGuest() {
        layoutGuest.setVisibility(View.VISIBLE);
        layoutLogged.setVisibility(View.GONE);

        etSignInAccount = (EditText) mDialog.findViewById(R.id.etSignInAccount);
        etSignInPassword = (EditText) mDialog.findViewById(R.id.etSignInPassword);

        if (!TextUtils.isStringNull(UserSigned.getUserAccount(mActivity))) {
            etSignInAccount.setText(UserSigned.getUserAccount(mActivity));
        }
        mDialog.findViewById(R.id.vBottom).setVisibility(View.VISIBLE);
    }

    /**
     * Requires vInitGuest to have run, because both fields are null until then.
     */
    public static void vAppendAccountPassword(String account, String password) {
        etSignInAccount.setText(account);
        etSignInPassword.setText(password);
    }

    public static String getAccountSignUp() {
        return etSignInAccount.getText().toString();
    }

    public static String getPasswordSignUp() {
        return etSignInPassword.getText().toString();
    }

    /**
     * Shows a loading dialog, calls the server off the UI thread, then handles the result on the
     * UI thread. A result equal to KEY.queryResultSuccess signs in; queryResultFailed means a
     * wrong password; "-1" means the account was not found; and "-2" shows the server's own
     * message. Any other result shows no toast.
     */
    public static void vSignIn(final String account, final String password) {
        DialogController.vDialogLoadingShow(mActivity, mActivity.getString(R.string.dialogMessageLoggingIn), true);
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The stored location and GCM id are sent along with the credentials.
                final JSONObject jsonObject = User.signIn(account, password, UserSigned.getUserLatitude(mActivity),
                        UserSigned.getUserLongitude(mActivity), UserSigned.getUserGCMId(mActivity));

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (jsonObject != null) {
                            try {
                                // The first two result codes are compared as integers against KEY
                                // constants, and the last two as literal strings.
                                if (Integer.parseInt(jsonObject.getString(KEY.tagQueryResult)) == KEY.queryResultSuccess) {
                                    JSONObject jsonUser = jsonObject.getJSONObject(KEY.user);
                                    // The password saved here is the one the user typed, not a
                                    // field of jsonUser.
                                    UserSigned.vSaveUserInfo(mActivity, jsonUser.getString(KEY.userId), jsonUser.getString(KEY.userAccount),
                                            password, jsonUser.getString(KEY.userName), jsonUser.getString(KEY.userCover),
                                            jsonUser.getString(KEY.userAvatar), jsonUser.getString(KEY.userGCMId),
                                            jsonUser.getString(KEY.userEmail), jsonUser.getString(KEY.userGender),
                                            jsonUser.getString(KEY.userBirthdayDate), jsonUser.getString(KEY.userBirthdayMonth),
                                            jsonUser.getString(KEY.userBirthdayYear), jsonUser.getString(KEY.userLanguage),
                                            jsonUser.getString(KEY.userAddress));

                                    // vInitLogged must come before vUpdatePass, because it assigns
                                    // wv; on a first sign-in wv would otherwise still be null.
                                    vInitLogged();
                                    vUpdatePass(account, password);
                                    mirolixSDK.vInitAvatar();
                                } else if (Integer.parseInt(jsonObject.getString(KEY.tagQueryResult)) == KEY.queryResultFailed) {
                                    ToastController.vToastShort(mActivity, mActivity.getString(R.string.toastWrongPassword));
                                    etSignInPassword.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.shake));

                                    // Clears the stored sign-in so that isUserLogged reports a
                                    // guest again.
                                    UserSigned.vLogout(mActivity);
                                } else if (jsonObject.getString(KEY.tagQueryResult).equals("-1")) {
                                    ToastController.vToastShort(mActivity, mActivity.getString(R.string.toastAccountNotFound));
                                    etSignInAccount.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.shake));

                                    UserSigned.vLogout(mActivity);
                                } else if (jsonObject.getString(KEY.tagQueryResult).equals("-2")) {
                                    ToastController.vToastShort(mActivity, jsonObject.getString("message"));

                                    UserSigned.vLogout(mActivity);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            ToastController.vToastCannotConnectToServer(mActivity);
                        }

                        // Placed after the try/catch, so the loading dialog closes on every
                        // outcome, including a null response and a JSON error.
                        DialogController.vDialogLoadingDismiss();
                    }
                });
            }
        }).start();
    }

    /**
     * Swaps to the logged-in layout, sets up the web view, then checks the stored credentials in
     * the background through vUpdateInfo.
     */
    static void vInitLogged() {
        layoutGuest.setVisibility(View.GONE);
        layoutLogged.setVisibility(View.VISIBLE);

        wv = (WebView) mDialog.findViewById(R.id.wv);
        pb = (ProgressBar) mDialog.findViewById(R.id.pb);

        ibBack = (ImageButton) mDialog.findViewById(R.id.ibBack);
        ibHeaderRight = (ImageButton) mDialog.findViewById(R.id.ibHeaderRight);

        wv.getSettings().setJavaScriptEnabled(true);
        wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        wv.getSettings().supportZoom();

        wv.setWebViewClient(new NewWebViewClient());
        wv.setWebChromeClient(new WebChromeClient() {

            // The bar is reset to 0 and then raised by progress, so it shows that value; for
            // example, progress 40 shows 40 of 100. At 100 the bar is hidden.
            @Override
            public void onProgressChanged(WebView view, int progress) {
                pb.setVisibility(View.VISIBLE);
                pb.setProgress(0);
                pb.setMax(100);
                pb.incrementProgressBy(progress);

                if (progress == 100) {
                    pb.setVisibility(View.GONE);
                }
            }
        });

        // This marks the sign-in page as current, so the next connectivity broadcast posts the
        // credentials instead of doing a plain load.
        urlCurrent = urlSignIn;
        vUpdateInfo();

        mDialog.findViewById(R.id.vBottom).setVisibility(View.GONE);
    }

    /**
     * Goes back only when the web view exists, has focus and has history; a guest who never opened
     * the logged-in layout has a null wv, so the call does nothing.
     */
    public static void vLoadBeforeUrl() {
        if (wv != null) {
            if (wv.isFocused() && wv.canGoBack()) {
                wv.goBack();
            }
        }
    }

    private static void vChoosePhoto() {
        isChoosePhoto = true;
        PhotoAdapter.vChoosePhotoCache(mActivity);
    }

    /**
     * The flag is cleared before the checks, so the share dialog is tried at most once per arming.
     * A path ending in "gif" or "GIF" opens DialogPhotoShareGif; anything else, for example
     * "a.png", opens DialogPhotoShare. An empty path opens neither.
     */
    private void vDialogSharePhoto() {
        if (isEnableDialogSharePhoto) {
            isEnableDialogSharePhoto = false;
            if (PhotoShareService.getPhotoPath(mActivity).length() > 0) {

                if (FileUtils.getFileType(PhotoShareService.getPhotoPath(mActivity)).equals("gif") || FileUtils.getFileType(PhotoShareService.getPhotoPath(mActivity)).equals("GIF")) {
                    if (DialogUtils.isEnableShowDialogFragment(mFragmentManager, DialogPhotoShareGif.class.getSimpleName())) {
                        new DialogPhotoShareGif().show(mFragmentManager, DialogPhotoShareGif.class.getSimpleName());
                    }
                } else {
                    if (DialogUtils.isEnableShowDialogFragment(mFragmentManager, DialogPhotoShare.class.getSimpleName())) {
                        new DialogPhotoShare().show(mFragmentManager, DialogPhotoShare.class.getSimpleName());
                    }
                }
            }
        }
    }

    /**
     * Signs in again with the stored credentials to confirm they still work. A success changes
     * nothing visible, while a wrong password, an unknown account or a "-2" result signs the user
     * out with a toast.
     */
    private static void vUpdateInfo() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                final JSONObject jsonObject = User.signIn(UserSigned.getUserAccount(mActivity), UserSigned.getUserPassword(mActivity),
                        UserSigned.getUserLatitude(mActivity), UserSigned.getUserLongitude(mActivity), UserSigned.getUserGCMId(mActivity));

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (jsonObject != null) {
                            try {
                                if (Integer.parseInt(jsonObject.getString(KEY.tagQueryResult)) == KEY.queryResultFailed) {
                                    ToastController.vToastShort(mActivity, mActivity.getString(R.string.toastWrongPassword));
                                    vSignOut();
                                } else if (jsonObject.getString(KEY.tagQueryResult).equals("-1")) {
                                    ToastController.vToastShort(mActivity, mActivity.getString(R.string.toastAccountNotFound));
                                    vSignOut();
                                } else if (jsonObject.getString(KEY.tagQueryResult).equals("-2")) {
                                    ToastController.vToastShort(mActivity, jsonObject.getString("message"));
                                    vSignOut();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            ToastController.vToastCannotConnectToServer(mActivity);
                        }

                        // The cache folder is deleted on its own thread after every response, null
                        // or not, so the UI thread does not wait on file work.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                FileUtils.vDeleteFolderCache();
                            }
                        }).start();
                    }
                });
            }

        }).start();
    }

    /**
     * vLogout runs first, so the guest layout and the avatar and notification refreshes that
     * follow all run with the stored sign-in cleared.
     */
    static void vSignOut() {
        UserSigned.vLogout(mActivity);
        vInitGuest();
        mirolixSDK.vInitAvatar();
        mirolixSDK.vUpdateCountNotify(0);
    }

    /**
     * Posts a form-encoded body to the sign-in page. Uri.encode escapes reserved characters, so
     * for example "a&b" becomes "a%26b" and cannot split the body. wv must already be set by
     * vInitLogged.
     */
    public static void vUpdatePass(String mAccount, String mPassword) {
        wv.postUrl(urlSignIn, ("account=" + Uri.encode(mAccount) + "&password=" + Uri.encode(mPassword) + "&ima=yes").getBytes());
    }

    /**
     * Unregisters only when the flag says the receiver is registered, then registers again, so a
     * fresh sticky broadcast reloads the current page.
     */
    public static void vRefresh() {
        if (mActivity != null && mBroadcastReceiver != null && mIntentFilter != null) {
            if (isRegisterReceiver) {
                mActivity.unregisterReceiver(mBroadcastReceiver);
            }
            mActivity.registerReceiver(mBroadcastReceiver, mIntentFilter);
            isRegisterReceiver = true;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ibHeaderLeft) {
            AnimationController.vAnimationClick(v);

            dismiss();
        } else if (v.getId() == R.id.ibHeaderRight) {
            AnimationController.vAnimationClick(v);

            IntentController.vAdsMoreApps(mActivity);
        } else if (v.getId() == R.id.btSignUp) {
            if (DialogUtils.isEnableShowDialogFragment(mFragmentManager, DialogSignUp.class.getSimpleName())) {
                new DialogSignUp().show(mFragmentManager, DialogSignUp.class.getSimpleName());
            }
        } else if (v.getId() == R.id.btSignIn) {
            if (NetworkUtils.isInternetConnected(mActivity)) {
                // Both fields must be non-empty to sign in; otherwise only the empty ones shake,
                // so for example an empty password with a filled account shakes just the password
                // field.
                boolean isFilled = (etSignInAccount.length() > 0) & (etSignInPassword.length() > 0);
                if (isFilled) {
                    vSignIn(etSignInAccount.getText().toString(), etSignInPassword.getText().toString());
                } else {
                    Animation shake = AnimationUtils.loadAnimation(mActivity, R.anim.shake);
                    if (etSignInAccount.length() == 0) {
                        etSignInAccount.startAnimation(shake);
                    }
                    if (etSignInPassword.length() == 0) {
                        etSignInPassword.startAnimation(shake);
                    }
                }
            } else {
                ToastController.vToastNoInternet(mActivity);
            }
        } else if (v.getId() == R.id.tvLostPassword) {
            AnimationController.vAnimationClick(v);
            IntentController.vOpenUrl(mActivity, "http://community.example/index.php?view=lostpass");
        } else if (v.getId() == R.id.ibBack) {
            // The back arrow acts only for a signed-in user whose focused web view has history.
            if (UserSigned.isUserLogged(mActivity)) {
                if (wv.isFocused() && wv.canGoBack()) {
                    AnimationController.vAnimationClick(v);

                    wv.goBack();
                }
            }
        }
    }

    @Override
    public void onStart() {
        // Runs before isChoosePhoto is reset, so returning from the photo picker can still open
        // the share dialog.
        vDialogSharePhoto();

        isChoosePhoto = false;
        super.onStart();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        mirolixSDK.moveButtonTouchToCurrent();

        // The flag is cleared only when unregistering succeeds; a failure is logged and the flag
        // stays set.
        if (isRegisterReceiver) {
            try {
                mActivity.unregisterReceiver(mBroadcastReceiver);

                isRegisterReceiver = false;
            } catch (Exception e) {
                Log.e("unregisterReceiver", e.getMessage());
            }
        }
        super.onDismiss(dialog);
    }

    private AdView adView;

    /**
     * Static, so it reaches the dialog's views and fragment manager only through the static fields
     * set in vInit.
     */
    private static class NewWebViewClient extends WebViewClient {

        // Site links for actions handled natively are intercepted here
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!url.contains("page_check_internet.html")) {
                urlCurrent = url;
            }
            // Matching uses contains, so extra query parameters still match. The web view is sent
            // to the home page and the action opens natively instead.
            if (url.contains("http://community.example/index.php?view=photo")) {
                wv.loadUrl("http://community.example/");

                vChoosePhoto();
            } else if (url.contains("http://community.example/accounts/update.php")) {
                wv.loadUrl("http://community.example/");

                if (DialogUtils.isEnableShowDialogFragment(mFragmentManager, DialogProfileEdit.class.getSimpleName())) {
                    new DialogProfileEdit().show(mFragmentManager, DialogProfileEdit.class.getSimpleName());
                }
            } else if (url.contains("http://community.example/accounts/setpass.php")) {
                wv.loadUrl("http://community.example/");

                if (DialogUtils.isEnableShowDialogFragment(mFragmentManager, DialogChangePassword.class.getSimpleName())) {
                    new DialogChangePassword().show(mFragmentManager, DialogChangePassword.class.getSimpleName());
                }
            } else if (url.contains("http://community.example/signout.php")) {
                vSignOut();
            } else if (url.endsWith("jpg") || url.endsWith("jpeg") || url.endsWith("png") || url.endsWith("gif")) {
                if (DialogUtils.isEnableShowDialogFragment(mFragmentManager, DialogPhotoViewer.class.getSimpleName())) {
                    DialogPhotoViewer.vSaveRecentPhotoViewer(mActivity, url);
                    new DialogPhotoViewer().show(mFragmentManager, DialogPhotoViewer.class.getSimpleName());
                }
            }

            // The spinner shows while a page loads, and onPageFinished puts the normal icon back.
            ibHeaderRight.setImageResource(R.drawable.ic_spinner_white);
            ibHeaderRight.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.rotate_spinner));

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // Focus is requested first, because the back-arrow visibility test below and the back
            // navigation elsewhere both require the web view to have focus.
            wv.requestFocus();

            if (wv != null && wv.isFocused() && wv.canGoBack()) {
                ibBack.setVisibility(View.VISIBLE);
            } else {
                ibBack.setVisibility(View.GONE);
            }

            ibHeaderRight.setImageResource(R.drawable.ic_application_white);
            // Replacing the rotation with R.anim.none stops the spinner animation.
            ibHeaderRight.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.none));
        }
    }

    /**
     * Runs on every resume: it looks up the AdView again, sets a new listener and requests a new
     * ad. Each loaded banner is shown and then hidden after mirolixAds.timeDelayToHideAdmobBanner.
     */
    private void vInitAdmob() {
        adView = (AdView) getDialog().findViewById(R.id.adView);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                // Hide the banner again after 20 seconds
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked because the delayed task may run after the banner has been
                        // dropped.
                        if (adView != null) {
                            adView.setVisibility(View.GONE);
                        }
                    }
                }, mirolixAds.timeDelayToHideAdmobBanner);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onResume() {
        // The ad is initialised before resume is forwarded to the AdView, so adView is already set
        // when the null check below runs.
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
     * Releases the AdView's resources; pause and resume above follow the fragment's own lifecycle.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}

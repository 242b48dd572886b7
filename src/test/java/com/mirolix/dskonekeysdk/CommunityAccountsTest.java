/*
 * Robolectric tests of the community account flows against a test server. They cover signing in,
 * signing up with cover and avatar photos, and editing the profile or changing the password from
 * links in the main dialog's web view. They also cover signing out by link or when the stored
 * password stops working, and the touch button's count of photos others shared. Each test works
 * through the dialogs' fields and buttons, then checks toasts, the UserSigned preferences, what
 * the server stored and what the web view was posted. Work that reaches the server finishes later,
 * so checks on its outcome wait with waitUntil.
 */
package com.mirolix.dskonekeysdk;

import static com.mirolix.dskonekeysdk.SdkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import com.mirolix.dskonekeysdk.dialogs.DialogChangePassword;
import com.mirolix.dskonekeysdk.dialogs.DialogMain;
import com.mirolix.dskonekeysdk.dialogs.DialogProfileEdit;
import com.mirolix.dskonekeysdk.dialogs.DialogSignUp;
import com.mirolix.dskonekeysdk.gallery.SelectPhotoActivity;
import com.mirolix.dskonekeysdk.servers.connects.User;
import com.mirolix.dskonekeysdk.services.PhotoShareService;
import com.mirolix.dskonekeysdk.settings.UserSigned;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CommunityAccountsTest.PostingWebView.class)
public class CommunityAccountsTest extends SdkTestSupport {
    /** Robolectric's WebView drops postUrl; this one keeps the last post. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Holds the last URL and body joined by a space, and stays null until postUrl is called.
         */
        String posted;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            // Decoding the body as UTF-8 lets the assertion compare it with the plain form string
            // "account=...&password=...&ima=yes".
            posted = url + " " + new String(postData, StandardCharsets.UTF_8);
        }
    }

    /** The sign-in page is posted the account and password, never given them in a url. */
    private static void assertWebSignIn(Dialog main, String account, String password) {
        WebView wv = main.findViewById(R.id.wv);
        assertEquals("http://community.example/signin.php account=" + account + "&password=" + password + "&ima=yes",
                ((PostingWebView) Shadow.extract(wv)).posted);
        // getLastLoadedUrl may be null. String.valueOf turns that into "null", so contains can't
        // throw.
        assertFalse(String.valueOf(shadowOf(wv).getLastLoadedUrl()).contains(password));
    }

    private static void signUp(String account, String password) {
        // A result of "1" means success. The name, e-mail, address and the "3", "4" and "1990"
        // values set here are what the edit dialog later shows in editProfileFromTheWebView.
        assertEquals("1", User.signUp(account, password, "Name " + account, "", "", account + "@mail.example",
                "2", "3", "4", "1990", "Street 1").optString("result"));
    }

    private static String text(Dialog dialog, int id) {
        return ((EditText) dialog.findViewById(id)).getText().toString();
    }

    private static String result(String account, String password) {
        // The tests read "1" as a sign-in that worked and "0" as one refused, as in
        // changePasswordFromTheWebView.
        return User.signIn(account, password, "", "", "").optString("result");
    }

    private static String bytesOf(String path) throws Exception {
        // ISO-8859-1 maps each byte to exactly one char, so any file's bytes compare as strings
        // without lossy decoding.
        return new String(Files.readAllBytes(Paths.get(path)), "ISO-8859-1");
    }

    private String uploaded(String url) {
        // Looks the stored file up by the URL's last path segment; for example, "a/b/c.png" gives
        // "c.png".
        return new String(server.uploadedFile(url.substring(url.lastIndexOf('/') + 1)), StandardCharsets.ISO_8859_1);
    }

    /** Follows a link in DialogMain's web view, as the page would. */
    private void follow(String url) {
        WebView wv = (WebView) dialogOf(host, DialogMain.class).findViewById(R.id.wv);
        // The shadow WebView loads no pages, so the client's onPageStarted is called by hand with
        // the link's URL.
        shadowOf(wv).getWebViewClient().onPageStarted(wv, url, null);
        idle();
    }

    /** Clicks OK on the dialog and gives the toast it comes to. */
    private static String toastOnOk(Dialog dialog) throws Exception {
        // Clears older toasts so the wait below can only end on the toast this click produces.
        ShadowToast.reset();
        click(dialog, R.id.ibHeaderRight);
        // The save finishes off the main thread, so the toast shows up later rather than during
        // the click.
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        return toastText();
    }

    private void restart() {
        // Takes the host through a full pause, stop, restart and resume cycle, so the test can
        // check that the sign-up dialog keeps its fields and photos.
        controller.pause().stop().restart().resume();
    }

    @Test
    public void signInFromDialogMain() throws Exception {
        new DialogMain().show(host.getSupportFragmentManager(), DialogMain.class.getSimpleName());
        idle();
        Dialog dialog = dialogOf(host, DialogMain.class);
        // With both fields empty, the click only sets an animation on the account field and shows
        // no toast.
        click(dialog, R.id.btSignIn);
        assertNotNull(dialog.findViewById(R.id.etSignInAccount).getAnimation());
        assertNull(ShadowToast.getLatestToast());

        ConnectivityManager cm = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // Without an active network, the SDK reports no internet before it sends any request; the
        // saved network is put back afterwards.
        shadowOf(cm).setActiveNetworkInfo(null);
        type(dialog, R.id.etSignInAccount, "anna01");
        type(dialog, R.id.etSignInPassword, "secret1");
        click(dialog, R.id.btSignIn);
        assertEquals(host.getString(R.string.toastErrorNoInternet), toastText());
        shadowOf(cm).setActiveNetworkInfo(network);

        // With the server down, sign-in fails with the cannot-connect toast; server() starts it
        // again for the rest of the test.
        stopServer();
        signIn(host, "anna01", "secret1");
        assertEquals(host.getString(R.string.toastErrorCannotConnectToServer), toastText());
        server();

        signUp("anna01", "secret1");
        // A wrong password and an unknown account each get their own toast, and the dialog stays
        // in the guest layout.
        signIn(host, "anna01", "wrong");
        assertEquals(host.getString(R.string.toastWrongPassword), toastText());
        assertTrue(isVisible(dialog, R.id.layoutGuest));
        signIn(host, "nobody", "secret1");
        assertEquals(host.getString(R.string.toastAccountNotFound), toastText());
        assertFalse(UserSigned.isUserLogged(host));

        signIn(host, "anna01", "secret1");
        assertEquals("Name anna01", UserSigned.getUserName(host));
        assertTrue(isVisible(dialog, R.id.layoutLogged));
        // Once signed in, the web view must be posted the same credentials.
        assertWebSignIn(dialog, "anna01", "secret1");
    }

    @Test
    public void signUpFromDialogMain() throws Exception {
        // The account already exists, so the first full submit below is refused by the server.
        signUp("taken1", "secret2");
        new DialogMain().show(host.getSupportFragmentManager(), DialogMain.class.getSimpleName());
        idle();
        Dialog main = dialogOf(host, DialogMain.class);
        type(main, R.id.etSignInAccount, "taken1");
        type(main, R.id.etSignInPassword, "secret2");
        click(main, R.id.btSignUp);
        idle();
        Dialog signUp = dialogOf(host, DialogSignUp.class);
        // The account and password typed into the main dialog are carried over into the sign-up
        // dialog.
        assertEquals("taken1", text(signUp, R.id.etAccount));
        assertEquals("secret2", text(signUp, R.id.etPassword));
        click(signUp, R.id.ibHeaderRight);
        // With the name still empty, the dialog refuses to submit and shows the short-input toast.
        assertEquals(host.getString(R.string.toastTypeAccountPasswordNameShort), toastText());
        type(signUp, R.id.etName, "Bruno Brown");
        type(signUp, R.id.etRePassword, "secret3");
        click(signUp, R.id.ibHeaderRight);
        assertEquals(host.getString(R.string.toastPasswordNotMatch), toastText());
        type(signUp, R.id.etRePassword, "secret2");
        ShadowToast.reset();
        click(signUp, R.id.ibHeaderRight);
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        // The refusal text for a taken account comes back from the server and is shown as is.
        assertEquals("The account taken1 is already taken", toastText());

        // Storage is mounted before the test photos are written to it.
        mountStorage();
        String cover = photo("cover.jpg", 300, 100, Color.BLUE);
        String avatar = photo("avatar.png", 50, 50, Color.RED);
        click(signUp, R.id.btProfileLeft);
        assertEquals(SelectPhotoActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // The photo picker's result is stood in for by saving the chosen path directly, as the
        // dialog would read it back.
        DialogSignUp.vSaveCoverFilePathSignUp(host, cover);
        click(signUp, R.id.btProfileRight);
        DialogSignUp.vSaveAvatarFilePathSignUp(host, avatar);
        // The restart must keep the typed fields and both saved photo paths.
        restart();
        type(signUp, R.id.etAccount, "bruno1");
        click(signUp, R.id.ibHeaderRight);
        // Sign-up, both uploads and the sign-in that follows finish in the background, so the test
        // waits for the login flag.
        waitUntil(() -> UserSigned.isUserLogged(host));
        assertNull(dialogOf(host, DialogSignUp.class));
        assertEquals("bruno1", text(main, R.id.etSignInAccount));
        assertEquals("Bruno Brown", UserSigned.getUserName(host));
        // The cover and avatar URLs saved for the user must point at files with exactly the local
        // photos' bytes.
        assertEquals(bytesOf(cover), uploaded(UserSigned.getUserCover(host)));
        assertEquals(bytesOf(avatar), uploaded(UserSigned.getUserAvatar(host)));
    }

    @Test
    public void editProfileFromTheWebView() throws Exception {
        signUp("carla01", "secret3");
        signIn(host, "carla01", "secret3");
        // The update link opens the edit dialog, filled from the profile that signUp created.
        follow("http://community.example/accounts/update.php");
        Dialog edit = dialogOf(host, DialogProfileEdit.class);
        assertEquals("Name carla01", text(edit, R.id.etName));
        assertEquals("carla01@mail.example", text(edit, R.id.etEmail));
        assertEquals("Street 1", text(edit, R.id.etAddress));
        assertEquals(1, ((Spinner) edit.findViewById(R.id.spGender)).getSelectedItemPosition());
        assertEquals("3", ((Spinner) edit.findViewById(R.id.spDate)).getSelectedItem());
        assertEquals("4", ((Spinner) edit.findViewById(R.id.spMonth)).getSelectedItem());
        assertEquals("1990", ((Spinner) edit.findViewById(R.id.spYear)).getSelectedItem());
        // Saving with no changes just closes the dialog.
        click(edit, R.id.ibHeaderRight);
        idle();
        assertNull(dialogOf(host, DialogProfileEdit.class));

        String avatar = photo("new-avatar.png", 40, 40, Color.GREEN);
        DialogProfileEdit.vSaveAvatarFilePath(host, avatar);
        follow("http://community.example/accounts/update.php");
        edit = dialogOf(host, DialogProfileEdit.class);
        type(edit, R.id.etName, "Carl");
        click(edit, R.id.ibHeaderRight);
        // A name as short as "Carl" is refused with the same toast used at sign-up.
        assertEquals(host.getString(R.string.toastTypeAccountPasswordNameShort), toastText());
        type(edit, R.id.etName, "Carla Newname");
        File photo = new File(avatar), away = new File(avatar + ".away");
        // With the avatar file moved away, saving fails with the cannot-connect toast; the file is
        // put back before retrying.
        assertTrue(photo.renameTo(away)); // its upload fails
        assertEquals(host.getString(R.string.toastErrorCannotConnectToServer), toastOnOk(edit));
        assertTrue(away.renameTo(photo));
        click(edit, R.id.ibHeaderRight);
        // The dialog is closed while the save is still running, yet the save must complete and its
        // success toast must still appear.
        click(edit, R.id.ibHeaderLeft); // closed while it is being saved
        waitUntil(() -> "Carla Newname".equals(UserSigned.getUserName(host)));
        assertEquals(host.getString(R.string.toastProfileEditSuccess), toastText());
        assertEquals(bytesOf(avatar), uploaded(UserSigned.getUserAvatar(host)));
        // Signing in again reads the server's own record, confirming the new name and avatar were
        // stored there and not only locally.
        JSONObject user = User.signIn("carla01", "secret3", "", "", "").getJSONObject("user");
        assertEquals("Carla Newname", user.getString("name"));
        assertEquals(UserSigned.getUserAvatar(host), user.getString("avatar"));

        follow("http://community.example/accounts/update.php");
        type(dialogOf(host, DialogProfileEdit.class), R.id.etName, "Carla Offline");
        // With the server stopped, the edit save falls back to the cannot-connect toast.
        stopServer();
        assertEquals(host.getString(R.string.toastErrorCannotConnectToServer), toastOnOk(dialogOf(host, DialogProfileEdit.class)));
    }

    @Test
    public void changePasswordFromTheWebView() throws Exception {
        signUp("dora01", "secret4");
        Dialog main = signIn(host, "dora01", "secret4");
        follow("http://community.example/accounts/setpass.php");
        Dialog change = dialogOf(host, DialogChangePassword.class);
        type(change, R.id.etPassword, "newpass4");
        type(change, R.id.etRePassword, "newpass5");
        click(change, R.id.ibHeaderRight);
        assertEquals(host.getString(R.string.toastPasswordNotMatch), toastText());
        type(change, R.id.etRePassword, "newpass4");
        click(change, R.id.ibHeaderRight);
        // The new password is saved locally only after the change succeeds, so waiting on it means
        // the request finished.
        waitUntil(() -> "newpass4".equals(UserSigned.getUserPassword(host)));
        assertEquals("1", result("dora01", "newpass4"));
        assertEquals("0", result("dora01", "secret4"));
        // The web view is signed in again with the new password.
        assertWebSignIn(main, "dora01", "newpass4");
    }

    @Test
    public void signOutByLinkOrWhenThePasswordNoLongerWorks() throws Exception {
        signUp("emil01", "secret5");
        Dialog main = signIn(host, "emil01", "secret5");
        // Sets a nonzero notification count, so the sign-out below can be seen hiding it.
        mirolixSDK.vUpdateCountNotify(3);
        follow("http://community.example/signout.php");
        assertTrue(isVisible(main, R.id.layoutGuest));
        assertFalse(UserSigned.isUserLogged(host));
        // Signing out hides the count badge on the touch button.
        assertEquals(View.GONE, touchButton().findViewById(R.id.tvCount).getVisibility());

        signIn(host, "emil01", "secret5");
        dialogOf(host, DialogMain.class).dismiss();
        idle();
        // Changes the password on the server behind the SDK's back, so the stored password no
        // longer works.
        User.changePassword("emil01", "secret5", "elsewhere5");
        ShadowToast.reset();
        new DialogMain().show(host.getSupportFragmentManager(), DialogMain.class.getSimpleName());
        // Reopening the main dialog checks the stored credentials, finds them refused, and signs
        // the user out with the wrong-password toast.
        waitUntil(() -> !UserSigned.isUserLogged(host));
        assertEquals(host.getString(R.string.toastWrongPassword), toastText());
        assertTrue(isVisible(dialogOf(host, DialogMain.class), R.id.layoutGuest));
    }

    private static void saveUser(String account, String password) {
        // Writes a signed-in user straight into preferences, without contacting the server.
        UserSigned.vSaveUserInfo(context(), "", account, password, "", "", "", "", "", "1", "1", "1", "1950", "en", "");
    }

    @Test
    public void touchButtonCountsWhatOthersSharedSinceTheLastSignIn() throws Exception {
        signUp("fay01", "secret6");
        signUp("gus01", "secret7");
        saveUser("gus01", "secret7");
        // Gus's saved credentials are what each service start sends with the upload.
        PhotoShareService.vSavePhotoPath(host, photo("shared.jpg", 20, 20, Color.YELLOW));
        for (int i = 1; i <= 2; i++) {
            // Two starts with start ids 1 and 2 each run one upload of the same photo.
            Robolectric.buildService(PhotoShareService.class).create().startCommand(0, i);
        }
        // Waits until the server holds two photos shared by gus01 before fay signs in.
        waitUntil(() -> server.sharedPhotos().stream().filter(photo -> photo[0].equals("gus01")).count() == 2);

        saveUser("fay01", "secret6");
        Robolectric.buildActivity(HostActivity.class).setup();
        // A fresh host activity for fay shows the badge once the count of others' shares arrives;
        // here that count is 2.
        waitUntil(() -> touchButton().findViewById(R.id.tvCount).getVisibility() == View.VISIBLE);
        assertEquals("2", ((android.widget.TextView) touchButton().findViewById(R.id.tvCount)).getText().toString());

        saveUser("fay01", "wrong");
        Robolectric.buildActivity(HostActivity.class).setup();
        // With a wrong stored password, setting up the host signs the user out.
        waitUntil(() -> !UserSigned.isUserLogged(host));
    }
}

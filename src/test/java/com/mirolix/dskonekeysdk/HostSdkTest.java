/*
 * Robolectric tests of what the SDK adds to a host activity. They cover the floating touch button:
 * how it follows the host's lifecycle, dragging, snapping to an edge, its saved position and its
 * avatar. They also cover screen orientation and full-screen settings, the main dialog's links,
 * back history and offline page, and the caller-facing dialog and toast helpers. Touches are
 * dispatched by hand at fixed coordinates. Delayed work such as the snap is run by advancing the
 * main looper's clock. Results are read from window layout params, view visibility, started
 * intents and the latest shown dialog.
 */
package com.mirolix.dskonekeysdk;

import static com.mirolix.dskonekeysdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.*;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirolix.dskonekeysdk.controller.DialogController;
import com.mirolix.dskonekeysdk.controller.ToastController;
import com.mirolix.dskonekeysdk.dialogs.DialogMain;
import com.mirolix.dskonekeysdk.photos.PhotoUploader;
import com.mirolix.dskonekeysdk.servers.API;
import com.mirolix.dskonekeysdk.servers.connects.User;
import com.mirolix.dskonekeysdk.settings.AppSettings;
import com.mirolix.dskonekeysdk.utils.ScreenUtils;
import com.mirolix.offscreenpro2016.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HostSdkTest extends SdkTestSupport {
    private static WindowManager.LayoutParams place(View button) {
        // The button sits in its own window, so its layout params are WindowManager params whose x
        // and y give its screen position.
        return (WindowManager.LayoutParams) button.getLayoutParams();
    }

    private static String at(View button) {
        return place(button).x + "," + place(button).y;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both 0 and meta state is 0; only the action and coordinates
        // matter to the button.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void drag(View view, float x, float y) throws InterruptedException {
        touch(view, MotionEvent.ACTION_DOWN, 0, 0);
        Thread.sleep(150); // TouchButton tells a tap from a drag by System.currentTimeMillis
        touch(view, MotionEvent.ACTION_MOVE, x, y);
    }

    private static int avatarColor(View button) {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) button.findViewById(R.id.ivTouch)).getDrawable()).getBitmap();
        // Compares a single centre pixel, which is enough to tell the default avatar from a
        // solid-colour photo.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static void later(long millis) {
        // Advances the main looper's clock by millis, running tasks that were posted with delays
        // up to that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void touchButtonFollowsHostAndSetting() {
        int count = touchButtons().size();
        View first = touchButton();
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals(WindowManager.LayoutParams.TYPE_PHONE, place(first).type);
        controller.pause();
        // Pausing the host hides its button.
        assertEquals(View.GONE, first.getVisibility());
        controller.resume();
        assertEquals(count, touchButtons().size());
        // Resuming puts a new button in place of the old one, so the total stays the same but the
        // first button is gone.
        assertFalse(touchButtons().contains(first));
        View second = touchButton();
        assertEquals(View.VISIBLE, second.getVisibility());

        AppSettings.vSaveEnableSocialNetwork(host, false);
        host.sdk.vRefresh();
        // With social features disabled, a refresh hides the button at once.
        assertEquals(View.GONE, second.getVisibility());
        controller.pause().resume();
        // The next resume adds no button, so one fewer remains.
        assertEquals(count - 1, touchButtons().size());
    }

    @Test
    public void touchButtonTapDragAndAvatar() throws Exception {
        int width = host.getResources().getDisplayMetrics().widthPixels;
        int height = host.getResources().getDisplayMetrics().heightPixels;
        // The button's side in pixels is 37 dp; for example, at density 1.5 it is 55.
        int size = (int) (37 * host.getResources().getDisplayMetrics().density);
        View button = touchButton();
        Bitmap avatarDefault = BitmapFactory.decodeResource(host.getResources(), R.drawable.ic_avatar_default);
        assertEquals(avatarDefault.getPixel(avatarDefault.getWidth() / 2, avatarDefault.getHeight() / 2), avatarColor(button));

        drag(button, -5000, -5000);
        // Moves are clamped to the screen: a far negative drag lands at 0,0.
        assertEquals("0,0", at(button));
        touch(button, MotionEvent.ACTION_MOVE, 99999, 99999);
        // A huge move stops at the bottom-right corner, where the button still fits.
        assertEquals((width - size) + "," + (height - size), at(button));
        touch(button, MotionEvent.ACTION_MOVE, width / 2 - size, 300);
        touch(button, MotionEvent.ACTION_UP, width / 2 - size, 300);
        // Right after release, the button stays where it was dropped.
        assertEquals(width / 2 - size, place(button).x);
        later(3000);
        // Three seconds later it has snapped to the left edge, because it was released left of the
        // centre; y stays 300.
        assertEquals("0,300", at(button));
        assertNull(dialogOf(host, DialogMain.class));

        controller.pause().resume();
        View next = touchButton();
        // The new button after a resume starts at the snapped position, which survived the host's
        // pause.
        assertEquals("0,300", at(next));
        drag(next, width - size - 10, 300);
        touch(next, MotionEvent.ACTION_UP, width - size - 10, 300);
        later(3000);
        // Released near the right side, it snaps to x = width - size.
        assertEquals(width - size, place(next).x);
        HostActivity other = Robolectric.buildActivity(HostActivity.class).setup().get();
        View last = touchButton();
        // A different host activity opens its button at the same saved position.
        assertEquals((width - size) + ",300", at(last));

        touch(last, MotionEvent.ACTION_DOWN, 0, 0);
        // Down and up with no pause between count as a tap, which opens the main dialog.
        touch(last, MotionEvent.ACTION_UP, 0, 0);
        idle();
        assertTrue(dialogOf(other, DialogMain.class).isShowing());
        String avatar = PhotoUploader.getUrlPhotoUploaded(photo("avatar5.png", 80, 80, Color.RED), API.userUploadAvatar);
        User.signUp("host5avatar", "pw5", "Avatar Five", "", avatar, "a5@mail.example", "1", "2", "3", "1991", "Road 5");
        signIn(other, "host5avatar", "pw5");
        // After signing in as a user whose avatar is a red photo, the button's image turns red.
        waitUntil(() -> avatarColor(last) == Color.RED);
        click(dialogOf(other, DialogMain.class), R.id.ibHeaderLeft);
        idle();
    }

    private static boolean fullScreen(Activity activity) {
        // True only when FULLSCREEN is set and FORCE_NOT_FULLSCREEN is clear; if both flags are
        // set, the masked value differs from FULLSCREEN and the result is false.
        int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
        return (activity.getWindow().getAttributes().flags & flags) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    @Test
    public void screenSettingsFromAppSettings() {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.getRequestedOrientation());
        assertFalse(fullScreen(host));
        // By default the window forces non-full-screen mode explicitly, rather than just leaving
        // FULLSCREEN unset.
        assertTrue((host.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN) != 0);

        AppSettings.vSaveEnableRotateScreen(host, true);
        AppSettings.vSaveEnableFullScreen(host, true);
        // Settings saved to AppSettings take effect only when the screen is refreshed.
        mirolixSDK.vRefreshScreen(host);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, host.getRequestedOrientation());
        assertTrue(fullScreen(host));
        AppSettings.vSaveEnableFullScreen(host, false);
        host.sdk.vRefreshScreenFull();
        // vRefreshScreenFull reads the full-screen setting alone, and can switch it off again.
        assertFalse(ScreenUtils.isFullScreen(host));
        AppSettings.vSaveEnableFullScreen(host, true);
        host.sdk.vRefreshScreenFull();
        assertTrue(fullScreen(host));
        HostActivity fresh = Robolectric.buildActivity(HostActivity.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, fresh.getRequestedOrientation());
        // A new activity applies both saved settings when it is set up.
        assertTrue(fullScreen(fresh));

        fresh.sdk.vConfirmFullScreen();
        Dialog confirm = shown(fresh.getString(R.string.textviewEnableFullScreen), fresh.getString(R.string.textviewConfirmFullScreenOrNot), R.id.btDialogOk);
        assertFalse(AppSettings.isEnableFullScreen(fresh));
        assertFalse(confirm.isShowing());
        // Confirming with OK turns full screen off, finishes this activity and restarts the app's
        // MainActivity on top of a cleared task.
        assertTrue(fresh.isFinishing());
        Intent restart = shadowOf(fresh).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** Robolectric's WebView ignores requestFocus; the real one (Chromium's provider) takes focus as a ViewGroup does. */
    @Implements(WebView.class)
    public static class FocusableWebView extends ShadowWebView {
        /**
         * The WebView being shadowed, needed so the call below can run on it.
         */
        @RealObject WebView real;

        @Implementation
        protected boolean requestFocus(int direction, Rect previouslyFocusedRect) {
            // Runs ViewGroup's own requestFocus on the real WebView, bypassing the shadow.
            return reflector(GroupFocus.class, real).requestFocus(direction, previouslyFocusedRect);
        }

        @ForType(ViewGroup.class)
        interface GroupFocus {
            @Direct
            boolean requestFocus(int direction, Rect previouslyFocusedRect);
        }
    }

    @Test
    @Config(shadows = FocusableWebView.class)
    public void dialogMainLinksBackAndOffline() throws Exception {
        new DialogMain().show(host.getSupportFragmentManager(), DialogMain.class.getSimpleName());
        idle();
        Dialog dialog = dialogOf(host, DialogMain.class);
        click(dialog, R.id.ibHeaderRight);
        // The right header button opens an app store search intent.
        assertEquals("market://search?q=pub:Mirolix", shadowOf(host).getNextStartedActivity().getDataString());
        click(dialog, R.id.tvLostPassword);
        assertEquals("http://community.example/index.php?view=lostpass", shadowOf(host).getNextStartedActivity().getDataString());

        User.signUp("host5web", "pw5", "Web Five", "", "", "w5@mail.example", "2", "3", "4", "1992", "Road 6");
        signIn(host, "host5web", "pw5");
        // Signs in and closes the dialog, so that reopening it shows the signed-in web content.
        click(dialog, R.id.ibHeaderLeft);
        new DialogMain().show(host.getSupportFragmentManager(), DialogMain.class.getSimpleName());
        idle();
        dialog = dialogOf(host, DialogMain.class);
        WebView wv = dialog.findViewById(R.id.wv);
        WebViewClient client = shadowOf(wv).getWebViewClient();
        String page = "http://community.example/index.php?view=";
        for (String name : new String[]{"home", "members"}) {
            shadowOf(wv).pushEntryToHistory(page + name);
            client.onPageStarted(wv, page + name, null);
            client.onPageFinished(wv, page + name);
            // The back button appears only on the second page, once there is history to go back
            // to.
            assertEquals(name.equals("members"), isVisible(dialog, R.id.ibBack));
        }
        click(dialog, R.id.ibBack);
        // Back returns the web view to the previous page.
        assertEquals(page + "home", wv.getUrl());

        ConnectivityManager cm = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Losing the network and announcing it by broadcast makes the dialog load the bundled
        // offline page.
        host.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("file:///android_asset/page_check_internet.html", shadowOf(wv).getLastLoadedUrl());
        // Reports the offline page as started, as a real WebView would after loading it.
        client.onPageStarted(wv, "file:///android_asset/page_check_internet.html", null);
        shadowOf(cm).setActiveNetworkInfo(network);
        host.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // When the network returns, the dialog reloads the last real page, not the offline one.
        assertEquals(page + "members", shadowOf(wv).getLastLoadedUrl());
    }

    private static Dialog shown(String title, String body, int... clicks) {
        // Checks the title and body together in one assertion, then clicks the given ids in order.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title + body, text(dialog, R.id.tvDialogTitle) + text(dialog, R.id.tvDialogBody));
        for (int id : clicks) click(dialog, id);
        return dialog;
    }

    private static void outside(Dialog dialog, int parent, boolean cancelable) {
        // Clicking the dialog's outer layout dismisses it only when it was made cancelable.
        click(dialog, parent);
        assertEquals(!cancelable, dialog.isShowing());
    }

    @Test
    public void callerDialogsAndToasts() {
        List<String> log = new ArrayList<>();
        // Runs every helper once as cancelable and once not; the log is cleared each round.
        for (boolean c : new boolean[]{true, false}) {
            log.clear();
            DialogController.vDialogLoadingShow(host, "Wait", c);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("Wait", text(dialog, R.id.tvDialogLoading));
            outside(dialog, R.id.layoutDialogLoading, c);
            DialogController.vDialogLoadingDismiss();
            assertFalse(dialog.isShowing());

            DialogController.vDialogNormal(host, "T1", "B1", c, v -> log.add("ok"));
            // OK runs the callback; the cancel click then only dismisses the dialog and adds
            // nothing to the log.
            dialog = shown("T1", "B1", R.id.btDialogOk);
            outside(dialog, R.id.layoutDialogParent, c);
            click(dialog, R.id.btDialogCancel);
            assertFalse(dialog.isShowing());

            DialogController.vDialogOkCancel(host, "T2", "B2", c, v -> log.add("ok2"), v -> log.add("cancel2"));
            outside(shown("T2", "B2", R.id.btDialogOk, R.id.btDialogCancel), R.id.layoutDialogParent, c);
            DialogController.vDialog2Button(host, "T3", "B3", c, "One", "Two", v -> log.add("one"), v -> log.add("two"));
            dialog = shown("T3", "B3", R.id.btDialogCancel, R.id.btDialogOk);
            assertEquals("OneTwo", text(dialog, R.id.btDialogCancel) + text(dialog, R.id.btDialogOk));
            outside(dialog, R.id.layoutDialogParent, c);
            DialogController.vDialog3Button(host, "T4", "B4", c, "X", "Y", "Z", v -> log.add("x"), v -> log.add("y"), v -> log.add("z"));
            // Clicking bt3, bt2 and bt1 logs z, y, x, which shows the third label and callback are
            // bound to bt3.
            dialog = shown("T4", "B4", R.id.bt3, R.id.bt2, R.id.bt1);
            assertEquals("XYZ", text(dialog, R.id.bt1) + text(dialog, R.id.bt2) + text(dialog, R.id.bt3));
            outside(dialog, R.id.layoutDialogParent, c);
            assertEquals(List.of("ok", "ok2", "cancel2", "one", "two", "z", "y", "x"), log);

            DialogController.vDialogConfirm(host, "T5", "B5", c);
            dialog = shown("T5", "B5");
            outside(dialog, R.id.layoutDialogParent, c);
            // An outside click may have dismissed the confirm dialog, so it is shown again before
            // testing that OK closes it.
            dialog.show();
            click(dialog, R.id.btDialogOk);
            assertFalse(dialog.isShowing());
        }

        ToastController.vToastShort(host, "Short one");
        // Joins the text and the duration, so one assertion checks both.
        assertEquals("Short one" + Toast.LENGTH_SHORT, toastText() + ShadowToast.getLatestToast().getDuration());
        ToastController.vToastLong(host, "Long one");
        assertEquals("Long one" + Toast.LENGTH_LONG, toastText() + ShadowToast.getLatestToast().getDuration());
    }
}

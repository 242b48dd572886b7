/*
 * Shared base for the SDK's Robolectric tests: each test gets a fresh HostActivity that forwards
 * its lifecycle to the SDK, and one loopback community server kept across tests. SDK work off the
 * main thread posts results to the main looper, so waitUntil runs that looper while polling a
 * condition. The other helpers find the SDK's DialogFragments by their class's simple name, drive
 * their views, read toasts and write test photos.
 */
package com.mirolix.dskonekeysdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mirolix.dskonekeysdk.dialogs.DialogMain;
import com.mirolix.dskonekeysdk.settings.UserSigned;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import community.CommunityServer;

/** What the SDK tests share: a host activity as the README wires it, the community server replacement, waiting. */
public class SdkTestSupport {
    protected CommunityServer server;
    protected ActivityController<HostActivity> controller;
    protected HostActivity host;

    @Before
    public void setUpHost() throws Exception {
        // Started before the activity so the system property pointing the SDK at the server is set
        // before the SDK is created.
        server = server();
        controller = Robolectric.buildActivity(HostActivity.class).setup();
        host = controller.get();
    }

    @After
    public void tearDownHost() {
        controller.pause().stop().destroy(); // dismisses the SDK's dialogs as a host does
        idle();
    }

    public static class HostActivity extends FragmentActivity {
        public mirolixSDK sdk;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The SDK gets the activity's fragment manager, the one dialogOf searches by tag.
            sdk = new mirolixSDK(this, getSupportFragmentManager());
            sdk.onCreate();
        }

        @Override
        protected void onResume() {
            super.onResume();
            sdk.onResume();
        }

        @Override
        protected void onPause() {
            // The SDK's onPause runs before the superclass's, reversing onResume's order, so the
            // SDK winds down while the activity is still resumed.
            sdk.onPause();
            super.onPause();
        }
    }

    private static CommunityServer running;
    /**
     * Stays 0 before the first start; afterwards it keeps the first port across stopServer calls,
     * so the system property and URLs built earlier stay valid after a restart.
     */
    private static int port;

    /** The replacement server, started on a free loopback port (then always that one), with the SDK pointed at it. */
    public static synchronized CommunityServer server() throws IOException {
        if (running == null) {
            running = CommunityServer.start(port);
            port = running.getPort();
            System.setProperty("mirolix.community.url", "http://127.0.0.1:" + port + "/");
        }
        return running;
    }

    /** Stops the server until the next server() call. */
    public static synchronized void stopServer() {
        running.stop();
        running = null;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (background threads post their answers there). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // A 15-second deadline in real time; each round sleeps 20 ms for background threads, runs
        // what they posted, then checks again, failing once the deadline has passed.
        long end = System.nanoTime() + 15_000_000_000L;
        while (!condition.call()) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the latest toast, plain or ToastController's own view. */
    public static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        // The SDK's toasts use a custom view with tvToast, so that view is read first; a plain
        // toast falls back to ShadowToast's text.
        if (toast.getView() != null && toast.getView().findViewById(R.id.tvToast) != null) {
            return ((TextView) toast.getView().findViewById(R.id.tvToast)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    public static Dialog dialogOf(FragmentActivity host, Class<? extends DialogFragment> type) {
        // Works only because dialogs are shown with their class's simple name as tag, as signIn
        // does for DialogMain; returns null if none is open.
        DialogFragment fragment = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
        return fragment == null ? null : fragment.getDialog();
    }

    public static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    public static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    public static boolean isVisible(Dialog dialog, int id) {
        return dialog.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Opens DialogMain on the host (unless open) and signs in through its guest form; waits for the answer. */
    public static Dialog signIn(FragmentActivity host, String account, String password) throws Exception {
        if (dialogOf(host, DialogMain.class) == null) {
            new DialogMain().show(host.getSupportFragmentManager(), DialogMain.class.getSimpleName());
            idle();
        }
        Dialog dialog = dialogOf(host, DialogMain.class);
        type(dialog, R.id.etSignInAccount, account);
        type(dialog, R.id.etSignInPassword, password);
        ShadowToast.reset();
        click(dialog, R.id.btSignIn);
        // Ends on a signed-in user or any toast, so a failed sign-in returns instead of timing
        // out; the reset keeps an older toast from ending it early.
        waitUntil(() -> UserSigned.isUserLogged(host) || ShadowToast.getLatestToast() != null);
        return dialog;
    }

    /** The touch buttons' window views that the SDK added to the window manager, oldest first. */
    public static List<View> touchButtons() {
        List<View> buttons = new ArrayList<>();
        // Keeps every window view holding layoutButtonTouch, in the order the window manager lists
        // them.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(context().getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view.findViewById(R.id.layoutButtonTouch) != null) buttons.add(view);
        }
        return buttons;
    }

    public static View touchButton() {
        List<View> buttons = touchButtons();
        // Throws if the SDK has added no button.
        return buttons.get(buttons.size() - 1);
    }

    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** A photo file of one colour, written as JPEG or PNG by its name. */
    public static String photo(String name, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(context().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        // The name picks the format, e.g. "view.png" gives PNG and "rotate.jpg" JPEG; quality 95
        // matters only for JPEG.
        bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        return file.getAbsolutePath();
    }
}

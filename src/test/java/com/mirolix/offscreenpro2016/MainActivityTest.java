/*
 * Robolectric tests for the app's MainActivity: the first-run screen, asking for device-admin
 * rights, the screen lock taken at start once rights are held, the side drawer's links and the
 * exit flow. Shadows of DevicePolicyManager, PowerManager, KeyguardManager and ConnectivityManager
 * set the device state before the activity is built. Results are read from the views, dialogs,
 * toasts and recorded intents the activity leaves, since Robolectric records started activities
 * rather than running them.
 */
package com.mirolix.offscreenpro2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static MainActivity start() {
        // setup runs create, start, postCreate, resume and visible, so the layout and anything set
        // on resume are in place.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void firstStartExplainsAndShowsBannerOnceLoaded() {
        MainActivity activity = start();
        assertEquals("Off Screen Pro 2016", ((TextView) activity.findViewById(R.id.tvHeaderTitle)).getText().toString());
        assertEquals(R.drawable.ic_menu_white,
                shadowOf(((android.widget.ImageButton) activity.findViewById(R.id.ibHeaderLeft)).getDrawable()).getCreatedFromResId());
        // Without admin rights the explanation and Activate show, Done stays gone, and the ad view
        // is visible.
        assertEquals(View.VISIBLE, visibility(activity, R.id.tv));
        assertEquals(View.VISIBLE, visibility(activity, R.id.btActivate));
        assertEquals(View.GONE, visibility(activity, R.id.btDone));
        assertEquals(View.VISIBLE, visibility(activity, R.id.adView));
    }

    @Test
    public void activateAsksForDeviceAdminAndShowsDoneOnlyWhenGranted() {
        MainActivity activity = start();
        activity.findViewById(R.id.btActivate).performClick();
        // The request is only recorded, so the test answers it itself with receiveResult.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        assertEquals(new ComponentName(activity, MainActivity.PermissionReceiver.class),
                request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertEquals(activity.getString(R.string.requestPermissionExplanation),
                request.getStringExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION));

        // A cancelled result leaves the screen as it was; only RESULT_OK hides the explanation and
        // Activate and shows Done.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, visibility(activity, R.id.btActivate));
        assertEquals(View.GONE, visibility(activity, R.id.btDone));

        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(View.GONE, visibility(activity, R.id.tv));
        assertEquals(View.GONE, visibility(activity, R.id.btActivate));
        assertEquals(View.VISIBLE, visibility(activity, R.id.btDone));
    }

    @Test
    public void startWithAdminLocksRetryingWhileScreenStaysOnThenFinishes() {
        DevicePolicyManager dpm = (DevicePolicyManager) context().getSystemService(Context.DEVICE_POLICY_SERVICE);
        // An active admin receiver and a screen that is on set up the path where the activity
        // locks by itself.
        shadowOf(dpm).setActiveAdmin(new ComponentName(context(), MainActivity.PermissionReceiver.class));
        PowerManager power = (PowerManager) context().getSystemService(Context.POWER_SERVICE);
        KeyguardManager keyguard = (KeyguardManager) context().getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(power).setIsScreenOn(true);

        // Only create runs, so any lock seen below comes from creation itself.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        idle();
        int locks = 0;
        // The first check sees the lock taken at creation; each later one sees a relock made
        // during the previous wait of 100 to 400 ms. After the final 500 ms no new lock is taken
        // and the activity is finishing, so five locks over 1.5 s of virtual time in all.
        for (int step = 1; step <= 5; step++) {
            if (keyguard.isKeyguardLocked()) locks++;
            assertFalse(controller.get().isFinishing());
            shadowOf(keyguard).setKeyguardLocked(false);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step * 100));
        }
        assertEquals(5, locks);
        assertFalse(keyguard.isKeyguardLocked());
        assertTrue(controller.get().isFinishing());

        // With the screen already off, clearing the lock once and idling leaves it unlocked and
        // the activity finishing, with no retry.
        shadowOf(power).setIsScreenOn(false);
        MainActivity second = Robolectric.buildActivity(MainActivity.class).create().get();
        shadowOf(keyguard).setKeyguardLocked(false);
        idle();
        assertFalse(keyguard.isKeyguardLocked());
        assertTrue(second.isFinishing());
    }

    @Test
    public void drawerOffersMoreAppsShareAndFeedback() {
        MainActivity activity = start();
        android.support.v4.widget.DrawerLayout drawer = (android.support.v4.widget.DrawerLayout) activity.findViewById(R.id.drawerLayout);
        activity.findViewById(R.id.ibHeaderLeft).performClick();
        // Opening the drawer animates; a second of virtual time plus computeScroll settles it
        // before its visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        assertTrue(drawer.isDrawerVisible(activity.findViewById(R.id.layoutLeft)));

        ListView list = (ListView) activity.findViewById(R.id.lvLeft);
        // Item 0 starts nothing; items 1 to 3 open the market search, a share chooser with the
        // app's details link, and a rating confirmation.
        list.performItemClick(null, 0, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());

        list.performItemClick(null, 1, 1);
        assertEquals("market://search?q=pub:Mirolix", shadowOf(activity).getNextStartedActivity().getDataString());

        list.performItemClick(null, 2, 2);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.mirolix.offscreenpro2016"));

        list.performItemClick(null, 3, 3);
        // The rating item only shows a confirm dialog; the market page opens once OK is clicked.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.textviewConfirmRatingAndReview), text(confirm, R.id.tvDialogBody));
        assertNull(shadowOf(activity).getNextStartedActivity());
        confirm.findViewById(R.id.btDialogOk).performClick();
        assertEquals("market://details?id=com.mirolix.offscreenpro2016", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void exitShowsMoreAppsOnceThenTheExitDialog() {
        MainActivity activity = start();
        // With a network, the first Done shows the more-apps dialog; back then brings up the exit
        // dialog instead of showing it again.
        activity.findViewById(R.id.btDone).performClick();
        Dialog moreApps = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialogMessageAdsMoreSoftware), text(moreApps, R.id.tvDialogBody));

        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("Off Screen Pro 2016", text(exit, R.id.tvDialogTitle));
        assertEquals(activity.getString(R.string.dialogMessageConfirmExit), text(exit, R.id.tvDialogBody));
        // Cancel only dismisses; the next Done goes straight to the exit dialog, whose OK finishes
        // the activity.
        exit.findViewById(R.id.btDialogCancel).performClick();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.btDone).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btDialogOk).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitWithoutNetworkGoesStraightToTheExitDialog() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network skips the more-apps dialog, so the first Done already shows the exit
        // confirmation.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = start();
        activity.findViewById(R.id.btDone).performClick();
        assertEquals(activity.getString(R.string.dialogMessageConfirmExit), text(ShadowDialog.getLatestDialog(), R.id.tvDialogBody));
    }

    @Test
    public void disablingDeviceAdminToasts() {
        // Called directly on a new receiver with an empty intent; the application context is
        // enough for it to toast.
        new MainActivity.PermissionReceiver().onDisabled(context(), new Intent());
        assertEquals(context().getString(R.string.onPermissionDisabled), ShadowToast.getTextOfLatestToast());
    }
}

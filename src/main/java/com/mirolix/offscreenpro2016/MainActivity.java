/*
 * Serves as the app's single screen: on launch it checks whether its device-admin receiver is
 * active and, if so, only locks the screen and finishes without setting a layout. Otherwise it
 * builds the setup screen with a header, a left drawer menu, a banner ad and an interstitial, and
 * a button that asks the user to grant device-admin rights. The admin component built in onCreate
 * is shared by that check and by the later permission request. The interstitial is created right
 * after the banner starts loading, but it is loaded only from the banner's onAdLoaded callback,
 * which reads the field at the time it runs.
 */
package com.mirolix.offscreenpro2016;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirolix.dskonekeysdk.adapters.OptionAdapter;
import com.mirolix.dskonekeysdk.adapters.items.OptionItem;
import com.mirolix.dskonekeysdk.ads.mirolixAds;
import com.mirolix.dskonekeysdk.controller.AnimationController;
import com.mirolix.dskonekeysdk.controller.DialogController;
import com.mirolix.dskonekeysdk.controller.IntentController;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
    private ComponentName adminComponent;
    /**
     * Passed to startActivityForResult; onActivityResult does not compare it, so any result with
     * RESULT_OK updates the UI.
     */
    private static final int REQUEST_CODE_ENABLE_ADMIN = 2;
    private Activity mActivity = this;
    private AdView adView;
    private InterstitialAd inAds;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        adminComponent = new ComponentName(this, PermissionReceiver.class);
        DevicePolicyManager policyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        // When admin is active no content view is set, so adView stays null and the lifecycle
        // methods below skip it.
        if (policyManager.isAdminActive(adminComponent)) {
            lockScreen(policyManager);
        } else {
            vInitUI();
            vInitLeft();
            vInitAdmob();
            inAds = new InterstitialAd(mActivity);
            inAds.setAdUnitId(mActivity.getString(R.string.adsIdInterstitial));
        }
    }

    /**
     * Set up UI
     */
    private void vInitUI() {
        setContentView(R.layout.activity_main);
        TextView tvHeaderTitle = (TextView) findViewById(R.id.tvHeaderTitle);
        ImageButton ibHeaderLeft = (ImageButton) findViewById(R.id.ibHeaderLeft);
        // Set parameters
        tvHeaderTitle.setText(getString(R.string.appName));
        ibHeaderLeft.setImageResource(R.drawable.ic_menu_white);
        // Set listeners
        findViewById(R.id.ibHeaderLeft).setOnClickListener(this);
        findViewById(R.id.btActivate).setOnClickListener(this);
        findViewById(R.id.btDone).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        super.onActivityResult(aRequestCode, aResultCode, aData);
        if (aResultCode == RESULT_OK) {
            // A successful grant swaps the explanation and activate button for the done button.
            findViewById(R.id.tv).setVisibility(View.GONE);
            findViewById(R.id.btActivate).setVisibility(View.GONE);
            findViewById(R.id.btDone).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Locks the screen, retrying with a growing delay while the screen stays on,
     * then finishes the activity.
     *
     * @param aPolicyManager policy manager used to lock the device
     */
    private void lockScreen(final DevicePolicyManager aPolicyManager) {
        // Both the power manager and the handler are captured by the runnable so each retry reuses
        // them on the main thread.
        final PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        final Handler handler = new Handler(getMainLooper());
        // Held in a one-element array because the anonymous runnable can only capture effectively
        // final locals but must update the count.
        final int[] retryCount = {0};
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Example: the first run is immediate with count 0; while the screen stays on,
                // lockNow runs at counts 0 to 4 with follow-up delays of 100, 200, 300, 400 and
                // 500 ms, so at most five lock calls; the next run sees count 5, fails the check
                // and finishes.
                if (powerManager.isScreenOn() && (retryCount[0] <= MAX_RETRY_COUNT)) {
                    // This triggered only if not locked yet
                    aPolicyManager.lockNow();
                    retryCount[0]++;
                    // The delay grows linearly with the number of attempts already made, measured
                    // in milliseconds.
                    handler.postDelayed(this, retryCount[0] * RETRY_DELAY);
                } else {
                    finish();
                }
            }
        });
    }

    private void requestPermission(ComponentName aAdminComponent) {
        // Get description
        String explanation = getResources().getString(R.string.requestPermissionExplanation);

        // Start request activate permission activity
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        // The system dialog shows this component and the explanation text; the outcome comes back
        // through onActivityResult.
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, aAdminComponent);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, explanation);
        startActivityForResult(intent, REQUEST_CODE_ENABLE_ADMIN);
    }

    /**
     * Set up the left drawer menu.
     */
    private void vInitLeft() {
        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        OptionAdapter optionAdapter = new OptionAdapter(mActivity);
        // Position 0 is the first item added here; the click handler gives it no action and keeps
        // the drawer open.
        optionAdapter.add(new OptionItem(getString(R.string.textviewMoreOptions), true, false, false, false, false, false));
        optionAdapter.add(new OptionItem(getString(R.string.textviewGreatApp), false, false, false, false, true, false));
        optionAdapter.add(new OptionItem(getString(R.string.textviewShareApp), false, false, false, false, false, false));
        optionAdapter.add(new OptionItem(getString(R.string.textviewFeedback), false, false, false, false, false, true));

        ListView lvLeft = (ListView) findViewById(R.id.lvLeft);
        lvLeft.setAdapter(optionAdapter);
        lvLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Every item except the first closes the drawer before its action runs.
                if (position != 0) {
                    drawerLayout.closeDrawers();
                }
                // Positions match the order of the add calls above.
                switch (position) {
                    case 1:
                        IntentController.vAdsMoreApps(mActivity);
                        break;
                    case 2:
                        IntentController.vShareApp(mActivity);
                        break;
                    case 3:
                        DialogController.vDialogConfirmFeedback(mActivity);
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View aView) {
        switch (aView.getId()) {
            case R.id.ibHeaderLeft:
                AnimationController.vAnimationClick(aView);
                // The drawer and its panel are looked up on each click rather than kept in fields.
                DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
                RelativeLayout layoutLeft = (RelativeLayout) findViewById(R.id.layoutLeft);
                drawerLayout.openDrawer(layoutLeft);
                break;
            case R.id.btActivate:
                // The library sets up its interstitial before the admin request dialog opens.
                mirolixAds.vInitAdmobInterstitial(mActivity);// Ads
                requestPermission(adminComponent);
                break;
            case R.id.btDone:
                // The interstitial created in onCreate is passed to the library's exit handling
                // together with a true flag.
                mirolixAds.vAdsSoftwareWhenExit(mActivity, true, inAds);
                break;
        }
    }

    /**
     * Set up banner ads; the interstitial is loaded once the banner has loaded.
     */
    private void vInitAdmob() {
        adView = (AdView) findViewById(R.id.adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                // Loading the interstitial waits until the banner has loaded.
                inAds.loadAd(new AdRequest.Builder().build());
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onResume() {
        // The null check covers the lock-only path, where vInitAdmob never ran.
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

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean isHandled = false;
        switch (keyCode) {
            // Only the back key is consumed; the method returns false for every other key without
            // calling super.
            case KeyEvent.KEYCODE_BACK:
                // when exit app
                mirolixAds.vAdsSoftwareWhenExit(mActivity, true, inAds);
                isHandled = true;
                break;
        }
        return isHandled;
    }

    /**
     * The component named in adminComponent; its only override shows a long toast when admin
     * rights are turned off.
     */
    public static final class PermissionReceiver extends DeviceAdminReceiver {
        @Override
        public void onDisabled(Context aContext, Intent aIntent) {
            Toast.makeText(aContext, aContext.getString(R.string.onPermissionDisabled), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Base step in milliseconds, multiplied by the attempt count in lockScreen.
     */
    private static final int RETRY_DELAY = 100;
    /**
     * With the inclusive check in lockScreen, this allows five lock attempts.
     */
    private static final int MAX_RETRY_COUNT = 4;
}

/*
 * Builds and shows the app's custom dialogs: a loading spinner, a message with OK and Cancel, two-
 * and three-button choices, a single-button notice, a "more apps" prompt, an exit confirmation
 * carrying a banner ad, and a feedback prompt. Each show method creates a new translucent Dialog,
 * using the full-screen theme when the activity is full screen. It sets a layout and shows the
 * dialog, and only then looks up the views and wires the listeners. Each kind keeps its latest
 * instance in a static field that the matching dismiss method closes. The more-apps and feedback
 * prompts are built on vDialogNormal and close it through that shared field.
 */
package com.mirolix.dskonekeysdk.controller;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirolix.dskonekeysdk.R;
import com.mirolix.dskonekeysdk.utils.AppUtils;
import com.mirolix.dskonekeysdk.utils.ScreenUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class DialogController {

    /**
     * Each field holds only the most recent dialog of its kind. Showing a second one of the same
     * kind overwrites the reference without dismissing the first, so the dismiss methods reach
     * only the newest.
     */
    private static Dialog dialogLoading, dialogNormal, dialogOkCancel, dialog2Button, dialog3Button, dialogConfirm, dialogExit;

    /**
     * With isCancelEnable true, the dialog can be closed by the back key (through setCancelable)
     * and by a tap on the layout's root view. With false, neither works, and only
     * vDialogLoadingDismiss can close it.
     */
    public static void vDialogLoadingShow(Activity activity, String message, boolean isCancelEnable) {
        if (ScreenUtils.isFullScreen(activity))
            dialogLoading = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        else
            dialogLoading = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialogLoading.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
        dialogLoading.setContentView(R.layout.dialog_loadding);
        dialogLoading.setCancelable(isCancelEnable);
        dialogLoading.show();
        ImageView iv = dialogLoading.findViewById(R.id.iv);
        // The spinner animation runs on the dialog's image view once the dialog is on screen.
        AnimationController.vStartAnimation(activity, iv, R.anim.rotate_spinner);
        TextView tvMessage = dialogLoading.findViewById(R.id.tvDialogLoading);
        tvMessage.setText(message);
        if (isCancelEnable) {
            RelativeLayout layoutParent = dialogLoading.findViewById(R.id.layoutDialogLoading);
            layoutParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogLoading.dismiss();
                }
            });
        }
    }

    /**
     * Same as vDialogLoadingShow, with the message taken from the processing string resource.
     */
    public static void vDialogLoadingShowProcessing(Activity activity, boolean isCancelEnable) {
        vDialogLoadingShow(activity, activity.getString(R.string.dialogMessageProcessing), isCancelEnable);
    }

    /**
     * The null check covers a dismiss call made before any loading dialog was ever shown.
     */
    public static void vDialogLoadingDismiss() {
        if (dialogLoading != null) {
            dialogLoading.dismiss();
        }
    }

    /**
     * Cancel always closes the dialog, but OK only runs the caller's listener. onClickOk must
     * therefore close the dialog itself, for example through vDialogNormalDismiss, as
     * vDialogConfirmFeedback does.
     */
    public static void vDialogNormal(Activity activity, String title, String body, boolean isCancelEnable, View.OnClickListener onClickOk) {
        if (ScreenUtils.isFullScreen(activity))
            dialogNormal = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        else
            dialogNormal = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialogNormal.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
        dialogNormal.setContentView(R.layout.dialog_normal);
        dialogNormal.setCancelable(isCancelEnable);
        dialogNormal.show();

        TextView tvDialogTitle = dialogNormal.findViewById(R.id.tvDialogTitle);
        TextView tvDialogBody = dialogNormal.findViewById(R.id.tvDialogBody);
        Button btDialogCancel = dialogNormal.findViewById(R.id.btDialogCancel);
        Button btDialogOk = dialogNormal.findViewById(R.id.btDialogOk);

        tvDialogTitle.setText(title);
        tvDialogBody.setText(body);
        btDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogNormal.dismiss();
            }
        });
        // No dismiss is wrapped around onClickOk, so passing null leaves OK without a click
        // handler and the dialog stays open when it is pressed.
        btDialogOk.setOnClickListener(onClickOk);
        if (isCancelEnable) {
            RelativeLayout layoutDialogParent = dialogNormal.findViewById(R.id.layoutDialogParent);
            layoutDialogParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogNormal.dismiss();
                }
            });
        }
    }

    public static void vDialogNormalDismiss() {
        if (dialogNormal != null) {
            dialogNormal.dismiss();
        }
    }

    /**
     * Uses the same layout as vDialogNormal, but both buttons run the caller's listeners and
     * neither closes the dialog. The callers are expected to call vDialogOkCancelDismiss.
     */
    public static void vDialogOkCancel(Activity activity, String title, String body, boolean isCancelEnable, View.OnClickListener onClickOk, View.OnClickListener onClickCancel) {
        if (ScreenUtils.isFullScreen(activity))
            dialogOkCancel = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        else
            dialogOkCancel = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialogOkCancel.setContentView(R.layout.dialog_normal);
        dialogOkCancel.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
        dialogOkCancel.setCancelable(isCancelEnable);
        dialogOkCancel.show();

        TextView tvDialogTitle = dialogOkCancel.findViewById(R.id.tvDialogTitle);
        TextView tvDialogBody = dialogOkCancel.findViewById(R.id.tvDialogBody);
        Button btDialogCancel = dialogOkCancel.findViewById(R.id.btDialogCancel);
        Button btDialogOk = dialogOkCancel.findViewById(R.id.btDialogOk);

        tvDialogTitle.setText(title);
        tvDialogBody.setText(body);
        btDialogCancel.setOnClickListener(onClickCancel);
        btDialogOk.setOnClickListener(onClickOk);

        if (isCancelEnable) {
            RelativeLayout layoutDialogParent = dialogOkCancel.findViewById(R.id.layoutDialogParent);
            layoutDialogParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogOkCancel.dismiss();
                }
            });
        }
    }

    public static void vDialogOkCancelDismiss() {
        if (dialogOkCancel != null) {
            dialogOkCancel.dismiss();
        }
    }

    /**
     * Reuses the dialog_normal layout and relabels its Cancel button as the first choice and its
     * OK button as the second. As with vDialogOkCancel, neither click closes the dialog;
     * vDialog2ButtonDismiss does that.
     */
    public static void vDialog2Button(Activity activity, String title, String body, boolean isCancelEnable, String bt1, String bt2, View.OnClickListener onClick1, View.OnClickListener onClick2) {
        if (ScreenUtils.isFullScreen(activity))
            dialog2Button = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        else
            dialog2Button = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog2Button.setContentView(R.layout.dialog_normal);
        dialog2Button.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
        dialog2Button.setCancelable(isCancelEnable);
        dialog2Button.show();

        TextView tvDialogTitle = dialog2Button.findViewById(R.id.tvDialogTitle);
        TextView tvDialogBody = dialog2Button.findViewById(R.id.tvDialogBody);
        Button btDialog1 = dialog2Button.findViewById(R.id.btDialogCancel);
        Button btDialog2 = dialog2Button.findViewById(R.id.btDialogOk);

        tvDialogTitle.setText(title);
        tvDialogBody.setText(body);
        btDialog1.setText(bt1);
        btDialog2.setText(bt2);
        btDialog1.setOnClickListener(onClick1);
        btDialog2.setOnClickListener(onClick2);

        if (isCancelEnable) {
            RelativeLayout layoutDialogParent = dialog2Button.findViewById(R.id.layoutDialogParent);
            layoutDialogParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog2Button.dismiss();
                }
            });
        }
    }

    public static void vDialog2ButtonDismiss() {
        if (dialog2Button != null) {
            dialog2Button.dismiss();
        }
    }

    public static void vDialog3Button(Activity activity, String title, String body, boolean isCancelEnable, String strBt1, String strBt2, String strBt3, View.OnClickListener onClick1, View.OnClickListener onClick2, View.OnClickListener onClick3) {
        if (ScreenUtils.isFullScreen(activity))
            dialog3Button = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        else
            dialog3Button = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        // Uses its own layout with three buttons, bt1 to bt3. These are paired in order with
        // strBt1 to strBt3 and onClick1 to onClick3, and no button closes the dialog by itself.
        dialog3Button.setContentView(R.layout.dialog_3_button);
        dialog3Button.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
        dialog3Button.setCancelable(isCancelEnable);
        dialog3Button.show();

        TextView tvDialogTitle = dialog3Button.findViewById(R.id.tvDialogTitle);
        TextView tvDialogBody = dialog3Button.findViewById(R.id.tvDialogBody);
        Button bt1 = dialog3Button.findViewById(R.id.bt1);
        Button bt2 = dialog3Button.findViewById(R.id.bt2);
        Button bt3 = dialog3Button.findViewById(R.id.bt3);

        tvDialogTitle.setText(title);
        tvDialogBody.setText(body);
        bt1.setText(strBt1);
        bt2.setText(strBt2);
        bt3.setText(strBt3);
        bt1.setOnClickListener(onClick1);
        bt2.setOnClickListener(onClick2);
        bt3.setOnClickListener(onClick3);

        if (isCancelEnable) {
            RelativeLayout layoutDialogParent = dialog3Button.findViewById(R.id.layoutDialogParent);
            layoutDialogParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog3Button.dismiss();
                }
            });
        }
    }

    public static void vDialog3ButtonDismiss() {
        if (dialog3Button != null) {
            dialog3Button.dismiss();
        }
    }

    /**
     * A notice with one OK button that only closes the dialog. It takes no callback, so the caller
     * learns nothing about when or whether the user answered.
     */
    public static void vDialogConfirm(Activity activity, String title, String body, boolean isCancelEnable) {
        if (ScreenUtils.isFullScreen(activity))
            dialogConfirm = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        else
            dialogConfirm = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        // Android accepts requestWindowFeature only before content is added, so this call has to
        // stay ahead of setContentView.
        dialogConfirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogConfirm.setContentView(R.layout.dialog_confirm);
        dialogConfirm.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
        dialogConfirm.setCancelable(isCancelEnable);
        dialogConfirm.show();

        TextView tvDialogTitle = dialogConfirm.findViewById(R.id.tvDialogTitle);
        TextView tvDialogBody = dialogConfirm.findViewById(R.id.tvDialogBody);
        Button btDialogOk = dialogConfirm.findViewById(R.id.btDialogOk);

        tvDialogTitle.setText(title);
        tvDialogBody.setText(body);
        btDialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogConfirm.dismiss();
            }
        });
        if (isCancelEnable) {
            RelativeLayout layoutDialogParent = dialogConfirm.findViewById(R.id.layoutDialogParent);
            layoutDialogParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogConfirm.dismiss();
                }
            });
        }
    }

    /**
     * Passes false for isCancelEnable, so neither the back key nor a root tap closes this prompt.
     * Cancel just closes it. OK closes it and opens the more-apps screen through
     * IntentController.vAdsMoreApps.
     */
    public static void vDialogAdsMoreApps(final Activity mActivity) {
        DialogController.vDialogNormal(mActivity, AppUtils.getAppName(mActivity), mActivity.getString(R.string.dialogMessageAdsMoreSoftware), false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dialogNormal was assigned by the vDialogNormal call above, so this closes the
                // prompt unless another normal dialog has replaced the field since.
                dialogNormal.dismiss();
                IntentController.vAdsMoreApps(mActivity);
            }
        });
    }

    /**
     * An interstitial that is non-null and already loaded is shown first. A null ad or one still
     * loading is skipped without waiting, and the exit dialog is built in every case.
     */
    public static void vDialogExit(final Activity activity, InterstitialAd inAds) {
        if (inAds != null) {
            if (inAds.isLoaded()) {
                inAds.show();
            }
        }
        if (ScreenUtils.isFullScreen(activity))
            dialogExit = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        else
            dialogExit = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialogExit.setContentView(R.layout.dialog_exit);
        dialogExit.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
        // Always cancellable by the back key, but unlike the other dialogs no root-tap listener is
        // set here.
        dialogExit.setCancelable(true);
        dialogExit.show();

        TextView tvDialogTitle = dialogExit.findViewById(R.id.tvDialogTitle);
        TextView tvDialogBody = dialogExit.findViewById(R.id.tvDialogBody);
        Button btDialogCancel = dialogExit.findViewById(R.id.btDialogCancel);
        Button btDialogOk = dialogExit.findViewById(R.id.btDialogOk);

        tvDialogTitle.setText(AppUtils.getAppName(activity));
        tvDialogBody.setText(activity.getString(R.string.dialogMessageConfirmExit));
        btDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogExit.dismiss();
            }
        });
        // OK finishes the activity, which ends the exit flow. Cancel only closes the dialog and
        // leaves the user in the app.
        btDialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        // The listener is attached before loadAd, so onAdLoaded cannot fire unheard. The banner is
        // made visible only when an ad arrives, and no failure callback is set, so whatever
        // visibility the layout gives it stays in place if loading fails.
        final AdView adView = dialogExit.findViewById(R.id.adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * A cancellable normal dialog asking for a rating and review. OK closes it through
     * vDialogNormalDismiss before opening the feedback screen through IntentController.vFeedback.
     */
    public static void vDialogConfirmFeedback(final Activity activity) {
        DialogController.vDialogNormal(activity, activity.getString(R.string.textviewFeedback), activity.getString(R.string.textviewConfirmRatingAndReview), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogController.vDialogNormalDismiss();
                IntentController.vFeedback(activity);
            }
        });
    }
}

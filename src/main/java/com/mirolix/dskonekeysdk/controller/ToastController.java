/*
 * Shows centered toasts built from the ui_toast layout, with the message placed in its tvToast
 * text view. The two builders differ only in short or long duration. Each of the four error
 * helpers looks up a string resource and hands it to the short builder.
 */
package com.mirolix.dskonekeysdk.controller;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mirolix.dskonekeysdk.R;

public class ToastController {

    public static void vToastShort(Activity activity, String msg) {
        // Inflating with no parent means layout parameters declared on the layout's root are not
        // applied.
        View layout = activity.getLayoutInflater().inflate(R.layout.ui_toast, null);
        TextView text = layout.findViewById(R.id.tvToast);
        text.setText(msg);
        Toast toast = new Toast(activity);
        // Gravity.CENTER with zero x and y offsets puts the toast in the middle of the screen.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    public static void vToastLong(Activity activity, String msg) {
        View layout = activity.getLayoutInflater().inflate(R.layout.ui_toast, null);
        TextView text = layout.findViewById(R.id.tvToast);
        text.setText(msg);
        Toast toast = new Toast(activity);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * The message comes from the activity's resources, so the text follows the current locale.
     */
    public static void vToastCannotConnectToServer(Activity activity) {
        vToastShort(activity, activity.getString(R.string.toastErrorCannotConnectToServer));
    }

    public static void vToastNoInternet(Activity activity) {
        vToastShort(activity, activity.getString(R.string.toastErrorNoInternet));
    }

    public static void vToastSDCardNotOK(Activity activity) {
        vToastShort(activity, activity.getString(R.string.toastErrorSDCard));
    }

    public static void vToastErrorGeneral(Activity activity) {
        vToastShort(activity, activity.getString(R.string.toastErrorGeneral));
    }
}

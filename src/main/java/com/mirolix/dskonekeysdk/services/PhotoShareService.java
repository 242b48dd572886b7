/*
 * Uploads one shared photo with its description and tells the user the outcome in a toast. The
 * photo path and description are kept in a private preferences file. The static setters must store
 * them before the service is started. Each start reads both values and uploads on a background
 * thread, using the signed-in user's account and password. It then hands the result to the main
 * thread, which shows the toast and stops the service.
 */
package com.mirolix.dskonekeysdk.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.widget.Toast;

import com.mirolix.dskonekeysdk.R;
import com.mirolix.dskonekeysdk.photos.PhotoUploader;
import com.mirolix.dskonekeysdk.servers.API;
import com.mirolix.dskonekeysdk.settings.UserSigned;

public class PhotoShareService extends Service {

    /**
     * Also the name of the preferences file that holds both keys below.
     */
    private static String TAG = "PhotoShareService";
    private static String photoPath = "photoPath";
    private static String photoDes = "photoDes";

    public static void vSavePhotoPath(Context mContext, String path) {
        SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
            editor.putString(photoPath, path);
        // commit writes before returning, so a service started right after this call reads the new
        // path.
        editor.commit();
    }

    public static String getPhotoPath(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // Gives an empty string when no path was ever saved.
        return sp.getString(photoPath, "");
    }

    public static void vSavePhotoDes(Context mContext, String des) {
        SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
            editor.putString(photoDes, des);
        // Same synchronous write as the path, under its own key.
        editor.commit();
    }

    private static String getPhotoDes(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return sp.getString(photoDes, "");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final Context mContext = this;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // the photo is the body, the description goes in the query, the account and password in the
                // Authorization header (HTTP Basic)
                String credentials = UserSigned.getUserAccount(mContext) + ":" + UserSigned.getUserPassword(mContext);
                // A null result counts as failure below. Uri.encode percent-encodes the
                // description, so spaces or an ampersand can't split the query. NO_WRAP keeps the
                // Base64 value free of the line break that would end the header early.
                final String url = PhotoUploader.getUrlPhotoUploaded(getPhotoPath(mContext), API.photoShare
                        + "?description=" + Uri.encode(getPhotoDes(mContext)),
                        "Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));

                // Toasts must be shown on the main thread, so the upload result is handed to the
                // main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (url != null) {
                            Toast.makeText(mContext, getString(R.string.toastPhotoShared), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, getString(R.string.toastErrorCannotConnectToServer), Toast.LENGTH_SHORT).show();
                        }
                        // Runs after the toast on every outcome, so the service ends once each
                        // upload finishes or fails.
                        stopSelf();
                    }
                });
            }
        }).start();
        // The system won't recreate the service after killing it, so an upload only ever runs from
        // an explicit start.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}

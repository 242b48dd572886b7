/*
 * Initializes the global ImageLoader with default settings at process start and caches the display
 * metrics in a static field. getDisplayMetrics returns null until this onCreate has run.
 */
package com.mirolix.dskonekeysdk.gallery;

import android.app.Application;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class PhotoGalleryApplication extends Application {

    private static DisplayMetrics displayMetrics;

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        displayMetrics = getResources().getDisplayMetrics();
    }

    public static DisplayMetrics getDisplayMetrics() {
        return displayMetrics;
    }
}

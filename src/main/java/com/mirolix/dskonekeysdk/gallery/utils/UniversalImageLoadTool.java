/*
 * Displays an image from a URI into an ImageAware target through the Universal Image Loader
 * singleton. loadingRes is shown both while loading and on failure, and the result is cached in
 * memory. The ImageLoader singleton has to be initialized with a configuration before display is
 * called.
 */
package com.mirolix.dskonekeysdk.gallery.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class UniversalImageLoadTool {

    public static void display(String uri, ImageAware imageAware, int loadingRes) {
        // A new options object is built on every call.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingRes)
                .showImageOnFail(loadingRes)
                .cacheInMemory(true)
                .build();
        ImageLoader.getInstance().displayImage(uri, imageAware, options);
    }
}

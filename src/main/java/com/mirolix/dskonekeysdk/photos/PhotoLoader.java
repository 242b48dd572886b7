/*
 * Loads an avatar image through the global ImageLoader and puts a circular version of it into an
 * ImageView. It falls back to the circular default avatar drawable when loading fails or yields no
 * bitmap. The shared options cache each image in memory and on disk with full ARGB_8888 color.
 */
package com.mirolix.dskonekeysdk.photos;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.mirolix.dskonekeysdk.R;
import com.mirolix.dskonekeysdk.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class PhotoLoader {

    /**
     * This static is public and not final, and every call shares it, so changing it affects all
     * later loads.
     */
    public static DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();

    public static void loadAvatarButtonTouch(String url, final ImageView iv, final Activity mActivity) {
        // loadImage decodes without a target view. The bitmap reaches iv only through the listener
        // below, which keeps references to iv and mActivity.
        ImageLoader.getInstance().loadImage(url, displayImageOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // an empty url completes with no bitmap
                if (loadedImage != null)
                    iv.setImageBitmap(Utils.getBitmapAvatarCircle(loadedImage, mActivity));
                else
                    vSetAvatarDefault(iv, mActivity);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                vSetAvatarDefault(iv, mActivity);
            }
        });
    }

    private static void vSetAvatarDefault(ImageView iv, Activity mActivity) {
        iv.setImageBitmap(Utils.getBitmapAvatarCircle(BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_avatar_default), mActivity));
    }
}

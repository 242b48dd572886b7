/*
 * The first helper returns the Bitmap behind an ImageView; the cast throws unless the drawable is
 * a BitmapDrawable. The second asks the media scanner to index a saved file so the gallery lists
 * it, without waiting for the scan result.
 */
package com.mirolix.dskonekeysdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.widget.ImageView;

public class PhotoUtils {

    public static Bitmap getOriginBitmapFromImageView(ImageView iv) {
        return ((BitmapDrawable) iv.getDrawable()).getBitmap();
    }

    public static void vUpdatePhotoToGallery(Context mContext, String path) {
        MediaScannerConnection.scanFile(mContext, new String[]{path}, null, null);
    }
}

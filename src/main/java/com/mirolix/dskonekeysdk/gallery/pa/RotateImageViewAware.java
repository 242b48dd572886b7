/*
 * Universal Image Loader target that shows a bitmap turned upright according to the EXIF
 * orientation tag of the file at path. The loader calls setImageBitmapInto with the decoded
 * bitmap. That method reads the tag, rotates by 90, 180 or 270 degrees when the tag asks for it,
 * and then passes the result to the normal ImageViewAware drawing.
 */
package com.mirolix.dskonekeysdk.gallery.pa;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.IOException;

public class RotateImageViewAware extends ImageViewAware {

    private String path;

    public RotateImageViewAware(ImageView imageView, String path) {
        super(imageView);
        this.path = path;
    }

    @Override
    protected void setImageBitmapInto(Bitmap bitmap, View view) {
        int degree = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
                degree = 90;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                degree = 180;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
                degree = 270;
        } catch (IOException e) {
            // If the EXIF data can't be read, degree stays 0 and the bitmap is shown as decoded.
            e.printStackTrace();
        }
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        super.setImageBitmapInto(bitmap, view);
    }
}

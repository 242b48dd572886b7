/*
 * Bitmap sizing helpers plus a storage check. The bitmap methods return a null input unchanged.
 * The cover and square avatar shapes go through getBitmapCenterCrop, which scales to fill the
 * target and crops the centered overflow. The circle avatar masks the square result onto a
 * transparent canvas. Input bitmaps are not modified.
 */
package com.mirolix.dskonekeysdk.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Environment;

import java.io.File;

public class Utils {

    /**
     * True only when external storage is mounted and the folder already exists or was just created
     * along with any missing parents.
     */
    public static boolean isSDCardOK(String folder) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }
        File file = new File(folder);
        return file.exists() || file.mkdirs();
    }

    public static Bitmap getBitmapMatchScreen(Bitmap bitmap, Activity mActivity) {
        if (bitmap == null) {
            return bitmap;
        }
        int width = ScreenUtils.getScreenWidth(mActivity);
        // Keeps the aspect ratio at screen width, and integer math truncates: 1000x750 on a
        // 1080-wide screen gives 750*1080/1000 = 810.
        int height = bitmap.getHeight() * width / bitmap.getWidth();
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap getBitmapUserCover(Bitmap bitmap, Activity mActivity) {
        if (bitmap == null) {
            return bitmap;
        }
        int width = ScreenUtils.getScreenWidth(mActivity);
        // The cover is the screen width by a third of it, for example 1080x360.
        return getBitmapCenterCrop(bitmap, width, width / 3);
    }

    public static Bitmap getBitmapAvatarSquare(Bitmap bitmap, Activity mActivity) {
        if (bitmap == null) {
            return bitmap;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return getBitmapCenterCrop(bitmap, size, size);
    }

    public static Bitmap getBitmapAvatarCircle(Bitmap bitmap, Activity mActivity) {
        Bitmap square = getBitmapAvatarSquare(bitmap, mActivity);
        if (square == null) {
            return square;
        }
        int size = square.getWidth();
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The opaque circle is drawn first. SRC_IN then keeps the square's pixels only where the
        // circle was drawn, so the corners stay transparent.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(square, 0, 0, paint);
        return output;
    }

    private static Bitmap getBitmapCenterCrop(Bitmap bitmap, int width, int height) {
        // Trace of 400x300 to 100x100: scale = max(0.25, 0.333) = 0.333, so the crop is 300x300
        // starting at x=50, y=0, then scaled down to 100x100.
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int cropWidth = Math.min(bitmap.getWidth(), Math.round(width / scale));
        int cropHeight = Math.min(bitmap.getHeight(), Math.round(height / scale));
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - cropWidth) / 2,
                (bitmap.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
        return Bitmap.createScaledBitmap(cropped, width, height, true);
    }
}

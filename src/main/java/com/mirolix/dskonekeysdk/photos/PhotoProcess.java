/*
 * Writes photos into a folder as new files named by the current time, and returns the new file's
 * absolute path, or null when writing fails. Each public method decides what getPathWritten
 * receives. A GIF path is copied byte for byte; any other input becomes a bitmap, scaled with
 * Utils.getBitmapMatchScreen where the method calls it, and is compressed to JPEG at quality 90.
 * The Activity is used only for that scaling.
 */
package com.mirolix.dskonekeysdk.photos;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mirolix.dskonekeysdk.utils.FileUtils;
import com.mirolix.dskonekeysdk.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PhotoProcess {

    public static String getPathPhotoProcessed(Activity mActivity, String folder, String path) {
        // a GIF is kept as it is, so that it is still told by its type
        if (FileUtils.getFileType(path).equalsIgnoreCase("gif")) {
            return getPathWritten(folder, path, null);
        }
        return getPathWritten(folder, null, Utils.getBitmapMatchScreen(BitmapFactory.decodeFile(path), mActivity));
    }

    public static String getPathBitmapProcessed(Activity mActivity, String folder, Bitmap bitmap) {
        // Writes the bitmap as given, without scaling it to the screen.
        return getPathWritten(folder, null, bitmap);
    }

    public static String getPathBitmapProcessedForWallAvatar(Activity mActivity, String folder, Bitmap bitmap) {
        return getPathWritten(folder, null, Utils.getBitmapMatchScreen(bitmap, mActivity));
    }

    // Writes a copy of gifPath, or else the bitmap as JPEG, to a new file in folder
    private static String getPathWritten(String folder, String gifPath, Bitmap bitmap) {
        // Creates any missing folders on the path; an existing folder is left as it is.
        new File(folder).mkdirs();
        // The name is the current time in milliseconds plus ".gif" for a copied GIF or ".jpg" for
        // a bitmap.
        File file = new File(folder, System.currentTimeMillis() + (gifPath != null ? ".gif" : ".jpg"));
        try (OutputStream out = new FileOutputStream(file)) {
            boolean isWritten = true;
            if (gifPath != null) {
                try (InputStream in = new FileInputStream(gifPath)) {
                    byte[] buffer = new byte[8192];
                    int length;
                    // Copies in 8 KB chunks until read reports the end of the file.
                    while ((length = in.read(buffer)) > 0) {
                        out.write(buffer, 0, length);
                    }
                }
            } else {
                // compress returns false when the bitmap cannot be encoded, and the method then
                // returns null instead of a path.
                isWritten = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return isWritten ? file.getAbsolutePath() : null;
        } catch (IOException e) {
            e.printStackTrace();
            // On an I/O error the partly written file is deleted and null is returned.
            file.delete();
            return null;
        }
    }
}

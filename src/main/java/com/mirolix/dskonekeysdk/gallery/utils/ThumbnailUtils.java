package com.mirolix.dskonekeysdk.gallery.utils;

public class ThumbnailUtils {

    // No thumbnail is ever kept for a photo, so the photo itself is shown
    public static String getThumbnailUri(int imageId, String filePath) {
        // imageId is ignored, and filePath comes back unchanged.
        return filePath;
    }
}

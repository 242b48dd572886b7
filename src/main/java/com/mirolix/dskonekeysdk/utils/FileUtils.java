/*
 * Holds the app's folder paths under external storage, plus two helpers: one reads a path's file
 * extension and one empties the cache folder.
 */
package com.mirolix.dskonekeysdk.utils;

import android.os.Environment;

import java.io.File;

public class FileUtils {

    /**
     * Built once, when the class loads, from the external storage root; the other folders are
     * placed under it.
     */
    public static String folderMain = Environment.getExternalStorageDirectory() + "/Mirolix";
    public static String folderCache = folderMain + "/Cache";
    public static String folderData = folderMain + "/Data";
    public static String folderSavePhotos = folderMain + "/Photos";

    public static String getFileType(String path) {
        // A dot counts only after the last slash. "dir/pic.jpg" gives "jpg". "v1.0/file" gives "",
        // because the dot is at index 2 and the slash at 4. A path with neither character also
        // gives "", since -1 > -1 is false.
        return path.lastIndexOf('.') > path.lastIndexOf('/') ? path.substring(path.lastIndexOf('.') + 1) : "";
    }

    public static void vDeleteFolderCache() {
        // listFiles returns null when the folder is missing or isn't a directory, hence the check.
        File[] files = new File(folderCache).listFiles();
        if (files != null) {
            for (File file : files) {
                // Only direct entries are removed, and a failed delete is ignored.
                file.delete();
            }
        }
    }
}

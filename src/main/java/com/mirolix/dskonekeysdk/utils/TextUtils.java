/*
 * isInt is true only when Integer.parseInt accepts the text, so null, "", "1.5" or text out of int
 * range give false. isStringNull is true for null or empty text.
 */
package com.mirolix.dskonekeysdk.utils;

public class TextUtils {

    public static boolean isInt(String text) {
        try {
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isStringNull(String text) {
        return text == null || text.length() == 0;
    }
}

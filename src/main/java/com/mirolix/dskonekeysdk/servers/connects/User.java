/*
 * Calls the community server's account endpoints. signIn, signUp, updateInfo and changePassword
 * each turn their arguments into name/value pairs and pass them to post, which sends a URL-encoded
 * form and parses the reply as JSON. updateInfo takes the account and password from UserSigned
 * instead of from its arguments. Every method blocks on the network and returns null on an I/O or
 * JSON failure, so callers run it off the UI thread and check for null, as the dialogs do.
 */
package com.mirolix.dskonekeysdk.servers.connects;

import android.content.Context;
import android.net.Uri;

import com.mirolix.dskonekeysdk.servers.API;
import com.mirolix.dskonekeysdk.servers.KEY;
import com.mirolix.dskonekeysdk.settings.UserSigned;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class User {

    public static JSONObject signIn(String account, String password, String latitude, String longitude, String gcmId) {
        return post(API.userSignIn, KEY.userAccount, account, KEY.userPassword, password,
                KEY.userLatitude, latitude, KEY.userLongitude, longitude, KEY.userGCMId, gcmId);
    }

    public static JSONObject signUp(String account, String password, String name, String cover, String avatar, String email,
                                    String gender, String date, String month, String year, String address) {
        return post(API.userSignUp, KEY.userAccount, account, KEY.userPassword, password, KEY.userName, name,
                KEY.userCover, cover, KEY.userAvatar, avatar, KEY.userEmail, email, KEY.userGender, gender,
                KEY.userBirthdayDate, date, KEY.userBirthdayMonth, month, KEY.userBirthdayYear, year, KEY.userAddress, address);
    }

    public static JSONObject updateInfo(Context context, String name, String cover, String avatar, String email,
                                        String gender, String date, String month, String year, String address) {
        // The account and password are read from stored user info at call time.
        return post(API.userUpdateInfo, KEY.userAccount, UserSigned.getUserAccount(context),
                KEY.userPassword, UserSigned.getUserPassword(context), KEY.userName, name,
                KEY.userCover, cover, KEY.userAvatar, avatar, KEY.userEmail, email, KEY.userGender, gender,
                KEY.userBirthdayDate, date, KEY.userBirthdayMonth, month, KEY.userBirthdayYear, year, KEY.userAddress, address);
    }

    public static JSONObject changePassword(String account, String password, String newPassword) {
        // The new password's field name is a literal here rather than a KEY constant.
        return post(API.userChangePassword, KEY.userAccount, account, KEY.userPassword, password, "newPassword", newPassword);
    }

    // posts the form (name, value, name, value, ...) and returns the answer
    private static JSONObject post(String url, String... params) {
        // Only values are encoded; names are added as given. ("a","x y","b","z") becomes
        // "a=x%20y&b=z".
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            // '&' goes only between pairs, so the form has no leading or trailing separator.
            if (i > 0) {
                form.append('&');
            }
            form.append(params[i]).append('=').append(Uri.encode(params[i + 1]));
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Allows 10 seconds to connect and 10 seconds to read.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                // The body is written as UTF-8 to match the charset declared in Content-Type.
                out.write(form.toString().getBytes("UTF-8"));
            }

            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            // An error status code makes getInputStream throw IOException, which leads to null.
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    answer.write(buffer, 0, count);
                }
            }
            // The whole body has to be one JSON object; anything else throws JSONException and
            // returns null.
            return new JSONObject(answer.toString("UTF-8"));
        } catch (IOException e) {
            return null;
        } catch (JSONException e) {
            return null;
        } finally {
            // Runs after success and after both kinds of failure.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

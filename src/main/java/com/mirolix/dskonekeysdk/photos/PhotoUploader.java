/*
 * Uploads one file as a raw POST body and returns the "url" field of the server's JSON reply, or
 * null. The network calls block, so callers run this off the UI thread, as DialogSignUp.vSignUp
 * does for the cover and avatar.
 */
package com.mirolix.dskonekeysdk.photos;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PhotoUploader {

    // posts the file's bytes to uploadUrl (its name in the query), with these request headers (name, value, ...),
    // and returns the url the server answers, or null
    public static String getUrlPhotoUploaded(String path, String uploadUrl, String... headers) {
        File file = new File(path);
        // A url without a query gets "?name=…"; one that already has a query gets "&name=…".
        String separator = uploadUrl.contains("?") ? "&" : "?";
        HttpURLConnection connection = null;
        try {
            // The file name is percent-encoded with Uri.encode so that characters such as spaces
            // stay valid in the query.
            connection = (HttpURLConnection) new URL(uploadUrl + separator + "name=" + Uri.encode(file.getName())).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // The body length is declared up front from the file size, so the bytes stream out
            // without being buffered in full.
            connection.setFixedLengthStreamingMode((int) file.length());
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            // Headers come as name/value pairs and i steps by 2: ("A","1","B","2") sets two
            // headers.
            for (int i = 0; i < headers.length; i += 2) {
                connection.setRequestProperty(headers[i], headers[i + 1]);
            }
            byte[] buffer = new byte[4096];
            int count;
            // Both streams are closed before the reply is read, which finishes the request body.
            try (OutputStream out = connection.getOutputStream(); InputStream photo = new FileInputStream(file)) {
                while ((count = photo.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }

            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            // HttpURLConnection throws IOException here for error status codes, and that path
            // returns null.
            try (InputStream in = connection.getInputStream()) {
                while ((count = in.read(buffer)) != -1) {
                    answer.write(buffer, 0, count);
                }
            }
            // optString returns null when the reply has no "url" key.
            return new JSONObject(answer.toString("UTF-8")).optString("url", null);
        } catch (IOException e) {
            return null;
        } catch (JSONException e) {
            return null;
        } finally {
            // The connection is disconnected on success and on every failure path.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

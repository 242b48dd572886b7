/*
 * Endpoint URLs for the community server. Each one is a fixed path added to a single base that is
 * read from the system property "mirolix.community.url" when the class loads, so setting the
 * property later changes none of them.
 */
package com.mirolix.dskonekeysdk.servers;

public class API {

    // the community server; the system property "mirolix.community.url" points it elsewhere (e.g. "http://127.0.0.1:8123/")
    private static final String base = System.getProperty("mirolix.community.url", "http://community.example/");

    /**
     * Paths are added without a leading slash, so the base has to end with "/": a base ending in
     * "/" plus "api/signin.php" forms the full url.
     */
    public static final String userSignIn = base + "api/signin.php";
    public static final String userSignUp = base + "api/signup.php";
    public static final String userUpdateInfo = base + "api/update.php";
    public static final String userChangePassword = base + "api/setpass.php";
    public static final String userUploadCover = base + "api/upload_cover.php";
    public static final String userUploadAvatar = base + "api/upload_avatar.php";
    public static final String photoShare = base + "api/share_photo.php";
}

/*
 * Constant names for server replies and user records: the result tag with its success and failure
 * codes, and the keys of a user object's fields.
 */
package com.mirolix.dskonekeysdk.servers;

public class KEY {

    // answer
    public static final String tagQueryResult = "result";
    /**
     * Integer values for the result field: 1 means success and 0 means failure.
     */
    public static final int queryResultSuccess = 1;
    public static final int queryResultFailed = 0;

    // user object (also the form fields and the UserSigned preference keys)
    public static final String user = "user";
    public static final String userId = "id";
    public static final String userAccount = "account";
    public static final String userPassword = "password";
    public static final String userName = "name";
    public static final String userCover = "cover";
    public static final String userAvatar = "avatar";
    public static final String userGCMId = "gcmId";
    public static final String userEmail = "email";
    public static final String userGender = "gender";
    /**
     * The birthday is stored under three separate keys for day, month and year rather than one
     * date string.
     */
    public static final String userBirthdayDate = "date";
    public static final String userBirthdayMonth = "month";
    public static final String userBirthdayYear = "year";
    public static final String userLanguage = "language";
    public static final String userAddress = "address";
    public static final String userLatitude = "latitude";
    public static final String userLongitude = "longitude";
}

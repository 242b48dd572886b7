/*
 * Answers whether a service with the given fully qualified class name appears among the running
 * services that ActivityManager reports.
 */
package com.mirolix.dskonekeysdk.utils;

import android.app.ActivityManager;
import android.content.Context;

public class ServiceUtils {

    public static boolean isServiceLive(Context mContext, String className) {
        ActivityManager manager = ( ActivityManager ) mContext.getSystemService( Context.ACTIVITY_SERVICE );
        // Only the first 100 entries are checked; className must not be null because equals is
        // called on it.
        for ( ActivityManager.RunningServiceInfo service : manager.getRunningServices( 100 ) ) {
            String serviceClassName = service.service.getClassName();
            if ( className.equals( serviceClassName ) ) {
                return true;
            }
        }
        return false;
    }

}

/*
 * Holds the permission name strings for the Baidu location service and the app's JPush message
 * permission as constants.
 */
package com.dortalio.kqtong;

public final class Manifest {  
  
    public static final class permission {  
        public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
        public final static String JPUSH_MESSAGE = "com.dortalio.kqtong.permission.JPUSH_MESSAGE";
    }  
}

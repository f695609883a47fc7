/*
 * Static configuration constants: HTTP endpoints for updates, uploads, the API and images; the
 * host, port and zone of the meet server connection; several timer intervals; and a debug flag.
 */
package com.vellenia.immeet.core;

public class IMTCoreConfig {

    public static final String APP_UPDATE_URL = "http://download.appvendor.example/android";
    public static final String FILE_SERVER = "http://a.appvendor.example/upload";
    public static final String HTTP_HOST = "http://a.appvendor.example/v1";
    public static final String AVATAR_URL = "http://image.appvendor.example/avatar";
    public static final String LIFE_PHOTO_URL = "http://image.appvendor.example/lifephotos";
    public static final String WALL_URL = "http://image.appvendor.example/wall";

    public static final String kMeetServerHost = "app.appvendor.example";
    public static final int kMeetServerPort = 9933;
    public static final String kMeetServerZone = "meet";

    /**
     * 2*100*1000 = 200000, which is 200 seconds if read as milliseconds like the intervals below.
     */
    public static final int kPingPongTime = 2*100*1000;
    
    /**
     * 5*60*1000 = 300000 ms, five minutes. All three products stay far below the int limit.
     */
    public static final int kUpdateTimeStampTime = 5*60*1000;
    /**
     * 15*60*1000 = 900000 ms, fifteen minutes.
     */
    public static final int kLocationTime = 15*60*1000;

    public static final boolean kSFSDebugMode = true;

}

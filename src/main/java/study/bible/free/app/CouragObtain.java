package study.bible.free.app;

import android.app.Application;

/**
 * The Application class and the holder of the statics the screens share. Analytics and ads are
 * set up by AppHelper.initServices and initAds when the home screen starts.
 */
public class CouragObtain extends Application {

    private static CouragObtain instance;

    // Text mode read from "xdividePerizzi" and passed to formatVerseText
    public static String textMode;
    // Reset to 0 when a screen is created
    public static int counter;
    public static boolean admobEnabled, facebookEnabled;
    public static int blessingRetries;
    // Set by BibleDatabase once bible.db is in place
    public static boolean databaseReady;
    public static int lastOrientation;
    public static int launchCount;
    public static boolean inForeground;
    public static int exitCounter;

    // Title string id of the permission step to replay on the intro slides; 0 means none.
    private int pendingPermission;

    public static CouragObtain getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public void setPendingPermission(int titleResId) {
        pendingPermission = titleResId;
    }

    public int getPendingPermission() {
        return pendingPermission;
    }
}

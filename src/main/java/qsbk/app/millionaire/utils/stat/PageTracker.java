/*
 * Page statistics calls only write debug log lines tagged PageTracker. The appKey argument to init
 * is not used, and each page or activity event logs its name.
 */
package qsbk.app.millionaire.utils.stat;

import android.app.Activity;
import android.util.Log;

/**
 * Page statistics: records which pages are shown; no statistics service is reached.
 */
public class PageTracker {
    private static final String TAG = "PageTracker";

    public static void init(String appKey, String channel) {
        Log.d(TAG, "init channel " + channel);
    }

    public static void activityPageOnResume(Activity activity) {
        // The activity's simple class name stands in as the page name.
        Log.d(TAG, "resume " + activity.getClass().getSimpleName());
    }

    public static void acticityPageOnPause(Activity activity) {
        Log.d(TAG, "pause " + activity.getClass().getSimpleName());
    }

    public static void onPageStart(String page) {
        Log.d(TAG, "start " + page);
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "end " + page);
    }
}

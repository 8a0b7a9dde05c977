/*
 * Reads app and device facts: the channel from manifest meta-data, the version from the package
 * info, and the Android ID. Each lookup that can fail returns a fallback instead of throwing.
 */
package qsbk.app.millionaire.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import qsbk.app.millionaire.PPApplication;

/**
 * Facts about the app and the device, sent with requests.
 */
public class AppInfo {

    public static String getChannelName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            android.os.Bundle meta = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Both a missing meta-data bundle and a missing CHANNEL key give the default channel.
            String channel = meta == null ? null : meta.getString("CHANNEL");
            return channel == null ? "official" : channel;
        } catch (PackageManager.NameNotFoundException e) {
            return "official";
        }
    }

    private static PackageInfo getPackageInfo() {
        try {
            // Uses the application context, so PPApplication.mContext must be set before any
            // version getter runs.
            Context context = PPApplication.mContext;
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getAPPVersionCode() {
        PackageInfo info = getPackageInfo();
        // A missing package gives version code 0 here and an empty version name below.
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVersion() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    public static String getAndroidId() {
        // A null from Settings becomes an empty string; getDeviceId returns this same value.
        String id = Settings.Secure.getString(PPApplication.mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getDeviceId() {
        return getAndroidId();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}

/*
 * Builds and shows toasts, choosing between the custom and system makers by a flag and the
 * platform level. It can also skip showing unless this app's package owns the top activity. The
 * shorter overloads fill in defaults, with the custom style and the foreground check both turned
 * on.
 */
package qsbk.app.millionaire.utils.toast;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import java.util.List;

public class ToastUtils {
    private ToastUtils() {
    }

    public static CustomToast makeText(Context context, CharSequence text, int duration) {
        return makeText(context, text, duration, true);
    }

    public static CustomToast makeText(Context context, int resId, int duration)
            throws Resources.NotFoundException {
        // Resolves the resource as styled text, so an unknown id throws
        // Resources.NotFoundException before any toast is built.
        return makeText(context, context.getResources().getText(resId), duration);
    }

    public static CustomToast makeText(Context context, CharSequence text, int duration, boolean isCustom) {
        // The custom maker is used only below API 25; on API 25 and above, or when isCustom is
        // false, the system maker is used.
        return isCustom && preV25() ? CustomToastMaker.makeText(context, text, duration) : SystemToastMaker.makeText(context, text, duration);
    }

    private static boolean preV25() {
        return Build.VERSION.SDK_INT < 25;
    }

    public static void show(Context context, CharSequence text, int duration) {
        show(context, text, duration, true);
    }

    public static void show(Context context, CharSequence text, int duration, boolean isCustom) {
        show(context, text, duration, isCustom, true);
    }

    public static void show(Context context, CharSequence text, int duration, boolean isCustom,
                            boolean runningForeground) {
        // With the foreground check off the toast is always shown; with it on, an app in the
        // background shows nothing.
        boolean isShow = true;
        if (runningForeground) isShow = isRunningForeground(context);
        if (isShow) makeText(context, text, duration, isCustom).show();
    }

    public static boolean isRunningForeground(Context context) {
        if (context == null) return false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            // Asks for one task only, the most recent, and compares the package of its top
            // activity with this app's; a null context, service, list or component yields false.
            List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
            if (list != null && !list.isEmpty()) {
                ComponentName cpn = list.get(0).topActivity;
                if (cpn != null) {
                    String packName = cpn.getPackageName();
                    if (context.getPackageName().equals(packName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}

/*
 * Shows toasts app-wide, using the application instance as context, always asking for the custom
 * style and showing nothing unless this app's task is in the foreground.
 */
package qsbk.app.millionaire.utils.toast;

import android.widget.Toast;

import qsbk.app.millionaire.PPApplication;

public class AppToast {

    public static void Long(String str) {
        ToastUtils.show(PPApplication.getInstance(), str, Toast.LENGTH_LONG, true, true);
    }

    public static void Long(int resId) {
        Long(PPApplication.getInstance().getString(resId));
    }

    public static void Short(String str) {
        ToastUtils.show(PPApplication.getInstance(), str, Toast.LENGTH_SHORT, true, true);
    }

    public static void Short(int resId) {
        Short(PPApplication.getInstance().getString(resId));
    }
}

/*
 * Reads density and system bar sizes from system resources, not from any activity's configuration.
 */
package qsbk.app.millionaire.utils;

import android.content.res.Resources;

/**
 * Screen metrics.
 */
public class ScreenUtils {

    public static float getDensity() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public static int dp2Px(float dp) {
        // Adding 0.5 before truncation rounds to nearest: 3 dp at density 1.5 is 4.5, which gives
        // 5.
        return (int) (dp * getDensity() + 0.5f);
    }

    public static int getStatusBarHeight() {
        return getSystemDimen("status_bar_height");
    }

    public static int getNavigationBarHeight() {
        return getSystemDimen("navigation_bar_height");
    }

    private static int getSystemDimen(String name) {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier(name, "dimen", "android");
        // A missing resource id gives 0.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}

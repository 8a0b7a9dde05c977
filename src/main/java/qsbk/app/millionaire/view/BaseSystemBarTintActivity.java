package qsbk.app.millionaire.view;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base screen whose hooks pick the status bar: hidden, tinted with getImmersiveStatusBarColor(),
 * or the theme's default when neither hook is overridden.
 */
public class BaseSystemBarTintActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (isNeedHideStatusBar()) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (isNeedImmersiveStatusBar() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Before Lollipop the bar cannot take a colour, so it keeps the theme's default.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, getImmersiveStatusBarColor()));
        }
    }

    protected boolean isNeedHideStatusBar() {
        return false;
    }

    protected boolean isNeedImmersiveStatusBar() {
        return false;
    }

    /**
     * A colour resource id, not a colour value.
     */
    protected int getImmersiveStatusBarColor() {
        return android.R.color.black;
    }
}

package qsbk.app.millionaire.view;

import android.os.Bundle;
import android.os.Handler;

import qsbk.app.millionaire.R;
import qsbk.app.millionaire.utils.ApiConfig;
import qsbk.app.millionaire.utils.AppConfigManager;

/**
 * 开屏页面
 */

public class OpenAdActivity extends BaseSystemBarTintActivity {

    public static final int start = 5, end = 0;

    @Override
    protected boolean isNeedHideStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Starts the config fetch before the splash appears, with no callback, so it can complete
        // during the 2 s wait.
        if (!AppConfigManager.get_code && !ApiConfig.has_init)
            AppConfigManager.getInstance().getConfig(null);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_ad);
    }

    @Override
    protected void onResume() {
        super.onResume();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                gotoMain();
            }
        }, 2000);
    }

    /**
     * Opens the main screen if the config is ready by now. Otherwise it opens the screen that
     * retries and reports network errors.
     */
    private void gotoMain() {
        finish();
        if (ApiConfig.has_init) {
            MainActivity.launch(this);
        } else {
            NetworkStatusActivity.launch(this);
        }
    }
}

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
        if (!AppConfigManager.is_fetching && !ApiConfig.has_init)
            AppConfigManager.getInstance().getConfig(null);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_ad);
    }

    private final Handler handler = new Handler();
    private final Runnable gotoMainTask = new Runnable() {
        public void run() {
            gotoMain();
        }
    };

    /**
     * The 2 s wait starts on each resume and is dropped on pause, so leaving the splash (back)
     * opens nothing and a second resume does not open the next screen twice.
     */
    @Override
    protected void onResume() {
        super.onResume();
        handler.postDelayed(gotoMainTask, 2000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(gotoMainTask);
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

/*
 * Gate screen shown until the app config has been fetched. If ApiConfig.has_init is already set,
 * it goes straight to MainActivity. Otherwise it shows a spinning loading panel and calls
 * AppConfigManager.getConfig, retrying each failure at once until timeDelta passes MIN_DELTA, then
 * swaps to an error panel whose refresh button restarts the timer and the fetch. Success clears
 * the spinner, opens MainActivity and finishes. Back must be pressed twice within 3 s, and the
 * second press ends the process 800 ms later.
 */
package qsbk.app.millionaire.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import qsbk.app.millionaire.R;
import qsbk.app.millionaire.utils.ActivityConfig;
import qsbk.app.millionaire.utils.ApiConfig;
import qsbk.app.millionaire.utils.AppConfigManager;
import qsbk.app.millionaire.utils.ElapsedTimer;
import qsbk.app.millionaire.utils.ToastUtils;
import qsbk.app.millionaire.utils.network.NetworkHelper;

/**
 * 错误页面
 */

public class NetworkStatusActivity extends BaseSystemBarTintActivity {
    private LinearLayout loadLin, errorLin;
    private TextView refresh;
    private ImageView loadingIcon;
    private RotateAnimation animation;
    private ElapsedTimer timeDelta;
    /**
     * 5 * 1000 = 5000 is the bound on timeDelta.getDelta(). A failure at a delta of 3000 retries;
     * one at 6000 shows the error panel.
     */
    private static final long MIN_DELTA = 5 * 1000;

    @Override
    protected boolean isNeedImmersiveStatusBar() {
        return true;
    }

    @Override
    protected int getImmersiveStatusBarColor() {
        return R.color.colorStatusBar;
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, NetworkStatusActivity.class));
    }

    public static void launch(Context context, int index) {
        Intent intent = new Intent(context, NetworkStatusActivity.class);
        intent.putExtra("index", index);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Config already fetched: skip the layout entirely, so none of the view fields are set,
        // and go on to the main screen.
        if (ApiConfig.has_init) {
            MainActivity.launch(this);
            finish();
        } else {
            setContentView(R.layout.activity_network_status);
            loadLin = (LinearLayout) findViewById(R.id.loading_lin);
            errorLin = (LinearLayout) findViewById(R.id.error_lin);
            refresh = (TextView) findViewById(R.id.refresh);
            loadingIcon = (ImageView) findViewById(R.id.loading_icon);
            timeDelta = new ElapsedTimer();
            initAnim();
            // setAnimation only attaches the rotation; it spins only once startAnimation is called
            // below or on refresh.
            loadingIcon.setAnimation(animation);

            refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Renewing gives each refresh tap its own fresh retry window. Without it, a
                    // tap after the first window would show the error panel on its first failure.
                    timeDelta.renew();
                    loadLin.setVisibility(View.VISIBLE);
                    errorLin.setVisibility(View.GONE);
                    loadingIcon.startAnimation(animation);
                    loadConfig();
                }
            });

            // Offline at start: show the error panel without trying a fetch, so the user must tap
            // refresh.
            if (!NetworkHelper.getInstance().isNetworkAvailable()) {
                loadLin.setVisibility(View.GONE);
                errorLin.setVisibility(View.VISIBLE);
            } else {
                if (!ApiConfig.has_init) {
                    timeDelta = new ElapsedTimer();
                    loadLin.setVisibility(View.VISIBLE);
                    errorLin.setVisibility(View.GONE);
                    loadingIcon.startAnimation(animation);
                    loadConfig();
                } else {
                    MainActivity.launch(this);
                    finish();
                }
            }
        }
    }

    /**
     * Each call issues one getConfig request. The callback either finishes the screen on success
     * or re-enters this method on failure, so attempts chain one after another with no pause
     * between them.
     */
    private void loadConfig() {
        AppConfigManager.getInstance().getConfig(new ActivityConfig.ActivityCallback() {
            @Override
            public void succ() {
                loadingIcon.clearAnimation();
                MainActivity.launch(NetworkStatusActivity.this);
                finish();
            }

            @Override
            public void failed() {
                // A failure stops the chain and shows the error panel only once more than
                // MIN_DELTA has passed since the timer was created or renewed.
                if (timeDelta.getDelta() > MIN_DELTA) {
                    loadingIcon.clearAnimation();
                    loadLin.setVisibility(View.GONE);
                    errorLin.setVisibility(View.VISIBLE);
                } else{
                    loadConfig();
                }
            }
        });
    }

    private void initAnim() {
        // Rotation about the view's own centre (0.5 of width and height). With a 1000 ms duration,
        // linear interpolation and infinite restarts, it turns once per second until
        // clearAnimation.
        animation = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setFillAfter(true);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatMode(Animation.RESTART);
        animation.setRepeatCount(Animation.INFINITE);
    }

    /**
     * Static, so the double-back state is shared by every instance of this class for the life of
     * the process.
     */
    private static Boolean isExit = false;
    private static Boolean hasTask = false;
    private Handler exitHandler = new Handler();

    /**
     * Posted 3000 ms after the first back press; it re-arms the first-press state so a later press
     * shows the hint again.
     */
    Runnable task = new Runnable() {

        @Override
        public void run() {
            isExit = false;
            hasTask = false;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isExit) {
                isExit = true; // 准备退出
                ToastUtils.makeBottomCustomText(this, "再按一次返回键退出", Toast.LENGTH_SHORT).show();
                // hasTask keeps at most one reset task pending, so repeated first presses don't
                // stack timers.
                if (!hasTask) {
                    hasTask = true;
                    exitHandler.postDelayed(task, 3000);
                }
            } else {
                // Second press while isExit is still true: close this screen, then end the whole
                // process after 800 ms.
                finish();
                exitHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        System.exit(0);
                    }
                }, 800);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

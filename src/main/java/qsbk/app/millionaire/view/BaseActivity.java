/*
 * Base Activity that tracks whether it is in the foreground, reports resume and pause to
 * PageTracker, and holds a LocalBroadcastManager created in onCreate. It exposes two receivers,
 * one opening the login screen and one refreshing charge configuration, but neither is registered
 * in this class. getChargeInfo fetches ActivityConfig and, when asked to show a window, opens
 * either the first-charge screen or the sign screen from the loaded data.
 */
package qsbk.app.millionaire.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import qsbk.app.millionaire.utils.ActivityConfig;
import qsbk.app.millionaire.utils.stat.PageTracker;

public class BaseActivity extends FragmentActivity {
    public LocalBroadcastManager mLocalBroadcastManager;
    /**
     * True between onResume and onPause, so other code can check whether this screen is in the
     * foreground.
     */
    public boolean isResume;
    public static final String REPEAT_LOGIN = "repeat_login";
    public static final String SHOULD_LOAD_FIRST_CHARGE = "load_first_charge";

    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
        PageTracker.activityPageOnResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
        PageTracker.acticityPageOnPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, so it is null until onCreate has run.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Opens the login screen whenever its broadcast arrives; the intent's contents are ignored.
     */
    public final BroadcastReceiver mRepeatLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LoginActivity.launch(BaseActivity.this);
        }
    };

    public final BroadcastReceiver mLoadFirstChargeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as false, which only refreshes the config without opening any
            // screen.
            boolean shouldShowWindow = intent.getBooleanExtra("shouldShowWindow", false);
            getChargeInfo(shouldShowWindow);
        }
    };

    public void getChargeInfo(boolean shouldShowWindow) {
        if (shouldShowWindow) {
            ActivityConfig.getInstance().getConfig(new ActivityConfig.ActivityCallback() {
                @Override
                public void succ() {
                    // Runs only after a successful fetch: the first charge window wins, and the
                    // sign screen opens only when there is no charge window, sign data exists and
                    // needShowSign is set.
                    if (ActivityConfig.chargeInfoWindows != null && ActivityConfig.chargeInfoWindows.size() > 0) {
                        FirstChargeActivity.launch(BaseActivity.this, ActivityConfig.chargeInfoWindows.get(0), FirstChargeActivity.CODE_FROM_MAIN);
                    } else if ((ActivityConfig.chargeInfoWindows == null || ActivityConfig.chargeInfoWindows.size() == 0)
                            && ActivityConfig.sign != null && ActivityConfig.needShowSign) {
                        SignActivity.launch(BaseActivity.this);
                    }

                }

                @Override
                public void failed() {

                }
            });
        } else {
            // Refresh with no callback, so no screen is opened and nothing here reacts to the
            // result.
            ActivityConfig.getInstance().getConfig(null);
        }
    }
}

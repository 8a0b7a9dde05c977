/*
 * Sets up the app process and keeps the logged-in User shared through the static mUser, with its
 * JSON form saved under the preference key "loginUser". onCreate records the instance and the
 * application context, starts the QbSdk X5 environment, and runs init only in the main process.
 * init restores the user from preferences before image loading, crash reporting, page tracking and
 * config fetching start. The user methods all write or clear that same preference key, so memory
 * and storage change together, except removeUserInfo, which leaves mUser in memory.
 */
package qsbk.app.millionaire;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.common.logging.FLog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.BuglyStrategy;
import com.tencent.smtt.sdk.QbSdk;

import java.util.List;

import qsbk.app.millionaire.model.User;
import qsbk.app.millionaire.utils.AppConfigManager;
import qsbk.app.millionaire.utils.AppInfo;
import qsbk.app.millionaire.utils.PrefsManager;
import qsbk.app.millionaire.utils.imagecache.GoodsImageLoader;
import qsbk.app.millionaire.utils.imagecache.ImagePipelineConfigFactory;
import qsbk.app.millionaire.utils.stat.PageTracker;

public class PPApplication extends Application {
    /**
     * Shared by every caller in the process; null until a user is loaded or set.
     */
    public static User mUser;
    public static Context mContext;

    //百度统计
    public static final String BAIDU_APP_KEY = "YOUR_BAIDU_APP_KEY";
    //bugly
    public static final String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";

    private static PPApplication instance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static PPApplication getInstance() {
        if (instance == null) {
            instance = new PPApplication();
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Must be set before shouldInit and init run, because both read mContext.
        mContext = getApplicationContext();

        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean arg0) {
                //x5内核初始化完成的回调
                Log.d("app", " onViewInitFinished is " + arg0);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        // Runs in every process of the app, before the main-process check below.
        QbSdk.initX5Environment(getApplicationContext(), cb);

        // Application.onCreate runs once per process, so this check limits the remaining setup to
        // the process named after the package.
        if (shouldInit())
            init();
    }

    /**
     * Merges fields from user into mUser and saves the result, so mUser must be non-null. String
     * fields are copied only when non-empty, while bean, employee_fee and charge_limit are always
     * overwritten: an incoming bean of 0 replaces a stored 500. user_id, exp, create_at and
     * last_at are not touched.
     */
    public void updateUserInfo(User user) {
        if (!TextUtils.isEmpty(user.tel))
            mUser.tel = user.tel;
        mUser.bean = user.bean;
        mUser.employee_fee = user.employee_fee;
        if (!TextUtils.isEmpty(user.employee_fee_str))
            mUser.employee_fee_str = user.employee_fee_str;

        mUser.charge_limit = user.charge_limit;

        if (!TextUtils.isEmpty(user.bean_str))
            mUser.bean_str = user.bean_str;
        if (!TextUtils.isEmpty(user.role))
            mUser.role = user.role;
        if (!TextUtils.isEmpty(user.gtoken))
            mUser.gtoken = user.gtoken;
        if (!TextUtils.isEmpty(user.avatar))
            mUser.avatar = user.avatar;
        if (!TextUtils.isEmpty(user.name))
            mUser.name = user.name;
        if (!TextUtils.isEmpty(user.email))
            mUser.email = user.email;
        if (!TextUtils.isEmpty(user.invitation_code))
            mUser.invitation_code = user.invitation_code;

        // Stored as the JSON text from User.toString, so loadUserInfoFromLocalPreference can parse
        // it back.
        PrefsManager.instance().putString("loginUser", mUser.toString());
    }

    public void saveUserInfo() {
        PrefsManager.instance().putString("loginUser", mUser.toString());
    }

    /**
     * Only the stored copy is removed; mUser keeps its value until clearUserInfo or
     * updateCurrentUserInfo changes it.
     */
    public void removeUserInfo() {
        PrefsManager.instance().removeKey("loginUser");
    }

    public void updateCurrentUserInfo(User newUserInfo) {
        mUser = newUserInfo;
        PrefsManager.instance().putString("loginUser", mUser.toString());
    }

    public void clearUserInfo() {
        mUser = null;
        PrefsManager.instance().removeKey("loginUser");
    }

    /**
     * An empty or absent entry leaves mUser unchanged. Text that fails to parse sets mUser to
     * null, because parseUserInfoFromString returns null in that case.
     */
    public void loadUserInfoFromLocalPreference() {
        String userInfo = PrefsManager.instance().getString("loginUser", "");
        if (!TextUtils.isEmpty(userInfo)) {
            mUser = User.parseUserInfoFromString(userInfo);
        }
    }

    public void init() {
        String channel = AppInfo.getChannelName(mContext);
        // Only the "dev" channel turns on verbose Fresco logging and Bugly debug mode.
        boolean isDebug = "dev".equals(channel);

        // Runs before the Bugly setup so that the restored user's id can be attached below.
        loadUserInfoFromLocalPreference();
        // Fresco 初始化与配置
        Fresco.initialize(this, ImagePipelineConfigFactory.getDefaultImagePipelineConfig(this));
        if (isDebug) {
            FLog.setMinimumLoggingLevel(Log.VERBOSE);
        }

        //bugly init
        BuglyStrategy strategy = new BuglyStrategy();
        strategy.setAppChannel(channel);
        Bugly.init(mContext, BUGLY_APP_ID, isDebug, strategy);
        if (mUser != null) {
            // user_id is turned into text, so 42 becomes "42".
            Bugly.setUserId(this, mUser.user_id + "");
        }

        // 初始化百度页面统计
        PageTracker.init(BAIDU_APP_KEY, channel);

        AppConfigManager.getInstance().getConfig(null);
    }

    /**
     * Returns true only if the running-process list has an entry with this pid whose name equals
     * the package name. A null list gives false, so init is skipped.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        if (processInfos != null) {
            String mainProcessName = mContext.getPackageName();
            int myPid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Frees the goods image memory caches when the system reports low memory.
        GoodsImageLoader.clearAllMemoryCaches();
    }
}

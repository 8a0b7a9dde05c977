package qsbk.app.millionaire.api;

import android.content.Context;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import qsbk.app.millionaire.PPApplication;
import qsbk.app.millionaire.utils.ApiConfig;
import qsbk.app.millionaire.utils.http.HttpCallback;
import qsbk.app.millionaire.utils.http.RetrofitManager;

/**
 * Profile changes. isLogin is shared by all methods, so one change is sent at a time.
 */
public class ProfileUpdater {

    private boolean isLogin;
    private Call<String> mCall;
    private Context mContext;

    public ProfileUpdater() {
        isLogin = false;
        mContext = PPApplication.mContext;
    }

    private ApiConfig.ProfileService service() {
        RetrofitManager manager = RetrofitManager.getInstance().init("");
        return manager.getmRetrofit().create(ApiConfig.ProfileService.class);
    }

    /**
     * 修改昵称
     */
    public void updateName(String name, final HttpCallback callback) {
        if (!isLogin) {
            isLogin = true;
            mCall = service().updateName(name);
            enqueue(callback);
        }
    }

    /**
     * 修改头像
     */
    public void updateAvator(String avatar, final HttpCallback callback) {
        if (!isLogin) {
            isLogin = true;
            mCall = service().updateAvatar(avatar);
            enqueue(callback);
        }
    }

    /**
     * 修改充值限额
     */
    public void updateLimit(long limit, final HttpCallback callback) {
        if (!isLogin) {
            isLogin = true;
            mCall = service().updateLimit(limit);
            enqueue(callback);
        }
    }

    private void enqueue(final HttpCallback callback) {
        mCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                isLogin = false;
                int responseCode = response.code();
                if (response.isSuccessful()) {
                    if (callback != null) {
                        callback.onSuccess(response.body().toString());
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(responseCode, response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable e) {
                isLogin = false;
                e.printStackTrace();
                if (callback != null) {
                    callback.onFailed(e);
                }
            }
        });
    }
}

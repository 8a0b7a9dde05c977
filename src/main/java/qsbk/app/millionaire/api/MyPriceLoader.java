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
 * Pages of the user's prizes. While a page is loading, a new request is dropped.
 */
public class MyPriceLoader {

    private boolean isLogin;
    private Call<String> mCall;
    private Context mContext;

    public MyPriceLoader() {
        isLogin = false;
        mContext = PPApplication.mContext;
    }

    private ApiConfig.AwardService service() {
        RetrofitManager manager = RetrofitManager.getInstance().init("");
        return manager.getmRetrofit().create(ApiConfig.AwardService.class);
    }

    /**
     * 我的奖品
     */
    public void getMyPrice(long lastCid, int count, String state, final HttpCallback callback) {
        if (!isLogin) {
            isLogin = true;
            mCall = service().getMyPrice(lastCid, count, state);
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

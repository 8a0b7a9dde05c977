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
 * One prize and its charge cards. isLogin is shared by both methods.
 */
public class PriceLoader {

    private boolean isLogin;
    private Call<String> mCall;
    private Context mContext;

    public PriceLoader() {
        isLogin = false;
        mContext = PPApplication.mContext;
    }

    private ApiConfig.AwardService service() {
        RetrofitManager manager = RetrofitManager.getInstance().init("");
        return manager.getmRetrofit().create(ApiConfig.AwardService.class);
    }

    /**
     * 奖品详情
     */
    public void getMyPrice(long cid, final HttpCallback callback) {
        if (!isLogin) {
            isLogin = true;
            mCall = service().getPrice(cid);
            enqueue(callback);
        }
    }

    /**
     * 充值卡列表
     */
    public void getCardListPrice(long cid, final HttpCallback callback) {
        if (!isLogin) {
            isLogin = true;
            mCall = service().getCardList(cid);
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

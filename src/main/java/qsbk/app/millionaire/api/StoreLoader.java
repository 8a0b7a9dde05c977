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
 * Store front pages. While a page is loading, a new request is dropped and its callback never fires.
 */
public class StoreLoader {

    private boolean isLogin;
    private Call<String> mCall;
    private Context mContext;

    public StoreLoader() {
        isLogin = false;
        mContext = PPApplication.mContext;
    }

    private ApiConfig.StoreService service() {
        RetrofitManager manager = RetrofitManager.getInstance().init("");
        return manager.getmRetrofit().create(ApiConfig.StoreService.class);
    }

    /**
     * 商城列表
     */
    public void getStoreGoods(int page, final HttpCallback callback) {
        if (!isLogin) {
            isLogin = true;
            mCall = service().getStoreGoods(page);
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

/*
 * Requests charge info for two payment channels, Ali and Weixin, each with a pay_type, and returns
 * the raw response text through HttpCallback. Both methods take the same path: check and set
 * isLoading, build a ChargeService from RetrofitManager, store the enqueued Call in mCall, and
 * clear the flag in whichever Retrofit callback fires. Nothing in this class cancels mCall, so a
 * started request ends only through its own response or failure here.
 */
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
 * Charge info requests. isLoading is shared by both methods, so each instance allows one request at
 * a time. A pending Ali request also blocks a Weixin one.
 */
public class ChargeInfoApi {

    /**
     * Reset in all four callback methods; the only way back to false after a request starts.
     */
    private boolean isLoading;
    /**
     * Keeps the last enqueued call, Ali or Weixin, whichever ran most recently.
     */
    private Call<String> mCall;
    private Context mContext;

    /**
     * Copies the static PPApplication.mContext at construction time.
     */
    public ChargeInfoApi() {
        isLoading = false;
        mContext = PPApplication.mContext;
    }

    /**
     * pay_type goes straight to getAliChargeInfo; a call made while a request is pending returns
     * without touching callback.
     */
    public void getChargeInfo(int pay_type,final HttpCallback callback) {
        if (!isLoading) {
            isLoading = true;
            RetrofitManager manager = RetrofitManager.getInstance().init("");
            ApiConfig.ChargeService service = manager.getmRetrofit().create(ApiConfig.ChargeService.class);
            // The Ali service method is chosen here; getWeixinChargeInfo differs from this method
            // only in its service call.
            mCall = service.getAliChargeInfo(pay_type);
            // The request runs asynchronously; this method returns before either callback fires.
            mCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Cleared before the callback, so a callback that immediately starts the
                    // Weixin request is accepted.
                    isLoading = false;
                    int responseCode = response.code();
                    // Any 2xx status counts as success; a 500, for example, reaches onFailed(500,
                    // message) with the HTTP reason phrase.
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
                    // Transport errors, conversion errors and cancellation land here instead of in
                    // onResponse.
                    isLoading = false;
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailed(e);
                    }
                }
            });
        }
    }
    /**
     * Same single-request rule as getChargeInfo, sharing isLoading and mCall with it.
     */
    public void getWeixinChargeInfo(int pay_type,final HttpCallback callback) {
        if (!isLoading) {
            isLoading = true;
            RetrofitManager manager = RetrofitManager.getInstance().init("");
            ApiConfig.ChargeService service = manager.getmRetrofit().create(ApiConfig.ChargeService.class);
            // Calls getWeinxinChargeInfo on the service, spelled as the interface declares it.
            mCall = service.getWeinxinChargeInfo(pay_type);
            mCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    isLoading = false;
                    int responseCode = response.code();
                    // Non-2xx replies still arrive as responses, not failures, and report their
                    // status code.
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
                    // Without this reset the instance would refuse every later request after one
                    // network error.
                    isLoading = false;
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailed(e);
                    }
                }
            });
        }
    }

}

/*
 * Fetches a user's rebates, as the full list or the detail view, and exchanges a single rebate by
 * id, passing raw response text to HttpCallback. Both methods check and set isLoading, build a
 * RebateService from RetrofitManager, enqueue into mCall and clear the flag in the Retrofit
 * callback. The type values 1 and 2 used by getMyRebate equal Rebate.TYPE_ALL and
 * Rebate.TYPE_DETAILS. onDestroy cancels whichever call is pending.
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
 * Rebate requests. isLoading is shared by listing and exchange, so a pending list load blocks an
 * exchange.
 */
public class RebateApi {

    /**
     * True from enqueue until onResponse or onFailure runs; during that time both methods return
     * at once.
     */
    private boolean isLoading;
    /**
     * The last enqueued call, either a list load or an exchange; the one onDestroy cancels.
     */
    private Call<String> mCall;
    private Context mContext;

    /**
     * Copies the static PPApplication.mContext once.
     */
    public RebateApi() {
        isLoading = false;
        mContext = PPApplication.mContext;
    }

    /**
     * 返利详情
     *
     * @param count_fee_id id
     * @param type         1-全部    2-明细
     */
    public void getMyRebate(long count_fee_id, final int type, final HttpCallback callback) {
        // A call made while another rebate request is pending is dropped and callback is not
        // called.
        if (!isLoading) {
            isLoading = true;
            RetrofitManager manager = RetrofitManager.getInstance().init("");
            ApiConfig.RebateService service = manager.getmRetrofit().create(ApiConfig.RebateService.class);
            // count_fee_id and type are forwarded unchanged; pass Rebate.TYPE_ALL or
            // Rebate.TYPE_DETAILS for type.
            mCall = service.getMyRebate(count_fee_id, type);
            // Asynchronous; the method returns before the list arrives.
            mCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Cleared before reporting, so an exchange can be started from inside this
                    // callback.
                    isLoading = false;
                    int responseCode = response.code();
                    // Any 2xx status sends the body text to onSuccess.
                    if (response.isSuccessful()) {
                        if (callback != null) {
                            callback.onSuccess(response.body().toString());
                        }
                    } else {
                        if (callback != null) {
                            // A non-2xx reply is reported with its status code and reason phrase.
                            callback.onFailed(responseCode, response.message());
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable e) {
                    // Network and conversion errors and cancellation by onDestroy all arrive here.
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
     * 返利兑换
     *
     * @param bid 返利id
     */
    public void exchangeRebate(long bid, final HttpCallback callback) {
        // Ignored while a list load is pending, so the exchange only starts once that load has
        // answered.
        if (!isLoading) {
            isLoading = true;
            RetrofitManager manager = RetrofitManager.getInstance().init("");
            ApiConfig.RebateService service = manager.getmRetrofit().create(ApiConfig.RebateService.class);
            // bid goes to exchangedMyRebate unchanged.
            mCall = service.exchangedMyRebate(bid);
            mCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Reset before the callback, so the list can be refreshed right after an
                    // exchange.
                    isLoading = false;
                    int responseCode = response.code();
                    // Only a 2xx status counts as an exchange that the server accepted.
                    if (response.isSuccessful()) {
                        if (callback != null) {
                            callback.onSuccess(response.body().toString());
                        }
                    } else {
                        if (callback != null) {
                            // Reports a rejected exchange with its HTTP status.
                            callback.onFailed(responseCode, response.message());
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable e) {
                    // A cancelled or failed exchange comes here without a status code.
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
     * Retrofit reports the cancelled call through onFailure, which clears isLoading and forwards
     * the error to the callback.
     */
    public void onDestroy() {
        if(mCall != null){
            mCall.cancel();
        }
    }


}

/*
 * Loads a page of home goods and updates a mission by id, each returning the raw response text
 * through HttpCallback. Both methods check and set isLoading, build a HomeService from
 * RetrofitManager, store the enqueued Call in mCall, and clear the flag in the Retrofit callback
 * before reporting. While a page is loading, updateMission is refused, and while an update runs,
 * loadData is refused.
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
 * Both requests share one isLoading flag and one mCall.
 */
public class MissionApi<T> {

    /**
     * Set before enqueue and cleared in every callback method; the only gate for both requests.
     */
    private boolean isLoading;
    /**
     * The last enqueued call; nothing in this class cancels it.
     */
    private Call<String> mCall;
    private Context mContext;

    public MissionApi() {
        isLoading = false;
        mContext = PPApplication.mContext;
    }

    /**
     * page is sent to getHomeGoods; if a request is pending the call returns and callback is never
     * invoked.
     */
    public void loadData(int page, final HttpCallback callback) {
        if (!isLoading) {
            isLoading = true;
            RetrofitManager manager = RetrofitManager.getInstance().init("");
            ApiConfig.HomeService service = manager.getmRetrofit().create(ApiConfig.HomeService.class);
            // The page request uses getHomeGoods on HomeService.
            mCall = service.getHomeGoods(page);
            // Asynchronous; loadData returns before the page arrives.
            mCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Reset before the callback, so the next page can be requested from onSuccess.
                    isLoading = false;
                    int responseCode = response.code();
                    // A 2xx status sends the body text to onSuccess; other codes go to onFailed
                    // with code and message.
                    if (response.isSuccessful()) {
                        if (callback != null) {
                            callback.onSuccess(response.body().toString());
                        }
                    } else {
                        if (callback != null) {
                            // Reports the HTTP status, such as 503, with its reason phrase.
                            callback.onFailed(responseCode, response.message());
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable e) {
                    // Network errors, conversion errors and cancellations all come here.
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
     * mid is sent to service.update; skipped without any callback while a page load is running.
     */
    public void updateMission(int mid, final HttpCallback callback) {
        if (!isLoading) {
            isLoading = true;
            RetrofitManager manager = RetrofitManager.getInstance().init("");
            ApiConfig.HomeService service = manager.getmRetrofit().create(ApiConfig.HomeService.class);
            // Only this call differs from loadData; the response handling below matches.
            mCall = service.update(mid);
            mCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Cleared before reporting, so the list can be reloaded from the callback
                    // after the update.
                    isLoading = false;
                    int responseCode = response.code();
                    // Only 2xx statuses reach onSuccess.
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
                    // Without this reset the instance would stay blocked after a network error.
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

/*
 * Loads the current user's info for a count_fee_id and logs the user out, returning raw response
 * text through HttpCallback. Both methods check and set isLoading, build a UserService from
 * RetrofitManager, keep the enqueued Call in mCall and clear the flag in the Retrofit callback
 * before reporting. A logout requested while an info load is pending is dropped without any
 * callback.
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
 * User requests. isLoading is shared by both methods, so a pending info load also blocks logout.
 */
public class UserApi {

    /**
     * Cleared in all four callback methods, so each finished request, successful or not, frees the
     * instance.
     */
    private boolean isLoading;
    /**
     * The last enqueued call; no method here cancels it.
     */
    private Call<String> mCall;
    private Context mContext;

    /**
     * Reads the static PPApplication.mContext at construction time.
     */
    public UserApi() {
        isLoading = false;
        mContext = PPApplication.mContext;
    }

    /**
     * 获取个人信息
     */
    public void getUserInfo(final int count_fee_id,final HttpCallback callback) {
        // Returns at once without calling callback if a request is already running.
        if (!isLoading) {
            isLoading = true;
            RetrofitManager manager = RetrofitManager.getInstance().init("");
            ApiConfig.UserService service = manager.getmRetrofit().create(ApiConfig.UserService.class);
            // count_fee_id is forwarded unchanged to getMyInfo.
            mCall = service.getMyInfo(count_fee_id);
            // Asynchronous; getUserInfo returns before the reply arrives.
            mCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Reset before reporting, so logout can be called from inside this callback.
                    isLoading = false;
                    int responseCode = response.code();
                    // Any 2xx status sends the body text on.
                    if (response.isSuccessful()) {
                        if (callback != null) {
                            callback.onSuccess(response.body().toString());
                        }
                    } else {
                        if (callback != null) {
                            // Non-2xx replies report their status code and reason phrase.
                            callback.onFailed(responseCode, response.message());
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable e) {
                    // Network errors, conversion errors and cancellation end up here.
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
     * Takes no arguments besides the callback; skipped if a request is pending.
     */
    public void logout(final HttpCallback callback) {
        if (!isLoading) {
            isLoading = true;
            RetrofitManager manager = RetrofitManager.getInstance().init("");
            ApiConfig.UserService service = manager.getmRetrofit().create(ApiConfig.UserService.class);
            // The logout request is built with no parameters.
            mCall = service.logout();
            mCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Cleared before the callback so another request can follow immediately.
                    isLoading = false;
                    int responseCode = response.code();
                    // Only a 2xx status counts as success.
                    if (response.isSuccessful()) {
                        if (callback != null) {
                            callback.onSuccess(response.body().toString());
                        }
                    } else {
                        if (callback != null) {
                            // Reports the HTTP status when the server rejects the logout.
                            callback.onFailed(responseCode, response.message());
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable e) {
                    // Without this reset a network error would block later requests on this
                    // instance.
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

/*
 * Drives a two-step phone login: getSmsCode asks for a verification code for a phone number, and
 * login sends the phone with that code. Both build a LoginService from RetrofitManager, set
 * isLoading, enqueue the Call into mCall, and clear the flag in the Retrofit callback before
 * passing the raw response text or the error to HttpCallback. Because the steps share the flag,
 * login must wait until the code request has answered.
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
 * Login requests. isLoading is shared by both methods, so a pending code request blocks login and
 * the other way round.
 */
public class LoginApi {

    /**
     * True between enqueue and the callback of either method; any call made meanwhile is ignored.
     */
    private boolean isLoading;
    /**
     * Stores the last enqueued call; nothing in this class cancels it.
     */
    private Call<String> mCall;
    private Context mContext;

    /**
     * Takes the static PPApplication.mContext at construction time.
     */
    public LoginApi() {
        isLoading = false;
        mContext = PPApplication.mContext;
    }

    /**
     * 获取验证码
     */
    public void getSmsCode(String phone, final HttpCallback callback) {
        // A second tap while the code request is pending does nothing and callback is not called.
        if (!isLoading) {
            isLoading = true;
            RetrofitManager manager = RetrofitManager.getInstance().init("");
            ApiConfig.LoginService service = manager.getmRetrofit().create(ApiConfig.LoginService.class);
            // phone is forwarded unchanged; any format check happens outside this class.
            mCall = service.getSmsCode(phone);
            // Runs asynchronously; getSmsCode returns before the code has been sent.
            mCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Cleared first so that login can be started from inside this callback.
                    isLoading = false;
                    int responseCode = response.code();
                    // Only a 2xx status reaches onSuccess, with the body as a String.
                    if (response.isSuccessful()) {
                        if (callback != null) {
                            callback.onSuccess(response.body().toString());
                        }
                    } else {
                        if (callback != null) {
                            // A rejected request, for example status 429, comes back with its code
                            // and reason phrase.
                            callback.onFailed(responseCode, response.message());
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable e) {
                    // Reached on network or conversion errors and on cancellation, all without a
                    // status code.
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
     * 登录
     */
    public void login(String phone, String smsCode,final HttpCallback callback) {
        // phone and smsCode are sent as given; the call is skipped if the code request is still
        // pending.
        if (!isLoading) {
            isLoading = true;
            RetrofitManager manager = RetrofitManager.getInstance().init("");
            ApiConfig.LoginService service = manager.getmRetrofit().create(ApiConfig.LoginService.class);
            // Retrofit builds the login request from the phone and smsCode arguments in that
            // order.
            mCall = service.login(phone,smsCode);
            mCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Reset before reporting, so a failed login can be retried from the callback.
                    isLoading = false;
                    int responseCode = response.code();
                    // A 2xx status passes the body on; its content is parsed by the callback.
                    if (response.isSuccessful()) {
                        if (callback != null) {
                            callback.onSuccess(response.body().toString());
                        }
                    } else {
                        if (callback != null) {
                            // A non-2xx login reply arrives here with its status code.
                            callback.onFailed(responseCode, response.message());
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable e) {
                    // Without this reset the instance would reject every later login after one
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

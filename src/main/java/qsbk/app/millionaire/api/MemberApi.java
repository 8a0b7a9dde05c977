/*
 * Loads one page of the user's members for a type and search keyword and returns the raw response
 * text through HttpCallback. getMyMember checks and sets isLoading, builds a MemberStatService
 * from RetrofitManager and enqueues the call into mCall; the Retrofit callback clears the flag
 * before reporting. onDestroy cancels the pending call, which Retrofit then reports through
 * onFailure.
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
 * Allows one pending member query per instance.
 */
public class MemberApi {

    private boolean isLoading;
    private Call<String> mCall;
    private Context mContext;

    public MemberApi() {
        isLoading = false;
        mContext = PPApplication.mContext;
    }

    /**
     * 获取会员
     *
     * @param type    类型
     * @param keyword 搜索关键字
     * @param page    页码
     */
    public void getMyMember(int type,String keyword, int page, final HttpCallback callback) {
        // A request made while a page is still loading, such as a second scroll-to-bottom, is
        // dropped and callback is not called.
        if (!isLoading) {
            isLoading = true;
            RetrofitManager manager = RetrofitManager.getInstance().init("");
            ApiConfig.MemberStatService service = manager.getmRetrofit().create(ApiConfig.MemberStatService.class);
            // type, keyword and page are forwarded unchanged in that order.
            mCall = service.getMyMember(type, keyword, page);
            mCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Cleared before reporting, so the next page can be requested from inside the
                    // callback.
                    isLoading = false;
                    int responseCode = response.code();
                    // Any 2xx status counts as success.
                    if (response.isSuccessful()) {
                        if (callback != null) {
                            callback.onSuccess(response.body().toString());
                        }
                    } else {
                        // Reports the HTTP status and reason phrase for non-2xx replies.
                        if (callback != null) {
                            callback.onFailed(responseCode, response.message());
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable e) {
                    // Also reached after onDestroy cancels the call.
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
     * Safe to call before any request, since mCall is checked for null first.
     */
    public void onDestroy() {
        if(mCall != null){
            mCall.cancel();
        }
    }


}

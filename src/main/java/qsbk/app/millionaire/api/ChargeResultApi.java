/*
 * Looks up the result of a payment by pay_id, either through the real lookup or the test lookup,
 * and hands the raw response text to HttpCallback. Each method checks and sets isLoading, builds a
 * ChargeResultService from RetrofitManager and enqueues the call into mCall. The Retrofit callback
 * clears isLoading before it reports, so a caller polling for a result can issue the next lookup
 * from inside the callback.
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
 * Charge result lookups. isLoading is shared by both methods, so each instance allows one request at
 * a time. A pending real lookup also blocks a test lookup.
 */
public class ChargeResultApi {

    /**
     * True from enqueue until one of the callback methods runs; while true, both lookup methods do
     * nothing.
     */
    private boolean isLoading;
    /**
     * Holds the last enqueued lookup; nothing in this class cancels it.
     */
    private Call<String> mCall;
    private Context mContext;

    /**
     * Takes the static PPApplication.mContext as it stands when the object is built.
     */
    public ChargeResultApi() {
        isLoading = false;
        mContext = PPApplication.mContext;
    }

    /**
     * pay_id is sent unchanged; calling while a lookup is pending is silently ignored and callback
     * is not invoked.
     */
    public void getChargeResult(long pay_id,final HttpCallback callback) {
        if (!isLoading) {
            isLoading = true;
            RetrofitManager manager = RetrofitManager.getInstance().init("");
            ApiConfig.ChargeResultService service = manager.getmRetrofit().create(ApiConfig.ChargeResultService.class);
            // The real lookup; getTestChargeResult differs only by calling getTestChargeResult
            // here.
            mCall = service.getChargeResult(pay_id);
            // Returns immediately; the outcome comes back later through onResponse or onFailure.
            mCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Reset first so that a new lookup started inside the callback is not
                    // rejected.
                    isLoading = false;
                    int responseCode = response.code();
                    // Status 200 to 299 counts as success, and the body is passed on as a String;
                    // other codes go to onFailed with code and message.
                    if (response.isSuccessful()) {
                        if (callback != null) {
                            callback.onSuccess(response.body().toString());
                        }
                    } else {
                        if (callback != null) {
                            // The two-argument onFailed carries the HTTP status, while the
                            // one-argument form below carries the exception.
                            callback.onFailed(responseCode, response.message());
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable e) {
                    // Covers network errors, conversion errors and cancelled calls, none of which
                    // produce a status code.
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
     * Shares isLoading with getChargeResult, so a real lookup in flight also blocks this one.
     */
    public void getTestChargeResult(long pay_id,final HttpCallback callback) {
        if (!isLoading) {
            isLoading = true;
            RetrofitManager manager = RetrofitManager.getInstance().init("");
            ApiConfig.ChargeResultService service = manager.getmRetrofit().create(ApiConfig.ChargeResultService.class);
            // Only this service method differs from getChargeResult; the rest of the flow is the
            // same.
            mCall = service.getTestChargeResult(pay_id);
            mCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Cleared before reporting, in both the success and the error branch.
                    isLoading = false;
                    int responseCode = response.code();
                    // A 2xx status passes the body text on; any other status is reported as a
                    // failure with its code.
                    if (response.isSuccessful()) {
                        if (callback != null) {
                            callback.onSuccess(response.body().toString());
                        }
                    } else {
                        if (callback != null) {
                            // Receives the HTTP reason phrase from response.message(), not the
                            // body.
                            callback.onFailed(responseCode, response.message());
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable e) {
                    // Without this reset the object would stay locked after a network error.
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

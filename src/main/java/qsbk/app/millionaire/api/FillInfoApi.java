/*
 * Submits shipment details for an order, either a phone number or a name, phone and address, and
 * returns the raw response text through HttpCallback. Both methods check and set isLoading, build
 * a ShipmentInfoService from RetrofitManager, store the enqueued Call in mCall, and clear the flag
 * in whichever Retrofit callback runs. The strings are forwarded as given; no check on their
 * content happens here.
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
 * Sends shipment info for an order. isLoading is shared by both methods, so a pending phone submit
 * blocks an address submit and the other way round.
 */
public class FillInfoApi {

    /**
     * Cleared in all four callback methods, success or failure, so one finished submit always
     * reopens the instance.
     */
    private boolean isLoading;
    /**
     * The last enqueued submit; nothing in this class cancels it.
     */
    private Call<String> mCall;
    private Context mContext;

    /**
     * Copies the static PPApplication.mContext once at construction.
     */
    public FillInfoApi() {
        isLoading = false;
        mContext = PPApplication.mContext;
    }

    /**
     * orderId and phone pass unchanged to the service; a call made while a submit is pending is
     * dropped without invoking callback.
     */
    public void fillPhoneInfo(long orderId,String phone,final HttpCallback callback) {
        // Guards against double submits, for example when a button is tapped twice before the
        // reply arrives.
        if (!isLoading) {
            isLoading = true;
            // A new ShipmentInfoService proxy is created from the shared Retrofit instance on each
            // submit.
            RetrofitManager manager = RetrofitManager.getInstance().init("");
            ApiConfig.ShipmentInfoService service = manager.getmRetrofit().create(ApiConfig.ShipmentInfoService.class);
            // Only this line differs from fillAddressInfo, apart from the parameters it forwards.
            mCall = service.fillPhoneInfo(orderId,phone);
            // Asynchronous; the method returns before the server has answered.
            mCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Cleared before the callback, so a retry from inside onFailed is accepted.
                    isLoading = false;
                    int responseCode = response.code();
                    // Status 200 to 299 counts as success and passes the body text on; anything
                    // else goes to onFailed with the status code.
                    if (response.isSuccessful()) {
                        if (callback != null) {
                            callback.onSuccess(response.body().toString());
                        }
                    } else {
                        if (callback != null) {
                            // A status such as 400 is reported here with its code and reason
                            // phrase, not as an exception.
                            callback.onFailed(responseCode, response.message());
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable e) {
                    // Network errors, conversion errors and cancellations arrive here without a
                    // status code.
                    isLoading = false;
                    e.printStackTrace();
                    if (callback != null) {
                        // Receives the Throwable, after its stack trace has been printed.
                        callback.onFailed(e);
                    }
                }
            });
        }
    }
    /**
     * name, phone and address are forwarded in that order after orderId, matching the service
     * method's parameter order.
     */
    public void fillAddressInfo(long orderId,String name,String phone,String address,final HttpCallback callback) {
        // Shares the flag with fillPhoneInfo, so only one submit of either kind runs at a time.
        if (!isLoading) {
            isLoading = true;
            RetrofitManager manager = RetrofitManager.getInstance().init("");
            ApiConfig.ShipmentInfoService service = manager.getmRetrofit().create(ApiConfig.ShipmentInfoService.class);
            // Null strings are passed through as they are.
            mCall = service.fillAddressInfo(orderId,name,phone,address);
            // The response is handled the same way as in fillPhoneInfo.
            mCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Reset before reporting, so the instance is free again when callback runs.
                    isLoading = false;
                    int responseCode = response.code();
                    // Only a 2xx status reaches onSuccess.
                    if (response.isSuccessful()) {
                        if (callback != null) {
                            callback.onSuccess(response.body().toString());
                        }
                    } else {
                        if (callback != null) {
                            // Reports the HTTP status and message when the server rejects the
                            // submit.
                            callback.onFailed(responseCode, response.message());
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable e) {
                    // Without this reset a single network error would block every later submit on
                    // this instance.
                    isLoading = false;
                    e.printStackTrace();
                    if (callback != null) {
                        // Called after the stack trace is printed.
                        callback.onFailed(e);
                    }
                }
            });
        }
    }

}

package qsbk.app.millionaire.api;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import qsbk.app.millionaire.utils.http.HttpCallback;
import qsbk.app.millionaire.utils.http.RetrofitManager;

/**
 * Sends one request at a time per instance and answers through HttpCallback, as the *Api classes
 * do. While a request is pending, a new one is dropped and its callback never fires.
 */
abstract class BusyLoader {

    private boolean isLoading;

    static <T> T service(Class<T> type) {
        return RetrofitManager.getInstance().init("").getmRetrofit().create(type);
    }

    void send(Call<String> call, final HttpCallback callback) {
        if (isLoading) {
            return;
        }
        isLoading = true;
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                isLoading = false;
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
                isLoading = false;
                e.printStackTrace();
                if (callback != null) {
                    callback.onFailed(e);
                }
            }
        });
    }
}

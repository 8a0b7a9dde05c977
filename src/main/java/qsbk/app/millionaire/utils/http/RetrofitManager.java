/*
 * Keeps one lazily built Retrofit and rebuilds it only when init gets a different base URL. Its
 * OkHttp client adds the current user's Gtoken header to each request, and the scalars converter
 * returns bodies as strings to the ApiConfig services.
 */
package qsbk.app.millionaire.utils.http;

import java.io.IOException;

import retrofit2.converter.scalars.ScalarsConverterFactory;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import qsbk.app.millionaire.PPApplication;
import qsbk.app.millionaire.utils.ApiConfig;
import retrofit2.Retrofit;

/**
 * One Retrofit for the app's backend; every call carries the logged-in user's gtoken.
 */
public class RetrofitManager {
    private static RetrofitManager instance;
    private Retrofit mRetrofit;
    private String mBaseUrl;

    public static synchronized RetrofitManager getInstance() {
        if (instance == null) {
            instance = new RetrofitManager();
        }
        return instance;
    }

    /**
     * An empty url keeps the configured base URL.
     */
    public RetrofitManager init(String url) {
        String baseUrl = url == null || url.isEmpty() ? ApiConfig.BASE_URL : url;
        // init with the same URL reuses the built instance, so calling init before each request
        // costs little.
        if (mRetrofit == null || !baseUrl.equals(mBaseUrl)) {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {
                    Request.Builder builder = chain.request().newBuilder();
                    // Read per request, not at build time, so logging in or out changes the header
                    // without a rebuild; with no user or token the request goes out without it.
                    if (PPApplication.mUser != null && PPApplication.mUser.gtoken != null) {
                        builder.header("Gtoken", PPApplication.mUser.gtoken);
                    }
                    return chain.proceed(builder.build());
                }
            }).build();
            mRetrofit = new Retrofit.Builder().baseUrl(baseUrl).client(client)
                    .addConverterFactory(ScalarsConverterFactory.create()).build();
            mBaseUrl = baseUrl;
        }
        return this;
    }

    public Retrofit getmRetrofit() {
        // Null until init has run once.
        return mRetrofit;
    }
}

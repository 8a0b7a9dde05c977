/*
 * Fetches the app config and spreads it into public static fields that the rest of the app reads:
 * customer QQ, update info, member percentages, charge limit, pay methods and share texts.
 * getConfig raises the fetching flag and enqueues the request. On a code-0 body it runs parse,
 * which also marks ApiConfig as initialised, and the caller's callback then gets succ or failed.
 * After a failed fetch the fields keep their old values.
 */
package qsbk.app.millionaire.utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.millionaire.model.UpdateInfo;
import qsbk.app.millionaire.utils.http.RetrofitManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 拉取应用配置：客服、版本、分成比例、支付方式与分享
 */
public class AppConfigManager {

    private static AppConfigManager instance = null;

    /**
     * True while a config fetch is in flight.
     */
    public static boolean is_fetching = false;

    public static String customer_qq;
    public static UpdateInfo versionInfo;
    public static String member_1_percent;
    public static String member_2_percent;
    public static long charge_limit;
    public static boolean ali_pay;
    public static boolean wechat_pay;

    /**
     * Share channels in display order: "wechat", "circle", "QQ" or "sms".
     */
    public static ArrayList<String> share_list = new ArrayList<>();
    public static String share_title;
    public static String share_circle_title;
    public static String share_des;
    public static String share_icon;
    public static String share_url_pro;
    public static String share_sms_content;

    public static AppConfigManager getInstance() {
        if (instance == null) {
            instance = new AppConfigManager();
        }
        return instance;
    }

    private AppConfigManager() {

    }

    public void getConfig(final ActivityConfig.ActivityCallback callback) {
        // Set before enqueueing and cleared in both callbacks, so it is false again whether the
        // response succeeds, fails to parse or the network errors.
        is_fetching = true;
        RetrofitManager.getInstance().init("").getmRetrofit()
                .create(ApiConfig.ConfigService.class)
                .getConfig().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                is_fetching = false;
                boolean succ = false;
                if (response.isSuccessful()) {
                    try {
                        JSONObject data = new JSONObject(response.body().toString());
                        // A 2xx response whose code is non-zero or missing counts as a failure,
                        // and parse is skipped, so the old values stay.
                        if (data.optInt("code", -1) == 0) {
                            parse(data);
                            succ = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (callback != null) {
                    if (succ) {
                        callback.succ();
                    } else {
                        callback.failed();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                is_fetching = false;
                t.printStackTrace();
                if (callback != null) {
                    callback.failed();
                }
            }
        });
    }

    private void parse(JSONObject data) {
        customer_qq = data.optString("customer_qq");
        JSONObject version = data.optJSONObject("version_info");
        if (version != null) {
            versionInfo = new UpdateInfo();
            versionInfo.parseFromJSONObject(version);
        } else {
            // Cleared when the key is absent, so an old update offer does not outlive a config
            // that dropped it.
            versionInfo = null;
        }
        // Missing keys give an empty string from optString, 0 from optLong and false from
        // optBoolean, so even a partial config overwrites every field.
        member_1_percent = data.optString("member_1_percent");
        member_2_percent = data.optString("member_2_percent");
        charge_limit = data.optLong("charge_limit");
        ali_pay = data.optBoolean("ali_pay");
        wechat_pay = data.optBoolean("wechat_pay");

        // A new list is built and then swapped in, so code already holding the old share_list sees
        // it unchanged; a missing array gives an empty list.
        ArrayList<String> shares = new ArrayList<>();
        JSONArray shareArray = data.optJSONArray("share_list");
        if (shareArray != null) {
            for (int i = 0; i < shareArray.length(); i++) {
                shares.add(shareArray.optString(i));
            }
        }
        share_list = shares;
        share_title = data.optString("share_title");
        share_circle_title = data.optString("share_circle_title");
        share_des = data.optString("share_des");
        share_icon = data.optString("share_icon");
        share_url_pro = data.optString("share_url_pro");
        share_sms_content = data.optString("share_sms_content");

        ApiConfig.is_test = data.optBoolean("is_test");
        // Set last, after every field above has been written.
        ApiConfig.has_init = true;
    }
}

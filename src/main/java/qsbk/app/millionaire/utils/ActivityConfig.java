/*
 * Holds the app-wide activity state in static fields: a list of charge popups, one sign popup, and
 * a flag saying whether the sign popup should be shown. getConfig fetches the activity list
 * through Retrofit. When the response JSON has code 0, it passes the same body to parseStr, which
 * resets all three fields and then refills them from "activity_list". getSign fetches sign data on
 * its own and updates or creates the sign popup in place, so it works with or without an earlier
 * getConfig. Both fetches are asynchronous, and network or parse errors are only printed.
 */
package qsbk.app.millionaire.utils;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.millionaire.model.PopupInfo;
import qsbk.app.millionaire.model.SignDay;
import qsbk.app.millionaire.utils.http.RetrofitManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 获取活动的信息，包括充值活动和签到
 */
public class ActivityConfig {

    private static final String CHARSET = "utf-8";

    /**
     * Created on the first getInstance call; the instance has no fields of its own, because all
     * data lives in the static fields below.
     */
    private static ActivityConfig instance = null;

    /**
     * Charge popups in the order they appear in "activity_list"; JumpHelper opens element 0.
     */
    public static ArrayList<PopupInfo> chargeInfoWindows = new ArrayList<>();
    public static PopupInfo sign;

    /**
     * True only while a sign popup exists and its today_sign is false.
     */
    public static boolean needShowSign = false;

    public static ActivityConfig getInstance() {
        if (instance == null) {
            instance = new ActivityConfig();
        }
        return instance;
    }

    private ActivityConfig() {

    }

    /**
     * The fields are cleared before parsing, so an empty or unparsable string leaves no charge
     * popups, no sign popup and needShowSign false. Example: a list with two first-charge entries
     * and one sign entry whose today_sign is true gives two charge popups, sign set, needShowSign
     * false, and one succ call. Entries of any other type are parsed and then dropped.
     */
    public void parseStr(String result, ActivityCallback callback) {
        if (chargeInfoWindows == null) {
            chargeInfoWindows = new ArrayList<>();
        }

        if (chargeInfoWindows.size() >= 0) {
            chargeInfoWindows.clear();
        }
        if (sign != null) {
            sign = null;
        }
        needShowSign = false;

        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject whole = new JSONObject(result);
                JSONArray array = whole.optJSONArray("activity_list");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        PopupInfo info = new PopupInfo();
                        info.parseJsonToWindow(object);
                        if (info.type == PopupInfo.TYPE_FIRST_CHARGE) { // 充值弹出
                            chargeInfoWindows.add(info);
                        } else if (info.type == PopupInfo.TYPE_SIGN) { // 签到弹出
                            sign = info;
                            needShowSign = !sign.signList.today_sign;
                        }
                    }
                }

                // succ fires only when at least one popup was kept; an empty list or only unknown
                // types calls no callback at all.
                if (chargeInfoWindows.size() > 0 || sign != null) {
                    if (callback != null)
                        callback.succ();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The request is enqueued, so the static fields change some time after this method returns.
     * The body is parsed once here to read code and again inside parseStr. A missing or non-zero
     * code skips parseStr, which leaves the current state untouched.
     */
    public void getConfig(final ActivityCallback callback) {
        RetrofitManager.getInstance().init("").getmRetrofit()
                .create(ApiConfig.ActivityWindowService.class)
                .getInfo().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject data = new JSONObject(response.body().toString());
                        if (data.has("code") && data.optInt("code") == 0) {
                            parseStr(response.body().toString(), callback);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Writes the response into the existing sign popup, or creates one of TYPE_SIGN if none
     * exists, so other data already on a popup from getConfig is kept.
     */
    public void getSign(final ActivityCallback callback) {
        RetrofitManager.getInstance()
                .init("")
                .getmRetrofit()
                .create(ApiConfig.SignService.class)
                .getSign()
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.isSuccessful()) {
                            try {
                                JSONObject result = new JSONObject(response.body().toString());
                                if (result.has("code") && result.optInt("code") == 0) {
                                    if (null == ActivityConfig.sign) {
                                        ActivityConfig.sign = new PopupInfo();
                                        ActivityConfig.sign.type = PopupInfo.TYPE_SIGN;
                                    }
                                    // These four values are overwritten even when the response
                                    // omits them; missing keys take the opt defaults (false or an
                                    // empty string).
                                    ActivityConfig.sign.signList.today_sign = result.optBoolean("today_sign");
                                    sign.signList.title_url = result.optString("title_url");
                                    sign.signList.sign_days = result.optString("sign_days");
                                    sign.signList.title = result.optString("title");
                                    ArrayList<SignDay> signDays = new ArrayList<>();
                                    JSONArray signArray = result.optJSONArray("sign_list");
                                    // The day list and needShowSign are updated, and succ is
                                    // called, only when sign_list has at least one entry;
                                    // otherwise the previous day list stays and no callback runs.
                                    // signs is reassigned on each pass to the same growing list,
                                    // so after the loop it holds every parsed day.
                                    if (signArray != null && signArray.length() > 0) {
                                        for (int i = 0; i < signArray.length(); i++) {
                                            SignDay signDay = new SignDay();
                                            signDay.parseFromJSONObject(signArray.optJSONObject(i));
                                            signDays.add(signDay);
                                            ActivityConfig.sign.signList.signs = signDays;
                                            needShowSign = !ActivityConfig.sign.signList.today_sign;
                                        }

                                        callback.succ();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
    }

    /**
     * Result callback for the fetches above; only succ is invoked by the code here.
     */
    public interface ActivityCallback {
        void failed();

        void succ();
    }
}

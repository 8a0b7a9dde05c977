/*
 * Holds the backend base URL and the page URLs built from it, flags that the config fetch and the
 * pay screens write, a helper that opens a QQ chat, and the Retrofit interfaces that
 * RetrofitManager's Retrofit turns into calls. Each service method returns Call<String>, so the
 * body arrives as raw text and the caller parses it, usually through HttpCallback's code check.
 * Endpoint paths are relative and resolve against BASE_URL.
 */
package qsbk.app.millionaire.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The backend's address, its Retrofit services and the flags the config fetch sets.
 */
public class ApiConfig {

    /**
     * Read once from the millionaire.api.url system property, with a local default. Retrofit
     * requires a base URL that ends in a slash, and the page URLs below are built by plain
     * concatenation, so an override must end in one too.
     */
    public static String BASE_URL = System.getProperty("millionaire.api.url", "http://127.0.0.1:8181/");

    /**
     * Computed once at class load; a later change to BASE_URL does not reach this or SERVICE_URL.
     */
    public static final String HELP_URL = BASE_URL + "page/help";
    public static final String SERVICE_URL = BASE_URL + "page/service";

    /**
     * Set by the pay and share screens from the id the backend hands out.
     */
    public static String WECHAT_APP_ID = "";

    /**
     * has_init: the app config has been fetched. is_test: the backend runs the test storefront.
     */
    public static boolean has_init = false;
    /**
     * AppConfigManager.parse writes both after a config with code 0; a missing is_test key gives
     * false.
     */
    public static boolean is_test = false;

    /**
     * Opens a QQ chat with the given number. type 1 is a chat with a person, the only kind the
     * callers open. Throws ActivityNotFoundException when QQ is not installed.
     */
    public static void startQQ(Context context, int type, String qq) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq));
        // resolveActivity returns null when no installed app handles the chat scheme, so the
        // failure is raised here, before startActivity.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            throw new ActivityNotFoundException("QQ is not installed");
        }
        context.startActivity(intent);
    }

    /**
     * AppConfigManager calls this directly rather than through a BusyLoader.
     */
    public interface ConfigService {
        @GET("config")
        Call<String> getConfig();
    }

    public interface ActivityWindowService {
        @GET("activity/list")
        Call<String> getInfo();
    }

    public interface LoginService {
        @FormUrlEncoded
        @POST("user/sms_code")
        Call<String> getSmsCode(@Field("phone") String phone);

        @FormUrlEncoded
        @POST("user/login")
        Call<String> login(@Field("phone") String phone, @Field("code") String smsCode);
    }

    /**
     * logout posts with no body, so it needs no form encoding; the user is identified by the
     * Gtoken header that RetrofitManager adds.
     */
    public interface UserService {
        @GET("user/info")
        Call<String> getMyInfo(@Query("user_id") int user_id);

        @POST("user/logout")
        Call<String> logout();
    }

    /**
     * All three post to user/update, each sending only the field it changes.
     */
    public interface ProfileService {
        @FormUrlEncoded
        @POST("user/update")
        Call<String> updateName(@Field("name") String name);

        @FormUrlEncoded
        @POST("user/update")
        Call<String> updateAvatar(@Field("avatar") String avatar);

        @FormUrlEncoded
        @POST("user/update")
        Call<String> updateLimit(@Field("charge_limit") long charge_limit);
    }

    /**
     * Pages by page number, unlike the award and rebate lists, which page by last_cid.
     */
    public interface HomeService {
        @GET("home/index")
        Call<String> getHomeGoods(@Query("page") int page);

        @FormUrlEncoded
        @POST("mission/update")
        Call<String> update(@Field("mission_id") int mission_id);
    }

    public interface SignService {
        @GET("sign/info")
        Call<String> getSign();

        @POST("sign/sign")
        Call<String> sign();
    }

    /**
     * buy and buyTestGoods differ only in their path; is_test above is the backend's flag for its
     * test storefront.
     */
    public interface StoreService {
        @GET("store/list")
        Call<String> getStoreGoods(@Query("page") int page);

        @GET("store/detail")
        Call<String> getDetails(@Query("goods_id") int goods_id);

        @FormUrlEncoded
        @POST("store/buy")
        Call<String> buy(@Field("goods_id") int goods_id);

        @FormUrlEncoded
        @POST("store/buy_test")
        Call<String> buyTestGoods(@Field("goods_id") int goods_id);
    }

    /**
     * getMyPrice pages by last_cid and count; the detail and card-list calls take one award's cid.
     */
    public interface AwardService {
        @GET("award/list")
        Call<String> getMyPrice(@Query("last_cid") long last_cid, @Query("count") int count, @Query("state") String state);

        @GET("award/detail")
        Call<String> getPrice(@Query("cid") long cid);

        @GET("award/card_list")
        Call<String> getCardList(@Query("cid") long cid);
    }

    public interface ShipmentInfoService {
        @FormUrlEncoded
        @POST("award/fill_phone")
        Call<String> fillPhoneInfo(@Field("cid") long cid, @Field("phone") String phone);

        @FormUrlEncoded
        @POST("award/fill_address")
        Call<String> fillAddressInfo(@Field("cid") long cid, @Field("name") String name,
                                     @Field("phone") String phone, @Field("address") String address);
    }

    public interface BetService {
        @GET("bet/info")
        Call<String> getBetInfo();

        @GET("bet/customer")
        Call<String> getCustomerInfo(@Query("last_cid") long last_cid);
    }

    public interface ChargeService {
        @GET("charge/alipay")
        Call<String> getAliChargeInfo(@Query("product_id") int product_id);

        @GET("charge/wechat")
        Call<String> getWeinxinChargeInfo(@Query("product_id") int product_id);
    }

    public interface ChargeResultService {
        @GET("charge/result")
        Call<String> getChargeResult(@Query("out_trade_no") long out_trade_no);

        @GET("charge/test_result")
        Call<String> getTestChargeResult(@Query("out_trade_no") long out_trade_no);
    }

    /**
     * getMyRebate pages by last_cid and count; exchange posts the money amount as a long.
     */
    public interface RebateService {
        @GET("rebate/list")
        Call<String> getMyRebate(@Query("last_cid") long last_cid, @Query("count") int count);

        @FormUrlEncoded
        @POST("rebate/exchange")
        Call<String> exchangedMyRebate(@Field("money") long money);
    }

    public interface MemberStatService {
        @GET("member/list")
        Call<String> getMyMember(@Query("page") int page, @Query("orderby") String orderby, @Query("count") int count);
    }

    public interface PromotionService {
        @FormUrlEncoded
        @POST("promotion/report")
        Call<String> report(@Field("type") String type);
    }
}

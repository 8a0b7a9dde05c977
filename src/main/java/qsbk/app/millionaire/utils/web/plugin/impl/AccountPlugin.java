/*
 * Answers the page's pp_account calls about the signed-in user. exec picks the action by its name,
 * ignoring case, and makes itself the host's focus plugin. It then either replies at once through
 * the JsCallback or opens LoginActivity with a request code. The callback waits in mLoginCallback
 * until onActivityResult matches that code, replies or reloads the page, and clears it. Replies
 * use code 0 for success and 1 when no user is signed in or the step failed.
 */
package qsbk.app.millionaire.utils.web.plugin.impl;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.millionaire.PPApplication;
import qsbk.app.millionaire.model.User;
import qsbk.app.millionaire.utils.AppInfo;
import qsbk.app.millionaire.utils.web.plugin.JsCallback;
import qsbk.app.millionaire.utils.web.plugin.JsPlugin;
import qsbk.app.millionaire.utils.web.ui.BaseWebActivity;
import qsbk.app.millionaire.view.LoginActivity;

/**
 * 字符:  pp_account
 * 输出:
 * 成功:
 * <p/>
 * out: 执行结果Json对象
 * err: 错误信息
 * 失败=>
 * err: 错误信息
 * out: 空
 * <p/>
 * code: 错误码
 * 0:     成功
 * 1:     未登录
 */

public class AccountPlugin extends JsPlugin {
    public final static String MODEL = "pp_account";
    //操作列表
    private static final String[] ACTION = new String[]{"info", "login", "getSystemInfo", "clear"};

    /**
     * Request codes telling which action started the login: a login-action result reloads
     * reloadUrl, and an info-action result replies with the user JSON.
     */
    private int ACCOUNT_PLUGIN_LOGIN_REQ_CODE = 123;
    private int ACCOUNT_PLUGIN_INFO_REQ_CODE = 124;

    /**
     * Pending reply shared by all actions; each exec overwrites it, so only the latest call can be
     * answered after a login.
     */
    private JsCallback mLoginCallback = null;
    /**
     * Page to load after a login started by the login action; it is set only when no user was
     * signed in.
     */
    private String reloadUrl;

    @Override
    public void exec(String action, JSONObject args, JsCallback callback) throws JSONException {
        // Comes first because BaseWebActivity forwards onActivityResult only to the plugin last
        // set as focus.
        mContext.setFocusPlugin(this);
        // For info, a signed-in user is returned at once; otherwise login opens and the reply
        // waits for onActivityResult. An action outside the four names gets no reply.
        if (ACTION[0].equalsIgnoreCase(action)) {
            mLoginCallback = callback;
            if (PPApplication.getInstance().mUser != null) {
                callback.sendResult(0, "", userToJson(PPApplication.getInstance().mUser));
            } else {
                LoginActivity.launch(mContext.getCurActivity(), ACCOUNT_PLUGIN_INFO_REQ_CODE);
            }
        } else if (ACTION[1].equalsIgnoreCase(action)) {
            mLoginCallback = callback;
            if (PPApplication.getInstance().mUser != null) {
                callback.sendResult(0, "", userToJson(PPApplication.getInstance().mUser));
            } else {
                // Empty or unparsable params come as null args: no page to reload then.
                reloadUrl = args != null ? args.optString("url") : null;
                LoginActivity.launch(mContext.getCurActivity(), ACCOUNT_PLUGIN_LOGIN_REQ_CODE);
            }
        } else if (ACTION[2].equalsIgnoreCase(action)) {
            mLoginCallback = callback;
            if (PPApplication.getInstance().mUser != null) {
                callback.sendResult(0, "", userToJsonForWeb(PPApplication.getInstance().mUser));
            } else {
                // getSystemInfo never opens login; without a user it replies code 1 straight away.
                callback.sendResult(1, "用户未登录", "");
            }
        } else if (ACTION[3].equalsIgnoreCase(action)) {
            mLoginCallback = callback;
            // Signs out by dropping the in-memory user and calling removeUserInfo, then replies
            // code 0.
            PPApplication.mUser = null;
            PPApplication.getInstance().removeUserInfo();
            callback.sendResult(0, "", "");
        }
    }


    private JSONObject getDeviceInfo() {
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put("app_ver", AppInfo.getAppVersion());
            deviceInfo.put("device_info", AppInfo.getAndroidId());
            deviceInfo.put("model", Build.FINGERPRINT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceInfo;
    }

    /**
     * Builds the reply for info and login: token, uid, name, icon, a system_info object with the
     * Android id and package name, and a fixed features string.
     */
    private JSONObject userToJson(User user) throws JSONException {
        JSONObject userJson = new JSONObject();
        userJson.put("token", user.gtoken);
        userJson.put("uid", user.user_id);
        userJson.put("user_name", user.name);
        // A .webp icon longer than five characters becomes .jpg, so "a/b.webp" gives "a/b.jpg";
        // the bare ".webp" and other names pass through, and a null or empty icon becomes "".
        if (TextUtils.isEmpty(user.avatar) || user.avatar.length() <= 5 || !user.avatar.endsWith(".webp")) {
            if (TextUtils.isEmpty(user.avatar)) {
                userJson.put("user_icon", "");
            } else {
                userJson.put("user_icon", user.avatar);
            }
        } else {
            String avatar = user.avatar.substring(0, user.avatar.length() - 5) + ".jpg";
            userJson.put("user_icon", avatar);
        }

        JSONObject system_info = new JSONObject();
        system_info.put("Uuid", AppInfo.getAndroidId());
        system_info.put("UserAgent", mContext.getCurActivity().getPackageName());
        userJson.put("system_info", system_info);

        userJson.put("features", "jsprompt_call," + "open_activity," + "location," + "imgview");

        return userJson;
    }


    /**
     * Reply for getSystemInfo. It uses the same token, uid, name and icon rules, adds no
     * system_info or features, and strips the icon's http: or https: prefix.
     */
    private JSONObject userToJsonForWeb(User user) throws JSONException {
        JSONObject userJson = new JSONObject();
        userJson.put("token", user.gtoken);
        userJson.put("uid", user.user_id);
        userJson.put("user_name", user.name);
        if (TextUtils.isEmpty(user.avatar) || user.avatar.length() <= 5 || !user.avatar.endsWith(".webp")) {
            if (TextUtils.isEmpty(user.avatar)) {
                userJson.put("user_icon", "");
            } else {
                String avatar = user.avatar;
                if (avatar.startsWith("http:")) {
                    avatar = avatar.substring("http:".length());
                } else if (avatar.startsWith("https:")) {
                    avatar = avatar.substring("https:".length());
                }
                userJson.put("user_icon", avatar);
            }
        } else {
            String avatar = user.avatar.substring(0, user.avatar.length() - 5) + ".jpg";
            if (avatar.startsWith("http:")) {
                avatar = avatar.substring("http:".length());
            } else if (avatar.startsWith("https:")) {
                avatar = avatar.substring("https:".length());
            }
            userJson.put("user_icon", avatar);
        }

        return userJson;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not read; whether login worked is judged only by PPApplication.mUser
        // being set.
        if (requestCode == ACCOUNT_PLUGIN_LOGIN_REQ_CODE && mLoginCallback != null) {
            if (PPApplication.mUser != null) {
                //重新从网络加载url
                try {
                    // A successful login is answered by reloading reloadUrl in the web activity
                    // rather than through the callback; with no URL nothing is loaded.
                    if (mContext.getCurActivity() != null && mContext.getCurActivity() instanceof BaseWebActivity && !TextUtils.isEmpty(reloadUrl)) {
                        ((BaseWebActivity) mContext.getCurActivity()).loadUrl(reloadUrl);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mLoginCallback.sendResult(1, "", "");
                }
                mLoginCallback = null;
            } else {
                mLoginCallback.sendResult(1, "", "");
            }
            // Cleared so that a later result with the same code cannot answer the page twice.
            mLoginCallback = null;
        } else if (requestCode == ACCOUNT_PLUGIN_INFO_REQ_CODE && mLoginCallback != null) {
            // info answers the page with the signed-in user, or code 1 if the login was left.
            try {
                if (PPApplication.mUser != null) {
                    mLoginCallback.sendResult(0, "", userToJson(PPApplication.mUser));
                } else {
                    mLoginCallback.sendResult(1, "用户未登录", "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mLoginCallback = null;
        }
    }

    @Override
    public void onDestroy() {
        // Drops the pending reply once the host goes away.
        mLoginCallback = null;
    }
}

package qsbk.app.millionaire.utils.http;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.millionaire.PPApplication;
import qsbk.app.millionaire.view.BaseActivity;

/**
 * Reads the server's envelope {"code":0,"msg":"",...}: code 0 goes to onRealSuccess with the whole
 * body, any other code to onRealFailed. The session-invalid code also asks the app to log in again.
 */
public class HttpCallback {
    public static final int CODE_SESSION_INVALID = 401;

    public void onSuccess(String result) {
        try {
            JSONObject json = new JSONObject(result);
            int code = json.optInt("code", -1);
            if (code == 0) {
                onRealSuccess(result);
            } else {
                onFailed(code, json.optString("msg"));
            }
        } catch (JSONException e) {
            onRealFailed(-1, "数据解析失败");
        }
    }

    public void onFailed(int code, String msg) {
        if (code == CODE_SESSION_INVALID && PPApplication.mContext != null) {
            LocalBroadcastManager.getInstance(PPApplication.mContext).sendBroadcast(new Intent(BaseActivity.REPEAT_LOGIN));
        }
        onRealFailed(code, msg);
    }

    public void onFailed(Throwable e) {
        onRealFailed(-1, "网络异常，请稍后重试");
    }

    public void onRealSuccess(String result) {
    }

    public void onRealFailed(int code, String msg) {
    }
}

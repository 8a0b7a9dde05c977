/*
 * Delivers a plugin's result to the page by running a JavaScript call in the WebView under this
 * callback id.
 */
package qsbk.app.millionaire.utils.web.plugin;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把插件结果回传给页面: __native_callback(callbackId, {code, err, out})
 */
public class JsCallback {
    private WebView mWebView;
    private String mCallbackId;

    public JsCallback(WebView webView, String callbackId) {
        mWebView = webView;
        mCallbackId = callbackId;
    }

    /**
     * @param code 0 成功, 其他为错误码
     * @param err  错误信息
     * @param out  结果, JSONObject 或字符串
     */
    public void sendResult(int code, String err, Object out) {
        // Without a WebView the result is silently dropped.
        if (mWebView == null) {
            return;
        }
        try {
            JSONObject result = new JSONObject();
            result.put("code", code);
            // A null err goes to put as null, which removes the key, so the page then sees no err
            // field.
            result.put("err", err);
            result.put("out", out);
            // quote turns the id into a JavaScript string literal. The window.__native_callback &&
            // guard makes the call a no-op on pages that do not define the function. For example,
            // id 1 with code 0 runs __native_callback("1",{"code":0,...}).
            mWebView.loadUrl("javascript:window.__native_callback && __native_callback("
                    + JSONObject.quote(mCallbackId) + "," + result + ")");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

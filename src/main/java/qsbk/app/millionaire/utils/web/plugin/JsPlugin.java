/*
 * Base for plugins called from web page script. The string entry point parses the argument text
 * into a JSON object and hands it, with the callback, to the subclass's exec. The host is injected
 * through setContext, and subclasses must release their resources in onDestroy.
 */
package qsbk.app.millionaire.utils.web.plugin;

import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.millionaire.utils.web.ui.WebActivityHost;

/**
 * js插件的基类
 */
public abstract class JsPlugin {
    protected WebActivityHost mContext;

    /**
     * @param action           service调用的action
     * @param argumentsAsJson  参数列表
     * @param callback         回调
     * @throws JSONException
     */
    public void exec(String action, String argumentsAsJson, JsCallback callback) throws JSONException {
        JSONObject args;
        // Null or empty text, and text that fails to parse, both reach the subclass as null args,
        // so implementations must handle a null object.
        if (!TextUtils.isEmpty(argumentsAsJson)) {
            try {
                args = new JSONObject(argumentsAsJson);
            } catch (Exception e) {
                e.printStackTrace();
                args = null;
            }
        } else {
            args = null;
        }
        exec(action, args, callback);
    }

    public abstract void exec(String action, JSONObject args, JsCallback callback) throws JSONException;

    public void setContext(WebActivityHost context) {
        mContext = context;
    }

    public WebActivityHost getContext() {
        return mContext;
    }

    public abstract void onDestroy();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //do nothing
    }
}

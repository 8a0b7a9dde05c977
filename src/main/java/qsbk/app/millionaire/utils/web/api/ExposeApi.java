/*
 * Decodes a page's call request and hands its fields to the plugin manager.
 */
package qsbk.app.millionaire.utils.web.api;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.millionaire.utils.web.plugin.JsPluginManager;

/**
 * 暴露给web的调用入口: prompt("__native_call=>" + callInfo)
 * callInfo: {"model":"pp_account","action":"info","callbackId":"1","params":{...}}
 */
public class ExposeApi {
    private JsPluginManager mPluginManager;

    public ExposeApi(JsPluginManager pluginManager) {
        mPluginManager = pluginManager;
    }

    /**
     * Keys that are missing become empty strings through optString. params is passed on as JSON
     * text. Text that is not valid JSON is printed and dropped, so no plugin runs and no callback
     * is sent.
     */
    public void callByCallInfo(String callInfo) {
        try {
            JSONObject info = new JSONObject(callInfo);
            mPluginManager.exec(info.optString("model"), info.optString("action"),
                    info.optString("callbackId"), info.optString("params"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Routes script calls to plugins by model name. At construction it creates one plugin per
 * registered class. Then exec looks up the plugin, injects the host and forwards the action, the
 * parameters and a callback bound to the web view and callback id. Failures go back through that
 * callback with result code 1.
 */
package qsbk.app.millionaire.utils.web.plugin;

import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

import qsbk.app.millionaire.utils.web.ui.WebActivityHost;

public class JsPluginManager {
    private Map<String, JsPlugin> mPluginMap = new HashMap<>();
    private Map<String, Class<? extends JsPlugin>> mClassMap;

    private WebView mWebView;
    private WebActivityHost mContext;

    public JsPluginManager(WebActivityHost context, WebView webView, Map<String, Class<? extends JsPlugin>> classes) {
        mContext = context;
        mWebView = webView;
        mClassMap = classes;
        init();
    }

    private void init(){
        Set<String> modelNames = mClassMap.keySet();
        // The try wraps the whole loop, so one class that cannot be instantiated stops
        // registration of every model after it; newInstance needs an accessible no-argument
        // constructor.
        try {
            for (String modelName : modelNames) {
                addModel(modelName, mClassMap.get(modelName).newInstance());
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void addModel(String key, JsPlugin value) {
        // The first registration of a key wins; later duplicates are ignored.
        if (!mPluginMap.containsKey(key))
            mPluginMap.put(key, value);
    }

    public void exec(String model, String action, String callbackId, String params) {
        JsPlugin plugin = mPluginMap.get(model);
        JsCallback jsCallback = new JsCallback(mWebView, callbackId);

        if (plugin == null) {
            // 1 = error result code
            jsCallback.sendResult(1, "model:" + model + " is not exist...", "");
        } else {
            plugin.setContext(mContext);
            try {
                plugin.exec(action, params, jsCallback);
            } catch (JSONException e) {
                jsCallback.sendResult(1, e.getMessage(), "");
                e.printStackTrace();
            }
        }
    }

    public void onDestroy() {
        for(JsPlugin plugin : mPluginMap.values()) {
            plugin.onDestroy();
        }
    }
}

/*
 * Process-wide lookup from a model name to the plugin class that serves it.
 */
package qsbk.app.millionaire.utils.web;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.millionaire.utils.web.plugin.JsPlugin;

/**
 * js插件注册表: model名 -> 插件类
 */
public class WebPluginRegistry {
    private static WebPluginRegistry sInstance;

    /**
     * Keyed by model name. Registering the same model again replaces the earlier class.
     */
    private Map<String, Class<? extends JsPlugin>> mPluginMap = new HashMap<>();

    public static synchronized WebPluginRegistry getInstance() {
        if (sInstance == null) {
            sInstance = new WebPluginRegistry();
        }
        return sInstance;
    }

    public void registerPlugin(String model, Class<? extends JsPlugin> pluginClass) {
        mPluginMap.put(model, pluginClass);
    }

    /**
     * Returns the live map, not a copy, so later registrations are visible to anyone who already
     * holds it.
     */
    public Map<String, Class<? extends JsPlugin>> getPluginMap() {
        return mPluginMap;
    }
}

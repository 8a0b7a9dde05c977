/*
 * WebView with JavaScript turned on whose page calls are routed to plugins. init must run before
 * use: it enables scripts, builds the JsPluginManager from the host, this view and the plugin map,
 * and wraps that manager in the ExposeApi that page calls reach.
 */
package qsbk.app.millionaire.utils.web.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

import java.util.Map;

import qsbk.app.millionaire.utils.web.api.ExposeApi;
import qsbk.app.millionaire.utils.web.plugin.JsPlugin;
import qsbk.app.millionaire.utils.web.plugin.JsPluginManager;

/**
 * 带js插件的WebView
 */
public class QsbkWebView extends WebView {
    private JsPluginManager mPluginManager;
    private ExposeApi mExposeApi;

    public QsbkWebView(Context context) {
        super(context);
    }

    public QsbkWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(WebActivityHost host, Map<String, Class<? extends JsPlugin>> plugins) {
        getSettings().setJavaScriptEnabled(true);
        mPluginManager = new JsPluginManager(host, this, plugins);
        mExposeApi = new ExposeApi(mPluginManager);
    }

    /**
     * Returns null until init has run.
     */
    public ExposeApi getExposeApi() {
        return mExposeApi;
    }

    /**
     * Forwards teardown to the plugins only if init created the manager.
     */
    public void onDestroy() {
        if (mPluginManager != null) {
            mPluginManager.onDestroy();
        }
    }
}

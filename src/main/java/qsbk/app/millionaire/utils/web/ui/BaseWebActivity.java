/*
 * Shows a web page in the smtt WebView and lets it call native plugins. onCreate reads the "url"
 * extra, registers a local close receiver and runs init. init registers the account, pay and back
 * plugins and hands their map to QsbkWebView. It also routes prompts starting with
 * "__native_call=>" to ExposeApi and loads the URL with app headers. Plugins reach the screen
 * through WebActivityHost, and the plugin last set as focus receives every activity result. Pause,
 * resume and destroy are passed on to the WebView, and destroy also clears cookies.
 */
package qsbk.app.millionaire.utils.web.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import qsbk.app.millionaire.PPApplication;
import qsbk.app.millionaire.R;
import qsbk.app.millionaire.utils.AppInfo;
import qsbk.app.millionaire.utils.DownloadTools;
import qsbk.app.millionaire.utils.web.WebPluginRegistry;
import qsbk.app.millionaire.utils.web.api.ExposeApi;
import qsbk.app.millionaire.utils.web.plugin.JsPlugin;
import qsbk.app.millionaire.utils.web.plugin.impl.AccountPlugin;
import qsbk.app.millionaire.utils.web.plugin.impl.BackPlugin;
import qsbk.app.millionaire.utils.web.plugin.impl.PayPlugin;
import qsbk.app.millionaire.view.BaseSystemBarTintActivity;
import qsbk.app.millionaire.view.invite.HomeFragment;
import qsbk.app.millionaire.view.invite.StoreFragment;

public class BaseWebActivity extends BaseSystemBarTintActivity implements WebActivityHost {
    /**
     * Local broadcast action; each open instance registers for it in onCreate, so one broadcast
     * closes all of them.
     */
    public static final String CLOSE_REQUEST = "_close_request_";//关闭请求
    /**
     * Paired with WINNER_RESULT in onActivityResult.
     */
    public static final int WINNER_REQUEST = 101;
    public static final int WINNER_RESULT = 1023;
    protected QsbkWebView mWebView;
    protected ProgressBar mProgressBar;
    protected String mUrl;
    protected String mTitle;
    protected Intent mIntent;
    protected LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Focus plugin, set through setFocusPlugin or startActivityForResult; it receives every
     * onActivityResult, whatever the request code.
     */
    protected JsPlugin mPlugin;
    protected String folderPath;
    protected DownloadTools mDownloadTools;
    public CloseReceiver closeReceiver;

    private ImageView barBack, barClose;
    private LinearLayout barLeft;
    private TextView barTitle;

    /**
     * The URL travels as the "url" extra, which onCreate reads into mUrl.
     */
    public static void launch(Context activity, String url) {
        Intent browser = new Intent(activity, BaseWebActivity.class);
        browser.putExtra("url", url);
        activity.startActivity(browser);
    }



    @Override
    protected boolean isNeedImmersiveStatusBar() {
        return true;
    }

    @Override
    protected int getImmersiveStatusBarColor() {
        return R.color.colorStatusBar;
    }

    private void initBar() {
        barLeft = (LinearLayout) findViewById(R.id.bar_left);
        barBack = (ImageView) findViewById(R.id.bar_back);
        barClose = (ImageView) findViewById(R.id.bar_close);
        barTitle = (TextView) findViewById(R.id.bar_title);

        barLeft.setVisibility(View.VISIBLE);
        barBack.setVisibility(View.VISIBLE);
        // The close icon starts hidden; the back icon steps through web history first.
        barClose.setVisibility(View.GONE);

        barBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back within the page history while there is any, and only then leaves the
                // screen.
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });
        barClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * A non-null title gets a leading space and is cut to 14 characters plus "...", so a
     * 20-character title shows as a space, its first 14 characters and "...". A null title keeps
     * the current text. barTitle must already be set by initBar.
     */
    protected void _setTitle(String title) {
        if (title != null) {
            if (title.length() > 14) {
                title = " " + title.substring(0, 14) + "...";
            } else {
                title = " " + title;
            }
            barTitle.setText(title);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_web);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        closeReceiver = new CloseReceiver();
        // Paired with the unregisterReceiver call in onDestroy.
        mLocalBroadcastManager.registerReceiver(closeReceiver, new IntentFilter(CLOSE_REQUEST));
        // Read before init, which loads it at once.
        mUrl = getIntent().getStringExtra("url");

        init();
        // Placeholder that stays until onReceivedTitle, the page's SetTitle call or a load error
        // replaces it. It must follow init, since initBar sets barTitle.
        _setTitle("加载中");
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        mDownloadTools = new DownloadTools(this);
        folderPath = getFilesDir().getAbsolutePath() + File.separator + "millionaire";
        //注册插件
        WebPluginRegistry.getInstance().registerPlugin(AccountPlugin.MODEL, AccountPlugin.class);
        WebPluginRegistry.getInstance().registerPlugin(PayPlugin.MODEL, PayPlugin.class);
        WebPluginRegistry.getInstance().registerPlugin(BackPlugin.MODEL, BackPlugin.class);

        mWebView = (QsbkWebView) findViewById(R.id.webview);
        mWebView.init(this, WebPluginRegistry.getInstance().getPluginMap());
        mWebView.setWebViewClient(getWebViewClient());

        initBar();


        // Remote debugging of page contents is turned on only for the dev channel, on KitKat and
        // later.
        if ("dev".equals(AppInfo.getChannelName(this))) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        // Captured once so that the prompt handler uses the ExposeApi returned by this WebView.
        final ExposeApi webExportAPI = this.mWebView.getExposeApi();
        mWebView.setWebChromeClient(new BaseChromeClient() {


            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                boolean flag = false;
                // Native calls arrive as prompt() messages made of "__native_call=>" plus call
                // info. confirm() ends the page's prompt without a dialog, and returning true
                // marks it handled. Other prompts get the default behaviour.
                if (message.startsWith("__native_call=>")) {
                    String callInfo = message.substring("__native_call=>".length());
                    webExportAPI.callByCallInfo(callInfo);
                    result.confirm();
                    flag = true;
                } else {
                    flag = super.onJsPrompt(view, url, message, defaultValue, result);
                }
                return flag;
            }


            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                _setTitle(title);
            }
        });

        loadUrl(mUrl);
        // Exposed to scripts as SetTitle, so a page calls SetTitle.setTitle(text).
        mWebView.addJavascriptInterface(new TitleJsInterface(), "SetTitle");
    }


    /**
     * Public so that plugins such as AccountPlugin can load a page with the default headers.
     */
    public void loadUrl(String url) {
        loadUrl(url, null);
    }

    /**
     * An empty or null URL throws IllegalArgumentException. The app headers go into the given map
     * and replace the caller's entries of the same name. Gtoken is added only while a user is
     * signed in, and Sys is "android_" followed by the system version.
     */
    protected void loadUrl(String url, Map<String, String> extHeaders) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException();
        }
        if (extHeaders == null) {
            extHeaders = new HashMap<>();
        }
        extHeaders.put("chn", AppInfo.getChannelName(PPApplication.mContext));
        extHeaders.put("Device", AppInfo.getDeviceId());
        extHeaders.put("Ver", AppInfo.getAppVersion());
        String system = "android_" + AppInfo.getSystemVersion();
        extHeaders.put("Sys", system);
        extHeaders.put("mod", AppInfo.getDeviceModel());
        extHeaders.put("app_name", "millionaire");
        if (PPApplication.mUser != null) {
            extHeaders.put("Gtoken", PPApplication.mUser.gtoken);
        }

        mWebView.loadUrl(url, extHeaders);
    }

    /**
     * 获取 实例化WebViewClient
     */
    protected WebViewClient getWebViewClient() {
        return new BaseWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Shown in the bar before default handling; a later title from the page can still
                // replace it.
                _setTitle("加载失败,请重试");
                super.onReceivedError(view, errorCode, description, failingUrl);
            }


            @Override
            public void onReceivedSslError(WebView view, com.tencent.smtt.export.external.interfaces.SslErrorHandler handler, com.tencent.smtt.export.external.interfaces.SslError error) {
                // 证书无效时不继续加载
                handler.cancel();
            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // WebView.onPause is looked up and called by name; a failed lookup or call is printed
            // and the pause goes on.
            Class.forName("com.tencent.smtt.sdk.WebView").getMethod("onPause").invoke(mWebView);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered first so that a close broadcast cannot reach a destroyed screen.
        mLocalBroadcastManager.unregisterReceiver(closeReceiver);
        
        // 清除cookies
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        // Cookies of every page are cleared whenever such a screen closes: removeAllCookies on
        // Lollipop and later, removeAllCookie before it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        	cookieManager.removeAllCookies(null);
        } else {
        	cookieManager.removeAllCookie();
        }
        
        try {
            if (mWebView != null) {
                // The WebView is detached from its parent, then stopped, has JavaScript turned off
                // and is destroyed. mWebView is then null, which the back handling checks. Any
                // failure here is printed and ignored.
                ViewParent parent = mWebView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(mWebView);
                }
                //销毁WebView
                mWebView.stopLoading();
                mWebView.getSettings().setJavaScriptEnabled(false);
                mWebView.onDestroy();
                mWebView.destroy();
                mWebView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // back键 控制网页后退
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes back in page history when it can; otherwise default handling leaves
        // the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();// 返回前一个页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // Every exit through finish, including the back icon, the close broadcast and pp_back,
        // flags the home and store fragments to refresh.
        HomeFragment.shouldRefresh = true;
        StoreFragment.shouldRefresh = true;
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            Class.forName("com.tencent.smtt.sdk.WebView").getMethod("onResume").invoke(mWebView);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // A page whose URL contains "reconnect" gets handleReconnectSocket() run on every resume,
        // the first one included.
        if (mWebView != null && mUrl.contains("reconnect")) {
            mWebView.loadUrl("javascript:handleReconnectSocket()");
        }
    }

    @Override
    public Activity getCurActivity() {
        return this;
    }

    @Override
    public void setFocusPlugin(JsPlugin plugin) {
        mPlugin = plugin;
    }

    @Override
    public void startActivityForResult(JsPlugin plugin, Intent intent, int requestCode) {
        // The plugin becomes the focus before the launch, so the result reaches it.
        mPlugin = plugin;
        startActivityForResult(intent, requestCode);
    }


    @Override
    public Resources getResources() {
        // The shared Resources are reset to a default Configuration on every call, so settings
        // such as the system font scale do not apply to this screen.
        Resources resources = super.getResources();

        //修改回默认
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request and result pair loads the "link" extra, and an empty link is ignored.
        if (requestCode == WINNER_REQUEST && resultCode == WINNER_RESULT) {
            String url = data.getStringExtra("link");
            if (!TextUtils.isEmpty(url)) {
                loadUrl(url);
            }
        }

        // Every result goes to the focus plugin, which filters by its own request codes.
        if (mPlugin != null) {
            mPlugin.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    protected class CloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Goes through the finish override, so the fragments are flagged to refresh.
            finish();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Same as the back icon: page history first, then leave. Returns false for every item.
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();// 返回前一个页面
            } else {
                finish();
            }
        }
        return false;
    }

    public class TitleJsInterface {
        public TitleJsInterface() {
        }

        // The page calls this on the WebView's JavaScript thread; the bar is set on the UI thread.
        @JavascriptInterface
        public void setTitle(final String title) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _setTitle(title);
                }
            });
        }

    }
}

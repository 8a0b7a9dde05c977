package qsbk.app.millionaire.utils.web.ui;

import com.tencent.smtt.sdk.WebViewClient;

/**
 * web 页面加载类
 */
public class BaseWebViewClient extends WebViewClient {

}

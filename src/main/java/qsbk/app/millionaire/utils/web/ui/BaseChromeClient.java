package qsbk.app.millionaire.utils.web.ui;

import com.tencent.smtt.sdk.WebChromeClient;

/**
 * web 操作类
 */
public class BaseChromeClient extends WebChromeClient {

}

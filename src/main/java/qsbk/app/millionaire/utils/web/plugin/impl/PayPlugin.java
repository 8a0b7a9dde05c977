/*
 * Opens a charging screen when the page calls pp_pay's pay action. While
 * ActivityConfig.chargeInfoWindows has entries, the first-charge screen opens; otherwise
 * GetBetActivity opens with PAY_REQUEST.
 */
package qsbk.app.millionaire.utils.web.plugin.impl;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.millionaire.utils.ActivityConfig;
import qsbk.app.millionaire.utils.web.plugin.JsCallback;
import qsbk.app.millionaire.utils.web.plugin.JsPlugin;
import qsbk.app.millionaire.view.FirstChargeActivity;
import qsbk.app.millionaire.view.GetBetActivity;

/**
 * 字符:  pp_pay
 */
public class PayPlugin extends JsPlugin {
    public final static String MODEL = "pp_pay";
    //操作列表
    private static final String[] ACTION = new String[]{"pay",};


    private static final int PAY_REQUEST = 798;

    private JsCallback mPayCallPack = null;

    @Override
    public void exec(String action, JSONObject args, JsCallback callback) throws JSONException {
        // Stored before the action check, so a call with any action name replaces the held
        // callback.
        mPayCallPack = callback;
        if (ACTION[0].equalsIgnoreCase(action)) {
            // Only the first entry of the charge windows is passed on.
            if (ActivityConfig.chargeInfoWindows.size() > 0) {
                //首充
                FirstChargeActivity.launch(mContext.getCurActivity(), ActivityConfig.chargeInfoWindows.get(0), FirstChargeActivity.CODE_FROM_WEB);
            } else {
                //补充筹码
                GetBetActivity.launch(mContext.getCurActivity(), PAY_REQUEST);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDestroy() {
        // Released when the host is destroyed.
        mPayCallPack = null;
    }
}

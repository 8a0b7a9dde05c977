/*
 * handleIntent parses each intent delivered to this activity and calls onResp. For a pay response,
 * onResp sends a broadcast with action ChargeActivity.PAY_WEIXIN carrying errCode and extData. Any
 * other response type is dropped, and the activity finishes after every response.
 */
package qsbk.app.millionaire.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import qsbk.app.millionaire.utils.ApiConfig;
import qsbk.app.millionaire.view.ChargeActivity;

/**
 * 微信支付结果回调, 以全局广播 ChargeActivity.PAY_WEIXIN 转给支付页面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI mApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApi = WXAPIFactory.createWXAPI(this, ApiConfig.WECHAT_APP_ID);
        if (!mApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        mApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent(ChargeActivity.PAY_WEIXIN);
            intent.putExtra("errCode", resp.errCode);
            // The cast to PayResp relies on the type check above. extData is the only field passed
            // on besides errCode.
            intent.putExtra("extData", ((PayResp) resp).extData);
            // This is a plain Context broadcast, not a local one, so receivers must register with
            // Context.registerReceiver.
            sendBroadcast(intent);
        }
        finish();
    }
}

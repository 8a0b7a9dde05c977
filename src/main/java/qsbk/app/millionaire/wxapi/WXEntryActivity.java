/*
 * The WeChat SDK's handleIntent parses the incoming intent and calls onReq or onResp on this
 * activity. A send-message response is rebroadcast locally with its errCode under the action
 * InviteFriendsFragment.WX_SHARE. The activity finishes after any response.
 */
package qsbk.app.millionaire.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import qsbk.app.millionaire.utils.ApiConfig;
import qsbk.app.millionaire.view.invite.InviteFriendsFragment;

/**
 * 微信分享结果回调, 以本地广播 InviteFriendsFragment.WX_SHARE 转给邀请页
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI mApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApi = WXAPIFactory.createWXAPI(this, ApiConfig.WECHAT_APP_ID);
        // An intent that handleIntent rejects gets no callback, so the activity closes here.
        if (!mApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the latest delivery.
        setIntent(intent);
        mApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            Intent intent = new Intent(InviteFriendsFragment.WX_SHARE);
            intent.putExtra("errCode", resp.errCode);
            // Only receivers registered through LocalBroadcastManager in this process get this
            // broadcast.
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        finish();
    }
}

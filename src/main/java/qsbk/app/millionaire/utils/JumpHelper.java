/*
 * Routes a banner-style jump request to a screen. A web type with a non-empty action opens that
 * action as a web page; a fragment type matches action against the Banner jump constants.
 * Account-bound targets first check PPApplication.mUser and send a logged-out user to login
 * instead. The charge target reads the shared ActivityConfig state as it stands, while the sign
 * target waits for a fresh asynchronous getSign.
 */
package qsbk.app.millionaire.utils;

import android.content.Context;
import android.text.TextUtils;

import qsbk.app.millionaire.PPApplication;
import qsbk.app.millionaire.model.Banner;
import qsbk.app.millionaire.utils.web.ui.BaseWebActivity;
import qsbk.app.millionaire.view.FirstChargeActivity;
import qsbk.app.millionaire.view.GetBetActivity;
import qsbk.app.millionaire.view.GoodsDetailsActivity;
import qsbk.app.millionaire.view.LoginActivity;
import qsbk.app.millionaire.view.MainActivity;
import qsbk.app.millionaire.view.MyRebateActivity;
import qsbk.app.millionaire.view.MySpreadActivity;
import qsbk.app.millionaire.view.SignActivity;

public class JumpHelper {
    /**
     * goodsId is used only by the goods-details target. Any other type, a web type with an empty
     * action, or an action matching no constant does nothing.
     */
    public static void jump(final int aType, final String action, final Context context, final int goodsId) {
        if(aType == Banner.TYPE_WEB && !TextUtils.isEmpty(action)){
            BaseWebActivity.launch(context, action);
        }else if(aType == Banner.TYPE_FRAGMENT){
            if (TextUtils.equals(Banner.JUMP_CHARGE, action)) {
                if (PPApplication.mUser != null) {
                    // Example: if getConfig loaded two charge popups, the first one is passed to
                    // FirstChargeActivity; with none loaded, GetBetActivity opens instead.
                    if (ActivityConfig.chargeInfoWindows.size() > 0) {
                        FirstChargeActivity.launch(context, ActivityConfig.chargeInfoWindows.get(0), 1);
                    } else {
                        GetBetActivity.launch(context);
                    }
                } else {
                    LoginActivity.launch(context);
                }
            } else if (TextUtils.equals(Banner.JUMP_GOODS_DETAILS, action)) {
                GoodsDetailsActivity.launch(context, goodsId);
            } else if (TextUtils.equals(Banner.JUMP_MY_REBATE, action)) {
                if (PPApplication.mUser != null) {
                    MyRebateActivity.launch(context);
                } else {
                    LoginActivity.launch(context);
                }
            } else if (TextUtils.equals(Banner.JUMP_MY_SPREAD, action)) {
                if (PPApplication.mUser != null) {
                    MySpreadActivity.launch(context);
                } else {
                    LoginActivity.launch(context);
                }
            } else if (TextUtils.equals(Banner.JUMP_STORE, action)) {
                MainActivity.launch(context, 1);
            } else if (TextUtils.equals(Banner.JUMP_SIGN, action)) {
                if (PPApplication.mUser != null) {
                    // The screen opens only after getSign calls succ, which happens only when
                    // sign_list is non-empty; otherwise nothing opens, and failed is never called
                    // by getSign.
                    ActivityConfig.getInstance().getSign(new ActivityConfig.ActivityCallback() {
                        @Override
                        public void succ() {
                            if (ActivityConfig.sign != null) {
                                SignActivity.launch(context);
                            }
                        }

                        @Override
                        public void failed() {

                        }
                    });
                } else {
                    LoginActivity.launch(context);
                }
            }
        }

    }
}

/*
 * Tests the bean and charge flows: the product and bill lists, paying through Alipay or WeChat,
 * and the wait for a charge result. Most tests log in through TestLogin and follow the splash to
 * the main screen with start(), then reach ChargeActivity through the first-charge popup with
 * plus() and openCharge(). The payment apps are played by the test itself: fromWeChat() opens the
 * app's WeChat entry screens with a response bundle, and alipayPaid() tells the backend that an
 * order's pay id was paid. Presenters are also driven directly, with small listeners that record
 * their answers for the asserts.
 */
package qsbk.app.millionaire.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import qsbk.app.millionaire.PPApplication;
import qsbk.app.millionaire.R;
import qsbk.app.millionaire.model.BeanBill;
import qsbk.app.millionaire.model.ChargeProduct;
import qsbk.app.millionaire.model.Order;
import qsbk.app.millionaire.presenter.ChargeInfoPresenter;
import qsbk.app.millionaire.presenter.ChargeResultPresenter;
import qsbk.app.millionaire.presenter.ConsumeRecordPresenter;
import qsbk.app.millionaire.presenter.StoreDetailsPresenter;
import qsbk.app.millionaire.utils.AppConfigManager;
import qsbk.app.millionaire.utils.web.plugin.impl.PayResult;
import qsbk.app.millionaire.view.ChargeActivity;
import qsbk.app.millionaire.view.ChargeResultActivity;
import qsbk.app.millionaire.view.ConsumeRecordActivity;
import qsbk.app.millionaire.view.FirstChargeActivity;
import qsbk.app.millionaire.view.GetBetActivity;
import qsbk.app.millionaire.view.OpenAdActivity;
import qsbk.app.millionaire.view.invite.HomeFragment;
import qsbk.app.millionaire.view.invite.InviteFriendsFragment;
import qsbk.app.millionaire.view.invite.MyInfoFragment;
import qsbk.app.millionaire.view.customer.CustomerListener;
import qsbk.app.millionaire.view.store.StoreListener;
import qsbk.app.millionaire.view.withdraw.AccountInfoListener;
import qsbk.app.millionaire.view.withdraw.ChargeInfoListener;
import qsbk.app.millionaire.view.widget.refresh.SwipeRefreshLayoutBoth;
import qsbk.app.millionaire.wxapi.WXEntryActivity;
import qsbk.app.millionaire.wxapi.WXPayEntryActivity;
import qsbk.app.millionaire.TestLogin;
import stubs.host.Phone;

@RunWith(RobolectricTestRunner.class)
public class BeanJobsTest {

    /** Records the order answers ChargeActivity would get. */
    static class Orders implements AccountInfoListener {
        /**
         * Each stays null until its success callback fires; a failure leaves it null, so the waits
         * time out.
         */
        String ali, wechat;

        public void getAliInfoSucc(String info) { ali = info; }
        public void getAliInfoFailed(int code, String err) { }
        public void getWeixinInfoSucc(String info) { wechat = info; }
        public void getWeixinInfoFailed(int code, String err) { }
    }

    static void login(String phone) {
        TestLogin.logIn(phone);
    }

    /** Logs the phone in through the app's presenter, then starts the app from its launcher. */
    static FragmentActivity start(String phone) {
        login(phone);
        Activity splash = Robolectric.buildActivity(OpenAdActivity.class).setup().get();
        // Follows the splash's hand-off after 2 s and takes the main screen.
        FragmentActivity main = (FragmentActivity) Phone.follow(splash, Duration.ofSeconds(2));
        // Each read removes one queued intent, and the loop stops at the first null.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // popups the start opened
        }
        return main;
    }

    /** The home bar's "+": a user who never charged gets the first-charge popup first. */
    static FirstChargeActivity plus(FragmentActivity main) {
        Phone.fragment(main, HomeFragment.class).getView().findViewById(R.id.charge).performClick();
        // Duration.ZERO follows the tap's start without moving the clock on.
        return (FirstChargeActivity) Phone.follow(main, Duration.ZERO);
    }

    /**
     * Casting the popup works only for a number that has never charged, since only such a user
     * gets the first-charge popup.
     */
    static ChargeActivity openCharge(String phone) {
        FirstChargeActivity popup = plus(start(phone));
        popup.findViewById(R.id.confirm).performClick();
        return (ChargeActivity) Phone.follow(popup, Duration.ZERO);
    }

    static String screen(Activity a) {
        return Phone.texts(a.getWindow().getDecorView());
    }

    /**
     * Returns empty text when no toast has been shown, otherwise the text of the title view in the
     * toast's custom layout.
     */
    static String toast() {
        return ShadowToast.getLatestToast() == null ? ""
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.title)).getText().toString();
    }

    /** Plays WeChat: opens the app's entry screen with the response as WeChat sends it. */
    static void fromWeChat(Class<? extends Activity> entry, BaseResp resp) {
        Bundle bundle = new Bundle();
        // The response writes its fields into the bundle, and these become the intent's extras.
        resp.toBundle(bundle);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), entry).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, 0, "com.tencent.mm"));
        Activity a = Robolectric.buildActivity(entry, intent).setup().get();
        // The entry screen finishes as soon as it has handed the response on; settle lets the work
        // it posted run.
        assertTrue(a.isFinishing());
        Phone.settle();
    }

    /** The WeChat order for product 1, fetched as ChargeActivity fetches it; its attach names the pay id. */
    static String wechatAttach() throws Exception {
        Orders orders = new Orders();
        new ChargeInfoPresenter(orders).getWeixinInfo(1);
        assertTrue(Phone.waitFor(() -> orders.wechat != null, 5000));
        return new JSONObject(orders.wechat).getJSONObject("data").getString("attach");
    }

    /** WeChat reports the order paid; ChargeActivity opens the result screen for its pay id. */
    static Intent wechatPaid(ChargeActivity charge, String attach) {
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        // The attach goes back as extData, and this is how the pay id reaches ChargeActivity.
        paid.extData = attach;
        fromWeChat(WXPayEntryActivity.class, paid);
        return shadowOf(charge).getNextStartedActivity();
    }

    @Test
    public void getBeansListsProductsAndBillAndOpensCharge() {
        // The 500 beans granted here give the screen both a balance and a bill row.
        Phone.backend().grantBeans("13900000701", 500);
        FirstChargeActivity popup = plus(start("13900000701"));
        // Closing the popup, instead of confirming it, opens GetBetActivity.
        popup.findViewById(R.id.close).performClick();
        GetBetActivity bet = (GetBetActivity) Phone.follow(popup, Duration.ZERO);
        // The product list loads asynchronously, and 30000拼豆 and 6000拼豆 are two of its packs.
        assertTrue(Phone.waitFor(() -> screen(bet).contains("30000拼豆"), 5000));
        assertTrue(screen(bet).contains("我的拼豆：500"));
        assertTrue(screen(bet).contains("6000拼豆"));

        // The bill tab takes the place of the product grid: the grant shows as + 500 with its
        // description, and the products leave the screen.
        bet.findViewById(R.id.charge_details).performClick();
        assertTrue(Phone.waitFor(() -> screen(bet).contains("+ 500"), 5000));
        assertTrue(screen(bet).contains("测试赠送"));
        assertFalse(screen(bet).contains("30000拼豆"));

        // Back on the products tab, the item at position 1 opens the charge screen priced at 30
        // yuan and closes GetBetActivity.
        bet.findViewById(R.id.get_bet_tv).performClick();
        Phone.settle();
        RecyclerView grid = bet.findViewById(R.id.recycler_view);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity charge = Phone.follow(bet, Duration.ZERO);
        assertTrue(bet.isFinishing());
        assertTrue(screen(charge).contains("立即支付 30 元"));
    }

    @Test
    public void chargeUnpaidOpensNoResult() {
        ChargeActivity charge = openCharge("13900000702");
        assertTrue(screen(charge).contains("立即支付 6 元"));
        View pay = charge.findViewById(R.id.pay);
        ((CheckBox) charge.findViewById(R.id.checkbox)).setChecked(false);
        // Unchecking the agreement box disables pay; the box is checked again before paying.
        assertFalse(pay.isEnabled());
        ((CheckBox) charge.findViewById(R.id.checkbox)).setChecked(true);

        // The first attempt, made on the default pay row, ends with the cancelled toast.
        pay.performClick();
        assertTrue(Phone.waitFor(() -> toast().equals("您取消了支付"), 5000));
        // After switching to the WeChat row, the attempt ends with the not-installed toast.
        charge.findViewById(R.id.weixin_rel).performClick();
        pay.performClick();
        assertTrue(Phone.waitFor(() -> toast().equals("您还没有安装微信客户端"), 5000));
        // Neither attempt opened the result screen.
        assertNull(shadowOf(charge).getNextStartedActivity());
    }

    @Test
    @Config(shadows = ShadowPayTask.class)
    public void chargePaidCreditsBeansAndCloses() {
        ChargeActivity charge = openCharge("13900000708");
        charge.findViewById(R.id.pay).performClick();
        // Peeking leaves the intent in the queue, so Phone.follow can still take it.
        assertTrue(Phone.waitFor(() -> shadowOf(charge).peekNextStartedActivity() != null, 5000));
        ChargeResultActivity result = (ChargeResultActivity) Phone.follow(charge, Duration.ZERO);
        assertTrue(Phone.waitFor(() -> screen(result).contains("充值成功"), 5000));
        // The reback button finishes the result screen, and passing its result code back to the
        // charge screen closes that one too.
        result.findViewById(R.id.reback).performClick();
        assertTrue(result.isFinishing());
        shadowOf(charge).receiveResult(result.getIntent(), shadowOf(result).getResultCode(), null);
        assertTrue(charge.isFinishing());

        // A fresh my tab reads the balance: 6000 for the pack and 6000 first-charge award.
        FragmentActivity main = start("13900000708");
        main.findViewById(R.id.my_rel).performClick();
        TextView money = Phone.fragment(main, MyInfoFragment.class).getView().findViewById(R.id.bear_num);
        assertTrue(Phone.waitFor(() -> money.getText().toString().equals("12000"), 5000));
    }

    @Test
    public void wechatResultsReachPayAndShareScreens() throws Exception {
        ChargeActivity charge = openCharge("13900000703");
        // A cancelled WeChat payment shows 支付取消 and opens no result screen.
        PayResp cancelled = new PayResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        fromWeChat(WXPayEntryActivity.class, cancelled);
        assertEquals("支付取消", toast());
        assertNull(shadowOf(charge).getNextStartedActivity());

        String attach = wechatAttach();
        Intent result = wechatPaid(charge, attach);
        assertEquals(ChargeResultActivity.class.getName(), result.getComponent().getClassName());
        // The result screen receives the attach's c field as its outTradeNo.
        assertEquals(new JSONObject(attach).getString("c"), result.getStringExtra("outTradeNo"));

        // -1 marks that no broadcast has arrived yet; an OK share response should arrive as
        // errCode 0 on the WX_SHARE local broadcast.
        int[] shared = {-1};
        LocalBroadcastManager.getInstance(charge).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                shared[0] = intent.getIntExtra("errCode", -1);
            }
        }, new IntentFilter(InviteFriendsFragment.WX_SHARE));
        SendMessageToWX.Resp share = new SendMessageToWX.Resp();
        share.errCode = BaseResp.ErrCode.ERR_OK;
        fromWeChat(WXEntryActivity.class, share);
        assertEquals(0, shared[0]);
    }

    @Test
    @Config(instrumentedPackages = "qsbk.app.millionaire.utils.ElapsedTimer")
    public void chargeResultWaitsOffersRefreshOfflineAndFailsAfterAMinute() throws Exception {
        ChargeActivity charge = openCharge("13900000704");
        // The result screen is built straight from the intent that the WeChat pay response
        // produced.
        ChargeResultActivity result = Robolectric.buildActivity(ChargeResultActivity.class,
                wechatPaid(charge, wechatAttach())).setup().get();
        // A condition that never holds, with its result ignored, just lets 500 ms pass.
        Phone.waitFor(() -> false, 500);
        assertTrue(screen(result).contains("正在充值"));

        // With no active network the screen shows the connection error and relabels reback as 刷新.
        ConnectivityManager cm = (ConnectivityManager) PPApplication.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        assertTrue(Phone.waitFor(() -> screen(result).contains("网络连接异常"), 5000));
        TextView reback = result.findViewById(R.id.reback);
        assertEquals("刷新", reback.getText().toString());
        // The saved network info is restored before refresh is tapped, which puts the screen back
        // to waiting.
        shadowOf(cm).setActiveNetworkInfo(online);
        reback.performClick();
        assertTrue(Phone.waitFor(() -> screen(result).contains("正在充值"), 5000));

        // 61 s of main-looper time, just past one minute, end the wait as 充值失败; nothing in this
        // test marks the order paid on the backend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(Phone.waitFor(() -> screen(result).contains("充值失败"), 5000));
        // The desc view opens a dialog that explains charge problems.
        result.findViewById(R.id.desc).performClick();
        assertTrue(Phone.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("充值异常说明"));
    }

    @Test
    public void beanBillListsNewestFirstAndPagesByLastCid() {
        String phone = "13900000705";
        // 20000 granted beans pay for store product 3, which later shows in the bill as - 20000.
        Phone.backend().grantBeans(phone, 20000);
        FragmentActivity main = start(phone);
        boolean[] bought = {false};
        new StoreDetailsPresenter(new StoreListener() {
            public void buySucc(long val, boolean isEnd, String message, int code) { bought[0] = true; }
            public void buySucc(long val) { bought[0] = true; }
            public void buyError(int code, String message) { }
            public void getStoreSucc(Order order) { }
            public void getStoreError(int code, String message) { }
        }).buy(3);
        assertTrue(Phone.waitFor(() -> bought[0], 5000));
        // Ten grants of 1 to 10 beans fill the first page; the newest, + 10, is near its top.
        for (int i = 1; i <= 10; i++) {
            Phone.backend().grantBeans(phone, i);
        }

        main.findViewById(R.id.my_rel).performClick();
        Phone.settle();
        Phone.fragment(main, MyInfoFragment.class).getView().findViewById(R.id.bear_rel).performClick();
        ConsumeRecordActivity bill = (ConsumeRecordActivity) Phone.follow(main, Duration.ZERO);
        RecyclerView list = bill.findViewById(R.id.recycler_view);
        // The first page holds 10 rows.
        assertTrue(Phone.waitFor(() -> list.getAdapter().getItemCount() == 10, 5000));
        assertTrue(screen(bill).startsWith("消费明细（近三月）\n测试赠送\n"));
        assertTrue(screen(bill).contains("+ 10\n"));

        // Scrolled to the last row, an upward drag from y 600 to y 100 loads the next page, which
        // brings the count to 13 and the end text.
        list.scrollToPosition(9);
        Phone.settle();
        View refresher = bill.findViewById(R.id.refresher);
        drag(refresher, 600, 100);
        assertTrue(Phone.waitFor(() -> list.getAdapter().getItemCount() == 13, 5000));
        list.scrollToPosition(12);
        Phone.settle();
        assertTrue(screen(bill).contains("- 20000"));
        assertTrue(screen(bill).contains("没有更多记录了..."));

        // Pulled from the top while the next page is still loading, the list keeps that page's rows.
        SwipeRefreshLayoutBoth.OnRefreshListener pull = ReflectionHelpers.getField(refresher, "mListener");
        // The listener is taken by reflection from the private mListener field, so each direction
        // can be fired without a gesture; a top refresh reloads only the first 10 rows.
        pull.onRefresh(SwipeRefreshLayoutBoth.RefreshDirection.TOP);
        assertTrue(Phone.waitFor(() -> list.getAdapter().getItemCount() == 10, 5000));
        list.scrollToPosition(9);
        Phone.settle();
        // A bottom load is started, and a top refresh follows at once, before it has finished.
        pull.onRefresh(SwipeRefreshLayoutBoth.RefreshDirection.BOTTOM);
        pull.onRefresh(SwipeRefreshLayoutBoth.RefreshDirection.TOP);
        assertTrue(Phone.waitFor(() -> list.getAdapter().getItemCount() == 13, 5000));
    }

    /**
     * Sends a down at fromY, ten moves in equal steps 10 ms apart, and an up at 120 ms, all at the
     * view's horizontal centre; from 600 to 100 the moves land at 550, 500 and so on down to 100.
     */
    static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            float y = fromY + (toY - fromY) * i / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, toY, 0));
        Phone.settle();
    }

    /** Opens an Alipay order as ChargeActivity does and, playing Alipay, pays it; returns the pay id. */
    static long alipayPaid(int product) throws Exception {
        Orders orders = new Orders();
        new ChargeInfoPresenter(orders).getAliInfo(product);
        assertTrue(Phone.waitFor(() -> orders.ali != null, 5000));
        String order = new JSONObject(orders.ali).getString("data");
        // ShadowPayTask.payId takes the pay id from the order string; the new order must report
        // status 0 before the backend is told it was paid.
        long payId = ShadowPayTask.payId(order);
        assertEquals(0, status(payId));
        Phone.backend().payCharge(payId);
        return payId;
    }

    /**
     * -1 means no answer yet, so the wait ends on any status the presenter reports, from 0 upward.
     */
    static int status(long payId) {
        int[] status = {-1};
        new ChargeResultPresenter(new ChargeInfoListener() {
            public void getChargeInfoSucc(int charge) { status[0] = charge; }
            public void getChargeInfoFailed(int count, String err) { }
        }).getChargeResult(payId);
        assertTrue(Phone.waitFor(() -> status[0] >= 0, 5000));
        return status[0];
    }

    @Test
    public void firstChargeAwardComesOnceAndResultFollowsThePayment() throws Exception {
        login("13900000706");
        // Each paid order reads 1, while pay id 1 reads 2.
        assertEquals(1, status(alipayPaid(1)));
        assertEquals(1, status(alipayPaid(2)));
        assertEquals(2, status(1));
        List<String> lines = new ArrayList<>();
        // getCustomerInfo(0) asks for the first page, and every returned bill becomes a line made
        // of its description and its bean amount.
        new ConsumeRecordPresenter(new CustomerListener() {
            public void getCustomerSucc(long cid, boolean more, ArrayList<BeanBill> bills) {
                for (BeanBill b : bills) {
                    lines.add(b.type_desc + " " + b.bean);
                }
            }
            public void getCustomerFailed(int code, String message) { }
        }).getCustomerInfo(0);
        assertTrue(Phone.waitFor(() -> !lines.isEmpty(), 5000));
        // Newest first: the 30-yuan charge with 31500 beans, then the single first-charge award of
        // 6000, then the 6-yuan charge; the award follows only the first payment.
        assertEquals(Arrays.asList("充值30元 31500", "首充奖励 6000", "充值6元 6000"), lines);

        // A result screen for outTradeNo "1" ends as 充值失败.
        ChargeResultActivity unknown = Robolectric.buildActivity(ChargeResultActivity.class,
                new Intent().putExtra("outTradeNo", "1")).setup().get();
        assertTrue(Phone.waitFor(() -> screen(unknown).contains("充值失败"), 5000));
    }

    @Test
    public void payRowsFollowTheConfig() {
        login("13900000707");
        ChargeProduct product = new ChargeProduct();
        product.id = 1;
        // Alipay is switched off in the config only while the screen is created, and finally
        // switches it on again for the tests that follow.
        AppConfigManager.ali_pay = false;
        try {
            ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class,
                    new Intent().putExtra("chargeInfo", product)).setup().get();
            // With Alipay off, the WeChat row starts selected; tapping the Alipay row only shows a
            // toast and leaves it unselected.
            assertEquals(View.VISIBLE, charge.findViewById(R.id.weixin_checked).getVisibility());
            charge.findViewById(R.id.ali_rel).performClick();
            assertEquals("当前支付暂不可用", toast());
            assertEquals(View.GONE, charge.findViewById(R.id.ali_checked).getVisibility());
        } finally {
            AppConfigManager.ali_pay = true;
        }
    }

    @Test
    public void payResultReadsStatusAndResultAroundNestedBraces() {
        // Each key's value is taken between its outer braces, so braces nested inside result, such
        // as those around c:7, stay part of the value.
        PayResult paid = new PayResult("resultStatus={9000};result={out_trade_no=\"7\"&body=\"{\"c\":7}\"&success=\"true\"};memo={}");
        assertEquals("9000", paid.getResultStatus());
        assertEquals("out_trade_no=\"7\"&body=\"{\"c\":7}\"&success=\"true\"", paid.getResult());
        // Empty braces give an empty result.
        PayResult cancelled = new PayResult("resultStatus={6001};result={};memo={用户取消}");
        assertEquals("6001", cancelled.getResultStatus());
        assertEquals("", cancelled.getResult());
        // A null input leaves the status null instead of throwing.
        assertNull(new PayResult(null).getResultStatus());
    }
}

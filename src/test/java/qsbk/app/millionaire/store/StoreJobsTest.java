/*
 * Robolectric tests cover the store the way a user meets it: drawing goods for beans when signed
 * out and when signed in, refusals for too few beans and while sold out, a test mode that sells
 * first for beans and then through WeChat pay, the my-prizes tabs with paging, card-password
 * prizes, the delivery and top-up form, and the prize list's button rules. Users and prizes are
 * set up through the backend's grantBeans and through StoreDetailsPresenter.buy. Screens are then
 * reached through start(), store() and openGoods(). Started activities are read back with next()
 * and built with build(). next drains the application's whole queue of started intents, so any
 * earlier intent not picked by one call is lost.
 */
package qsbk.app.millionaire.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import qsbk.app.millionaire.PPApplication;
import qsbk.app.millionaire.R;
import qsbk.app.millionaire.adapter.MillionaireAdapter;
import qsbk.app.millionaire.model.ExchangeOrder;
import qsbk.app.millionaire.model.Goods;
import qsbk.app.millionaire.model.Order;
import qsbk.app.millionaire.model.User;
import qsbk.app.millionaire.presenter.MyInfoPresenter;
import qsbk.app.millionaire.presenter.StoreDetailsPresenter;
import qsbk.app.millionaire.utils.ApiConfig;
import qsbk.app.millionaire.utils.AppConfigManager;
import qsbk.app.millionaire.utils.JumpHelper;
import qsbk.app.millionaire.utils.web.ui.BaseWebActivity;
import qsbk.app.millionaire.view.ChargeResultActivity;
import qsbk.app.millionaire.view.FillInfoActivity;
import qsbk.app.millionaire.view.FirstChargeActivity;
import qsbk.app.millionaire.view.GoodsDetailsActivity;
import qsbk.app.millionaire.view.LoginActivity;
import qsbk.app.millionaire.view.MainActivity;
import qsbk.app.millionaire.view.MyPriceActivity;
import qsbk.app.millionaire.view.OpenAdActivity;
import qsbk.app.millionaire.view.ReceivePriceActivity;
import qsbk.app.millionaire.view.invite.StoreFragment;
import qsbk.app.millionaire.view.store.StoreListener;
import qsbk.app.millionaire.view.user.UserInfoListener;
import qsbk.app.millionaire.view.widget.refresh.SwipeRefreshLayoutBoth;
import qsbk.app.millionaire.TestLogin;
import stubs.host.Phone;

/**
 * The tall screen keeps every row of the short lists laid out, because row() and the text checks
 * read only the children a RecyclerView has placed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class StoreJobsTest {

    @Test
    public void drawFromSignedOutTakesPriceAndLeadsToFillInfo() {
        // Signing out clears the global user, so the goods page opens in its not-logged-in state.
        PPApplication.mUser = null;
        Phone.backend().grantBeans("13900000601", 100000);
        GoodsDetailsActivity details = openGoods(start(), "保温杯");
        assertTrue(text(details).contains("您尚未登录"));
        details.findViewById(R.id.exchange_tv).performClick();
        // The draw button asks for a login first and starts LoginActivity for result with request
        // code 123.
        ShadowActivity.IntentForResult login = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(123, login.requestCode);
        login("13900000601");
        // The goods are captured before the login result is delivered. A new object after the
        // result proves the page reloaded its goods.
        Order shown = details.storeGoods;
        shadowOf(details).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertTrue(text(details).contains("我的拼豆：100000"));
        assertTrue(Phone.waitFor(() -> details.storeGoods != shown, 5000));
        int count = details.storeGoods.count;

        details.findViewById(R.id.exchange_tv).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog shows the price of 80000 as "8.0万".
        assertTrue(text(confirm).contains("8.0万"));
        confirm.findViewById(R.id.confirm).performClick();
        assertTrue(Phone.waitFor(() -> ShadowDialog.getLatestDialog() != confirm, 5000));
        Dialog congrats = ShadowDialog.getLatestDialog();
        assertTrue(text(congrats).contains("填写信息"));
        assertTrue(Phone.waitFor(() -> details.storeGoods.count == count - 1, 5000));
        // 100000 - 80000 leaves 20000, read back from a fresh user reload.
        assertEquals(20000, refreshedBeans());
        congrats.findViewById(R.id.confirm).performClick();
        // The fill-info screen is opened with the new prize's cid, which must be positive.
        assertTrue(next(FillInfoActivity.class).getLongExtra("cid", 0) > 0);
    }

    @Test
    public void myPrizesPageByLastCidPerTab() {
        // Granting 540000 beans funds 21 draws in all: 18 + 2 + 1.
        login("13900000602", 540000);
        draw(3, 18);
        draw(4, 2);
        draw(6, 1);
        MyPriceActivity prizes = myPrizes(start()).get();
        RecyclerView all = list(prizes, 0);
        assertTrue(Phone.waitFor(() -> all.getAdapter().getItemCount() == 20, 5000));
        assertTrue(text(all).contains("填写信息"));

        // A bottom pull fetches the next page after the last cid, taking the list from 20 to 22
        // items. A top pull reloads from the start, which brings it back to 20.
        pull(all, false);
        assertTrue(Phone.waitFor(() -> all.getAdapter().getItemCount() == 22, 5000));
        pull(all, true);
        assertTrue(Phone.waitFor(() -> all.getAdapter().getItemCount() == 20, 5000));
        // Pulled from the top while the next page is still loading, the list keeps that page's rows.
        all.scrollToPosition(19);
        Phone.settle();
        // The listener is read from the refresh layout by reflection so both directions can fire
        // back to back without drawing the spinner.
        SwipeRefreshLayoutBoth.OnRefreshListener refresher = ReflectionHelpers.getField(all.getParent(), "mListener");
        refresher.onRefresh(SwipeRefreshLayoutBoth.RefreshDirection.BOTTOM);
        refresher.onRefresh(SwipeRefreshLayoutBoth.RefreshDirection.TOP);
        assertTrue(Phone.waitFor(() -> all.getAdapter().getItemCount() == 22, 5000));

        ((ViewGroup) prizes.findViewById(R.id.tabs)).getChildAt(3).performClick();
        RecyclerView cards = list(prizes, 3);
        assertTrue(Phone.waitFor(() -> cards.getAdapter().getItemCount() == 3, 5000));
        assertTrue(text(cards).contains("获取卡密"));
    }

    @Test
    public void cardPrizeFetchesPasswordsOnceAndCopiesThem() {
        // 50000 is granted, the amount this card prize is drawn for.
        login("13900000603", 50000);
        GoodsDetailsActivity details = openGoods(start(), "50元购物卡");
        details.findViewById(R.id.exchange_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // After the draw, the result dialog offers "立即领取". Its confirm opens my prizes.
        assertTrue(Phone.waitFor(() -> text(ShadowDialog.getLatestDialog()).contains("立即领取"), 5000));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        MyPriceActivity prizes = build(next(MyPriceActivity.class));
        ((ViewGroup) prizes.findViewById(R.id.tabs)).getChildAt(3).performClick();
        RecyclerView cards = list(prizes, 3);
        assertTrue(Phone.waitFor(() -> text(cards).contains("获取卡密"), 5000));

        row(cards, "50元购物卡", R.id.goods_get).performClick();
        Intent open = next(ReceivePriceActivity.class);
        ReceivePriceActivity card = build(open);
        assertTrue(Phone.waitFor(() -> text(card).contains("查看密码"), 5000));
        // Tapping psw_info fetches the password, which replaces the "查看密码" prompt.
        card.findViewById(R.id.psw_info).performClick();
        assertTrue(Phone.waitFor(() -> !text(card).contains("查看密码"), 5000));
        TextView psw = card.findViewById(R.id.psw_info);
        // A long press copies the shown password to the clipboard as its first item.
        psw.performLongClick();
        ClipboardManager clip = (ClipboardManager) card.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(psw.getText().toString(), clip.getPrimaryClip().getItemAt(0).getText().toString());
        card.findViewById(R.id.remind).performClick();
        assertTrue(next(BaseWebActivity.class).getStringExtra("url").endsWith("page/help"));

        // A second screen built from the same intent must show the password already fetched,
        // without another tap.
        ReceivePriceActivity again = build(open);
        assertTrue(Phone.waitFor(() -> text(again).contains(psw.getText()), 5000));
    }

    @Test
    public void fillInfoSendsDeliveryAndTopUpAndDetailsShowThem() {
        // The 110000 granted pays for one draw of goods 6 and one of goods 2.
        login("13900000604", 110000);
        draw(6, 1);
        draw(2, 1);
        ActivityController<MyPriceActivity> prizes = myPrizes(start());
        RecyclerView all = list(prizes.get(), 0);
        assertTrue(Phone.waitFor(() -> text(all).contains("保温杯"), 5000));

        row(all, "保温杯", R.id.goods_get).performClick();
        FillInfoActivity fill = build(next(FillInfoActivity.class));
        field(fill, R.id.rceiver).setText("张三");
        field(fill, R.id.phone).setText("13912345678");
        field(fill, R.id.address).setText("北京市海淀区中关村大街1号");
        fill.findViewById(R.id.confirm).performClick();
        assertTrue(Phone.waitFor(fill::isFinishing, 5000));
        assertEquals("提交成功，请等待发货", toast());

        row(all, "30元话费", R.id.goods_get).performClick();
        FillInfoActivity topUp = build(next(FillInfoActivity.class));
        // The top-up form hides the receiver row and asks only for the phone number, then confirms
        // with its own toast.
        assertFalse(topUp.findViewById(R.id.rceiver).isShown());
        field(topUp, R.id.phone).setText("13987654321");
        topUp.findViewById(R.id.confirm).performClick();
        assertTrue(Phone.waitFor(topUp::isFinishing, 5000));
        assertEquals("提交成功，请等待充值", toast());

        // The pause and resume reload the list. Both prizes now have their details, so no row
        // offers "填写信息".
        prizes.pause().resume();
        assertTrue(Phone.waitFor(() -> !text(all).contains("填写信息"), 5000));
        row(all, "保温杯", R.id.goods_get).performClick();
        ReceivePriceActivity shown = build(next(ReceivePriceActivity.class));
        // The delivery prize now opens the detail screen, with status "待发货" and the name, phone
        // and address entered above.
        assertTrue(Phone.waitFor(() -> text(shown).contains("待发货"), 5000));
        assertEquals("张三", info(shown, R.id.receiver));
        assertEquals("13912345678", info(shown, R.id.phone));
        assertEquals("北京市海淀区中关村大街1号", info(shown, R.id.address));
    }

    @Test
    public void testModeSellsFirstOrderForBeansThenByWeChat() {
        // Test mode is switched on at the backend, and the finally block turns it off again along
        // with the app's static is_test flag.
        Phone.backend().setTest(true);
        // The app starts afresh, so its splash fetches the config again (after the fetch already under way).
        Phone.waitFor(() -> !AppConfigManager.is_fetching, 5000);
        // Clearing has_init makes start() wait for the fresh config that says test mode.
        ApiConfig.has_init = false;
        try {
            login("13900000605", 20000);
            MainActivity main = start();
            // In test mode the home_bottom bar is gone and the draw button reads "立即购买".
            assertEquals(View.GONE, main.findViewById(R.id.home_bottom).getVisibility());
            GoodsDetailsActivity details = openGoods(main, "30元话费");
            TextView buy = details.findViewById(R.id.exchange_tv);
            assertEquals("立即购买", buy.getText().toString());
            buy.performClick();
            // 20000 beans do not cover the price, so the app reports the shortfall and opens first
            // charge with code 1.
            assertTrue(Phone.waitFor(() -> "拼豆不足，请先充值".equals(toast()), 5000));
            assertEquals(1, next(FirstChargeActivity.class).getIntExtra("code", 0));

            // This brings the balance to 40000. The buy then leaves 10000, so the price is 30000.
            Phone.backend().grantBeans("13900000605", 20000);
            Order shown = details.storeGoods;
            buy.performClick();
            assertTrue(Phone.waitFor(() -> details.storeGoods != shown, 5000));
            assertEquals(shown.count - 1, details.storeGoods.count);
            assertEquals(10000, refreshedBeans());
            assertTrue(text(ShadowDialog.getLatestDialog()).contains("填手机号"));
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
            assertTrue(next(FillInfoActivity.class).getLongExtra("cid", 0) > 0);

            // 10000 beans are too few now, so the third buy goes to WeChat pay, which is not
            // installed here.
            buy.performClick();
            assertTrue(Phone.waitFor(() -> "安装微信后才能购买哦".equals(toast()), 5000));
            // What WeChat's pay screen reports back once paid, for a request with and without attach.
            details.sendBroadcast(new Intent("_pay_weinxin_").putExtra("errCode", 0));
            details.sendBroadcast(new Intent("_pay_weinxin_").putExtra("errCode", 0).putExtra("extData", "{}"));
            Phone.settle();
            ChargeResultActivity result = build(next(ChargeResultActivity.class));
            // The out trade number doubles as the order id, which the backend marks paid and the
            // fill-info screen receives as cid.
            long order = Long.parseLong(result.getIntent().getStringExtra("outTradeNo"));
            assertTrue(text(result).contains("正在支付"));
            Phone.settle();
            Phone.backend().payTestOrder(order);
            assertTrue(Phone.waitFor(() -> text(result).contains("支付成功"), 5000));
            result.findViewById(R.id.reback).performClick();
            assertEquals(order, next(FillInfoActivity.class).getLongExtra("cid", 0));
        } finally {
            Phone.backend().setTest(false);
            ApiConfig.is_test = false;
        }
    }

    @Test
    public void drawRefusedOnShortBeansAndWhileSoldOut() {
        // 1000 beans is too few for any goods used here.
        login("13900000606", 1000);
        MainActivity main = start();
        // Opened by the id of goods no longer in the store, the page's button does nothing.
        JumpHelper.jump(1, "goods_details", main, 999);
        GoodsDetailsActivity gone = build(next(GoodsDetailsActivity.class));
        gone.findViewById(R.id.exchange_tv).performClick();
        // storeGoods stays null because no goods loaded for id 999.
        assertNull(gone.storeGoods);

        GoodsDetailsActivity details = openGoods(main, "保温杯");
        details.findViewById(R.id.exchange_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // The refusal comes after the confirm dialog, from the purchase call, not from the button
        // itself.
        assertTrue(Phone.waitFor(() -> "拼豆不足，请先充值".equals(toast()), 5000));
        assertEquals(1, next(FirstChargeActivity.class).getIntExtra("code", 0));

        GoodsDetailsActivity soldOut = openGoods(main, "电饭煲");
        TextView draw = soldOut.findViewById(R.id.exchange_tv);
        // Sold-out goods show "已抢光" on a disabled button, with a countdown to restocking.
        assertEquals("已抢光", draw.getText().toString());
        assertFalse(draw.isEnabled());
        assertTrue(soldOut.findViewById(R.id.countdownview).isShown());
        Order before = soldOut.storeGoods;
        // replenished_at is in seconds. For example, a value 60 s ahead gives 60000 ms, and idling
        // 62000 ms lets the countdown end, after which the page reloads its goods.
        long left = before.goods.replenished_at * 1000 - System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(left + 2000));
        assertTrue(Phone.waitFor(() -> soldOut.storeGoods != before, 5000));
    }

    @Test
    public void fillInfoChecksNamePhoneAndAddress() {
        // Type 0 is the delivery form, and cid 1 is enough to build it.
        FillInfoActivity form = Robolectric.buildActivity(FillInfoActivity.class,
                new Intent().putExtra("type", 0).putExtra("cid", 1L)).setup().get();
        View confirm = form.findViewById(R.id.confirm);
        field(form, R.id.phone).setText("13912345678");
        field(form, R.id.rceiver).setText("张三");
        // Confirm stays disabled while the address is empty.
        assertFalse(confirm.isEnabled());
        // phone, address, name (the field typed last enables confirm), message
        String[][] cases = {
                {"13912345678", "北京市海淀区", " ", "请填写收货人姓名"},
                {"1391234567", "北京市海淀区", "张三", "请检查您的手机号码"},
                {"13912345678", "北京", "张三", "请填写您的详细地址"},
        };
        for (String[] c : cases) {
            field(form, R.id.phone).setText(c[0]);
            field(form, R.id.address).setText(c[1]);
            field(form, R.id.rceiver).setText(c[2]);
            // Every field is non-empty, so confirm is enabled. The click itself must then refuse
            // with the message for the one bad field: a blank name, a 10-digit phone or a short
            // address.
            assertTrue(confirm.isEnabled());
            confirm.performClick();
            assertEquals(c[3], toast());
        }
        // No case is accepted, so the form never finishes.
        assertFalse(form.isFinishing());
    }

    @Test
    public void prizeButtonFollowsTypeAndStatus() {
        // A bare Activity is enough to act as the adapter's context and to start the row's screen.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // goods type, prize status, button, screen it opens (none: disabled)
        Object[][] rows = {
                {0, -1, "填写信息", FillInfoActivity.class}, {2, -1, "填写信息", FillInfoActivity.class},
                {0, 0, "点击查看", ReceivePriceActivity.class}, {1, 1, "点击查看", ReceivePriceActivity.class},
                {3, 0, "获取卡密", ReceivePriceActivity.class}, {3, 1, "点击查看", ReceivePriceActivity.class},
                {0, 4, "已弃奖", null}, {3, 4, "已弃奖", null},
        };
        ArrayList<Object> data = new ArrayList<>();
        for (int i = 0; i < rows.length; i++) {
            ExchangeOrder prize = new ExchangeOrder();
            prize.goods = new Goods();
            prize.goods.type = (Integer) rows[i][0];
            prize.status = (Integer) rows[i][1];
            // cid is set to i + 1 so the intent each click starts can be matched back to its row.
            prize.cid = i + 1;
            data.add(prize);
        }
        MillionaireAdapter adapter = new MillionaireAdapter(data, screen);
        for (int i = 0; i < rows.length; i++) {
            // Each row gets a fresh holder of the adapter's own view type, bound at its position.
            RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(screen), adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            TextView get = row.itemView.findViewById(R.id.goods_get);
            assertEquals(rows[i][2], get.getText().toString());
            // Status 4 ("已弃奖") disables the button. Every other row opens its screen with that
            // row's cid.
            assertEquals(rows[i][3] != null, get.isEnabled());
            if (rows[i][3] != null) {
                get.performClick();
                assertEquals(i + 1, next((Class<?>) rows[i][3]).getLongExtra("cid", 0));
            }
        }
    }

    // --- helpers ---

    /** Draws the goods the given number of times through the app's presenter. */
    static void draw(int goodsId, int times) {
        // Only the one-argument buySucc counts a draw. A buyError fails the test with the
        // backend's message.
        int[] done = new int[1];
        StoreDetailsPresenter presenter = new StoreDetailsPresenter(new StoreListener() {
            public void buySucc(long cid, boolean isBean, String payInfo, int code) { }
            public void buySucc(long cid) { done[0]++; }
            public void buyError(int code, String message) { throw new AssertionError(message); }
            public void getStoreSucc(Order order) { }
            public void getStoreError(int code, String message) { }
        });
        // Each draw is awaited before the next starts, so the count reaches exactly i after draw
        // i.
        for (int i = 1; i <= times; i++) {
            presenter.buy(goodsId);
            int want = i;
            assertTrue(Phone.waitFor(() -> done[0] == want, 5000));
        }
    }

    /** My prizes, opened from the store tab. */
    static ActivityController<MyPriceActivity> myPrizes(MainActivity main) {
        // The how link on the store tab starts my prizes. The controller is returned so a test can
        // pause and resume the screen.
        store(main).findViewById(R.id.how).performClick();
        ActivityController<MyPriceActivity> c = Robolectric.buildActivity(MyPriceActivity.class,
                next(MyPriceActivity.class)).setup();
        Phone.settle();
        return c;
    }

    /** The prize list of the tab at this position. */
    static RecyclerView list(MyPriceActivity prizes, int tab) {
        // The tab's fragment comes from the pager's adapter, and its recycler_view is returned.
        ViewPager pager = prizes.findViewById(R.id.pager);
        Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
        return f.getView().findViewById(R.id.recycler_view);
    }

    /** The view of this id in the first row showing this goods name. */
    static View row(RecyclerView list, String name, int id) {
        // Only laid-out children are searched, and the first row with a matching goods_name wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.goods_name);
            if (title != null && name.equals(title.getText().toString())) {
                return list.getChildAt(i).findViewById(id);
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** Drags the list down at its top, or up once scrolled to its end. */
    static void pull(RecyclerView list, boolean atTop) {
        // The list sits directly in its refresh layout, which is what receives the drag.
        View refresher = (View) list.getParent();
        list.scrollToPosition(atTop ? 0 : list.getAdapter().getItemCount() - 1);
        Phone.settle();
        // A top pull moves the finger down from y 100 to y 900, and a bottom pull moves it up from
        // 900 to 100. The eight MOVE steps are 100 px each, and the UP comes at 100 ms.
        float from = atTop ? 100 : 900, to = atTop ? 900 : 100;
        long t = SystemClock.uptimeMillis();
        // Real view animations drive the spinner. They are switched back off in the finally block
        // so other tests keep Robolectric's default.
        ShadowView.setUseRealViewAnimations(true);
        try {
            refresher.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
            for (int i = 1; i <= 8; i++) {
                refresher.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100,
                        from + (to - from) * i / 8, 0));
            }
            refresher.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, to, 0));
            // The spinner tells its listener when its animation ends, which happens as frames are drawn.
            Canvas canvas = new Canvas(Bitmap.createBitmap(refresher.getWidth(), refresher.getHeight(),
                    Bitmap.Config.ARGB_8888));
            // Twenty frames 50 ms apart give the spinner one second of looper time.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                // View.draw takes its animation time from mAttachInfo.mDrawingTime, so that time
                // is moved forward before each frame.
                ReflectionHelpers.setField(ReflectionHelpers.getField(refresher, "mAttachInfo"), "mDrawingTime",
                        SystemClock.uptimeMillis());
                refresher.draw(canvas);
            }
        } finally {
            ShadowView.setUseRealViewAnimations(false);
        }
    }

    /** The store tab's view. */
    static View store(MainActivity main) {
        // publish_rel is the store tab, and it shows StoreFragment.
        main.findViewById(R.id.publish_rel).performClick();
        return Phone.fragment(main, StoreFragment.class).getView();
    }

    static void login(String phone, long beans) {
        // The beans are granted before the login, so the logged-in user starts with them.
        Phone.backend().grantBeans(phone, beans);
        login(phone);
    }

    static void login(String phone) {
        TestLogin.logIn(phone);
    }

    /** The user's bean balance as the app reloads it from the backend. */
    static long refreshedBeans() {
        // Only success is awaited. The value returned is the global user's bean field, read after
        // the reload succeeds.
        boolean[] done = new boolean[1];
        new MyInfoPresenter(new UserInfoListener() {
            public void getUserInfoSucc(User user) { done[0] = true; }
            public void getUserInfoFailed(int code, String message) { }
            public void logoutSucc() { }
            public void logoutError(int code, String message) { }
        }).getUserInfo(PPApplication.mUser.user_id);
        assertTrue(Phone.waitFor(() -> done[0], 5000));
        return PPApplication.mUser.bean;
    }

    static MainActivity start() {
        Activity splash = Robolectric.buildActivity(OpenAdActivity.class).setup().get();
        // This waits for the app config, which test mode resets, before following the splash to
        // the main screen.
        assertTrue(Phone.waitFor(() -> ApiConfig.has_init, 5000));
        return (MainActivity) Phone.follow(splash, Duration.ofSeconds(2));
    }

    /** Taps the store cell of the goods with this name and opens its page once loaded. */
    static GoodsDetailsActivity openGoods(MainActivity main, String name) {
        RecyclerView list = store(main).findViewById(R.id.recycler_view);
        // The store list loads asynchronously, so the cell is tapped only once its name is shown.
        assertTrue(Phone.waitFor(() -> text(list).contains(name), 5000));
        row(list, name, R.id.goods_details_rel).performClick();
        GoodsDetailsActivity details = build(next(GoodsDetailsActivity.class));
        Object listed = details.getIntent().getSerializableExtra("storeGoods");
        // The page counts as loaded once it has replaced the goods passed in the intent with its
        // own fetched copy.
        assertTrue(Phone.waitFor(() -> details.storeGoods != listed, 5000));
        return details;
    }

    /** The last started activity of this class (earlier ones are dropped). */
    static Intent next(Class<?> cls) {
        // All queued intents are drained and the last match is kept. For a queue of Login,
        // FillInfo and Login, next(Login) returns the third intent and FillInfo is lost.
        Intent found = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(cls.getName())) {
                found = i;
            }
        }
        assertNotNull(cls.getSimpleName() + " not started", found);
        return found;
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T build(Intent intent) {
        try {
            // The class comes from the intent's component, so the built screen is the one the app
            // actually started. setup runs it to resume, and settle lets its first loads finish.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(cls, intent).setup().get();
            Phone.settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static EditText field(Activity a, int row) {
        // Each form row wraps its editable text in a child with id info.
        return a.findViewById(row).findViewById(R.id.info);
    }

    static String info(Activity a, int row) {
        return ((TextView) a.findViewById(row).findViewById(R.id.info)).getText().toString();
    }

    /** The text of the latest toast (the app's toasts carry it in their own view). */
    static String toast() {
        // App toasts carry their text in a title view. The plain toast text is used only when
        // there is no such view.
        Toast t = ShadowToast.getLatestToast();
        TextView title = t == null || t.getView() == null ? null : t.getView().findViewById(R.id.title);
        return title != null ? title.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    static String text(Activity a) {
        return Phone.texts(a.getWindow().getDecorView());
    }

    static String text(Dialog d) {
        // The dialog's decor view is passed to the View overload.
        return text(d.getWindow().getDecorView());
    }

    static String text(View v) {
        return Phone.texts(v);
    }
}

/*
 * Robolectric tests that drive the app from the splash screen into MainActivity, log in with the
 * SMS code a stub backend records, and then check the sign-in and first-charge popups, the home
 * mission list, JumpHelper routes and the home bar buttons. Every test calls start() first, which
 * resets static user and popup state and leaves mMain holding the MainActivity controller. open()
 * pauses that activity when another screen is stacked on it, and login() or the test resumes it
 * afterwards. Each test logs in with its own phone number.
 */
package qsbk.app.millionaire.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;


import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import qsbk.app.millionaire.PPApplication;
import qsbk.app.millionaire.R;
import qsbk.app.millionaire.bean.ShadowPayTask;
import qsbk.app.millionaire.api.MissionApi;
import qsbk.app.millionaire.model.ChargeProduct;
import qsbk.app.millionaire.model.SignDay;
import qsbk.app.millionaire.model.User;
import qsbk.app.millionaire.utils.ActivityConfig;
import qsbk.app.millionaire.utils.ApiConfig;
import qsbk.app.millionaire.utils.JumpHelper;
import qsbk.app.millionaire.utils.http.HttpCallback;
import qsbk.app.millionaire.utils.web.ui.BaseWebActivity;
import qsbk.app.millionaire.view.ChargeActivity;
import qsbk.app.millionaire.view.FirstChargeActivity;
import qsbk.app.millionaire.view.GetBetActivity;
import qsbk.app.millionaire.view.GoodsDetailsActivity;
import qsbk.app.millionaire.view.LoginActivity;
import qsbk.app.millionaire.view.MainActivity;
import qsbk.app.millionaire.view.MyRebateActivity;
import qsbk.app.millionaire.view.MySpreadActivity;
import qsbk.app.millionaire.view.OpenAdActivity;
import qsbk.app.millionaire.view.SignActivity;
import qsbk.app.millionaire.view.invite.HomeFragment;
import qsbk.app.millionaire.view.widget.MissionItem;
import qsbk.app.millionaire.view.widget.codeinput.CodeInput;
import stubs.host.Phone;

/** The daily jobs from the app's start: sign-in and first-charge popups, missions, home jumps, home bar. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class DailyTest {

    /**
     * Shared by start(), login() and open() so that MainActivity's lifecycle tracks whatever
     * activity is currently built on top of it.
     */
    private ActivityController<MainActivity> mMain;

    /** Splash to MainActivity, signed out, home list loaded (the tall screen lays out the missions). */
    private MainActivity start() {
        // These statics outlive one test, so the user, the charge-popup list and the pending
        // sign-in state are all cleared before the splash runs.
        PPApplication.mUser = null;
        ActivityConfig.chargeInfoWindows.clear();
        ActivityConfig.sign = null;
        ActivityConfig.needShowSign = false;
        // Fails the test if the app's config has not finished initialising within 5 s, before any
        // activity is built.
        assertTrue(Phone.waitFor(() -> ApiConfig.has_init, 5000));
        Activity splash = Robolectric.buildActivity(OpenAdActivity.class).setup().get();
        // Advancing the main looper 2 s lets the splash's delayed work run so that it starts its
        // next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // MainActivity is built from the exact intent the splash started, so any extras it set
        // reach MainActivity.
        mMain = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        MainActivity main = mMain.get();
        // The rendered text is the failure message, so a timeout shows what the screen held
        // instead of the daily-missions heading.
        assertTrue(screen(main), Phone.waitFor(() -> screen(main).contains("每日任务"), 5000));
        return main;
    }

    /** Logs in through the home bar's login text and LoginActivity with the code the backend printed. */
    private void login(MainActivity main, String phone) {
        home(main).findViewById(R.id.login_tv).performClick();
        Activity login = open(main, LoginActivity.class);
        ((EditText) login.findViewById(R.id.phone)).setText(phone);
        // Asks the backend to issue a code; the next line polls until the backend has stored one
        // for this number.
        login.findViewById(R.id.get_code).performClick();
        assertTrue(Phone.waitFor(() -> Phone.backend().smsCode(phone) != null, 5000));
        // Lets callbacks from the code request finish before the code is typed.
        Phone.settle();
        CodeInput input = login.findViewById(R.id.code_input);
        // Commits the whole code through the input connection, as a keyboard would, rather than
        // setting text on a child view.
        input.onCreateInputConnection(new EditorInfo()).commitText(Phone.backend().smsCode(phone), 1);
        // LoginActivity finishes itself once the code is accepted; this is the signal that login
        // succeeded.
        assertTrue(Phone.waitFor(login::isFinishing, 5000));
        // open() paused MainActivity under the login screen, so it is resumed here and
        // onResume-driven refreshes run.
        mMain.resume();
    }

    /** Waits for `from` to start an activity of this class and builds it; MainActivity pauses under it. */
    private <T extends Activity> T open(Activity from, Class<T> cls) {
        // A one-slot array lets the polling lambda keep the intent it took.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call to open() consumes
        // exactly one started activity.
        assertTrue(cls.getSimpleName(), Phone.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 5000));
        // Catches a different screen starting first, for example a popup appearing where the test
        // expected another screen.
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        // MainActivity is paused only once; nested opens from a child activity leave it paused
        // until someone resumes it.
        if (mMain.get().isResume) {
            mMain.pause();
        }
        // Built with the captured intent, so the new activity sees the extras the app put on it.
        T to = Robolectric.buildActivity(cls, next[0]).setup().get();
        // Lets work started during setup, such as network fetches, settle before the test reads
        // the screen.
        Phone.settle();
        return to;
    }

    private static String screen(Activity a) {
        // All visible texts under the window, for contains() checks against whole-screen content.
        return Phone.texts(a.getWindow().getDecorView());
    }

    private static View home(MainActivity main) {
        // The home bar and the mission list are looked up inside this fragment's view, not the
        // whole activity.
        return Phone.fragment(main, HomeFragment.class).getView();
    }

    private static TextView missionButton(MainActivity main, String title) {
        ArrayList<View> found = new ArrayList<>();
        home(main).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        // Walks up from the first view showing the title to its enclosing MissionItem. With no
        // matching text, get(0) throws; a chain with no MissionItem ends in the AssertionError
        // below.
        for (View v = found.get(0); v != null; v = (View) v.getParent()) {
            if (v instanceof MissionItem) {
                return v.findViewById(R.id.mission_status);
            }
        }
        throw new AssertionError(title);
    }

    private static String toastBeans() {
        // The bean toast uses a custom view; bet_num holds the grant, read as "+  100" for a
        // 100-bean grant.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.bet_num)).getText().toString();
    }

    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.title)).getText().toString();
    }

    /** Shows the "my" tab (which fetches the user) and comes back: both bean counts must read `beans`. */
    private static void assertBeans(MainActivity main, String beans) {
        // Opening the my tab makes it fetch the user, so polling its count waits for fresh server
        // data before the home count is compared.
        main.findViewById(R.id.my_rel).performClick();
        TextView my = main.findViewById(R.id.bear_num);
        assertTrue(Phone.waitFor(() -> beans.equals(my.getText().toString()), 5000));
        main.findViewById(R.id.home_rel).performClick();
        assertEquals(beans, ((TextView) home(main).findViewById(R.id.bet)).getText().toString());
    }

    /** Claims a mission through the app's MissionApi: null when granted, else the server's msg. */
    private static String claim(int missionId) {
        // One-element arrays act as holders the anonymous callback can write to.
        String[] result = new String[1];
        boolean[] done = new boolean[1];
        new MissionApi<>().updateMission(missionId, new HttpCallback() {
            @Override
            public void onRealSuccess(String body) {
                // Success leaves result[0] null, which is how callers tell a granted claim from a
                // refusal message.
                done[0] = true;
            }

            @Override
            public void onRealFailed(int code, String msg) {
                result[0] = msg;
                done[0] = true;
            }
        });
        assertTrue(Phone.waitFor(() -> done[0], 5000));
        return result[0];
    }

    /** Buys product 1 for the logged-in user, playing Alipay paying it. */
    private static void charge() throws Exception {
        // Buys over raw HTTP, outside the UI. The Gtoken header needs a logged-in
        // PPApplication.mUser, so call this only after login().
        HttpURLConnection c = (HttpURLConnection) new URL(Phone.backend().url() + "charge/alipay?product_id=1").openConnection();
        c.setRequestProperty("Gtoken", PPApplication.mUser.gtoken);
        // The response's data field is the Alipay order string, the same text the app would pass
        // to PayTask.
        String order = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("data");
        // Marks the order paid with the id parsed the way ShadowPayTask parses it, so no payment
        // result passes through the app.
        Phone.backend().payCharge(ShadowPayTask.payId(order));
    }

    @Test
    public void signPopupAfterLoginSignsInOnceAndGrantsTheDaysBeans() {
        MainActivity main = start();
        login(main, "13900005101");
        // The store tab keeps the my tab built beside it, so after the sign-in that tab is shown again, not rebuilt.
        main.findViewById(R.id.publish_rel).performClick();
        // After login the first-charge popup comes first, and closing it leads on to the sign-in
        // popup.
        FirstChargeActivity first = open(main, FirstChargeActivity.class);
        first.findViewById(R.id.close).performClick();
        SignActivity sign = open(first, SignActivity.class);
        // Eight sign days are laid out as two rows of four.
        assertEquals(4, ((LinearLayout) sign.findViewById(R.id.first_lin)).getChildCount());
        assertEquals(4, ((LinearLayout) sign.findViewById(R.id.second_lin)).getChildCount());
        assertTrue(screen(sign).contains("已连续签到0天"));
        sign.findViewById(R.id.confirm).performClick();
        assertTrue(Phone.waitFor(sign::isFinishing, 5000));
        // Confirming grants that day's 100 beans, shown in the toast and then in both balances.
        assertEquals("+  100", toastBeans());
        mMain.resume();
        assertBeans(main, "100");

        JumpHelper.jump(1, "sign", main, 0);
        SignActivity again = open(main, SignActivity.class);
        // Reopened the same day, the screen shows one consecutive day and the confirm button is
        // disabled.
        assertTrue(screen(again).contains("已连续签到1天"));
        assertFalse(again.findViewById(R.id.confirm).isEnabled());
    }

    @Test
    public void firstChargePopupConfirmOpensChargeForItsProduct() {
        MainActivity main = start();
        login(main, "13900005201");
        FirstChargeActivity first = open(main, FirstChargeActivity.class);
        // Checks the popup advertises its offer before confirm is pressed.
        assertTrue(screen(first).contains("充值6元另送"));
        first.findViewById(R.id.confirm).performClick();
        ChargeActivity charge = open(first, ChargeActivity.class);
        ChargeProduct product = (ChargeProduct) charge.getIntent().getSerializableExtra("chargeInfo");
        assertEquals(1, product.id);
        assertEquals(6, product.money);
        assertEquals(6000, product.bean);
        assertEquals(ChargeActivity.FROM_FIRST_CHARGE, charge.getIntent().getIntExtra("from", 0));
        // The popup finishes itself when it hands off to ChargeActivity.
        assertTrue(first.isFinishing());
    }

    @Test
    public void missionsGoToTheirJumpThenClaimOnceForBeans() {
        MainActivity main = start();
        login(main, "13900005301");
        // Consumes the first-charge popup so the next started activity is the one the mission
        // opens.
        open(main, FirstChargeActivity.class);
        mMain.resume();

        TextView todo = missionButton(main, "每日签到");
        assertEquals("去完成", todo.getText().toString());
        todo.performClick();
        SignActivity sign = open(main, SignActivity.class);
        sign.findViewById(R.id.confirm).performClick();
        assertTrue(Phone.waitFor(sign::isFinishing, 5000));
        mMain.resume();
        // After signing, the mission's button changes from the go-do label to the claim label once
        // the home list refreshes.
        assertTrue(Phone.waitFor(() -> "领奖".contentEquals(missionButton(main, "每日签到").getText()), 5000));

        missionButton(main, "每日签到").performClick();
        assertTrue(Phone.waitFor(() -> "已完成".contentEquals(missionButton(main, "每日签到").getText()), 5000));
        assertEquals("+  100", toastBeans());
        assertFalse(missionButton(main, "每日签到").isEnabled());
        // 200 is 100 beans from signing in plus 100 from claiming the mission.
        assertBeans(main, "200");
    }

    @Test
    public void homeJumpsOpenTheirScreens() {
        MainActivity main = start();
        home(main).findViewById(R.id.recommend_rel_1).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(BaseWebActivity.class.getName(), web.getComponent().getClassName());
        // The recommend slot opens BaseWebActivity on a URL built from the backend's base URL.
        assertEquals(Phone.backend().url() + "page/game_1", web.getStringExtra("url"));
        JumpHelper.jump(0, "", main, 0);
        // Type 0 with an empty target starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        JumpHelper.jump(1, "goods_details", main, 3);
        assertEquals(3, open(main, GoodsDetailsActivity.class).getIntent().getIntExtra("gid", 0));
        JumpHelper.jump(1, "store", main, 0);
        // The store jump starts MainActivity itself, so the intent is delivered through
        // onNewIntent, which switches the pager to page 1.
        mMain.newIntent(shadowOf(main).getNextStartedActivity());
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());

        missionButton(main, "邀请3位好友").performClick();
        open(main, LoginActivity.class);
        // While signed out, each of these targets routes to LoginActivity instead of its own
        // screen.
        for (String needsUser : new String[]{"charge", "rebate", "sign"}) {
            JumpHelper.jump(1, needsUser, main, 0);
            open(main, LoginActivity.class);
        }
        login(main, "13900005401");
        open(main, FirstChargeActivity.class);
        JumpHelper.jump(1, "rebate", main, 0);
        open(main, MyRebateActivity.class);
        missionButton(main, "邀请3位好友").performClick();
        open(main, MySpreadActivity.class);
        JumpHelper.jump(1, "charge", main, 0);
        // Once logged in, the charge jump opens the first-charge popup tagged as coming from the
        // get-bet route.
        assertEquals(FirstChargeActivity.CODE_FROM_GET_BET, open(main, FirstChargeActivity.class).code);
    }

    @Test
    public void homeBarOpensPanelStoreAndCharge() {
        MainActivity main = start();
        View bar = home(main);
        bar.findViewById(R.id.how).performClick();
        assertEquals(View.VISIBLE, main.getBetView.getVisibility());
        main.betViewClose.performClick();
        // 400 ms lets the panel's close animation finish before visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.GONE, main.getBetView.getVisibility());
        assertEquals(View.GONE, main.mask.getVisibility());
        bar.findViewById(R.id.how).performClick();
        long now = SystemClock.uptimeMillis();
        // A down event on the mask alone closes the panel as the close button does.
        main.mask.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.GONE, main.getBetView.getVisibility());

        bar.findViewById(R.id.exchange).performClick();
        // The exchange button switches the pager to the store page, and the test then returns to
        // the home tab.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        main.findViewById(R.id.home_rel).performClick();

        bar.findViewById(R.id.charge).performClick();
        // Charge while signed out routes to login.
        open(main, LoginActivity.class);
        login(main, "13900005501");
        open(main, FirstChargeActivity.class);
        mMain.resume();
        bar.findViewById(R.id.charge).performClick();
        FirstChargeActivity first = open(main, FirstChargeActivity.class);
        first.findViewById(R.id.close).performClick();
        // Closing this popup opens GetBetActivity.
        open(first, GetBetActivity.class);

        // A tap on the background routes as the close button does, once for its down, move and up.
        mMain.resume();
        bar.findViewById(R.id.charge).performClick();
        FirstChargeActivity again = open(main, FirstChargeActivity.class);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            again.findViewById(R.id.bag_lin).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, 5, 0));
        }
        open(again, GetBetActivity.class);
        // The three touch events together start only one GetBetActivity.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void signInOncePerDayOnSevenOrEightDays() {
        MainActivity main = start();
        login(main, "13900005601");
        open(main, FirstChargeActivity.class);
        JumpHelper.jump(1, "sign", main, 0);
        SignActivity sign = open(main, SignActivity.class);
        // Built before the sign-in, so it still offers a confirm that the server will refuse.
        SignActivity stale = Robolectric.buildActivity(SignActivity.class).setup().get();
        sign.findViewById(R.id.confirm).performClick();
        assertTrue(Phone.waitFor(sign::isFinishing, 5000));
        stale.findViewById(R.id.confirm).performClick();
        // The refusal arrives as a toast saying today is already signed, and the stale screen
        // stays open.
        assertTrue(Phone.waitFor(() -> "今天已经签到过了，明天再来吧".equals(toastText()), 5000));
        assertFalse(stale.isFinishing());

        ArrayList<SignDay> days = ActivityConfig.sign.signList.signs;
        // Trimming the list to seven days gives rows of four and three.
        ActivityConfig.sign.signList.signs = new ArrayList<>(days.subList(0, 7));
        SignActivity seven = Robolectric.buildActivity(SignActivity.class).setup().get();
        assertFalse(seven.isFinishing());
        assertEquals(3, ((LinearLayout) seven.findViewById(R.id.second_lin)).getChildCount());
        ActivityConfig.sign.signList.signs = new ArrayList<>(days.subList(0, 6));
        // With six days the screen finishes itself at once.
        assertTrue(Robolectric.buildActivity(SignActivity.class).setup().get().isFinishing());
    }

    @Test
    public void awardIsClaimedOnlyWhenReadyAndByAUser() {
        MainActivity main = start();
        login(main, "13900005701");
        open(main, FirstChargeActivity.class);
        // Before signing, the server refuses the claim with its task-not-done message.
        assertEquals("任务还没完成", claim(1));
        JumpHelper.jump(1, "sign", main, 0);
        SignActivity sign = open(main, SignActivity.class);
        sign.findViewById(R.id.confirm).performClick();
        assertTrue(Phone.waitFor(sign::isFinishing, 5000));
        mMain.resume();
        assertTrue(Phone.waitFor(() -> "领奖".contentEquals(missionButton(main, "每日签到").getText()), 5000));

        User user = PPApplication.mUser;
        // With no user, pressing claim routes to login instead of calling the server; the user is
        // restored afterwards for the direct claims.
        PPApplication.mUser = null;
        missionButton(main, "每日签到").performClick();
        open(main, LoginActivity.class);
        PPApplication.mUser = user;
        assertNull(claim(1));
        // A second claim is refused with the already-claimed message.
        assertEquals("奖励已领取", claim(1));
    }

    @Test
    public void getChargeInfoShowsFirstChargeUntilChargedThenPendingSign() throws Exception {
        MainActivity main = start();
        login(main, "13900005801");
        // The popup opened after login from main carries CODE_FROM_MAIN.
        assertEquals(FirstChargeActivity.CODE_FROM_MAIN, open(main, FirstChargeActivity.class).code);
        charge();
        // After a purchase, the charge-info check opens the pending sign-in instead of the
        // first-charge popup.
        main.getChargeInfo(true);
        SignActivity sign = open(main, SignActivity.class);
        sign.findViewById(R.id.confirm).performClick();
        assertTrue(Phone.waitFor(sign::isFinishing, 5000));
        // Cleared so the next wait can tell when the fresh sign data has arrived.
        ActivityConfig.sign = null;
        main.getChargeInfo(true);
        assertTrue(Phone.waitFor(() -> ActivityConfig.sign != null, 5000));
        Phone.settle();
        // Signed in today and already charged, so no popup starts.
        assertNull(shadowOf(main).getNextStartedActivity());
        // A charged user's charge button opens GetBetActivity directly.
        home(main).findViewById(R.id.charge).performClick();
        open(main, GetBetActivity.class);
    }
}

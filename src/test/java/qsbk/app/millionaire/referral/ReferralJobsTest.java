/*
 * Robolectric tests drive the referral and commission screens the way a user would: sharing an
 * invite, listing invited members over two levels, the commission summary and its history, and
 * exchanging commission for beans. Most tests first build an invitation tree with family(). It
 * logs users in with an inviter's code and has invitees buy the 20000-bean goods, so the root
 * earns 2000 + 1000. The phone passed last to login is the acting user, because draw buys as
 * whoever is logged in, so the order of login and draw calls in each test matters. start() follows
 * the splash to the main screen, and openFromMine() taps the mine tab and then an entry. Two tests
 * call MyRebatePresenter directly through Screen, which ignores every callback a test does not
 * override.
 */
package qsbk.app.millionaire.referral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import qsbk.app.millionaire.PPApplication;
import qsbk.app.millionaire.R;
import qsbk.app.millionaire.api.GoodsPurchaser;
import qsbk.app.millionaire.model.Rebate;
import qsbk.app.millionaire.model.User;
import qsbk.app.millionaire.presenter.MyRebatePresenter;
import qsbk.app.millionaire.utils.AppConfigManager;
import qsbk.app.millionaire.utils.PrefsManager;
import qsbk.app.millionaire.utils.http.HttpCallback;
import qsbk.app.millionaire.view.ExchangeRebateActivity;
import qsbk.app.millionaire.view.MyRebateActivity;
import qsbk.app.millionaire.view.MyRebateRecordActivity;
import qsbk.app.millionaire.view.MySpreadActivity;
import qsbk.app.millionaire.view.NewerTechActivity;
import qsbk.app.millionaire.view.OpenAdActivity;
import qsbk.app.millionaire.view.invite.InviteFriendsFragment;
import qsbk.app.millionaire.view.invite.MemberListFragment;
import qsbk.app.millionaire.view.invite.MyInfoFragment;
import qsbk.app.millionaire.view.rebate.RebateListener;
import qsbk.app.millionaire.wxapi.WXEntryActivity;
import qsbk.app.millionaire.TestLogin;
import stubs.host.Phone;

/**
 * The 1600 dp tall screen matters because a RecyclerView lays out only the rows that fit. The
 * assertions read laid-out children through getChildAt and Phone.texts, so every row of these
 * short lists has to be on screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ReferralJobsTest {

    @Test
    public void inviteSharesTheCodedLinkAndReportsCompletedShares() throws Exception {
        // This user has no inviter, so its own invitation_code is what the shared link must carry.
        String phone = "13900000801";
        User me = login(phone, null);
        MySpreadActivity spread = (MySpreadActivity) openFromMine(start(), R.id.my_spread_rel);
        InviteFriendsFragment invite = Phone.fragment(spread, InviteFriendsFragment.class);
        // The four channel labels are joined with '|', and the fifth label, name4, must be empty,
        // which leaves the trailing '|'.
        assertEquals("微信邀请|朋友圈邀请|QQ邀请|短信邀请|", invite.name.getText() + "|" + invite.name1.getText() + "|"
                + invite.name2.getText() + "|" + invite.name3.getText() + "|" + invite.name4.getText());
        // Every channel shares this link, so the SMS body checked below must be share_sms_content
        // followed directly by it.
        String link = AppConfigManager.share_url_pro + "?invitation_code=" + me.invitation_code;

        // shareRel3 is the SMS channel: it starts an ACTION_SENDTO intent and puts the text in the
        // "sms_body" extra.
        invite.shareRel3.performClick();
        Intent sms = shadowOf(spread).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(AppConfigManager.share_sms_content + link, sms.getStringExtra("sms_body"));

        // The WeChat chat channel and shareRel2 cannot share in this environment, and each reports
        // it with its own toast.
        invite.shareRel.performClick();
        assertEquals("安装微信才能邀请好友哦～", toast());
        invite.shareRel2.performClick();
        assertEquals("分享失败", toast());

        // shareRel1 is the circle channel. A success response (errCode 0) delivered to
        // WXEntryActivity must make the app report a "circle" share for this phone to the backend.
        invite.shareRel1.performClick();
        SendMessageToWX.Resp done = new SendMessageToWX.Resp();
        done.errCode = 0;
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(done);
        assertTrue(Phone.waitFor(() -> Phone.backend().shareReports(phone).contains("circle"), 5000));

        // The bottom link opens NewerTechActivity, which must state the 10% first-level and 5%
        // second-level rates that the commission test below checks.
        invite.bottom.performClick();
        Activity tech = Phone.follow(spread, Duration.ZERO);
        assertTrue(tech instanceof NewerTechActivity);
        assertTrue(text(tech).contains("一级会员流水10%，二级会员流水5%"));

        // Turned (recreated), the screen hands a picked contact on to the invite page it shows.
        MySpreadActivity turned = Robolectric.buildActivity(MySpreadActivity.class).setup().recreate().get();
        // Request code 101 carries a picked contact URI. No such contact can be read here, so the
        // screen answers with its no-contact-or-permission toast, and that toast proves the result
        // reached the invite page after recreation.
        ReflectionHelpers.callInstanceMethod(turned, "onActivityResult", ClassParameter.from(int.class, 101),
                ClassParameter.from(int.class, Activity.RESULT_OK),
                ClassParameter.from(Intent.class, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/1"))));
        assertEquals("没有联系人或者没有权限，请检查之后重试", toast());
    }

    @Test
    public void myMembersCountBothLevelsSortAndPage() throws Exception {
        // family leaves 13900000810 with 0812 as a first-level member and 0813 as a second-level
        // member. 0814 then joins under 0810, which makes 0812 and 0814 first level. 0812 has
        // earned 0810 2000, 0813 has earned 1000 and 0814 has earned nothing.
        User a = family("1390000081");
        login("13900000814", a);
        // Log back in as the root so the screens show its members.
        login("13900000810", null);
        // count is static and sets the page size. At 2, the three members need two pages, and the
        // finally block puts back 20 so later tests are not affected.
        MemberListFragment.count = 2;
        try {
            MySpreadActivity spread = (MySpreadActivity) openFromMine(start(), R.id.my_spread_rel);
            assertTrue(Phone.waitFor(() -> spread.bannerView.getVisibility() == View.VISIBLE, 5000));
            assertEquals(1, spread.homeBanner.banners.size());
            // myMemberImage shows before the members tab is opened and is hidden once it has been
            // tapped.
            assertEquals(View.VISIBLE, spread.myMemberImage.getVisibility());
            spread.myMemberRel.performClick();
            assertEquals(View.INVISIBLE, spread.myMemberImage.getVisibility());

            View refresher = Phone.fragment(spread, MemberListFragment.class).getView();
            RecyclerView list = refresher.findViewById(R.id.recycler_view);
            // today: 3 = 2 + 1, all time the same
            assertTrue(Phone.texts(list).startsWith("今日新增会员\n3\n总数\n2\n一级会员\n1\n二级会员\n累计会员\n3\n总数\n2\n一级会员\n1\n"));
            // The first page sorts by amount, so 0812 (2000.00) comes before 0813 (1000.00), and
            // 0814 (0.00) falls onto page two.
            assertOrder(Phone.texts(list), "2,000.00\n拼友0812", "1,000.00\n拼友0813");
            assertFalse(Phone.texts(list).contains("拼友0814"));
            // The bottom pull loads page two, which has 0814 and then the end-of-list footer.
            pullUp(refresher);
            assertTrue(Phone.waitFor(() -> Phone.texts(list).contains("没有更多了..."), 5000));
            assertOrder(Phone.texts(list), "拼友0813", "0.00\n拼友0814", "没有更多了...");

            // Sorting by join time puts the newest first: 0814, 0813, 0812. With the page size at
            // 2, the refetched first page drops 0812 and shows the join-time label between the
            // rows.
            list.findViewById(R.id.title_new).performClick();
            assertTrue(Phone.waitFor(() -> !Phone.texts(list).contains("拼友0812"), 5000));
            assertOrder(Phone.texts(list), "拼友0814", "加入时间", "拼友0813");
        } finally {
            MemberListFragment.count = 20;
        }
    }

    @Test
    public void commissionSummaryShowsMembersDraws() throws Exception {
        family("1390000082");
        // Even with this pref set to false, opening the screen shows the 10%-commission remind
        // dialog.
        PrefsManager.instance().putBoolean(MyRebateActivity.SHOW_REBATE_REMIND, false);
        MyRebateActivity rebate = (MyRebateActivity) openFromMine(start(), R.id.red_envelope_lin);
        Dialog remind = ShadowDialog.getLatestDialog();
        assertTrue(text(remind).contains("你都能获得10%佣金奖励"));
        remind.findViewById(R.id.close).performClick();
        RecyclerView list = rebate.findViewById(R.id.recycler_view);
        assertTrue(Phone.waitFor(() -> Phone.texts(list).contains("拼友0823"), 5000));
        // All three totals are 3000.00, which is 2000 from first-level 0822 plus 1000 from
        // second-level 0823.
        assertEquals("3000.00|3000.00|3000.00", shown(rebate, R.id.num) + "|" + shown(rebate, R.id.add_num)
                + "|" + shown(rebate, R.id.total_num));
        // The root has earned commission, so its rank is a plain number.
        assertTrue(shown(rebate, R.id.rank).matches("\\d+"));
        assertOrder(Phone.texts(list), "拼友0822", "+ 2000.00", "拼友0823", "+ 1000.00");

        rebate.findViewById(R.id.help_lin).performClick();
        // help_lin opens a dialog other than the remind dialog that is already closed.
        assertFalse(ShadowDialog.getLatestDialog() == remind);
        rebate.findViewById(R.id.go_to_earn).performClick();
        assertEquals(MySpreadActivity.class.getName(), shadowOf(rebate).getNextStartedActivity().getComponent().getClassName());
        // The remind link in the last summary row opens the full history screen.
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.remind).performClick();
        assertTrue(Phone.follow(rebate, Duration.ZERO) instanceof MyRebateRecordActivity);

        // 0823 invited nobody, so it has no commission and the rank shows "未上榜" instead of digits.
        login("13900000823", null);
        MyRebateActivity none = Robolectric.buildActivity(MyRebateActivity.class).setup().get();
        assertTrue(Phone.waitFor(() -> shown(none, R.id.rank).equals("未上榜"), 5000));
    }

    @Test
    public void commissionHistoryPullsAtBothEnds() throws Exception {
        family("1390000083");
        MyRebateActivity rebate = (MyRebateActivity) openFromMine(start(), R.id.red_envelope_lin);
        RecyclerView summary = rebate.findViewById(R.id.recycler_view);
        // The summary has three children, and the third one holds the link to the history, as in
        // the summary test.
        assertTrue(Phone.waitFor(() -> summary.getChildCount() == 3, 5000));
        summary.getChildAt(2).findViewById(R.id.remind).performClick();
        MyRebateRecordActivity history = (MyRebateRecordActivity) Phone.follow(rebate, Duration.ZERO);
        RecyclerView list = history.findViewById(R.id.recycler_view);
        assertTrue(Phone.waitFor(() -> Phone.texts(list).contains("没有更多了..."), 5000));
        assertOrder(Phone.texts(list), "拼友0832", "+ 2000.00", "拼友0833", "+ 1000.00", "没有更多了...");
        // The first history row is drawn on the opaque colour 0xff292d36.
        assertEquals(0xff292d36, ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());

        View refresher = history.findViewById(R.id.refresher);
        // Both records fit on one page, so a bottom pull only raises the no-more-data toast.
        pullUp(refresher);
        assertEquals("没有更多数据了", toast());

        // 0832 draws a second time while logged in as itself, which earns the root a new 2000
        // record. The top pull must then list four children: the new 0832 row first, the older
        // 0832 row, 0833 and the footer.
        login("13900000832", null);
        draw("13900000832");
        login("13900000830", null);
        pullDown(refresher);
        assertTrue(Phone.waitFor(() -> list.getChildCount() == 4, 5000));
        assertOrder(Phone.texts(list), "拼友0832", "拼友0832", "拼友0833", "没有更多了...");
    }

    @Test
    public void exchangeMovesCommissionIntoBeansAndShowsRefusal() throws Exception {
        family("1390000084");
        FragmentActivity main = start();
        MyRebateActivity rebate = (MyRebateActivity) openFromMine(main, R.id.red_envelope_lin);
        // Tapping twice starts two exchange screens. Both read 3000.00 available, but only the one
        // that submits first can succeed.
        rebate.findViewById(R.id.go_to_exchange).performClick();
        rebate.findViewById(R.id.go_to_exchange).performClick();
        ExchangeRebateActivity first = (ExchangeRebateActivity) Phone.follow(rebate, Duration.ZERO);
        ExchangeRebateActivity second = (ExchangeRebateActivity) Phone.follow(rebate, Duration.ZERO);
        assertTrue(Phone.waitFor(() -> text(second).contains("当前可用佣金3000.00，全部兑换"), 5000));

        // The remind link fills in the whole available sum, 3000.
        second.findViewById(R.id.remind).performClick();
        assertEquals("3000", ((EditText) second.findViewById(R.id.num)).getText().toString());
        second.findViewById(R.id.confirm).performClick();
        assertEquals("兑换申请已提交", toast());
        // After the submit succeeds, confirm stays disabled and the screen sets RESULT_OK for the
        // caller.
        assertFalse(second.findViewById(R.id.confirm).isEnabled());
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());

        ((EditText) first.findViewById(R.id.num)).setText("3000");
        first.findViewById(R.id.confirm).performClick();
        assertTrue(Phone.waitFor(() -> toast().equals("可用佣金不足"), 5000));

        // The screens close back to the my tab, which stayed built: it shows the moved sums.
        shadowOf(rebate).receiveResult(new Intent(rebate, ExchangeRebateActivity.class), Activity.RESULT_OK, null);
        // Receiving RESULT_OK from the exchange screen makes the summary finish.
        assertTrue(rebate.isFinishing());
        // The pause and resume make the still-built my tab reload. Beans go from 0 to 3000 and
        // commission from 3000 to 0.0, so one unit of commission buys one bean.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        View mine = Phone.fragment(main, MyInfoFragment.class).getView();
        assertTrue(Phone.waitFor(() -> "3000|0.0".equals(((TextView) mine.findViewById(R.id.bear_num)).getText() + "|"
                + ((TextView) mine.findViewById(R.id.red_envelope_num)).getText()), 5000));
    }

    @Test
    public void commissionSplitsTenAndFivePercentOverTwoLevels() {
        User a = family("1390000085");
        // 0853 already exists from family, invited by 0852. A new user, 0854, joins under it,
        // which gives the chain 0850 → 0852 → 0853 → 0854.
        User d = login("13900000854", login("13900000853", null));
        // A 20000 draw by 0854 pays 10% (2000) to 0853 and 5% (1000) to 0852. It pays nothing to
        // 0850, which is three levels up.
        draw("13900000854");
        // d was returned by login before the draw, and 0854 invited nobody, so its fee is 0.
        assertEquals(0, d.employee_fee, 0);
        assertEquals(2000, login("13900000853", null).employee_fee, 0);
        // 0852 already had 2000 from 0853's own draw in family, so it now holds 3000. 0850 keeps
        // the 2000 + 1000 it had.
        assertEquals(2000 + 1000, login("13900000852", null).employee_fee, 0);
        assertEquals(2000 + 1000, login("13900000850", null).employee_fee, 0);
    }

    @Test
    public void exchangeBoundsOnScreenAndAtBackend() {
        family("1390000086");
        ExchangeRebateActivity exchange = Robolectric.buildActivity(ExchangeRebateActivity.class).setup().get();
        assertTrue(Phone.waitFor(() -> text(exchange).contains("当前可用佣金3000.00"), 5000));
        EditText input = exchange.findViewById(R.id.num);
        View confirm = exchange.findViewById(R.id.confirm);
        TextView remind = exchange.findViewById(R.id.remind);
        // None of these inputs may enable confirm. Only "3001", which exceeds 3000.00, shows the
        // over-limit text in remind; empty and 0 leave it unshown.
        for (String bad : new String[]{"3001", "", "0"}) {
            input.setText(bad);
            assertFalse(bad, confirm.isEnabled());
            assertEquals(bad.equals("3001"), remind.getText().toString().equals("输入金额超出可用佣金数额"));
        }
        input.setText("3000");
        assertTrue(confirm.isEnabled());
        // A 20-digit amount is also refused.
        input.setText("30000000000000000000");
        assertFalse(confirm.isEnabled());

        String[] refused = new String[1];
        // The presenter goes to the backend without the screen, so these refusal messages come
        // from the backend's own checks on 0 and 3001.
        MyRebatePresenter presenter = new MyRebatePresenter(new Screen() {
            @Override
            public void exchangeRebateFailed(int code, String message) {
                refused[0] = message;
            }
        });
        presenter.exchangeRebate(0);
        assertTrue(Phone.waitFor(() -> "兑换数额必须大于0".equals(refused[0]), 5000));
        presenter.exchangeRebate(3001);
        assertTrue(Phone.waitFor(() -> "可用佣金不足".equals(refused[0]), 5000));
    }

    @Test
    public void historyPagesByLastCidUntilTheEnd() {
        // family gives 0870 two records, and 0872's extra draw adds a third 2000. That makes three
        // records to page through two at a time.
        family("1390000087");
        login("13900000872", null);
        draw("13900000872");
        login("13900000870", null);
        ArrayList<ArrayList<Rebate>> pages = new ArrayList<>();
        long[] next = new long[1];
        boolean[] more = new boolean[1];
        MyRebatePresenter presenter = new MyRebatePresenter(new Screen() {
            @Override
            public void getMyRebateSucc(ArrayList<Rebate> rebates, double a, String b, double c, String d, double e,
                                        String f, int rank, boolean hasMore, long lastCid) {
                pages.add(rebates);
                next[0] = lastCid;
                more[0] = hasMore;
            }
        });
        // 0 as the last cid asks for the newest page, of size 2.
        presenter.getMyRebate(0, 1, 2);
        assertTrue(Phone.waitFor(() -> pages.size() == 1, 5000));
        assertTrue(more[0]);
        // The returned lastCid is the id of the last row on the page, and it is passed back to get
        // the next page.
        assertEquals(next[0], pages.get(0).get(1).id);
        presenter.getMyRebate(next[0], 1, 2);
        assertTrue(Phone.waitFor(() -> pages.size() == 2, 5000));
        // The second page holds the one remaining record, ends paging and has an id below every id
        // on the first page, so ids fall from newest to oldest.
        assertFalse(more[0]);
        assertEquals(1, pages.get(1).size());
        assertTrue(pages.get(1).get(0).id < pages.get(0).get(1).id);
    }

    // --- helpers ---

    /** A view of the rebate screens that records nothing unless a test overrides it. */
    static class Screen implements RebateListener {
        public void getMyRebateSucc(ArrayList<Rebate> rebates, double a, String b, double c, String d, double e,
                                    String f, int rank, boolean hasMore, long lastCid) { }
        public void getMyRebateFailed(int code, String message) { }
        public void exchangeRebateSucc() { }
        public void exchangeRebateFailed(int code, String message) { }
    }

    /**
     * PREFIX0 invites PREFIX2, who invites PREFIX3; PREFIX3, then PREFIX2 draw 20000 beans, so PREFIX0
     * earns 1000 + 2000.
     * Ends logged in as PREFIX0.
     */
    static User family(String prefix) {
        User a = login(prefix + "0", null);
        // The inner call runs first, so 2 joins under a, and then 3 joins under 2. Each draw is
        // preceded by a login of the same phone, because draw buys as the logged-in user.
        login(prefix + "3", login(prefix + "2", a));
        draw(prefix + "3");
        login(prefix + "2", null);
        draw(prefix + "2");
        // Logging in as the root last re-reads its user, so the returned fields include the 3000
        // earned.
        return login(prefix + "0", null);
    }

    /** Logs the phone in through the app's login; a new user joins with the inviter's code when given. */
    static User login(String phone, User inviter) {
        // The backend records the invitation before the login, so the new user is created with the
        // inviter's code.
        if (inviter != null) {
            Phone.backend().invite(phone, inviter.invitation_code);
        }
        return TestLogin.logIn(phone);
    }

    /** The logged-in user (of this phone) draws the 20000-bean goods. */
    static void draw(String phone) {
        // The grant is exactly the price of goods 3, so a draw leaves no beans behind.
        Phone.backend().grantBeans(phone, 20000);
        boolean[] done = new boolean[1];
        // Only success is overridden. A failed buy shows up as the waitFor below timing out.
        new GoodsPurchaser().buy(3, new HttpCallback() {
            @Override
            public void onRealSuccess(String result) {
                done[0] = true;
            }
        });
        assertTrue(Phone.waitFor(() -> done[0], 5000));
    }

    static FragmentActivity start() {
        Activity splash = Robolectric.buildActivity(OpenAdActivity.class).setup().get();
        // The splash moves on to the main screen by itself, and follow lets 2 seconds pass for
        // that.
        return (FragmentActivity) Phone.follow(splash, Duration.ofSeconds(2));
    }

    /** Taps the mine tab, then the entry with this id, and opens the screen it starts. */
    static Activity openFromMine(FragmentActivity main, int entry) {
        main.findViewById(R.id.my_rel).performClick();
        // Settling after the tab tap lets MyInfoFragment attach before its view is searched.
        Phone.settle();
        Phone.fragment(main, MyInfoFragment.class).getView().findViewById(entry).performClick();
        return Phone.follow(main, Duration.ZERO);
    }

    /** Drags the finger up past the list's end, as the bottom pull of SwipeRefreshLayoutBoth wants. */
    static void pullUp(View layout) {
        // The finger moves 800 px upward, from y 1200 to y 400.
        drag(layout, 1200, 400);
    }

    /** What a pull from the top ends in (its spinner animation does not run here): the layout tells its listener. */
    static void pullDown(View layout) throws Exception {
        // The mListener field is looked up on SwipeRefreshLayout itself, so this throws
        // NoSuchFieldException if that name is not there.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /**
     * This sends a DOWN, then ten MOVEs 10 ms apart in equal steps, then an UP at 120 ms, all at x
     * 100. For 1200 to 400 each step is -80 px: 1120, 1040, and so on down to 400.
     */
    static void drag(View layout, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100,
                    fromY + (toY - fromY) * i / 10, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /**
     * Each part is searched for only after the previous match, so the parts must appear in the
     * given order. A repeated part, such as "拼友0832" twice, must occur twice.
     */
    static void assertOrder(String text, String... parts) {
        int at = -1;
        for (String part : parts) {
            int next = text.indexOf(part, at + 1);
            assertTrue(part + " after " + at + " in\n" + text, next > at);
            at = next;
        }
    }

    static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(Activity a) {
        return Phone.texts(a.getWindow().getDecorView());
    }

    static String text(Dialog d) {
        return Phone.texts(d.getWindow().getDecorView());
    }

    /**
     * This reads the title in the app's own toast layout. It fails if the latest toast has no such
     * view.
     */
    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.title)).getText().toString();
    }
}

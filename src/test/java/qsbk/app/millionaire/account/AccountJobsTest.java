/*
 * Runs each account feature end to end under Robolectric. Each test starts the app from
 * OpenAdActivity through start(), either signed out or signed in through TestLogin, and then taps
 * through the real screens against Phone.backend(). build() records every ActivityController it
 * makes, so back() can bring a screen to the front again and closeScreens() can destroy each one
 * after the test. Started intents are taken from the application's shadow and drained before each
 * tap, so startedBy() sees only what that tap opened. Server-side checks go through call() and
 * fetch(), which are plain HTTP requests made outside the app and carry the session token in a
 * Gtoken header.
 */
package qsbk.app.millionaire.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import qsbk.app.millionaire.PPApplication;
import qsbk.app.millionaire.R;
import qsbk.app.millionaire.utils.ApiConfig;
import qsbk.app.millionaire.utils.AppConfigManager;
import qsbk.app.millionaire.utils.PrefsManager;
import qsbk.app.millionaire.utils.http.HttpCallback;
import qsbk.app.millionaire.utils.web.ui.BaseWebActivity;
import qsbk.app.millionaire.view.ChangeLimitMoneyActivity;
import qsbk.app.millionaire.view.ChangeNickActivity;
import qsbk.app.millionaire.view.ChangeUserActivity;
import qsbk.app.millionaire.view.ConsumeRecordActivity;
import qsbk.app.millionaire.view.LoginActivity;
import qsbk.app.millionaire.view.MyPriceActivity;
import qsbk.app.millionaire.view.MyRebateActivity;
import qsbk.app.millionaire.view.MySpreadActivity;
import qsbk.app.millionaire.view.NewerActivity;
import qsbk.app.millionaire.view.OpenAdActivity;
import qsbk.app.millionaire.view.widget.codeinput.CodeInput;
import stubs.backend.Backend;
import qsbk.app.millionaire.TestLogin;
import stubs.host.Phone;

/** The account jobs, each from the app's start against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The Robolectric application, used for the activity manager, the package manager, local
     * broadcasts and the queue of started activities.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Keyed by activity so that back() can drive a screen's lifecycle and closeScreens() can tear
     * it down; build() is the only place that adds to it.
     */
    private final Map<Activity, ActivityController<? extends Activity>> mControllers = new HashMap<>();

    /** The phone reports the app's task on top, which AppToast checks before it shows. */
    @Before
    public void appInFront() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(mApp, OpenAdActivity.class);
        shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** Closes this test's screens, so their receivers hear no later test's broadcasts. */
    @After
    public void closeScreens() {
        // No entry is removed, but JUnit builds a new instance of this class for each test, so
        // every test starts with an empty map.
        for (ActivityController<? extends Activity> controller : mControllers.values()) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void logInWithSmsCode() {
        Activity main = start(null);
        // A one-element array lets the anonymous receiver set a flag that the test can read
        // afterwards.
        boolean[] firstCharge = {false};
        // The receiver is never unregistered; the test only needs to know that a successful login
        // sent this broadcast.
        LocalBroadcastManager.getInstance(mApp).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                firstCharge[0] = true;
            }
        }, new IntentFilter("load_first_charge"));
        Activity login = tap(main, R.id.my_rel);
        assertTrue(login instanceof LoginActivity);

        EditText phone = login.findViewById(R.id.phone);
        View getCode = login.findViewById(R.id.get_code);
        // With ten digits the get-code button stays disabled; the eleventh digit enables it.
        phone.setText("1380000030");
        assertFalse(getCode.isEnabled());
        phone.append("1");
        assertTrue(getCode.isEnabled());
        // A twelfth digit is refused, so the field keeps its eleven characters.
        phone.append("2");
        assertEquals("13800000301", phone.getText().toString());
        getCode.performClick();
        CodeInput cells = login.findViewById(R.id.code_input);
        // The code cells show only after the code request has been answered.
        assertTrue(Phone.waitFor(cells::isShown, 5000));
        // The code is read from the backend, as the user would read it from the SMS.
        String code = Phone.backend().smsCode("13800000301");

        // Picks a code that cannot match the real one: 0000, or 1111 when the real code is 0000.
        type(cells, code.equals("0000") ? "1111" : "0000");
        assertTrue(Phone.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(login.isFinishing());

        // The resend link stays disabled until 60 s of main-looper time have passed.
        TextView resend = login.findViewById(R.id.repeat_get_code);
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(resend.isEnabled());
        // Clearing the toasts means that only a toast shown after the resend can match the next
        // wait.
        ShadowToast.reset();
        resend.performClick();
        assertTrue(Phone.waitFor(() -> "已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The code is read again after the resend, because the backend may have issued a new one.
        type(cells, Phone.backend().smsCode("13800000301"));
        assertTrue(Phone.waitFor(login::isFinishing, 5000));
        // The saved login is stored in prefs under loginUser and holds the phone number.
        assertTrue(PrefsManager.instance().getString("loginUser", "").contains("13800000301"));
        assertTrue(firstCharge[0]);

        // The my tab shows the name the backend gives this number, for 13800000301 the name
        // 拼友0301.
        main.findViewById(R.id.my_rel).performClick();
        assertTrue(Phone.waitFor(() -> tabText(main).contains("拼友0301"), 5000));
    }

    @Test
    public void newcomerPopupShowsOnceAndOpensLogin() {
        // Uptime is read before the start so that the wait until the popup appears can be
        // measured.
        long launched = SystemClock.uptimeMillis();
        start(null);
        Intent popup = null;
        // Steps the main looper 50 ms at a time for up to 10 s and keeps the first started intent
        // as the popup; start() has already dropped what opened while the main screen was built.
        while (popup == null && SystemClock.uptimeMillis() - launched < 10000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            popup = nextStarted();
        }
        // 2 s of splash, then 2 s on the main screen (background SDK threads may only move the clock on)
        assertTrue(SystemClock.uptimeMillis() - launched >= 4000);
        Activity bag = build(popup);
        assertTrue(bag instanceof NewerActivity);
        // The bag button opens login and closes the popup as well.
        assertTrue(tap(bag, R.id.bag) instanceof LoginActivity);
        assertTrue(bag.isFinishing());

        // A second start in the same test shows no popup within 3 s.
        start(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(nextStarted());
    }

    @Test
    public void myTabShowsServerUserAndRowsOpenTheirScreens() {
        Activity main = start("13800000302");
        // What the phone stored is out of date; the tab shows what the stand-in answers.
        PPApplication.mUser.name = "旧名字";
        PPApplication.mUser.bean = 999;
        PPApplication.mUser.charge_limit = 1;
        main.findViewById(R.id.my_rel).performClick();
        assertTrue(Phone.waitFor(() -> tabText(main).contains("拼友0302"), 5000));
        String tab = tabText(main);
        // Passing the tab text as the message makes a failure print the whole tab.
        assertTrue(tab, tab.contains("500元") && !tab.contains("999") && !tab.contains("旧名字"));

        // The two arrays run in parallel: row i must open screens[i], and the help row opens a web
        // screen.
        int[] rows = {R.id.my_head_rel, R.id.bear_rel, R.id.red_envelope_lin, R.id.my_price_rel, R.id.my_spread_rel,
                R.id.my_help_rel, R.id.my_limit_rel};
        Class<?>[] screens = {ChangeUserActivity.class, ConsumeRecordActivity.class, MyRebateActivity.class,
                MyPriceActivity.class, MySpreadActivity.class, BaseWebActivity.class, ChangeLimitMoneyActivity.class};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(screens[i].getName(), startedBy(main, rows[i]).getComponent().getClassName());
        }

        // Signed out, the same pager move and every row send the user to login instead.
        Activity signedOut = start(null);
        ((ViewPager) signedOut.findViewById(R.id.pager)).setCurrentItem(2);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        for (int row : rows) {
            assertEquals(LoginActivity.class.getName(), startedBy(signedOut, row).getComponent().getClassName());
        }
    }

    @Test
    public void nicknameIsCheckedSavedAndShown() throws Exception {
        Activity main = start("13800000303");
        main.findViewById(R.id.my_rel).performClick();
        Activity user = tap(main, R.id.my_head_rel);
        Activity nick = tap(user, R.id.nick_rel);
        assertTrue(nick instanceof ChangeNickActivity);
        EditText field = nick.findViewById(R.id.user_nick);
        View save = nick.findViewById(R.id.user_nick_save);
        // Save starts disabled while the field is empty.
        assertFalse(save.isEnabled());
        // Each pair is an input and the toast it gets: blanks count as empty, and " 豆 " trims to
        // one character, which is too short.
        String[][] refused = {{"  ", "昵称不能为空"}, {" 豆 ", "昵称不能少于两个字符"}};
        for (String[] c : refused) {
            field.setText(c[0]);
            save.performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }

        // Surrounding spaces are trimmed before saving, as the stored and shown name 拼豆达人 proves.
        field.setText(" 拼豆达人 ");
        save.performClick();
        assertTrue(Phone.waitFor(nick::isFinishing, 5000));
        assertEquals("修改昵称成功", ShadowToast.getTextOfLatestToast());
        // back() replays the lifecycle up to resume, so the user screen reloads and shows the new
        // name.
        back(user);
        assertEquals("拼豆达人", ((TextView) user.findViewById(R.id.nick)).getText().toString());
        // The name is also checked on the server, not only on screen.
        assertEquals("拼豆达人", userInfo().getString("name"));
        back(main);
        assertTrue(tabText(main).contains("拼豆达人"));
    }

    @Test
    public void avatarIsPickedCroppedUploadedAndShown() throws Exception {
        Activity main = start("13800000304");
        main.findViewById(R.id.my_rel).performClick();
        Activity user = tap(main, R.id.my_head_rel);

        // The camera option only fires an image-capture request; nothing is ever returned to it.
        Intent camera = pick(user, R.id.takephoto);
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        Intent album = pick(user, R.id.album);
        // An album result that carries no data URI is refused with a toast.
        shadowOf(user).receiveResult(album, Activity.RESULT_OK, new Intent());
        assertEquals("选择的图片为空", ShadowToast.getTextOfLatestToast());

        album = pick(user, R.id.album);
        // A 300 by 200 blue PNG in the cache directory is the image that the picker result points
        // at.
        File photo = new File(user.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(user).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Accepting the picked image starts a crop request for result, which is played through the
        // crop library's own screen.
        Intent cropRequest = shadowOf(user).getNextStartedActivityForResult().intent;
        Activity crop = Robolectric.buildActivity(CropImageActivity.class, cropRequest).setup().get();
        crop.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
        assertTrue(Phone.waitFor(crop::isFinishing, 5000));
        Intent cropped = shadowOf(crop).getResultIntent();
        // The crop output path is read from the result intent, and the file there must not be
        // empty.
        File square = new File(Crop.getOutput(cropped).getPath());
        assertTrue(square.length() > 0);

        // The upload service cannot be reached at first: the screen offers a retry.
        String base = ApiConfig.BASE_URL;
        // With the base URL moved to port 1 on the loopback address, the upload fails to connect.
        ApiConfig.BASE_URL = "http://127.0.0.1:1/";
        shadowOf(user).receiveResult(cropRequest, Activity.RESULT_OK, cropped);
        assertTrue(Phone.waitFor(() -> dialogText().contains("图片上传失败，请重试"), 5000));
        // The base URL is put back before retry is tapped, so the retried upload reaches the
        // backend.
        ApiConfig.BASE_URL = base;
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();

        assertTrue(Phone.waitFor(() -> "上传头像成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        String avatar = PPApplication.mUser.avatar;
        // The avatar URL sits under the restored base, matches the server's record, and downloads
        // to as many bytes as the cropped file.
        assertTrue(avatar, avatar.startsWith(base));
        assertEquals(avatar, userInfo().getString("avatar"));
        assertEquals(square.length(), fetch(avatar, null, null).length);
    }

    @Test
    public void dailyLimitIsClampedConfirmedWhenRaisedAndStored() throws Exception {
        Activity main = start("13800000305");
        main.findViewById(R.id.my_rel).performClick();
        Activity limit = tap(main, R.id.my_limit_rel);
        // The limit screen reuses the nickname layout's ids for its field and save button.
        EditText field = limit.findViewById(R.id.user_nick);
        View save = limit.findViewById(R.id.user_nick_save);
        // The hint shows the current limit, 500元.
        assertEquals("500元", field.getHint().toString());
        field.setText("20");
        // Neither an empty field nor 0 enables save.
        for (String refused : new String[]{"", "0"}) {
            field.setText(refused);
            assertFalse(save.isEnabled());
        }
        // An entry above the configured maximum, such as 99999, is replaced by
        // AppConfigManager.charge_limit.
        field.setText("99999");
        assertEquals(String.valueOf(AppConfigManager.charge_limit), field.getText().toString());
        assertTrue(save.isEnabled());

        // Lowering the limit from 500 to 300 saves without asking for confirmation.
        field.setText("300");
        save.performClick();
        assertTrue(Phone.waitFor(limit::isFinishing, 5000));
        assertEquals(300, PPApplication.mUser.charge_limit);

        // Raising the limit from 300 to 800 opens a confirm dialog first.
        Activity raise = tap(main, R.id.my_limit_rel);
        ((EditText) raise.findViewById(R.id.user_nick)).setText("800");
        raise.findViewById(R.id.user_nick_save).performClick();
        // Until confirm is tapped nothing has been sent, so the server still holds 300 after
        // settling.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        Phone.settle();
        assertEquals(300, userInfo().getInt("charge_limit"));
        confirm.findViewById(R.id.confirm).performClick();
        assertTrue(Phone.waitFor(raise::isFinishing, 5000));
        assertEquals(800, userInfo().getInt("charge_limit"));
        back(main);
        assertTrue(tabText(main).contains("800元"));
    }

    @Test
    public void logoutEndsSessionAndShowsHome() throws Exception {
        // Signed out, the user swipes to the my tab, which opens login, and signs in there.
        Activity main = start(null);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        signIn("13800000306");
        back(main);
        // The token is kept so that the server can be asked about it after logout.
        String token = PPApplication.mUser.gtoken;
        main.findViewById(R.id.logout).performClick();
        // Logout clears the user, moves the pager back to page 0 and empties the saved login, and
        // the old token now gets CODE_SESSION_INVALID from the server.
        assertTrue(Phone.waitFor(() -> PPApplication.mUser == null, 5000));
        assertEquals("账号已退出登录", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("", PrefsManager.instance().getString("loginUser", ""));
        assertEquals(Backend.CODE_SESSION_INVALID, call("user/info", token, null).getInt("code"));
    }

    @Test
    public void invalidSessionOpensLogin() throws Exception {
        Activity main = start("13800000307");
        // The same number logs in on another phone, which ends this phone's session.
        call("user/sms_code", null, "phone=13800000307");
        call("user/login", null, "phone=13800000307&code=" + Phone.backend().smsCode("13800000307"));
        // Opening the my tab sends a request with the ended session, which leads to login and a
        // toast.
        main.findViewById(R.id.my_rel).performClick();
        Intent[] started = {null};
        // The assignment inside the condition keeps the intent that was found, because reading the
        // queue removes it.
        assertTrue(Phone.waitFor(() -> (started[0] = nextStarted()) != null, 5000));
        assertEquals(LoginActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyTheSessionInvalidCodeAsksForLogin() {
        int[] broadcasts = {0};
        LocalBroadcastManager.getInstance(mApp).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts[0]++;
            }
        }, new IntentFilter("repeat_login"));
        int[] failed = {0};
        // Only onRealFailed is overridden; onSuccess is then fed raw response bodies as if they
        // came from the network.
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onRealFailed(int code, String msg) {
                failed[0] = code;
            }
        };
        // Code 1002 reaches onRealFailed unchanged and sends no repeat_login broadcast.
        callback.onSuccess("{\"code\":1002,\"msg\":\"验证码错误\"}");
        Phone.settle();
        assertEquals(1002, failed[0]);
        assertEquals(0, broadcasts[0]);
        // The server's session-invalid code reaches onRealFailed as
        // HttpCallback.CODE_SESSION_INVALID and sends exactly one broadcast, which settle lets
        // arrive.
        callback.onSuccess("{\"code\":" + Backend.CODE_SESSION_INVALID + ",\"msg\":\"请先登录\"}");
        Phone.settle();
        assertEquals(HttpCallback.CODE_SESSION_INVALID, failed[0]);
        assertEquals(1, broadcasts[0]);
    }

    @Test
    public void helpCentreAndCustomerService() throws Exception {
        Activity main = start("13800000308");
        main.findViewById(R.id.my_rel).performClick();
        Activity help = tap(main, R.id.my_help_rel);
        // The help row opens a web screen with ApiConfig.HELP_URL as its url extra, and the page
        // itself is fetched to check its content.
        assertEquals(ApiConfig.HELP_URL, help.getIntent().getStringExtra("url"));
        assertTrue(new String(fetch(ApiConfig.HELP_URL, null, null), StandardCharsets.UTF_8).contains("帮助中心"));

        // With nothing on the device to handle the chat link, the tap shows a toast asking the
        // user to install QQ.
        main.findViewById(R.id.my_im_rel).performClick();
        assertEquals("请先安装QQ", ShadowToast.getTextOfLatestToast());
        // Once a resolver is registered for the chat intent, the tap starts that intent; only its
        // data URI is compared.
        ResolveInfo qq = new ResolveInfo();
        qq.activityInfo = new ActivityInfo();
        qq.activityInfo.packageName = "qq";
        qq.activityInfo.name = "qq.Chat";
        Intent chat = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=800800800"));
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(chat, qq);
        assertEquals(chat.getData(), startedBy(main, R.id.my_im_rel).getData());

        // An empty customer_qq makes the tap show a recruiting toast instead; the configured value
        // is restored before the assert, so a failure cannot leave it empty.
        String configured = AppConfigManager.customer_qq;
        AppConfigManager.customer_qq = "";
        main.findViewById(R.id.my_im_rel).performClick();
        AppConfigManager.customer_qq = configured;
        assertEquals("美女客服正在招募中...", ShadowToast.getTextOfLatestToast());
    }

    /** Starts the app from its launcher (signed in with this phone, or signed out) and returns the main screen. */
    private Activity start(String phone) {
        // Clears any user first, so that a start with a null phone really runs signed out.
        PPApplication.mUser = null;
        if (phone != null) {
            signIn(phone);
        }
        Phone.waitFor(() -> ApiConfig.has_init, 5000);
        // Drops intents queued by earlier steps, such as the login, so the splash's intent is the
        // next one read.
        drain();
        build(new Intent(mApp, OpenAdActivity.class));
        // Two seconds of main-looper time let the splash hand over to the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity main = build(nextStarted());
        // drops what the main screen opens by itself (sign-in or first-charge windows)
        drain();
        return main;
    }

    private static void signIn(String phone) {
        TestLogin.logIn(phone);
    }

    /**
     * Loads the activity class named by the intent's component, runs it through setup with that
     * intent attached, and records its controller; a class that cannot be loaded ends in
     * IllegalStateException.
     */
    private Activity build(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            mControllers.put(controller.get(), controller);
            Phone.settle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each call removes one intent from the application's queue, or returns null when the queue is
     * empty.
     */
    private Intent nextStarted() {
        return shadowOf(mApp).getNextStartedActivity();
    }

    /**
     * Reads the queue until it is empty and throws the intents away.
     */
    private void drain() {
        while (nextStarted() != null) {
            // dropped
        }
    }

    /**
     * Draining first makes the returned intent the one this click started, or null if it started
     * none.
     */
    private Intent startedBy(Activity activity, int viewId) {
        drain();
        activity.findViewById(viewId).performClick();
        Phone.settle();
        return nextStarted();
    }

    /** Taps the view and returns the screen it opens. */
    private Activity tap(Activity activity, int viewId) {
        return build(startedBy(activity, viewId));
    }

    /** Comes back to a screen after the one above it closed. */
    private void back(Activity activity) {
        // Only screens made by build() have a controller here; the sequence pause, stop, restart,
        // start, resume is the one a screen goes through when it returns to the front.
        mControllers.get(activity).pause().stop().restart().start().resume();
        Phone.settle();
    }

    private static String tabText(Activity main) {
        return Phone.texts(main.findViewById(R.id.pager));
    }

    /**
     * Commits the digits through the input connection the code field creates, as a keyboard would.
     */
    private static void type(CodeInput cells, String digits) {
        cells.onCreateInputConnection(new EditorInfo()).commitText(digits, 1);
    }

    /** Opens the avatar sheet, taps camera or album there, and returns the picker request. */
    private static Intent pick(Activity user, int button) {
        user.findViewById(R.id.avator_rel).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // Reading the request for result removes it, so each pick returns the request that its own
        // tap made.
        return shadowOf(user).getNextStartedActivityForResult().intent;
    }

    /**
     * Returns empty text while no dialog has been shown, so a wait can poll before one appears.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? "" : Phone.texts(dialog.getWindow().getDecorView());
    }

    /** The signed-in user as the stand-in has it. */
    private static JSONObject userInfo() throws Exception {
        // The session token goes with the request, and the user object is read from user_info in
        // the reply.
        return call("user/info", PPApplication.mUser.gtoken, null).getJSONObject("user_info");
    }

    /** A request to the stand-in from outside the app (another phone, or a check). */
    private static JSONObject call(String path, String token, String form) throws Exception {
        // The reply body is decoded as UTF-8 and parsed as JSON.
        return new JSONObject(new String(fetch(Phone.backend().url() + path, token, form), StandardCharsets.UTF_8));
    }

    /**
     * Sends a GET, or a form-encoded POST when a form is given (setDoOutput switches
     * HttpURLConnection to POST); an HTTP error status makes getInputStream throw.
     */
    private static byte[] fetch(String url, String token, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (token != null) {
            conn.setRequestProperty("Gtoken", token);
        }
        if (form != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        return conn.getInputStream().readAllBytes();
    }
}

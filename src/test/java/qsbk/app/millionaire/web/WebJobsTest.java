/*
 * Drives the app's in-app web screen under Robolectric and plays the web page against it. Helpers
 * reach that screen in one of two ways: by walking from the splash screen through the UI, or by
 * starting BaseWebActivity directly. They then send prompt() messages to the WebView's chrome
 * client and read back the javascript: URL the app loads in reply. The tests cover the request
 * headers, title handling, the bridge's account, pay, login and back actions, the update prompt
 * with its APK download, and ApkDownloadTask on its own. The tests share static state
 * (PPApplication.mUser, ApiConfig.has_init and the backend's update flag), so several of them
 * reset it before starting.
 */
package qsbk.app.millionaire.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import qsbk.app.millionaire.PPApplication;
import qsbk.app.millionaire.R;
import qsbk.app.millionaire.model.User;
import qsbk.app.millionaire.utils.ActivityConfig;
import qsbk.app.millionaire.utils.ApiConfig;
import qsbk.app.millionaire.utils.AppConfigManager;
import qsbk.app.millionaire.utils.CacheDirs;
import qsbk.app.millionaire.utils.Md5Utils;
import qsbk.app.millionaire.utils.download.ApkDownloadTask;
import qsbk.app.millionaire.utils.web.ui.BaseWebActivity;
import qsbk.app.millionaire.utils.web.ui.QsbkWebView;
import qsbk.app.millionaire.view.FirstChargeActivity;
import qsbk.app.millionaire.view.GetBetActivity;
import qsbk.app.millionaire.view.LoginActivity;
import qsbk.app.millionaire.view.OpenAdActivity;
import qsbk.app.millionaire.view.widget.TitledConfirmDialog;
import qsbk.app.millionaire.TestLogin;
import stubs.host.Phone;

@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {

    static void logIn(String phone) {
        TestLogin.logIn(phone);
    }

    /**
     * setup() runs the splash through create, start and resume. Callers treat whatever
     * Phone.follow returns after up to two seconds as the main screen.
     */
    static Activity start() {
        Activity splash = Robolectric.buildActivity(OpenAdActivity.class).setup().get();
        return Phone.follow(splash, Duration.ofSeconds(2));
    }

    /** Signed out: the help link at the foot of the home list. */
    static Activity openHelpFromHome(Activity main) {
        // The list may fill after the screen is shown, so the helper waits. It needs more than one
        // item before it scrolls to the last one, which is the footer that holds the help view.
        // The view is only bound once that row is laid out.
        RecyclerView list = main.findViewById(R.id.recycler_view);
        assertTrue(Phone.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1, 5000));
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Lets the scroll's layout pass run; without it, findViewById on the list could miss the
        // help view of the not-yet-bound footer.
        Phone.settle();
        list.findViewById(R.id.help).performClick();
        return Phone.follow(main, Duration.ZERO);
    }

    static Activity openPage(String url) {
        // setup() takes the activity through create, start and resume, so the WebView has already
        // been handed the "url" extra when this returns.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseWebActivity.class).putExtra("url", url);
        return Robolectric.buildActivity(BaseWebActivity.class, intent).setup().get();
    }

    static WebView webView(Activity web) {
        // QsbkWebView wraps the real WebView. The cast to WebView is what lets shadowOf give the
        // ShadowWebView that the tests inspect.
        return (WebView) ((QsbkWebView) web.findViewById(R.id.webview)).getView();
    }

    static String title(Activity web) {
        return ((TextView) web.findViewById(R.id.bar_title)).getText().toString();
    }

    /** Plays the page: prompt(message), handed to the chrome client as the WebView does; true when confirmed. */
    static boolean prompt(WebView view, String message) {
        boolean[] confirmed = new boolean[1];
        // The receiver lambda runs when the chrome client completes the result. The method returns
        // true only when onJsPrompt claims the prompt and has also completed the result.
        JsPromptResult result = new JsPromptResult(r -> confirmed[0] = true);
        return shadowOf(view).getWebChromeClient().onJsPrompt(view, shadowOf(view).getLastLoadedUrl(), message, "", result)
                && confirmed[0];
    }

    static boolean call(WebView view, String id, String model, String action, String params) {
        // params is spliced in raw, so callers must pass JSON text. For example, call(view, "1",
        // "pp_account", "info", "{}") sends
        // __native_call=>{"model":"pp_account","action":"info","callbackId":"1","params":{}},
        // while passing "\"\"" sends an empty JSON string as params.
        return prompt(view, "__native_call=>{\"model\":\"" + model + "\",\"action\":\"" + action
                + "\",\"callbackId\":\"" + id + "\",\"params\":" + params + "}");
    }

    /** Plays the page reading the answer the WebView was given for a callback id. */
    static JSONObject answer(WebView view, String id) throws JSONException {
        // Only the most recent load is read, so answer must be called before anything else loads
        // in the view. Otherwise the reply is lost and the startsWith check fails.
        String js = shadowOf(view).getLastLoadedUrl();
        String head = "javascript:window.__native_callback && __native_callback(\"" + id + "\",";
        assertTrue(js, js.startsWith(head) && js.endsWith(")"));
        // Cuts the JSON between the head and the closing bracket. For id "4", the text after
        // `__native_callback("4",` up to the final ")" is parsed as the reply object.
        return new JSONObject(js.substring(head.length(), js.length() - 1));
    }

    @Test
    public void webPageLoadsWithHeadersTakesTitlesWalksBackAndCloses() {
        // Signed out, so the home list shows the help footer and no Gtoken header is sent.
        PPApplication.mUser = null;
        Activity main = start();
        Activity web = openHelpFromHome(main);
        WebView view = webView(web);
        assertEquals(ApiConfig.HELP_URL, shadowOf(view).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(view).getLastAdditionalHttpHeaders();
        assertEquals("official", headers.get("chn"));
        assertEquals("1.0", headers.get("Ver"));
        assertEquals("android_" + Build.VERSION.RELEASE, headers.get("Sys"));
        assertEquals(Build.MODEL, headers.get("mod"));
        assertEquals("millionaire", headers.get("app_name"));
        assertTrue(headers.containsKey("Device"));
        assertFalse(headers.containsKey("Gtoken"));
        // The title bar puts a leading space before every title, including the loading text the
        // screen shows before the page reports one.
        assertEquals(" 加载中", title(web));

        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "帮助中心");
        assertEquals(" 帮助中心", title(web));
        // Error code -2 is WebViewClient.ERROR_HOST_LOOKUP. Any received error swaps the title for
        // the load-failed text.
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "net::ERR_CONNECTION_REFUSED", ApiConfig.HELP_URL);
        assertEquals(" 加载失败,请重试", title(web));

        // The page followed a link: back walks the history first, then closes.
        shadowOf(view).pushEntryToHistory(ApiConfig.HELP_URL);
        // With two entries, canGoBack is true for the first press. After one goBack only one entry
        // is left, so the second press finishes the activity instead.
        shadowOf(view).pushEntryToHistory(ApiConfig.SERVICE_URL);
        web.findViewById(R.id.bar_back).performClick();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(web.isFinishing());
        web.findViewById(R.id.bar_back).performClick();
        assertTrue(web.isFinishing());

        Activity again = openHelpFromHome(main);
        // LocalBroadcastManager delivers through a handler on the main looper, so the close
        // request only takes effect after the settle below.
        LocalBroadcastManager.getInstance(again).sendBroadcast(new Intent(BaseWebActivity.CLOSE_REQUEST));
        Phone.settle();
        assertTrue(again.isFinishing());
    }

    @Test
    public void bridgeAnswersAccountPayTitleAndBack() throws Exception {
        logIn("13900000901");
        User user = PPApplication.mUser;
        Activity main = start();
        // Opens the profile tab first; the help row there is only reachable once that tab is
        // shown.
        main.findViewById(R.id.my_rel).performClick();
        Phone.settle();
        main.findViewById(R.id.my_help_rel).performClick();
        Activity web = Phone.follow(main, Duration.ZERO);
        WebView view = webView(web);
        // Signed in, the page load carries the user's token as the Gtoken header.
        assertEquals(user.gtoken, shadowOf(view).getLastAdditionalHttpHeaders().get("Gtoken"));

        // info and getSystemInfo both answer code 0, with the session token in out.token; info
        // also gives uid, user_name and user_icon.
        assertTrue(call(view, "1", "pp_account", "info", "{}"));
        JSONObject info = answer(view, "1");
        assertEquals(0, info.getInt("code"));
        assertEquals(user.gtoken, info.getJSONObject("out").getString("token"));
        assertEquals(user.user_id, info.getJSONObject("out").getInt("uid"));
        assertEquals(user.name, info.getJSONObject("out").getString("user_name"));
        assertTrue(info.getJSONObject("out").has("user_icon"));
        assertTrue(call(view, "2", "pp_account", "getSystemInfo", "{}"));
        assertEquals(user.gtoken, answer(view, "2").getJSONObject("out").getString("token"));

        // window.SetTitle.setTitle runs on the WebView's JavaScript thread.
        Throwable[] failure = new Throwable[1];
        // Calls the JavaScript interface from a plain thread, the way the WebView would. An
        // exception thrown there would not fail the test by itself, hence the handler that records
        // it. The join and settle let any UI work the interface posts to the main looper run
        // before the title is read.
        Thread js = new Thread(() -> ((BaseWebActivity.TitleJsInterface) shadowOf(view).getJavascriptInterface("SetTitle"))
                .setTitle("拼豆活动"));
        js.setUncaughtExceptionHandler((t, e) -> failure[0] = e);
        js.start();
        js.join();
        Phone.settle();
        assertNull(failure[0]);
        assertEquals(" 拼豆活动", title(web));

        assertTrue(call(view, "3", "pp_pay", "pay", "{}"));
        IntentForResult pay = shadowOf(web).getNextStartedActivityForResult();
        // Where pay leads depends on ActivityConfig.chargeInfoWindows: when it is empty,
        // GetBetActivity is started for result with request code 798; otherwise
        // FirstChargeActivity is started.
        if (ActivityConfig.chargeInfoWindows.isEmpty()) {
            assertEquals(GetBetActivity.class.getName(), pay.intent.getComponent().getClassName());
            assertEquals(798, pay.requestCode);
        } else {
            assertEquals(FirstChargeActivity.class.getName(), pay.intent.getComponent().getClassName());
        }

        // clear signs out both in memory and in the stored preferences; reloading from preferences
        // still gives a null user.
        assertTrue(call(view, "4", "pp_account", "clear", "{}"));
        assertEquals(0, answer(view, "4").getInt("code"));
        assertNull(PPApplication.mUser);
        PPApplication.getInstance().loadUserInfoFromLocalPreference();
        assertNull(PPApplication.mUser);
        assertTrue(call(view, "5", "pp_account", "getSystemInfo", "{}"));
        // Once signed out, getSystemInfo answers code 1 with err "用户未登录" instead of the account
        // data.
        assertEquals(1, answer(view, "5").getInt("code"));
        assertEquals("用户未登录", answer(view, "5").getString("err"));

        // Signed out, login opens the login screen; closed without logging in, the page hears code 1.
        assertTrue(call(view, "6", "pp_account", "login", "{\"url\":\"" + ApiConfig.HELP_URL + "\"}"));
        IntentForResult login = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(123, login.requestCode);
        // Cancelling the login screen delivers the pending callback for id 6 with code 1.
        shadowOf(web).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, answer(view, "6").getInt("code"));
        // Logged in there, the page reloads the given url with the new token.
        assertTrue(call(view, "7", "pp_account", "login", "{\"url\":\"" + ApiConfig.SERVICE_URL + "\"}"));
        login = shadowOf(web).getNextStartedActivityForResult();
        // Signs in before delivering RESULT_OK, so the web screen finds the new user when it
        // reloads the url given in params. That reload carries the new Gtoken.
        logIn("13900000902");
        shadowOf(web).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertEquals(ApiConfig.SERVICE_URL, shadowOf(view).getLastLoadedUrl());
        assertEquals(PPApplication.mUser.gtoken, shadowOf(view).getLastAdditionalHttpHeaders().get("Gtoken"));

        // No history is left after the reload, so back finishes the screen.
        assertTrue(call(view, "8", "pp_back", "back", "{}"));
        assertTrue(web.isFinishing());
    }

    /** Starts the app with the stand-in offering an update and returns the main screen showing the prompt. */
    static Activity startWithUpdate(boolean force) {
        PPApplication.mUser = null;
        // Waits for any config fetch still running from an earlier test, so the update flag set
        // next applies to the fetch this splash starts.
        Phone.waitFor(() -> !AppConfigManager.is_fetching, 5000);
        Phone.backend().setUpdate(true, force);
        try {
            // Clearing has_init makes the splash fetch the config again, which is where the update
            // offer is read.
            ApiConfig.has_init = false;
            Activity splash = Robolectric.buildActivity(OpenAdActivity.class).setup().get();
            assertTrue(Phone.waitFor(() -> ApiConfig.has_init, 5000));
            return Phone.follow(splash, Duration.ofSeconds(2));
        } finally {
            // Clears the offer even if an assertion above fails, so later tests start without an
            // update prompt.
            Phone.backend().setUpdate(false, false);
        }
    }

    @Test
    public void updateDownloadsTheFileAndAsksToInstall() throws Exception {
        Activity main = startWithUpdate(false);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof TitledConfirmDialog);
        String shown = Phone.texts(prompt.getWindow().getDecorView());
        assertTrue(shown, shown.contains("发现新版本") && shown.contains("修复已知问题，体验更流畅"));
        // Accepting the prompt starts the download and shows a progress dialog, which becomes the
        // latest dialog.
        prompt.findViewById(R.id.submit).performClick();

        Dialog progress = ShadowDialog.getLatestDialog();
        // Left and come back to while it downloads, the app neither asks again nor stops the download.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // Pausing and resuming the main screen must not raise a second prompt or dialog; the same
        // progress dialog stays latest.
        assertSame(progress, ShadowDialog.getLatestDialog());
        // The install intent is the sign that the download finished, so up to ten seconds are
        // allowed for it.
        assertTrue(Phone.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 10000));
        assertEquals("100%", ((TextView) progress.findViewById(R.id.progress_num)).getText().toString());
        assertFalse(progress.isShowing());
        String url = AppConfigManager.versionInfo.url;
        assertEquals(Phone.backend().url() + "download/millionaire.apk", url);
        // The download is saved in the external cache dir under the MD5 of its URL plus ".apk";
        // this is the path the install intent must point at.
        File apk = new File(CacheDirs.getExternalCacheDir(main), Md5Utils.encryptMD5(url) + ".apk");
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(apk), install.getData());
        try (InputStream served = new URL(url).openStream()) {
            // The saved file must match the served bytes exactly.
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
    }

    @Test
    public void cancellingAForcedUpdateClosesTheApp() {
        Activity main = startWithUpdate(true);
        // Read before the click. Robolectric's paused looper does not move the clock by itself, so
        // the exit task must be due exactly 300 ms after this value.
        long now = SystemClock.uptimeMillis();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        Phone.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The exit is posted 300 ms on; the clock is never let run that far.
        assertEquals(now + 300, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());
    }

    @Test
    public void callInfoIsParsedAndUnknownModelAnswersCodeOne() throws Exception {
        PPApplication.mUser = null;
        Activity web = openPage(ApiConfig.HELP_URL);
        WebView view = webView(web);
        // Other prompts are left to the WebView's own dialog; broken call info is confirmed and dropped.
        assertFalse(prompt(view, "你的昵称?"));
        // A broken call is claimed and confirmed but gets no reply, so the last loaded URL stays
        // the page itself.
        assertTrue(prompt(view, "__native_call=>{\"model\":"));
        assertEquals(ApiConfig.HELP_URL, shadowOf(view).getLastLoadedUrl());

        // callbackId given as the number 7 is still answered under the id "7". An unknown model
        // answers code 1 with an error naming it.
        assertTrue(prompt(view, "__native_call=>{\"model\":\"pp_share\",\"action\":\"share\",\"callbackId\":7}"));
        JSONObject unknown = answer(view, "7");
        assertEquals(1, unknown.getInt("code"));
        assertEquals("model:pp_share is not exist...", unknown.getString("err"));
        assertTrue(prompt(view, "__native_call=>{\"model\":\"pp_account\",\"action\":\"getSystemInfo\",\"callbackId\":\"8\"}"));
        assertEquals("用户未登录", answer(view, "8").getString("err"));
        // Signed out, info asks for a login and answers once it is left; login without params opens it too.
        assertTrue(call(view, "10", "pp_account", "info", "\"\""));
        IntentForResult info = shadowOf(web).getNextStartedActivityForResult();
        shadowOf(web).receiveResult(info.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, answer(view, "10").getInt("code"));
        assertTrue(prompt(view, "__native_call=>{\"model\":\"pp_account\",\"action\":\"login\",\"callbackId\":\"11\"}"));
        // login without params still opens the login screen with request code 123.
        assertEquals(123, shadowOf(web).getNextStartedActivityForResult().requestCode);

        // params may come as an object or as JSON text.
        assertTrue(prompt(view, "__native_call=>{\"model\":\"pp_account\",\"action\":\"login\",\"callbackId\":\"9\","
                + "\"params\":\"{\\\"url\\\":\\\"" + ApiConfig.SERVICE_URL + "\\\"}\"}"));
        IntentForResult login = shadowOf(web).getNextStartedActivityForResult();
        logIn("13900000903");
        shadowOf(web).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertEquals(ApiConfig.SERVICE_URL, shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void pageTitleIsCutAfterFourteenCharacters() {
        Activity web = openPage(ApiConfig.HELP_URL);
        WebView view = webView(web);
        // Fourteen characters fit as they are. With fifteen, the first fourteen are kept and "..."
        // is appended.
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "一二三四五六七八九十一二三四");
        assertEquals(" 一二三四五六七八九十一二三四", title(web));
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "一二三四五六七八九十一二三四五");
        assertEquals(" 一二三四五六七八九十一二三四...", title(web));
    }

    /**
     * Counts listener calls so a test can wait until either outcome arrives and then check which
     * one it was.
     */
    static class Download implements ApkDownloadTask.DownloadListener {
        int succ, failed;

        public void downloadSucc() { succ++; }
        public void downloadFailed() { failed++; }
        public void downloadProgress(int progress) { }
    }

    @Test
    public void downloadReusesTheCachedFileAndReportsAFailure() throws Exception {
        // A bare Activity hosts the task, so the install intent it starts can be read from this
        // activity's shadow.
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        // Neither file is on the stand-in: a cached one is installed as it is, a missing one fails.
        String cachedUrl = Phone.backend().url() + "download/old.apk";
        Download cached = new Download();
        ApkDownloadTask task = new ApkDownloadTask(main, cachedUrl, cached);
        // Writes a file at the exact path the task checks for this URL. Success with the bytes
        // unchanged shows the cached file was used and nothing was fetched.
        File apk = task.getDownloadedFileByUrl(cachedUrl);
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        task.execute();
        assertTrue(Phone.waitFor(() -> cached.succ + cached.failed > 0, 5000));
        assertEquals(1, cached.succ);
        assertEquals(Uri.fromFile(apk), shadowOf(main).getNextStartedActivity().getData());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(apk.toPath()));

        Download missing = new Download();
        // The server has no such file, so only downloadFailed is called and no install screen is
        // started.
        new ApkDownloadTask(main, Phone.backend().url() + "download/none.apk", missing).execute();
        assertTrue(Phone.waitFor(() -> missing.failed > 0, 5000));
        assertEquals(0, missing.succ);
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}

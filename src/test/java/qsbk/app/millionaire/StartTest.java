/*
 * Drives the app from its splash screen, OpenAdActivity, to the main screen under Robolectric, and
 * checks the main screen's tabs, its login redirects and its two-press back exit. The first test
 * follows the splash's intent by hand: it builds MainActivity from that intent, then taps and
 * swipes the tabs. The second test stops the backend, expects NetworkStatusActivity to end on its
 * error panel, then restarts the backend on the same port and retries until MainActivity is
 * started. Both tests touch static app state (PPApplication.mUser, ApiConfig.has_init,
 * AppConfigManager.is_fetching), which they reset or wait on before starting.
 */
package qsbk.app.millionaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import qsbk.app.millionaire.utils.ApiConfig;
import qsbk.app.millionaire.utils.AppConfigManager;
import qsbk.app.millionaire.view.LoginActivity;
import qsbk.app.millionaire.view.MainActivity;
import qsbk.app.millionaire.view.NetworkStatusActivity;
import qsbk.app.millionaire.view.OpenAdActivity;
import stubs.host.Phone;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Collects every text under the activity's decor view into one string, so a check can search
     * the whole window at once.
     */
    private static String screen(Activity a) {
        return Phone.texts(a.getWindow().getDecorView());
    }

    @Test
    public void startReachesTabsFilledFromBackend() {
        // Clears any user left by an earlier test, so this start runs signed out.
        PPApplication.mUser = null;
        ActivityController<OpenAdActivity> splash = Robolectric.buildActivity(OpenAdActivity.class).setup();
        // Left and resumed within its 2 s, the splash still opens the main screen once.
        splash.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The first read takes the queued main-screen intent; the second must find nothing, which
        // proves the pause and resume did not queue a second start.
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        // The main screen is built from the splash's own intent, so any extras the splash set
        // reach it.
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Phone.settle();
        // The tab text comes from the backend, so the check waits for it instead of reading it at
        // once.
        assertTrue(Phone.waitFor(() -> screen(main).contains("幸运转盘"), 5000));

        // The pager is expected to sit on item 1 after this tab is opened, which the swipe check
        // below relies on.
        main.findViewById(R.id.publish_rel).performClick();
        assertTrue(Phone.waitFor(() -> screen(main).contains("万"), 5000));

        main.findViewById(R.id.my_rel).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A swipe on to the my page asks for a login too and leaves the store page shown.
        ViewPager pager = main.findViewById(R.id.pager);
        pager.setCurrentItem(2, true);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Item 1 is the page the publish tab opened, so the swipe to item 2 was turned back.
        assertEquals(1, pager.getCurrentItem());

        // The first back press only shows the exit hint and must leave the activity running.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The toast uses a custom layout, so its text is read from the title view inside it.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.title);
        assertEquals("再按一次返回键退出", toast.getText().toString());
        assertTrue(!main.isFinishing());
        // A second press, sent with no clock advance since the first, finishes the main screen.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void backendDownEndsOnErrorPanelAndRetryReachesTabs() throws Exception {
        // Waits until no config fetch is in flight, so a fetch that started earlier cannot finish
        // the setup while the backend is down.
        Phone.waitFor(() -> !AppConfigManager.is_fetching, 5000);
        // Forces the app to redo its API setup, which the stopped backend will make fail.
        ApiConfig.has_init = false;
        // The port is kept so the backend can come back at the address the app already uses.
        int port = Phone.stopBackend();
        Activity status;
        try {
            Activity splash = Robolectric.buildActivity(OpenAdActivity.class).setup().get();
            // Phone.follow is given the splash and a 2 s delay and returns the screen the splash
            // opened.
            status = Phone.follow(splash, Duration.ofSeconds(2));
            assertTrue(status instanceof NetworkStatusActivity);
            Phone.settle();
            // Runs 6 s of scheduled main-looper work, so the status screen's delayed steps finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            View error = status.findViewById(R.id.error_lin);
            assertTrue(Phone.waitFor(() -> error.getVisibility() == View.VISIBLE, 5000));
        } finally {
            // Runs even when an assertion above fails, so later tests still find the backend up.
            Phone.startBackend(port);
        }
        // With the backend up again, refresh reruns the setup: it sets ApiConfig.has_init,
        // finishes the status screen and starts MainActivity.
        status.findViewById(R.id.refresh).performClick();
        assertTrue(Phone.waitFor(() -> status.isFinishing(), 5000));
        assertTrue(ApiConfig.has_init);
        assertEquals(MainActivity.class.getName(),
                shadowOf(status).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * These Robolectric tests drive app start-up and LoginPresenter against the Phone backend, with
 * Screen recording the presenter's callbacks. The work finishes asynchronously, so each step polls
 * a condition with Phone.waitFor for up to 5000 ms and asserts its boolean result. Each login test
 * uses its own phone number.
 */
package qsbk.app.millionaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qsbk.app.millionaire.presenter.LoginPresenter;
import qsbk.app.millionaire.utils.ApiConfig;
import qsbk.app.millionaire.utils.AppConfigManager;
import qsbk.app.millionaire.view.user.LoginListener;
import stubs.host.Phone;

@RunWith(RobolectricTestRunner.class)
public class AccountStartTest {

    /** Records what the presenter tells the login screen. */
    static class Screen implements LoginListener {
        boolean codeSent, loggedIn;
        String error;

        public void getSmsCodeSucc() { codeSent = true; }
        public void loginSucc() { loggedIn = true; }
        public void getSmsCodeFailed(int code, String message) { error = message; }
        public void loginFailed(int code, String message) { error = message; }
        public void showError(int code, String message) { error = message; }
    }

    @Test
    public void startFetchesConfigFromBackend() {
        // Lets any fetch already in progress finish first, so it cannot set has_init after the
        // reset below and pass the check on its own.
        Phone.waitFor(() -> !AppConfigManager.is_fetching, 5000);
        ApiConfig.has_init = false;
        PPApplication.getInstance().init();
        assertTrue(Phone.waitFor(() -> ApiConfig.has_init, 5000));
    }

    @Test
    public void loginWithPrintedCodeStoresUserAndRestartLoadsIt() {
        Screen screen = new Screen();
        LoginPresenter presenter = new LoginPresenter(screen);
        String phone = "13800000001";
        presenter.getSmsCode(phone, null);
        assertTrue(Phone.waitFor(() -> screen.codeSent, 5000));
        // Logs in with the code the backend issued for this number.
        presenter.login(phone, Phone.backend().smsCode(phone));
        assertTrue(Phone.waitFor(() -> screen.loggedIn, 5000));
        String token = PPApplication.mUser.gtoken;
        int id = PPApplication.mUser.user_id;
        assertNotNull(token);

        // With the in-memory user cleared, the checks below can only pass from what was saved
        // locally.
        PPApplication.mUser = null;
        PPApplication.getInstance().loadUserInfoFromLocalPreference();
        assertEquals(id, PPApplication.mUser.user_id);
        assertEquals(token, PPApplication.mUser.gtoken);
        assertEquals(phone, PPApplication.mUser.tel);
    }

    @Test
    public void wrongCodeIsRefusedWithServerMessage() {
        Screen screen = new Screen();
        LoginPresenter presenter = new LoginPresenter(screen);
        String phone = "13800000002";
        presenter.getSmsCode(phone, null);
        assertTrue(Phone.waitFor(() -> screen.codeSent, 5000));
        // Picks whichever of "0000" and "1111" differs from the real code, so the login has to
        // fail.
        String wrong = Phone.backend().smsCode(phone).equals("0000") ? "1111" : "0000";
        // Cleared first, so the assertNull below shows that the failed login stored no user.
        PPApplication.mUser = null;
        presenter.login(phone, wrong);
        assertTrue(Phone.waitFor(() -> screen.error != null, 5000));
        assertNull(PPApplication.mUser);
        assertTrue(screen.error.length() > 0);
    }
}

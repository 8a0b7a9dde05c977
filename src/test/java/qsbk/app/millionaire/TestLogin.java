/*
 * Signs a number in by driving the app's LoginPresenter directly, with this class as its listener:
 * it requests an SMS code, reads the issued code from Phone.backend(), logs in, and returns
 * PPApplication.mUser.
 */
package qsbk.app.millionaire;

import static org.junit.Assert.assertTrue;

import qsbk.app.millionaire.model.User;
import qsbk.app.millionaire.presenter.LoginPresenter;
import qsbk.app.millionaire.view.user.LoginListener;
import stubs.host.Phone;

/** Logs a phone in through the app's LoginPresenter with the code the stand-in printed. */
public class TestLogin implements LoginListener {
    /**
     * Only the success callbacks set these flags, so a failure leaves them false and the waits
     * below fail their asserts.
     */
    private boolean mSent, mIn;

    public void getSmsCodeSucc() { mSent = true; }
    public void loginSucc() { mIn = true; }
    public void getSmsCodeFailed(int code, String message) { }
    public void loginFailed(int code, String message) { }
    public void showError(int code, String message) { }

    public static User logIn(String phone) {
        TestLogin screen = new TestLogin();
        LoginPresenter presenter = new LoginPresenter(screen);
        presenter.getSmsCode(phone, null);
        assertTrue(Phone.waitFor(() -> screen.mSent, 5000));
        // The code is read only after the send has been confirmed, so it is the one this request
        // issued.
        presenter.login(phone, Phone.backend().smsCode(phone));
        assertTrue(Phone.waitFor(() -> screen.mIn, 5000));
        return PPApplication.mUser;
    }
}

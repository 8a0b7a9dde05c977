/*
 * Callbacks for SMS-code requests and login, with separate failures and a general error hook.
 */
package qsbk.app.millionaire.view.user;

public interface LoginListener {
    void getSmsCodeSucc();

    void loginSucc();

    void getSmsCodeFailed(int code, String message);

    void loginFailed(int code, String message);

    void showError(int code, String message);
}

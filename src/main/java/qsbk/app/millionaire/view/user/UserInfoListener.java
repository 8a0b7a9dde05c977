/*
 * Callbacks for fetching user info and for logout, each with a success and a failure method.
 */
package qsbk.app.millionaire.view.user;

import qsbk.app.millionaire.model.User;

public interface UserInfoListener {
    void getUserInfoSucc(User user);

    void getUserInfoFailed(int code, String message);

    void logoutSucc();

    void logoutError(int code, String message);
}

/*
 * Reports a user update: success gives a User, failure a code and message.
 */
package qsbk.app.millionaire.view.user;

import qsbk.app.millionaire.model.User;

public interface UpdateListener {
    void updateSucc(User user);

    void updateError(int code, String message);
}

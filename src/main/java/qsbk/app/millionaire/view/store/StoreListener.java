/*
 * Purchase and store callbacks; buySucc is overloaded, one form taking only the value and the
 * other adding an end flag, message and code.
 */
package qsbk.app.millionaire.view.store;

import qsbk.app.millionaire.model.Order;

public interface StoreListener {
    void buySucc(long val, boolean isEnd, String message, int code);

    void buySucc(long val);

    void buyError(int code, String message);

    void getStoreSucc(Order order);

    void getStoreError(int code, String message);
}

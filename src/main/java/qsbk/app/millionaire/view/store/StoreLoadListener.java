/*
 * Callbacks for a paged store load that delivers banners, winners and orders in one result, plus
 * hooks to show or clear the login item.
 */
package qsbk.app.millionaire.view.store;

import java.util.ArrayList;

import qsbk.app.millionaire.model.BannerList;
import qsbk.app.millionaire.model.Order;
import qsbk.app.millionaire.model.StoreWinnerList;

public interface StoreLoadListener {
    void loadSucc(int page, boolean hasMore, BannerList banners, StoreWinnerList winners, ArrayList<Order> orders);

    void getStoreError(int code, String message);

    void showLogigItem();

    void clearLoginItem();
}

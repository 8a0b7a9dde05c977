/*
 * Loads one page of the store home through StoreLoader and parses three parts of the reply: the
 * banner list, the winner slider messages and the goods orders. All parts are delivered together
 * with the page and has_more to a StoreLoadListener view in a single loadSucc call. A model can be
 * injected through the two-argument constructor. Every view call checks for null, so onDestroy can
 * detach the view.
 */
package qsbk.app.millionaire.presenter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.millionaire.api.StoreLoader;
import qsbk.app.millionaire.model.BannerList;
import qsbk.app.millionaire.model.Order;
import qsbk.app.millionaire.model.StoreWinnerList;
import qsbk.app.millionaire.utils.http.HttpCallback;
import qsbk.app.millionaire.view.store.StoreLoadListener;

public class StorePresenter {
    public StoreLoadListener storeView;
    public StoreLoader storeModel;

    /**
     * Leaves storeModel null, so it must be assigned before getStoreGoods is called.
     */
    public StorePresenter() {

    }

    public StorePresenter(StoreLoadListener view) {
        this.storeView = view;
        storeModel = new StoreLoader();
    }

    /**
     * Lets the caller supply the StoreLoader instead of creating a new one.
     */
    public StorePresenter(StoreLoadListener view,StoreLoader model){
        this.storeView=view;
        this.storeModel=model;

    }


    public void getStoreGoods(int page) {
        storeModel.getStoreGoods(page, new HttpCallback() {
            @Override
            public void onRealSuccess(String jsonStr) {
                super.onRealSuccess(jsonStr);
                try {
                    JSONObject object = new JSONObject(jsonStr);
                    // This shadows the request's page, so the view receives the page number the
                    // server reports, or 0 if it is absent.
                    int page = object.optInt("page");
                    boolean hasmore = object.optBoolean("has_more");
                    //首页banner
                    BannerList banner = new BannerList();
                    JSONArray array = object.optJSONArray("banner_list");
                    if (array != null && array.length() > 0) {
                        banner.parseJsonToHomeBanner(array);
                    }

                    //首页轮播 Winner信息
                    StoreWinnerList storeWinnerList = new StoreWinnerList();
                    JSONArray storeWinnerJSONArray = object.optJSONArray("slider_msg");
                    if (storeWinnerJSONArray != null && storeWinnerJSONArray.length() > 0)
                        storeWinnerList.parseJsonToStoreWinnerList(storeWinnerJSONArray);


                    JSONArray orderArray = object.optJSONArray("order_list");
                    // data stays an empty list when order_list is missing or empty.
                    ArrayList<Order> data = new ArrayList<>();
                    if (orderArray != null && orderArray.length() > 0) {
                        for (int i = 0; i < orderArray.length(); i++) {
                            Order order = new Order();
                            // A non-object entry gives null here, which is passed to
                            // parseFromJsonObject, and the order is still added.
                            order.parseFromJsonObject(orderArray.optJSONObject(i));
                            // Each order is tagged TYPE_STORE for the list layout, in contrast
                            // with TYPE_DETAILS on the details screen.
                            order.showType = Order.TYPE_STORE;
                            data.add(order);
                        }
                    }


                    if (storeView != null) {
                        storeView.loadSucc(page, hasmore, banner,storeWinnerList, data);
                    }

                } catch (JSONException e) {
                    // On a parse failure the stack trace is printed and the view gets neither
                    // loadSucc nor getStoreError.
                    e.printStackTrace();
                }
            }

            @Override
            public void onRealFailed(int code, String msg) {
                super.onRealFailed(code, msg);
                if (storeView != null) {
                    storeView.getStoreError(code, msg);
                }
            }
        });
    }

    /**
     * Detaches the view so later replies are dropped by the null checks above.
     */
    public void onDestroy() {
        if (storeView != null)
            storeView = null;
    }
}

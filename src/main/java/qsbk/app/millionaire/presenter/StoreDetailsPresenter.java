/*
 * Serves one store item through GoodsPurchaser: it loads its details, buys it, or buys it as a
 * test item, and reports to a StoreListener view. Details arrive as an Order tagged TYPE_DETAILS.
 * A normal purchase returns only a cid. A test purchase also returns is_first, a type and the raw
 * reply. Both purchase paths share buyError for failures, and parse errors go through onFailed
 * with code -1. Each view call is guarded by a null check so onDestroy can detach the view.
 */
package qsbk.app.millionaire.presenter;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.millionaire.api.GoodsPurchaser;
import qsbk.app.millionaire.model.Order;
import qsbk.app.millionaire.utils.http.HttpCallback;
import qsbk.app.millionaire.view.store.StoreListener;

public class StoreDetailsPresenter {
    public StoreListener storegGoodsDetailsView;
    public GoodsPurchaser storeDetailsModel;

    /**
     * Leaves storeDetailsModel null, so it must be assigned before any request method runs.
     */
    public StoreDetailsPresenter() {
    }

    public StoreDetailsPresenter(StoreListener view) {
        this.storegGoodsDetailsView = view;
        storeDetailsModel = new GoodsPurchaser();
    }

    public void getGoodsDetails(int goodsId) {
        storeDetailsModel.getDetails(goodsId, new HttpCallback() {
            @Override
            public void onRealSuccess(String jsonStr) {
                super.onRealSuccess(jsonStr);
                try {
                    JSONObject object = new JSONObject(jsonStr);
                    JSONObject orderObject = object.optJSONObject("order");
                    // If the reply has no order object, the view is not notified at all.
                    if (orderObject != null) {
                        Order order = new Order();
                        // This reads the same order key again, so it parses the object that was
                        // just checked for null.
                        order.parseFromJsonObject(object.optJSONObject("order"));
                        // showType is set after parsing, which tags the order for the detail
                        // layout whatever the parse left there.
                        order.showType = Order.TYPE_DETAILS;
                        if (storegGoodsDetailsView != null) {
                            storegGoodsDetailsView.getStoreSucc(order);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailed(-1, "数据解析出错");
                }
            }

            @Override
            public void onRealFailed(int code, String msg) {
                super.onRealFailed(code, msg);
                if (storegGoodsDetailsView != null) {
                    storegGoodsDetailsView.getStoreError(code, msg);
                }
            }
        });
    }

    /**
     * 购买商品
     */
    public void buy(int goodsId) {
        storeDetailsModel.buy(goodsId, new HttpCallback() {
            @Override
            public void onRealSuccess(String jsonStr) {
                super.onRealSuccess(jsonStr);
                try {
                    JSONObject object = new JSONObject(jsonStr);
                    // optLong gives 0 when cid is missing, and the view still gets buySucc with
                    // that 0.
                    long cid = object.optLong("cid");
                    if (storegGoodsDetailsView != null) {
                        storegGoodsDetailsView.buySucc(cid);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailed(-1, "数据解析出错");
                }
            }

            @Override
            public void onRealFailed(int code, String msg) {
                super.onRealFailed(code, msg);
                if (storegGoodsDetailsView != null) {
                    storegGoodsDetailsView.buyError(code, msg);
                }
            }
        });
    }

    /**
     * 购买测试商品
     */
    public void buyTestGoods(int goodsId) {
        storeDetailsModel.buyTestGoods(goodsId, new HttpCallback() {
            @Override
            public void onRealSuccess(String jsonStr) {
                super.onRealSuccess(jsonStr);
                try {
                    JSONObject object = new JSONObject(jsonStr);
                    boolean isFirst = object.optBoolean("is_first");
                    long cid = object.optLong("cid");
                    // optInt gives 0 for a missing type, just as a missing is_first reads as
                    // false.
                    int goodType = object.optInt("type");
                    if (storegGoodsDetailsView != null) {
                        // The whole reply string is passed along, so the view can read fields this
                        // presenter does not extract.
                        storegGoodsDetailsView.buySucc(cid, isFirst, jsonStr, goodType);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailed(-1, "数据解析出错");
                }
            }

            @Override
            public void onRealFailed(int code, String msg) {
                super.onRealFailed(code, msg);
                if (storegGoodsDetailsView != null) {
                    // This shares buyError with buy, so the view cannot tell from the callback
                    // which purchase failed.
                    storegGoodsDetailsView.buyError(code, msg);
                }
            }
        });
    }

    /**
     * Drops the view reference. The callbacks above check it, so later replies are dropped.
     */
    public void onDestroy() {
        if (storegGoodsDetailsView != null) {
            storegGoodsDetailsView = null;
        }
    }
}

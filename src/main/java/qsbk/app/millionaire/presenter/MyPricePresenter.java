/*
 * Loads pages of award orders through MyPriceLoader and hands them to a PriceListener view. A
 * request carries a cursor id, a page number and a state filter. The reply's last_cid and has_more
 * go back to the view with the parsed ExchangeOrder list, so the caller can ask for the next page.
 * Replies that cannot be read end in onFailed with code -1.
 */
package qsbk.app.millionaire.presenter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.millionaire.api.MyPriceLoader;
import qsbk.app.millionaire.model.ExchangeOrder;
import qsbk.app.millionaire.utils.http.HttpCallback;
import qsbk.app.millionaire.view.exchange.PriceListener;

public class MyPricePresenter {
    public PriceListener myPriceView;
    public MyPriceLoader myPriceModel;

    public MyPricePresenter() {
    }

    public MyPricePresenter(PriceListener view) {
        this.myPriceView = view;
        myPriceModel = new MyPriceLoader();
    }

    /**
     * lastCid and page are forwarded unchanged to the loader. The callback reads its own last_cid
     * from the reply and does not reuse this argument.
     */
    public void getMyPrice(long lastCid, int page, String state) {
        myPriceModel.getMyPrice(lastCid, page, state, new HttpCallback() {
            @Override
            public void onRealSuccess(String jsonStr) {
                super.onRealSuccess(jsonStr);
                try {
                    JSONObject object = new JSONObject(jsonStr);
                    // This local value shadows the parameter. optLong yields 0 when last_cid is
                    // missing, and that 0 is what the view receives.
                    long lastCid = object.optLong("last_cid");
                    boolean hasmore = object.optBoolean("has_more");
                    JSONArray array = object.optJSONArray("award_list");
                    if (array != null && array.length() >= 0) {
                        ArrayList<ExchangeOrder> data = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            // Entries that are not JSON objects come back as null and are skipped.
                            // For example, an array of three with one string in it yields two
                            // orders.
                            JSONObject item = array.optJSONObject(i);
                            if (item != null) {
                                ExchangeOrder order = new ExchangeOrder();
                                order.parsePriceFromJSONObject(item);
                                if (order != null)
                                    data.add(order);
                            }
                        }

                        if (myPriceView != null) {
                            myPriceView.getPriceSucc(lastCid, hasmore, data);
                        }
                    } else {
                        // When award_list is absent, the view is not called directly here. The
                        // failure goes through onFailed with -1.
                        onFailed(-1, "数据解析出错");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailed(-1, "数据解析出错");
                }
            }

            @Override
            public void onRealFailed(int code, String msg) {
                super.onRealFailed(code, msg);
                if (myPriceView != null) {
                    myPriceView.getPriceError(code, msg);
                }
            }
        });
    }

    /**
     * Detaches the view, so a reply that arrives later reaches neither getPriceSucc nor
     * getPriceError.
     */
    public void onDestroy() {
        if (myPriceView != null)
            myPriceView = null;
    }
}

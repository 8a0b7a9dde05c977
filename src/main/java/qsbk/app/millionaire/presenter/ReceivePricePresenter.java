/*
 * Fetches one award order by cid and the list of charge cards tied to it, both through
 * PriceLoader. Results go to a CardPriceListener view. Each request has its own success and error
 * methods on the view, so the two can run and fail independently. Parse failures go through
 * onFailed with code -1, and every view call is guarded by a null check so onDestroy can detach
 * the view.
 */
package qsbk.app.millionaire.presenter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.millionaire.api.PriceLoader;
import qsbk.app.millionaire.model.ChargeCard;
import qsbk.app.millionaire.model.ExchangeOrder;
import qsbk.app.millionaire.utils.http.HttpCallback;
import qsbk.app.millionaire.view.exchange.CardPriceListener;

public class ReceivePricePresenter {
    public CardPriceListener receiverPriceView;
    public PriceLoader receivePriceModel;

    /**
     * Leaves receivePriceModel null, so it must be set before getMyPrice or getCardList is used.
     */
    public ReceivePricePresenter() {
    }

    public ReceivePricePresenter(CardPriceListener view) {
        this.receiverPriceView = view;
        receivePriceModel = new PriceLoader();
    }

    public void getMyPrice(long cid) {
        receivePriceModel.getMyPrice(cid, new HttpCallback() {
            @Override
            public void onRealSuccess(String jsonStr) {
                super.onRealSuccess(jsonStr);
                try {
                    JSONObject object = new JSONObject(jsonStr);
                    // When the reply has no award object, item is null and is passed to
                    // parsePriceFromJSONObject as is, with no check here.
                    JSONObject item = object.optJSONObject("award");
                    ExchangeOrder order = new ExchangeOrder();
                    order.parsePriceFromJSONObject(item);
                    // The view gets the order object built from the reply.
                    if (receiverPriceView != null) {
                        receiverPriceView.getPriceSucc(order);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailed(-1, "数据解析出错");
                }
            }

            @Override
            public void onRealFailed(int code, String msg) {
                super.onRealFailed(code, msg);
                if (receiverPriceView != null) {
                    receiverPriceView.getPriceError(code, msg);
                }
            }
        });
    }

    public void getCardList(long cid) {
        receivePriceModel.getCardListPrice(cid, new HttpCallback() {
            @Override
            public void onRealSuccess(String jsonStr) {
                super.onRealSuccess(jsonStr);
                try {
                    JSONObject object = new JSONObject(jsonStr);
                    JSONArray array = object.optJSONArray("card_list");
                    // A present but empty card_list gives the view an empty list. Only a missing
                    // array takes the error path.
                    if (array != null && array.length() >= 0) {
                        ArrayList<ChargeCard> data = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            // A card is added for every index, including entries that are not
                            // objects, for which optJSONObject gives null. The list size therefore
                            // equals the array length.
                            ChargeCard card = new ChargeCard();
                            card.parseFromJSONObject(array.optJSONObject(i));
                            data.add(card);
                        }
                        if (receiverPriceView != null) {
                            receiverPriceView.getCardListSucc(data);
                        }
                    } else {
                        // A missing card_list uses a different message from the JSON parse failure
                        // below, though both carry code -1.
                        onFailed(-1, "数据出错");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailed(-1, "数据解析出错");
                }
            }

            @Override
            public void onRealFailed(int code, String msg) {
                super.onRealFailed(code, msg);
                if (receiverPriceView != null) {
                    // Card list failures go to getCardListError, not getPriceError, so the view
                    // can tell which request failed.
                    receiverPriceView.getCardListError(code, msg);
                }
            }
        });
    }

    public void onDestroy() {
        if (receiverPriceView != null)
            receiverPriceView = null;
    }
}

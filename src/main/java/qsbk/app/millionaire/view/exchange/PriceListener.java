package qsbk.app.millionaire.view.exchange;

import java.util.ArrayList;

import qsbk.app.millionaire.model.ExchangeOrder;

/**
 * Success gives the next cid, a more flag and the orders.
 */
public interface PriceListener {
    void getPriceSucc(long cid, boolean hasMore, ArrayList<ExchangeOrder> orders);

    void getPriceError(int code, String message);
}

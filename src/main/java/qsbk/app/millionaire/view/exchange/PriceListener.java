package qsbk.app.millionaire.view.exchange;

import java.util.ArrayList;

import qsbk.app.millionaire.model.ExchangeOrder;

/**
 * Success gives a total, an end flag and the orders.
 */
public interface PriceListener {
    void getPriceSucc(long totalVal, boolean isEnd, ArrayList<ExchangeOrder> orders);

    void getPriceError(int code, String message);
}

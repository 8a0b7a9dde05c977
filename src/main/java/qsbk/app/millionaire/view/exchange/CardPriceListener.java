/*
 * Callbacks for two requests: a price lookup succeeds with one exchange order and a card list with
 * charge cards, and each fails with a code and message.
 */
package qsbk.app.millionaire.view.exchange;

import java.util.ArrayList;

import qsbk.app.millionaire.model.ChargeCard;
import qsbk.app.millionaire.model.ExchangeOrder;

public interface CardPriceListener {
    void getPriceSucc(ExchangeOrder order);

    void getPriceError(int code, String message);


    void getCardListSucc(ArrayList<ChargeCard> cards);

    void getCardListError(int code, String message);
}

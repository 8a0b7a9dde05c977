/*
 * Fetches pages of the user's prizes from award/list, sending the last_cid cursor, the page size
 * and the state filter as query parameters.
 */
package qsbk.app.millionaire.api;

import qsbk.app.millionaire.utils.ApiConfig;
import qsbk.app.millionaire.utils.http.HttpCallback;

/**
 * Pages of the user's prizes.
 */
public class MyPriceLoader extends BusyLoader {

    /**
     * 我的奖品
     */
    public void getMyPrice(long lastCid, int count, String state, final HttpCallback callback) {
        send(service(ApiConfig.AwardService.class).getMyPrice(lastCid, count, state), callback);
    }
}

package qsbk.app.millionaire.api;

import qsbk.app.millionaire.utils.ApiConfig;
import qsbk.app.millionaire.utils.http.HttpCallback;

/**
 * One prize and its charge cards. One request at a time for both methods.
 */
public class PriceLoader extends BusyLoader {

    /**
     * 奖品详情
     */
    public void getMyPrice(long cid, final HttpCallback callback) {
        send(service(ApiConfig.AwardService.class).getPrice(cid), callback);
    }

    /**
     * 充值卡列表
     */
    public void getCardListPrice(long cid, final HttpCallback callback) {
        send(service(ApiConfig.AwardService.class).getCardList(cid), callback);
    }
}

package qsbk.app.millionaire.api;

import qsbk.app.millionaire.utils.ApiConfig;
import qsbk.app.millionaire.utils.http.HttpCallback;

/**
 * Goods details and purchases. One request at a time for all methods.
 */
public class GoodsPurchaser extends BusyLoader {

    /**
     * 商品详情
     */
    public void getDetails(int goodsId, final HttpCallback callback) {
        send(service(ApiConfig.StoreService.class).getDetails(goodsId), callback);
    }

    /**
     * 购买商品
     */
    public void buy(int goodsId, final HttpCallback callback) {
        send(service(ApiConfig.StoreService.class).buy(goodsId), callback);
    }

    /**
     * 购买测试商品
     */
    public void buyTestGoods(int goodsId, final HttpCallback callback) {
        send(service(ApiConfig.StoreService.class).buyTestGoods(goodsId), callback);
    }
}

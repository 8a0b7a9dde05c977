/*
 * Fetches one numbered page of store goods from store/list; a page asked for while another is
 * loading is dropped.
 */
package qsbk.app.millionaire.api;

import qsbk.app.millionaire.utils.ApiConfig;
import qsbk.app.millionaire.utils.http.HttpCallback;

/**
 * Store front pages.
 */
public class StoreLoader extends BusyLoader {

    /**
     * 商城列表
     */
    public void getStoreGoods(int page, final HttpCallback callback) {
        send(service(ApiConfig.StoreService.class).getStoreGoods(page), callback);
    }
}

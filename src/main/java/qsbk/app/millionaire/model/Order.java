/*
 * Model for one order together with its goods.
 */
package qsbk.app.millionaire.model;

import org.json.JSONObject;

import qsbk.app.millionaire.utils.json.JsonModel;

public class Order extends JsonModel {
    public static final int TYPE_STORE = 0;
    public static final int TYPE_DETAILS = 1;
    public static final int TYPE_PRICE = 2;

    public int id;
    public int weight;
    public Goods goods;
    public String created_at;
    public int gid;
    public int count;
    public int status;

    /**
     * New instances start as TYPE_STORE (0).
     */
    public int showType = TYPE_STORE;

    /**
     * Differs only in letter case from the inherited parseFromJSONObject. Only this method also
     * builds goods from "goods_info"; goods keeps its earlier value if that key is missing.
     */
    public void parseFromJsonObject(JSONObject json){
        parseFromJSONObject(json);
        JSONObject jsonGoods = json.optJSONObject("goods_info");
        if(jsonGoods != null){
            this.goods = new Goods();
            this.goods.parseFromJSONObject(jsonGoods);
        }
    }
}

/*
 * Data holder for one goods item. The TYPE_ values 0 to 3 are compared with ExchangeOrder.type to
 * pick which fields of an order's "extra" object are parsed.
 */
package qsbk.app.millionaire.model;

import qsbk.app.millionaire.utils.json.JsonModel;

public class Goods extends JsonModel {
    public int id;
    public String pic_url;
    public String name;
    public String desc;
    public String goods_desc;
    public int status;
    public int type;
    public long bean;
    public long rmb;
    public long replenish_delta;
    public long replenished_at;
    public String use_desc_url;
    public String created_at;
    public String pic;

    public static final int TYPE_FILL_ADDRESS = 0;
    public static final int TYPE_PHONE_CHARGE = 1;
    public static final int TYPE_FLOW_CHARGE = 2;
    public static final int TYPE_CHARGE_CARD = 3;
}

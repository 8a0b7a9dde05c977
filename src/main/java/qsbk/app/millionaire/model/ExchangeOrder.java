/*
 * Order record whose extra data depends on its type. parsePriceFromJSONObject first runs the
 * generic parse, then builds goods from "goods_info" and reads "extra" according to type, compared
 * with the Goods.TYPE_ values. Type 0 reads address fields, 3 reads a ChargeCard list, and 1 or 2
 * read only tel. The TYPE_ constants declared here run from -1 to 4 and are separate from the
 * Goods ones.
 */
package qsbk.app.millionaire.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import qsbk.app.millionaire.utils.json.JsonModel;

public class ExchangeOrder extends JsonModel {
    public static final int TYPE_TO_FILL = -1;
    public static final int TYPE_TO_CHARGE = 0;
    public static final int TYPE_HAS_CHARGE = 1;
    public static final int TYPE_TO_REBAKC = 2;
    public static final int TYPE_HAS_REBACK = 3;
    public static final int TYPE_TO_ABANDOM = 4;// 已经放弃

    public int id;
    public Goods goods;
    public String receiver;
    public String tel;
    public String address;
    public String company;
    public String express_num;
    public ArrayList<ChargeCard> cards;
    public long cid;
    public String created_at;
    public int status;
    public String status_desc;

    /**
     * Compared against Goods.TYPE_ constants in parsePriceFromJSONObject, so it has to come from
     * the generic parse before the extra block runs.
     */
    public int type;
    public int user_id;

    public void parsePriceFromJSONObject(JSONObject jOrder) {
        // A null argument leaves the order unchanged.
        if (jOrder != null) {
            parseFromJSONObject(jOrder);
            JSONObject jGoods = jOrder.optJSONObject("goods_info");
            // Without "goods_info", goods keeps its earlier value.
            if (jGoods != null) {
                Goods goods = new Goods();
                goods.parseFromJSONObject(jGoods);
                this.goods = goods;
            }

            JSONObject jExtra = jOrder.optJSONObject("extra");
            if (jExtra != null) {
                // 收货信息
                if (type == Goods.TYPE_FILL_ADDRESS) {
                    company = jExtra.optString("company");
                    receiver = jExtra.optString("receiver");
                    tel = jExtra.optString("tel");
                    express_num = jExtra.optString("express_num");
                    address = jExtra.optString("address");
                } else if (type == Goods.TYPE_CHARGE_CARD) { //已提交订单充值卡数据
                    JSONArray cardlist = jExtra.optJSONArray("card_list");
                    // cards stays null when card_list is absent or empty, so callers must check
                    // for null rather than for an empty list.
                    if (cardlist != null && cardlist.length() > 0) {
                        this.cards = new ArrayList<>();
                        for (int j = 0; j < cardlist.length(); j++) {
                            JSONObject jCard = cardlist.optJSONObject(j);
                            ChargeCard record = new ChargeCard();
                            record.parseFromJSONObject(jCard);
                            this.cards.add(record);
                        }
                    }
                } else if (type == Goods.TYPE_PHONE_CHARGE || type == Goods.TYPE_FLOW_CHARGE) { //话费或流量充值
                    tel = jExtra.optString("tel");
                }
            }
        }
    }
}

/*
 * Data holder for one charge product with its price, discount and bean amounts; it adds no parsing
 * of its own beyond JsonModel.
 */
package qsbk.app.millionaire.model;

import qsbk.app.millionaire.utils.json.JsonModel;

public class ChargeProduct extends JsonModel {
    public int id;
    public String icon_url;
    public int money;
    public float discount;
    public int bean;
    public int gift;
    public String bean_str;
    public String create_at;
    public String effected_at;
    public int last_days;
    public int status;
}

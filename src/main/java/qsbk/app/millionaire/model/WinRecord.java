/*
 * Data holder for one winning record. New instances start with type TYPE_HOME (1) and category
 * category_NORMAL (0). The constant used for that default is declared below the field, which
 * compiles because it is a compile-time constant.
 */
package qsbk.app.millionaire.model;

import qsbk.app.millionaire.utils.json.JsonModel;

public class WinRecord extends JsonModel {

    public static final int TYPE_HOME = 1;
    public static final int TYPE_STORE = 2;

    public long bean;
    public String goods_name; //"商品名称",
    public String game_name; //"游戏类型",
    public String user_name; //"中奖用户名",
    public String desc;   //描述信息,
    public int type = TYPE_HOME;
    public int category = category_NORMAL;

    public static final int category_GOLD = 1;
    public static final int category_NORMAL = 0;
}

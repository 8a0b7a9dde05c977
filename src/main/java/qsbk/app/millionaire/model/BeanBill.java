/*
 * Data holder for one bean bill entry, filled through JsonModel; TYPE_CHARGE (0) and TYPE_CONSUME
 * (1) are the values defined for comparison with type.
 */
package qsbk.app.millionaire.model;

import qsbk.app.millionaire.utils.json.JsonModel;

public class BeanBill extends JsonModel {
    public int id;
    public int user_id;
    public String type_desc;
    public String created_at;
    public int bean;
    public int type;
    public int status;

    public static final int TYPE_CHARGE = 0;
    public static final int TYPE_CONSUME = 1;

}

/*
 * Holds one rebate record and builds it from a JSON string. parseRebateFromString runs the
 * inherited parseFromJSONObject over the whole object, then parses the nested to_user_info object
 * into a new User stored in userInfo. A string that is not valid JSON yields null instead of an
 * exception.
 */
package qsbk.app.millionaire.model;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.millionaire.utils.json.JsonModel;

public class Rebate extends JsonModel {

    /**
     * The values 1 and 2 match the type argument of RebateApi.getMyRebate.
     */
    public static final int TYPE_ALL = 1;
    public static final int TYPE_DETAILS = 2;

    public long id;
    public long cid;
    public String created_at;
    public double employee_fee;
    public String employee_fee_str;// 返利金额
    public long bean;
    public String bean_str;// 模特豆
    public int fromid;
    public int toid;
    public String type_desc;// 类型描述(返利类型)
    public int status;// 兑换状态
    public int type;
    public int level;// 积粉等级
    public String level_icon;// 积粉等级icon
    public User userInfo;// 用户信息

    public int realType;

    /**
     * Returns null when the JSONObject constructor throws JSONException, so callers must check for
     * null.
     */
    public static Rebate parseRebateFromString(String jsonStr) {
        Rebate rebate;
        try {
            rebate = new Rebate();
            JSONObject object = new JSONObject(jsonStr);
            rebate.parseFromJSONObject(object);

            User user = new User();
            // optJSONObject yields null when to_user_info is missing or not an object, and that
            // null is what User.parseFromJSONObject receives; userInfo is set to the new User
            // either way.
            user.parseFromJSONObject(object.optJSONObject("to_user_info"));
            rebate.userInfo = user;
        } catch (JSONException e) {
            e.printStackTrace();
            rebate = null;
        }
        return rebate;
    }
}

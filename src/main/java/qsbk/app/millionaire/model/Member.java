/*
 * Model for a member entry. parseMemberFromString reads the generic fields and then a nested User
 * from "to_user_info".
 */
package qsbk.app.millionaire.model;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.millionaire.utils.json.JsonModel;

public class Member extends JsonModel {
    public String level_icon;
    public String created_at;
    public int toid;
    public int fromid;
    public int status;
    public double employee_fee_count; // 对应用户为当前用户贡献的代理返利总金币
    public String employee_fee_count_str; // 对应用户为当前用户贡献的代理返利总金币
    public int id;
    public int level;// 身份等级
    public int rank; // 当前用户的代理排名
    public int type; // 代理类型 TYPE_TOTAL = 0 全部代理 ； TYPE_NEW = 1 新人代理 ；

    public User user;//下级用户具体信息

    public static final int TYPE_TOTAL = 0;
    public static final int TYPE_NEW = 1;

    /**
     * Returns null when the text is not valid JSON. A User is created and attached whether or not
     * "to_user_info" is present. When that key is absent, optJSONObject yields null, and that null
     * is handed to the user's parse.
     */
    public static Member parseMemberFromString(String jsonStr) {
        Member newMember = null;
        try {
            newMember = new Member();
            JSONObject jsonObj = new JSONObject(jsonStr);
            newMember.parseFromJSONObject(jsonObj);
            JSONObject jUser = jsonObj.optJSONObject("to_user_info");
            User user = new User();
            user.parseFromJSONObject(jUser);
            newMember.user = user;
        } catch (JSONException e) {
            e.printStackTrace();
            newMember = null;
        }
        return newMember;
    }
}

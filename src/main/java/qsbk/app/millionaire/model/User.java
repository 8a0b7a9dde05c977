/*
 * Model of the logged-in user. It is stored in preferences as the JSON text from toString and read
 * back with parseUserInfoFromString.
 */
package qsbk.app.millionaire.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.millionaire.utils.json.JsonModel;

public class User extends JsonModel {

    public String role;
    public int user_id;
    public String name;
    public long bean;
    public String bean_str;
    public String tel;
    public int charge_limit;
    public int exp;
    public String create_at;
    public String last_at;
    public String avatar;
    public String gtoken;
    public String email;

    public double employee_fee;
    public String employee_fee_str;
    public String invitation_code;//邀请码

    /**
     * Returns null when the text is not valid JSON; PPApplication then sets mUser to null.
     */
    public static User parseUserInfoFromString(String jsonStr) {
        User newUserInfo = null;
        try {
            newUserInfo = new User();
            JSONObject jsonObj = new JSONObject(jsonStr);
            newUserInfo.parseFromJSONObject(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
            newUserInfo = null;
        }

        return newUserInfo;
    }

    @Override
    public String toString() {
        return encodeToJsonObject().toString();
    }

    /**
     * TextUtils.equals accepts null, so a null role gives false. The match is exact and
     * case-sensitive.
     */
    public boolean isAdmin(){
        return TextUtils.equals("admin", role);
    }
}

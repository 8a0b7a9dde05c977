/*
 * Model for a popup. parseJsonToWindow reads the generic fields, then reads "extra" according to
 * type. TYPE_FIRST_CHARGE (0) reads charge and award fields, TYPE_SIGN (1) reads a SignInfo, and
 * other types read nothing.
 */
package qsbk.app.millionaire.model;

import org.json.JSONObject;

import qsbk.app.millionaire.utils.json.JsonModel;

public class PopupInfo extends JsonModel {

    public static final int TYPE_FIRST_CHARGE = 0; // 首充弹框
    public static final int TYPE_SIGN = 1; // 签到奖励

    public int id;
    public String created_at;
    public int type;
    public String started_at;
    public String ended_at;
    public int weight;
    public int status;

    public String charge_icon;
    public int charge_id;
    public int charge;
    public String award_icon;
    public int award;

    // sign
    public SignInfo signList = new SignInfo();

    public void parseJsonToWindow(JSONObject json) {
        parseFromJSONObject(json);
        if (type == TYPE_FIRST_CHARGE) {
            JSONObject jExtra = json.optJSONObject("extra");
            if (jExtra != null) {
                // Missing keys give "" for the icon strings and 0 for the numbers.
                charge_icon = jExtra.optString("charge_icon");
                charge_id = jExtra.optInt("charge_id");
                charge = jExtra.optInt("charge");
                award_icon = jExtra.optString("award_icon");
                award = jExtra.optInt("award");
            }
        } else if (type == TYPE_SIGN) {
            JSONObject jExtra = json.optJSONObject("extra");
            if (jExtra != null) {
                SignInfo info = new SignInfo();
                info.parseJsonToSignList(jExtra);
                signList = info;
            }
        }
    }

}

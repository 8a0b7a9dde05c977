/*
 * Holds the sign-in summary and its day list. parseJsonToSignList fills the top-level fields from
 * the object, then builds one SignDay per element of sign_list and appends it to signs.
 */
package qsbk.app.millionaire.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import qsbk.app.millionaire.utils.json.JsonModel;

public class SignInfo extends JsonModel implements Serializable {

    public String title;// 头部
    public String title_url;
    public String sign_days;//连续签到天数
    public int type;
    public boolean today_sign;// 今日是否签到

    public ArrayList<SignDay> signs;// 列表信息

    /**
     * signs starts as an empty list, so callers can iterate it before any parse.
     */
    public SignInfo() {
        if (signs == null) {
            signs = new ArrayList<SignDay>();
        }
    }

    public void parseJsonToSignList(JSONObject object) {
        // A null object leaves the instance unchanged.
        if (object != null) {
            // Repeats the constructor's guard in case signs was set to null after construction.
            if (signs == null) {
                signs = new ArrayList<SignDay>();
            }
            parseFromJSONObject(object);
            JSONArray signArr = object.optJSONArray("sign_list");
            // A missing or empty sign_list adds nothing.
            if (signArr != null && signArr.length() > 0) {
                for (int i = 0; i < signArr.length(); i++) {
                    SignDay signDay = new SignDay();
                    // A non-object element gives null from optJSONObject; a SignDay is still added
                    // for it.
                    signDay.parseFromJSONObject(signArr.optJSONObject(i));
                    // Entries are appended, not replaced: parsing a 7-day list twice into the same
                    // instance leaves 14 entries.
                    signs.add(signDay);
                }
            }
        }
    }
}

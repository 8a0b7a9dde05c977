/*
 * Model for one banner. The inherited parse fills the plain JSON fields, and parseJsonToBanner
 * then adds link, type and gid from the nested "jump" object. The JUMP_ strings and TYPE_ ints
 * name values for link targets and for type.
 */
package qsbk.app.millionaire.model;

import java.io.Serializable;

import org.json.JSONObject;

import qsbk.app.millionaire.utils.json.JsonModel;

public class Banner extends JsonModel implements Serializable{

    public static final String JUMP_GOODS_DETAILS = "goods_details";
    public static final String JUMP_STORE = "store";
    public static final String JUMP_SIGN = "sign";
    public static final String JUMP_MY_REBATE = "rebate";
    public static final String JUMP_MY_SPREAD = "spread";
    public static final String JUMP_CHARGE = "charge";

    public int id;
    public String pic_url;
    public String link;
    public String title;
    public String params;
    public int type;
    public int gid;

    public static final int TYPE_WEB = 0;
    public static final int TYPE_FRAGMENT = 1;
    public static final int TYPE_NULL = 2;

    public void parseJsonToBanner(JSONObject mData) {
        parseFromJSONObject(mData);
        // With no "jump" object, link, type and gid keep whatever the generic parse left. Missing
        // keys inside jump give "" for link and 0 for type, and 0 equals TYPE_WEB.
        JSONObject jump = mData.optJSONObject("jump");
        if (jump != null) {
            link = jump.optString("link");
            type = jump.optInt("type");
            // Only params.id is read here, into gid; the String field params is not set by this
            // method.
            JSONObject params = jump.optJSONObject("params");
            if (params != null) {
                gid = params.optInt("id");
            }
        }
    }
}

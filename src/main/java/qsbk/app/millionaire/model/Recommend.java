/*
 * Holds one recommendation entry built from JSON; parseJsonToRecommend fills the fields from the
 * object and then takes link, type and gid from its nested jump object.
 */
package qsbk.app.millionaire.model;

import org.json.JSONObject;

import qsbk.app.millionaire.utils.json.JsonModel;

public class Recommend extends JsonModel{

    public int id;
    public String icon_url;
    public String name;// 名称
    public String desc;// 描述；
    public String link;// 跳转
    public boolean has_new;// 闪动显示
    public int type;//跳转类型
    public int gid;//商品id

    /**
     * With {"jump":{"link":"x","type":2,"params":{"id":7}}} the result is link x, type 2, gid 7;
     * without jump, link, type and gid keep whatever parseFromJSONObject left.
     */
    public void parseJsonToRecommend(JSONObject object){
        parseFromJSONObject(object);
        // Read after parseFromJSONObject, so values under jump replace same-named top-level ones.
        JSONObject jumpObj = object.optJSONObject("jump");
        if (jumpObj != null) {
            link = jumpObj.optString("link");
            type =  jumpObj.optInt("type");
            JSONObject paramsObj = jumpObj.optJSONObject("params");
            // A jump without params leaves gid as it was.
            if (paramsObj != null) {
                gid = paramsObj.optInt("id");
            }
        }
    }
}

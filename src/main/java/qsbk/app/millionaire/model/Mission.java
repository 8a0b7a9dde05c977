/*
 * Model for one mission. parseJsonToMission runs the generic parse, then adds link, linkType and
 * gid from the nested "jump" object. The STATUS_ values 0 to 2 are defined for comparison with
 * status.
 */
package qsbk.app.millionaire.model;

import org.json.JSONObject;

import qsbk.app.millionaire.utils.json.JsonModel;

public class Mission extends JsonModel {
    public static final int STATUS_TODO = 0;
    public static final int STATUS_RECORD = 1;
    public static final int SATATUS_DONE = 2;
    public int id;
    public String created_at;
    public int type;
    public String extra;
    public int weight;
    public String title;
    public int progress_bar;
    public int status;
    public int take_award;
    public String pic;
    public String pic_url;
    public int finish;
    public int condition;
    public String link;
    public int linkType;
    public int award;
    public String take_award_str;
    public int category;
    public int gid;

    public void parseJsonToMission(JSONObject mJson) {
        parseFromJSONObject(mJson);
        JSONObject jump = mJson.optJSONObject("jump");
        if (jump != null) {
            link = jump.optString("link");
            // Stored in linkType, not type, so the mission's own type from the generic parse is
            // not overwritten. Missing keys give "" for link and 0 for the ints.
            linkType = jump.optInt("type");
            JSONObject params = jump.optJSONObject("params");
            if (params != null) {
                gid = params.optInt("id");
            }
        }
    }
}

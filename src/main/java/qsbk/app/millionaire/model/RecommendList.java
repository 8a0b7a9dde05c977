/*
 * Builds Recommend objects from a JSON array of the home page's game picks.
 */
package qsbk.app.millionaire.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import qsbk.app.millionaire.utils.json.JsonModel;

/**
 * 首页游戏推荐
 */
public class RecommendList extends JsonModel {
    public ArrayList<Recommend> list;

    public void parseJsonToRecommendList(JSONArray array) {
        // Made once and kept, so repeated calls append; a null array leaves an empty list.
        if (list == null) {
            list = new ArrayList<Recommend>();
        }
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            // Entries that aren't JSON objects are skipped.
            if (object != null) {
                Recommend recommend = new Recommend();
                recommend.parseJsonToRecommend(object);
                list.add(recommend);
            }
        }
    }
}

/*
 * Builds Mission objects from a JSON array of home-page tasks.
 */
package qsbk.app.millionaire.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import qsbk.app.millionaire.utils.json.JsonModel;

/**
 * 首页任务列表
 */
public class MissionList extends JsonModel {
    public ArrayList<Mission> missions;

    public void parseJsonToMissionList(JSONArray array) {
        // Made once and kept, so repeated calls append; a null array leaves an empty list.
        if (missions == null) {
            missions = new ArrayList<Mission>();
        }
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            // Entries that aren't JSON objects are skipped.
            if (object != null) {
                Mission mission = new Mission();
                mission.parseJsonToMission(object);
                missions.add(mission);
            }
        }
    }
}

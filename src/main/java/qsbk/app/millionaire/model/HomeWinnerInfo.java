/*
 * Turns a JSON array of winners into WinRecord entries tagged for the home marquee.
 */
package qsbk.app.millionaire.model;

import java.util.ArrayList;

import org.json.JSONArray;

import qsbk.app.millionaire.utils.json.JsonModel;

/**
 * 首页跑马灯中奖信息
 */
public class HomeWinnerInfo extends JsonModel {
    public ArrayList<WinRecord> winnerInfos;

    public void parseJsonToHomeWinnerInfo(JSONArray array) {
        // Made once and kept, so each later call appends; a null array leaves the list empty, not
        // null.
        if (winnerInfos == null) {
            winnerInfos = new ArrayList<WinRecord>();
        }
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            WinRecord record = new WinRecord();
            // An entry that isn't a JSON object gives null here, and a record is still added.
            record.parseFromJSONObject(array.optJSONObject(i));
            record.type = WinRecord.TYPE_HOME;
            winnerInfos.add(record);
        }
    }
}

/*
 * Six counters. get returns an instance with fixed values in which each total is the sum of its
 * parts: today 12 + 8 = 20, and overall 40 + 240 = 280.
 */
package qsbk.app.millionaire.model;

import qsbk.app.millionaire.utils.json.JsonModel;

public class SpreadStats extends JsonModel {

    public int todayTotal;
    public int todayFirst;
    public int todaySecond;

    public int total;
    public int first;
    public int second;

    public static SpreadStats get() {
        SpreadStats model = new SpreadStats();
        model.todayTotal = 20;
        model.todayFirst = 12;
        model.todaySecond = 8;
        model.total = 280;
        model.first = 40;
        model.second = 240;
        return model;
    }
}

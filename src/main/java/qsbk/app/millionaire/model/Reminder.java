/*
 * Holds one reminder string, set only through its constructor; unlike RebateRemind it has no type.
 */
package qsbk.app.millionaire.model;

import java.io.Serializable;

import qsbk.app.millionaire.utils.json.JsonModel;

public class Reminder extends JsonModel implements Serializable {

    public String remind;//提醒内容

    public Reminder(String remind){
        this.remind=remind;
    }
}

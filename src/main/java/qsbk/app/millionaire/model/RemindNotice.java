/*
 * Serializable remind text with a type. The constructor sets only remind, so type starts at 0,
 * which equals TYPE_NORMAL.
 */
package qsbk.app.millionaire.model;

import java.io.Serializable;

import qsbk.app.millionaire.utils.json.JsonModel;

public class RemindNotice extends JsonModel implements Serializable{
    public String remind;
    public int type;

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_REBATE_RECORD = 1;

    public RemindNotice(String str){
        this.remind = str;
    }
}

/*
 * Carries one reminder text with a type; the constructor sets only remind, so type starts at 0,
 * the value of TYPE_ALL.
 */
package qsbk.app.millionaire.model;

import java.io.Serializable;

import qsbk.app.millionaire.utils.json.JsonModel;

public class RebateRemind  extends JsonModel implements Serializable {

    public static final int TYPE_ALL = 0;
    public static final int TYPE_REBATE_RECORD = 1;// 返利记录

    public int type;// 提醒类型
    public String remind;//提醒内容

    public RebateRemind(String remind){
        this.remind=remind;
    }
}

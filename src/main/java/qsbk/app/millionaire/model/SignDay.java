/*
 * One day of the sign-in list; SignInfo.parseJsonToSignList creates one per element of sign_list
 * and fills it through the inherited parseFromJSONObject.
 */
package qsbk.app.millionaire.model;

import java.io.Serializable;

import qsbk.app.millionaire.utils.json.JsonModel;

public class SignDay extends JsonModel implements Serializable {

    /**
     * Three states numbered 0 to 2.
     */
    public static final int TYPE_UNCHECK = 0;// 未选中
    public static final int TYPE_CHECKED = 1;// 已选中
    public static final int TYPE_CHECKING = 2;// 正在 选中

    public long bean;// 模特豆
    public String bean_str;
    public int day;
    public String icon1_url;// 签到前
    public String icon2_url;// 签到后
    public int status;
    public int type;

}

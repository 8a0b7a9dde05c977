/*
 * Update description model; toString returns the JSON text from encodeToJsonObject rather than the
 * default object string.
 */
package qsbk.app.millionaire.model;

import qsbk.app.millionaire.utils.json.JsonModel;

public class UpdateInfo extends JsonModel {
    public String url;
    public String title;
    public String desc;
    public int version;
    public boolean force;

    //弹框
    public boolean window;

    @Override
    public String toString() {
        return encodeToJsonObject().toString();
    }

}

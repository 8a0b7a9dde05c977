package qsbk.app.millionaire.utils.web.callback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * web 调用响应
 */
public interface ResponseCallback {
    /**
     * web 调用 回调响应
     * @param jsonObject 结果
     * @throws JSONException 异常
     */
    void webResponse(JSONObject jsonObject) throws JSONException;
}

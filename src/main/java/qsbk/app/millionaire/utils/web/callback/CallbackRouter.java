/*
 * Maps generated string ids to pending ResponseCallback objects: recordNode stores one and returns
 * its id, and removeNode returns it (null if the id is unknown) and drops it.
 */
package qsbk.app.millionaire.utils.web.callback;

import java.util.HashMap;

/**
 * web 回调路由 记录
 */
public class CallbackRouter {
    private HashMap<String, ResponseCallback> mRouteMap = new HashMap<>();
    private int mCallbackId = 0;


    /**
     * 记录节点
     */
    public String recordNode(ResponseCallback node) {
        String callbackID = Integer.toString(generateId());
        mRouteMap.put(callbackID, node);
        return callbackID;
    }


    /**
     * 删除节点
     */
    public ResponseCallback removeNode(String callbackID) {
        ResponseCallback callbackNode = mRouteMap.get(callbackID);
        mRouteMap.remove(callbackID);
        return callbackNode;
    }


    /**
     * 生成ID
     */
    private synchronized int generateId() {
        // Ids run from 1 to 1000; the 1001st call resets the counter and returns 0, so the next id
        // is 1 again.
        int id;
        id = ++mCallbackId;
        if (id > 1000) {
            mCallbackId = 0;
        }
        return mCallbackId;
    }

}

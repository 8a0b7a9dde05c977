/*
 * Lets the page close its web screen: the back action of pp_back finishes the current activity.
 */
package qsbk.app.millionaire.utils.web.plugin.impl;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.millionaire.utils.web.plugin.JsCallback;
import qsbk.app.millionaire.utils.web.plugin.JsPlugin;

public class BackPlugin extends JsPlugin {
    public final static String MODEL = "pp_back";
    private static final String[] ACTION = new String[]{"back"};

    @Override
    public void exec(String action, JSONObject args, JsCallback callback) throws JSONException {
        mContext.setFocusPlugin(this);
        // No reply is sent through the callback for any action.
        if (ACTION[0].equalsIgnoreCase(action)) {
            //回退上个页面
            mContext.getCurActivity().finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDestroy() {

    }
}

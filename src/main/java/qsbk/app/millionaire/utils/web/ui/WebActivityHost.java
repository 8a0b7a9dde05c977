/*
 * Lets a JsPlugin reach its host: mark itself focused, start an activity for a result, and get the
 * current Activity.
 */
package qsbk.app.millionaire.utils.web.ui;

import android.app.Activity;
import android.content.Intent;

import qsbk.app.millionaire.utils.web.plugin.JsPlugin;

public interface WebActivityHost {
    void setFocusPlugin(JsPlugin plugin);

    void startActivityForResult(JsPlugin plugin, Intent intent, int requestCode);

    Activity getCurActivity();
}

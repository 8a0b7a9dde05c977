/*
 * Sends three profile edits through ProfileUpdater: the display name, the avatar id and a numeric
 * limit. It reports to an UpdateListener view. Every success path follows the same steps. It
 * parses user_info into a User, passes it to the application's updateUserInfo, and then gives the
 * view PPApplication.mUser. Unlike MyInfoPresenter, it does not call saveUserInfo. Failures from
 * all three requests go to the same updateError, and parse errors go through onFailed with code
 * -1.
 */
package qsbk.app.millionaire.presenter;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.millionaire.PPApplication;
import qsbk.app.millionaire.api.ProfileUpdater;
import qsbk.app.millionaire.model.User;
import qsbk.app.millionaire.utils.http.HttpCallback;
import qsbk.app.millionaire.view.user.UpdateListener;

public class UpdateUserInfoPresenter {
    public UpdateListener updateUserInfoView;
    public ProfileUpdater updateUserInfoModel;

    /**
     * Leaves updateUserInfoModel null, so it must be set before any update method is called.
     */
    public UpdateUserInfoPresenter() {
    }

    public UpdateUserInfoPresenter(UpdateListener view) {
        this.updateUserInfoView = view;
        updateUserInfoModel = new ProfileUpdater();
    }

    /**
     * The reply is expected to carry the updated user_info, which replaces the local data rather
     * than patching only the name.
     */
    public void updateUserInfoName(String name) {
        updateUserInfoModel.updateName(name, new HttpCallback() {
            @Override
            public void onRealSuccess(String jsonStr) {
                super.onRealSuccess(jsonStr);
                try {
                    JSONObject object = new JSONObject(jsonStr);
                    JSONObject userObject = object.optJSONObject("user_info");
                    // Without a user_info object, the view receives neither updateSucc nor
                    // updateError.
                    if (userObject != null) {
                        User user = new User();
                        user.parseFromJSONObject(userObject);
                        // Only updateUserInfo is called here; persisting the data is left to other
                        // code.
                        PPApplication.getInstance().updateUserInfo(user);
                        if (updateUserInfoView != null) {
                            // The view gets the application-wide user, not the local user object
                            // just parsed.
                            updateUserInfoView.updateSucc(PPApplication.mUser);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailed(-1, "数据解析出错");
                }
            }

            @Override
            public void onRealFailed(int code, String msg) {
                super.onRealFailed(code, msg);
                if (updateUserInfoView != null) {
                    updateUserInfoView.updateError(code, msg);
                }
            }
        });
    }

    /**
     * The avatar is sent as an id string and passed to the model's updateAvator as named.
     */
    public void updateUserInfoIcon(String avatarId) {
        updateUserInfoModel.updateAvator(avatarId, new HttpCallback() {
            @Override
            public void onRealSuccess(String jsonStr) {
                super.onRealSuccess(jsonStr);
                try {
                    JSONObject object = new JSONObject(jsonStr);
                    JSONObject userObject = object.optJSONObject("user_info");
                    // The same steps as the name update: a missing user_info means no view call,
                    // and a present one refreshes the application user.
                    if (userObject != null) {
                        User user = new User();
                        user.parseFromJSONObject(userObject);
                        PPApplication.getInstance().updateUserInfo(user);
                        if (updateUserInfoView != null) {
                            updateUserInfoView.updateSucc(PPApplication.mUser);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailed(-1, "数据解析出错");
                }
            }

            @Override
            public void onRealFailed(int code, String msg) {
                super.onRealFailed(code, msg);
                if (updateUserInfoView != null) {
                    updateUserInfoView.updateError(code, msg);
                }
            }
        });
    }

    /**
     * The limit goes to the server as a long, and the refreshed profile comes back in user_info
     * just as for the other two edits.
     */
    public void updateUserLimit(long limit) {
        updateUserInfoModel.updateLimit(limit, new HttpCallback() {
            @Override
            public void onRealSuccess(String jsonStr) {
                super.onRealSuccess(jsonStr);
                try {
                    JSONObject object = new JSONObject(jsonStr);
                    JSONObject userObject = object.optJSONObject("user_info");
                    // If the reply has no user_info, the view is not told that the limit change
                    // succeeded.
                    if (userObject != null) {
                        User user = new User();
                        user.parseFromJSONObject(userObject);
                        PPApplication.getInstance().updateUserInfo(user);
                        if (updateUserInfoView != null) {
                            updateUserInfoView.updateSucc(PPApplication.mUser);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailed(-1, "数据解析出错");
                }
            }

            @Override
            public void onRealFailed(int code, String msg) {
                super.onRealFailed(code, msg);
                // All three edits report to updateError, so the view has to track which request it
                // sent if it needs to know what failed.
                if (updateUserInfoView != null) {
                    updateUserInfoView.updateError(code, msg);
                }
            }
        });
    }

    /**
     * Drops the view reference. The pending callbacks above check it, so later replies are dropped.
     */
    public void onDestroy() {
        if (updateUserInfoView != null)
            updateUserInfoView = null;
    }
}

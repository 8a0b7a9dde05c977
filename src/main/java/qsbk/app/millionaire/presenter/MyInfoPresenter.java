/*
 * Fetches a user's profile by uid and performs logout through a UserApi model, then reports the
 * outcome to a UserInfoListener view. On a successful fetch, the parsed User is passed to the
 * application's updateUserInfo and then saveUserInfo. The view is then handed PPApplication.mUser
 * rather than the local object. A successful logout clears PPApplication.mUser and the stored user
 * info before it tells the view. Every callback checks the view for null, so onDestroy can detach
 * the view while requests are still pending.
 */
package qsbk.app.millionaire.presenter;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.millionaire.PPApplication;
import qsbk.app.millionaire.api.UserApi;
import qsbk.app.millionaire.model.User;
import qsbk.app.millionaire.utils.http.HttpCallback;
import qsbk.app.millionaire.view.user.UserInfoListener;

public class MyInfoPresenter {
    public UserInfoListener myInfoView;
    public UserApi myInfoModel;

    /**
     * Leaves both fields null, so myInfoModel must be assigned before getUserInfo or logout is
     * called, because both dereference it.
     */
    public MyInfoPresenter() {
    }

    public MyInfoPresenter(UserInfoListener view) {
        this.myInfoView = view;
        myInfoModel = new UserApi();
    }

    public void getUserInfo(int uid) {
        myInfoModel.getUserInfo(uid, new HttpCallback() {
            @Override
            public void onRealSuccess(String jsonStr) {
                super.onRealSuccess(jsonStr);
                try {
                    JSONObject object = new JSONObject(jsonStr);
                    JSONObject userObject = object.optJSONObject("user_info");
                    // A reply without a user_info object calls neither view method, so the view
                    // gets no success and no failure.
                    if (userObject != null) {
                        User user = new User();
                        user.parseFromJSONObject(userObject);
                        // updateUserInfo runs before saveUserInfo, so the save happens after the
                        // new data has been handed over.
                        PPApplication.getInstance().updateUserInfo(user);
                        PPApplication.getInstance().saveUserInfo();
                        if (myInfoView != null) {
                            myInfoView.getUserInfoSucc(PPApplication.mUser);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (myInfoView != null) {
                        // A parse failure is reported with code -1, which keeps it apart from the
                        // codes the server sends through onRealFailed.
                        myInfoView.getUserInfoFailed(-1, "数据解析失败");
                    }
                }
            }

            @Override
            public void onRealFailed(int code, String msg) {
                super.onRealFailed(code, msg);
                if (myInfoView != null) {
                    myInfoView.getUserInfoFailed(code, msg);
                }
            }
        });
    }

    public void logout() {
        myInfoModel.logout(new HttpCallback() {
            @Override
            public void onRealSuccess(String jsonStr) {
                super.onRealSuccess(jsonStr);
                // Local user state is cleared only when the server confirms the logout; on
                // failure, mUser and the stored info stay as they were.
                PPApplication.mUser = null;
                PPApplication.getInstance().removeUserInfo();
                if (myInfoView != null) {
                    myInfoView.logoutSucc();
                }
            }

            @Override
            public void onRealFailed(int code, String msg) {
                super.onRealFailed(code, msg);
                if (myInfoView != null) {
                    myInfoView.logoutError(code, msg);
                }
            }
        });
    }

    /**
     * Drops the view reference. Every callback above checks it, so a reply arriving later is
     * dropped.
     */
    public void onDestroy() {
        if (myInfoView != null)
            myInfoView = null;
    }
}

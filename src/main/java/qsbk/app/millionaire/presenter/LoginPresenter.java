/*
 * Drives phone login through LoginApi in two steps: getSmsCode requests a code for a number, then
 * login sends the number together with that code. On a successful login the "user_info" object is
 * parsed into a User. That User is stored in the static PPApplication.mUser and saved through
 * saveUserInfo before the view is told. When "user_info" is absent, the view receives no callback.
 */
package qsbk.app.millionaire.presenter;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.millionaire.PPApplication;
import qsbk.app.millionaire.api.LoginApi;
import qsbk.app.millionaire.model.User;
import qsbk.app.millionaire.utils.http.HttpCallback;
import qsbk.app.millionaire.view.user.LoginListener;

public class LoginPresenter {
	public LoginApi loginModel;
	public LoginListener loginView;

	public LoginPresenter(LoginListener loginListener, LoginApi loginApi) {
		this.loginView = loginListener;
		this.loginModel = loginApi;
	}

	public LoginPresenter(LoginListener loginListener) {
		this.loginView = loginListener;
		loginModel = new LoginApi();
	}

	/**
	 * Leaves both fields null, so loginModel must be set before any request method is called.
	 */
	public LoginPresenter() {

	}

	/**
	 * Success carries no data from the reply; the view learns only that the code request went
	 * through.
	 */
	public void getSmsCode(String telephoneNumber,HttpCallback callback) {
		loginModel.getSmsCode(telephoneNumber, new HttpCallback() {
			@Override
			public void onRealFailed(int errorCode, String error) {
				super.onRealFailed(errorCode, error);
				if (loginView != null) {
					loginView.getSmsCodeFailed(errorCode, error);
				}
			}

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
			}

			@Override
			public void onRealSuccess(String result) {
				super.onRealSuccess(result);
				if (loginView != null) {
					loginView.getSmsCodeSucc();
				}
			}
		});
	}
	public void login(String telephoneNumber,String smsCode) {
		loginModel.login(telephoneNumber,smsCode,new HttpCallback() {
			@Override
			public void onRealFailed(int errorCode, String error) {
				super.onRealFailed(errorCode, error);
				if (loginView != null) {
					loginView.loginFailed(errorCode, error);
				}
			}

			@Override
			public void onRealSuccess(String result) {
				super.onRealSuccess(result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					JSONObject user_info = jsonObject.optJSONObject("user_info");
					if(user_info!=null){
						User user=new User();
						user.parseFromJSONObject(user_info);
						PPApplication.getInstance();
						// The user is stored globally before saveUserInfo and loginSucc run, so
						// code reached from the success handler can already read
						// PPApplication.mUser.
						PPApplication.mUser=user;
						PPApplication.getInstance().saveUserInfo();//保存用户信息
						if (loginView != null) {
							loginView.loginSucc();
						}
					}
				} catch (JSONException e) {
					// A malformed body is reported to the view as a login failure with code -1.
					e.printStackTrace();
					if (loginView != null) {
						loginView.loginFailed(-1, "数据解析失败");
					}
				}
			}
		});
	}
	/**
	 * Clears the view so that a login reply arriving afterwards neither calls the view nor is
	 * skipped on its account; the global user is still stored.
	 */
	public void onDestroy(){
		if(loginView!=null){
			loginView=null;
		}
	}
}

/*
 * Asks ChargeResultApi for the status of an order identified by outTradeNo, through either
 * getChargeResult or getTestChargeResult, and reports the outcome to a ChargeInfoListener. Both
 * paths handle replies the same way. The success body is parsed as JSON and only its integer
 * "status" is forwarded. Network errors go to getChargeInfoFailed with the server's code, and
 * malformed JSON goes there with code -1.
 */
package qsbk.app.millionaire.presenter;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.millionaire.api.ChargeResultApi;
import qsbk.app.millionaire.utils.http.HttpCallback;
import qsbk.app.millionaire.view.withdraw.ChargeInfoListener;

public class ChargeResultPresenter {
	public ChargeResultApi chargeResultModel;
	public ChargeInfoListener chargeResultView;
	public ChargeResultPresenter(ChargeInfoListener listener) {
		this.chargeResultView=listener;
		chargeResultModel=new ChargeResultApi();
	}
	/**
	 * Sets neither model nor view, so chargeResultModel must be assigned before getChargeResult or
	 * getTestChargeResult is called.
	 */
	public ChargeResultPresenter() {
	}
	public void getChargeResult(long outTradeNo){
		chargeResultModel.getChargeResult(outTradeNo,new HttpCallback(){
			@Override
			public void onRealFailed(int errorCode, String error) {
				super.onRealFailed(errorCode, error);
				if (chargeResultView != null) {
					chargeResultView.getChargeInfoFailed(errorCode, error);
				}
			}
			@Override
			public void onRealSuccess(String result) {
				super.onRealSuccess(result);
				try {
					JSONObject jsonObject=new JSONObject(result);
					// optInt yields 0 when "status" is missing or not numeric, so the view
					// receives 0 in that case just as it would for a real status of 0.
					int status=jsonObject.optInt("status");
					if (chargeResultView != null) {
						chargeResultView.getChargeInfoSucc(status);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (chargeResultView != null) {
						chargeResultView.getChargeInfoFailed(-1, "数据解析错误");
					}
				}
			}
		});
	}
	public void getTestChargeResult(long outTradeNo){
		chargeResultModel.getTestChargeResult(outTradeNo,new HttpCallback(){
			@Override
			public void onRealFailed(int errorCode, String error) {
				super.onRealFailed(errorCode, error);
				if (chargeResultView != null) {
					chargeResultView.getChargeInfoFailed(errorCode, error);
				}
			}
			@Override
			public void onRealSuccess(String result) {
				super.onRealSuccess(result);
				try {
					JSONObject jsonObject=new JSONObject(result);
					// Same extraction as getChargeResult: only "status" is read, and it defaults
					// to 0.
					int status=jsonObject.optInt("status");
					if (chargeResultView != null) {
						chargeResultView.getChargeInfoSucc(status);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (chargeResultView != null) {
						chargeResultView.getChargeInfoFailed(-1, "数据解析错误");
					}
				}
			}
		});
	}
	/**
	 * Clears the view, so any reply that arrives later is dropped by the null checks.
	 */
	public void onDestroy(){
		if(chargeResultView!=null){
			chargeResultView=null;
		}
	}
}

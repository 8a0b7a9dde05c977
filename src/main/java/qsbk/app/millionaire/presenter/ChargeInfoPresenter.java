/*
 * Fetches payment info for a product through ChargeInfoApi. getAliInfo and getWeixinInfo each
 * forward to the AccountInfoListener either the raw success body, unparsed, or the error code and
 * message. onDestroy clears only the view, after which the null checks drop late replies.
 */
package qsbk.app.millionaire.presenter;

import qsbk.app.millionaire.api.ChargeInfoApi;
import qsbk.app.millionaire.utils.http.HttpCallback;
import qsbk.app.millionaire.view.withdraw.AccountInfoListener;

public class ChargeInfoPresenter {
	public ChargeInfoApi chargeModel;
	public AccountInfoListener chargeView;
	public ChargeInfoPresenter(AccountInfoListener listener,ChargeInfoApi api) {
		this.chargeView=listener;
		this.chargeModel=api;
	}
	public ChargeInfoPresenter(AccountInfoListener listener) {
		this.chargeView=listener;
		chargeModel=new ChargeInfoApi();
	}
	/**
	 * Leaves both fields null, so chargeModel must be set before either request method runs.
	 */
	public ChargeInfoPresenter() {
		
	}
	public void getAliInfo(int productId){
		chargeModel.getChargeInfo(productId,new HttpCallback(){
			@Override
			public void onRealFailed(int errorCode, String error) {
				super.onRealFailed(errorCode, error);
				if (chargeView != null) {
					chargeView.getAliInfoFailed(errorCode, error);
				}
			}
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
			}
			@Override
			public void onRealSuccess(String result) {
				super.onRealSuccess(result);
				if (chargeView != null) {
					// The result string is passed on without parsing, so decoding it is left to
					// the view.
					chargeView.getAliInfoSucc(result);
				}
			}
		});
	}
	public void getWeixinInfo(int productId){
		chargeModel.getWeixinChargeInfo(productId,new HttpCallback(){
			@Override
			public void onRealFailed(int errorCode, String error) {
				super.onRealFailed(errorCode, error);
				if (chargeView != null) {
					chargeView.getWeixinInfoFailed(errorCode, error);
				}
			}
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
			}
			@Override
			public void onRealSuccess(String result) {
				super.onRealSuccess(result);
				if (chargeView != null) {
					chargeView.getWeixinInfoSucc(result);
				}
			}
		});
	}
	public void onDestroy(){
		if(chargeView!=null){
			chargeView=null;
		}
	}
}

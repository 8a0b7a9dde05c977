/*
 * Submits delivery details for an order identified by outTradeNo through FillInfoApi, either a
 * phone number alone or a name, phone and address. Both requests handle the outcome the same way.
 * Success carries no data and calls fillSucc, while failure passes the error code and message to
 * fillError. Each callback fires only while the view is still set.
 */
package qsbk.app.millionaire.presenter;

import qsbk.app.millionaire.api.FillInfoApi;
import qsbk.app.millionaire.utils.http.HttpCallback;
import qsbk.app.millionaire.view.fill.FillListener;

public class FillInfoPresenter {
	public FillInfoApi fillInfoModel;
	public FillListener fillInfoView;
	public FillInfoPresenter(FillListener fillListener){
		this.fillInfoView=fillListener;
		fillInfoModel=new FillInfoApi();
	}
	/**
	 * Leaves fillInfoModel null, so it must be assigned before either fill method is called.
	 */
	public FillInfoPresenter(){
		
	}
	public void fillPhoneInfo(long outTradeNo,String phone){
		fillInfoModel.fillPhoneInfo(outTradeNo, phone, new HttpCallback(){
			@Override
			public void onRealFailed(int errorCode, String error) {
				super.onRealFailed(errorCode, error);
				if (fillInfoView != null) {
					fillInfoView.fillError(errorCode, error);
				}
			}
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
			}
			@Override
			public void onRealSuccess(String result) {
				super.onRealSuccess(result);
				if (fillInfoView != null) {
					fillInfoView.fillSucc();
				}
			}
		});
	}
	public void fillAddressInfo(long outTradeNo,String name,String phone,String address){
		fillInfoModel.fillAddressInfo(outTradeNo,name,phone,address,new HttpCallback(){
			@Override
			public void onRealFailed(int errorCode, String error) {
				super.onRealFailed(errorCode, error);
				if (fillInfoView != null) {
					fillInfoView.fillError(errorCode, error);
				}
			}
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
			}
			@Override
			public void onRealSuccess(String result) {
				super.onRealSuccess(result);
				if (fillInfoView != null) {
					fillInfoView.fillSucc();
				}
			}
		});
	}
	/**
	 * Clears the view so that late replies are dropped by the null checks.
	 */
	public void onDestroy(){
		if(fillInfoView!=null){
			fillInfoView=null;
		}
	}
}

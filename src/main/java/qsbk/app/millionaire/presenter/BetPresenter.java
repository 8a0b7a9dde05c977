/*
 * Connects a BetApi model to a BetCustomerListener view. Each request method gives the model an
 * HttpCallback, and on success parses the JSON body into a list of model objects before passing
 * that list to the view. Network failures reach the view's matching failed method with the
 * server's code and message. JSON parse errors reach the same method with code -1. The view is
 * null-checked before each use because onDestroy clears it, so replies that arrive after teardown
 * are dropped.
 */
package qsbk.app.millionaire.presenter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.millionaire.api.BetApi;
import qsbk.app.millionaire.model.BeanBill;
import qsbk.app.millionaire.model.ChargeProduct;
import qsbk.app.millionaire.utils.http.HttpCallback;
import qsbk.app.millionaire.view.customer.BetCustomerListener;

public class BetPresenter {
	public BetApi getBetModel;
	public BetCustomerListener getBetView;
	/**
	 * Lets the caller supply the model, for example a substitute BetApi; the one-argument
	 * constructor below builds its own.
	 */
	public BetPresenter(BetCustomerListener getBetView, BetApi getBetModel) {
		this.getBetView = getBetView;
		this.getBetModel = getBetModel;
	}

	public BetPresenter(BetCustomerListener getBetView) {
		this.getBetView = getBetView;
		this.getBetModel = new BetApi();
	}

	/**
	 * Leaves both fields null, so they must be assigned before getBetInfo, getCustomerInfo or
	 * onDestroy is called.
	 */
	public BetPresenter() {

	}

	public void getBetInfo() {
		getBetModel.getBetInfo(new HttpCallback() {
			@Override
			public void onRealFailed(int errorCode, String error) {
				super.onRealFailed(errorCode, error);
				if (getBetView != null) {
					getBetView.getBetFailed(errorCode, error);
				}
			}

			@Override
			public void onRealSuccess(String result) {
				super.onRealSuccess(result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					JSONArray chargeConfArray = jsonObject
							.optJSONArray("charge_conf_list");
					// Any non-null array passes this test, so an empty "charge_conf_list" still
					// delivers an empty list; when the key is absent, neither view method is
					// called.
					if (chargeConfArray != null && chargeConfArray.length() >= 0) {
						ArrayList<ChargeProduct> chargeProductList = new ArrayList<ChargeProduct>();
						for (int i = 0; i < chargeConfArray.length(); i++) {
							// In org.json, optJSONObject returns null for an entry that is not an
							// object, and that null is handed to parseFromJSONObject as is.
							JSONObject j_object = chargeConfArray.optJSONObject(i);
							ChargeProduct chargeProduct = new ChargeProduct();
							chargeProduct.parseFromJSONObject(j_object);
							chargeProductList.add(chargeProduct);
						}
						if (getBetView != null) {
							getBetView.getBetSucc(chargeProductList);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (getBetView != null) {
						getBetView.getBetFailed(-1, "数据解析失败");
					}
				}
			}
		});
	}

	public void getCustomerInfo(int lastCustomerId) {
		getBetModel.getCustomerInfo(lastCustomerId, new HttpCallback() {
			@Override
			public void onRealFailed(int errorCode, String error) {
				super.onRealFailed(errorCode, error);
				if (getBetView != null) {
					getBetView.getCustomerFailed(errorCode, error);
				}
			}

			@Override
			public void onRealSuccess(String result) {
				super.onRealSuccess(result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					JSONArray cashlogArray = jsonObject.optJSONArray("cashlog_list");
					// Follows the same rules as getBetInfo: an empty "cashlog_list" gives an empty
					// list, and a missing one gives no callback at all.
					if (cashlogArray != null && cashlogArray.length() >= 0) {
						ArrayList<BeanBill> billList = new ArrayList<BeanBill>();
						for (int i = 0; i < cashlogArray.length(); i++) {
							JSONObject j_object = cashlogArray.optJSONObject(i);
							BeanBill bill = new BeanBill();
							bill.parseFromJSONObject(j_object);
							billList.add(bill);
						}
						if (getBetView != null) {
							getBetView.getCustomerSucc(billList);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (getBetView != null) {
						getBetView.getCustomerFailed(-1, "数据解析失败");
					}
				}
			}
		});
	}

	/**
	 * Calls the model's onDestroy first, then drops the view so that pending callbacks skip it.
	 */
	public void onDestroy() {
		getBetModel.onDestroy();
		if (getBetView != null) {
			getBetView = null;
		}
	}
}

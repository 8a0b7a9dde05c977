/*
 * Loads one page of consumption records through BetApi, keyed by the last record id already shown.
 * It hands a CustomerListener the parsed BeanBill list together with the paging cursor and a
 * has-more flag. Unlike BetPresenter.getCustomerInfo, it calls back on every parsable body,
 * sending an empty list when "cashlog_list" is missing.
 */
package qsbk.app.millionaire.presenter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.millionaire.api.BetApi;
import qsbk.app.millionaire.model.BeanBill;
import qsbk.app.millionaire.utils.http.HttpCallback;
import qsbk.app.millionaire.view.customer.CustomerListener;

public class ConsumeRecordPresenter {
	public BetApi getBetModel;
	public CustomerListener consumeRecordView;
	public ConsumeRecordPresenter(CustomerListener consumeRecordView,
			BetApi getBetModel) {
		this.consumeRecordView = consumeRecordView;
		this.getBetModel = getBetModel;
	}

	public ConsumeRecordPresenter(CustomerListener consumeRecordView) {
		this.consumeRecordView = consumeRecordView;
		this.getBetModel = new BetApi();
	}

	public ConsumeRecordPresenter() {
	}

	/**
	 * lastcid goes to the model as is; the reply's "last_cid" is handed back to the view to be
	 * passed in on the next call.
	 */
	public void getCustomerInfo(long lastcid) {
		getBetModel.getCustomerInfo(lastcid, new HttpCallback() {
			@Override
			public void onRealFailed(int errorCode, String error) {
				super.onRealFailed(errorCode, error);
				if (consumeRecordView != null) {
					consumeRecordView.getCustomerFailed(errorCode, error);
				}
			}

			@Override
			public void onRealSuccess(String result) {
				super.onRealSuccess(result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					JSONArray cashlog_list = jsonObject
							.optJSONArray("cashlog_list");
					// Created before the null check so the view gets an empty list rather than
					// null when the array is absent.
					ArrayList<BeanBill> billList = new ArrayList<BeanBill>();
					if (cashlog_list != null && cashlog_list.length() >= 0) {
						for (int i = 0; i < cashlog_list.length(); i++) {
							JSONObject object = cashlog_list.optJSONObject(i);
							BeanBill bill = new BeanBill();
							bill.parseFromJSONObject(object);
							billList.add(bill);
						}
					}
					// optBoolean and optLong default to false and 0, so a reply without these keys
					// reports no more pages with a cursor of 0.
					boolean hasMore = jsonObject.optBoolean("has_more");
					long lastCid=jsonObject.optLong("last_cid");
					if (consumeRecordView != null) {
						consumeRecordView.getCustomerSucc(lastCid, hasMore,
								billList);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					if (consumeRecordView != null) {
						consumeRecordView.getCustomerFailed(-1, "数据解析失败");
					}
				}
			}
		});
	}

	/**
	 * Tells the model to tear down, then clears the view.
	 */
	public void onDestroy() {
		getBetModel.onDestroy();
		if (consumeRecordView != null) {
			consumeRecordView = null;
		}
	}
}

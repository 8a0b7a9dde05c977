/*
 * Fetches one page of commission records through RebateApi, returning the rebate totals with them,
 * and separately lets the user exchange an amount through exchangeRebate. getMyRebate reads three
 * fee figures, each as a number and a display string, along with the user's rank, paging data and
 * the "commission_list" entries. All of these arrive in one getMyRebateSucc call. Parse errors
 * arrive as getMyRebateFailed with code -1. Neither callback checks the view for null.
 */
package qsbk.app.millionaire.presenter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.millionaire.api.RebateApi;
import qsbk.app.millionaire.model.Rebate;
import qsbk.app.millionaire.utils.http.HttpCallback;
import qsbk.app.millionaire.view.rebate.RebateListener;

public class MyRebatePresenter {
	public RebateApi getMyRebateModel;
	public RebateListener getMyRebateView;
	public MyRebatePresenter(RebateListener listener){
		this.getMyRebateView=listener;
		getMyRebateModel=new RebateApi();
	}
	/**
	 * type is not sent to the server; it only sets realType on each entry, while lastId and
	 * rebateType go to the model.
	 */
	public void getMyRebate(long lastId,final int type,int rebateType){
		getMyRebateModel.getMyRebate(lastId,rebateType, new HttpCallback(){
			@Override
			public void onRealSuccess(String result) {
				super.onRealSuccess(result);
				try {
					JSONObject jsonObject=new JSONObject(result);
					// optDouble returns NaN when a fee key is missing or not numeric, so the view
					// may receive NaN next to the string form.
					double new_employee_fee=jsonObject.optDouble("new_employee_fee");
					String new_employee_fee_str=jsonObject.optString("new_employee_fee_str");
					double employee_fee=jsonObject.optDouble("employee_fee");
					String employee_fee_str=jsonObject.optString("employee_fee_str");
					double total_employee_fee=jsonObject.optDouble("total_employee_fee");
					String total_employee_fee_str=jsonObject.optString("total_employee_fee_str");
					int rank=jsonObject.optInt("rank");
					boolean hasMore=jsonObject.optBoolean("has_more");
					// Handed back to the view as the cursor for the next page; optLong gives 0
					// when it is absent.
					long lastCid=jsonObject.optLong("last_cid");
					JSONArray rebateArray=jsonObject.optJSONArray("commission_list");
					ArrayList<Rebate> rebateList=new ArrayList<Rebate>();
					// An empty or absent list still produces a success call, carrying an empty
					// rebateList.
					if (rebateArray!=null&&rebateArray.length()>=0) {
						for(int i=0;i<rebateArray.length();i++){
							JSONObject object=rebateArray.optJSONObject(i);
							Rebate rebate=Rebate.parseRebateFromString(object.toString());
							// The mapping is shifted by one: type 0 becomes 1, type 1 becomes 2;
							// other values leave realType 0.
							if(type==0){
								rebate.realType=1;
							}else if(type==1){
								rebate.realType=2;
							}
							rebateList.add(rebate);
						}
					}
					getMyRebateView.getMyRebateSucc(rebateList,new_employee_fee,new_employee_fee_str,employee_fee,employee_fee_str,total_employee_fee,total_employee_fee_str,rank,hasMore,lastCid);
				} catch (JSONException e) {
					e.printStackTrace();
					getMyRebateView.getMyRebateFailed(-1, "数据解析失败");
				}				
			}
			@Override
			public void onRealFailed(int errorCode, String error) {
				super.onRealFailed(errorCode, error);
				getMyRebateView.getMyRebateFailed(errorCode, error);
			}
		});
	}
	/**
	 * The reply body is not read, so the view hears only that the exchange succeeded, or else the
	 * error code and message.
	 */
	public void exchangeRebate(long money){
		getMyRebateModel.exchangeRebate(money,new HttpCallback(){
			@Override
			public void onRealSuccess(String result) {
				super.onRealSuccess(result);
				getMyRebateView.exchangeRebateSucc();
			}
			@Override
			public void onRealFailed(int errorCode, String error) {
				super.onRealFailed(errorCode, error);
				getMyRebateView.exchangeRebateFailed(errorCode, error);
			}
		});
	}
}

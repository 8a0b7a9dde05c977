/*
 * Fetches one page of the member list through MemberApi, filtered by level and phone number and
 * continued from lastMid. It hands a MemberListener everything from the reply in one call:
 * banners, today's and all-time member counts, the member entries, a has-more flag and the next
 * cursor. The type argument is echoed back with every success and failure so the view can route
 * the reply to the list that asked for it. type is also written into each Member.
 */
package qsbk.app.millionaire.presenter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.millionaire.api.MemberApi;
import qsbk.app.millionaire.model.BannerList;
import qsbk.app.millionaire.model.Member;
import qsbk.app.millionaire.model.SpreadStats;
import qsbk.app.millionaire.utils.http.HttpCallback;
import qsbk.app.millionaire.view.member.MemberListener;

public class MyMemberPresenter {
	public MemberApi getMyMemberModel;
	/**
	 * The callbacks call this listener without a null check and there is no method here that
	 * clears it, so it must be able to receive replies for as long as a request is pending.
	 */
	public MemberListener getMyMemberView;

	public MyMemberPresenter(MemberListener listener) {
		this.getMyMemberView = listener;
		getMyMemberModel = new MemberApi();
	}

	public void getMyMember(int level, String teleNumber, int lastMid, final int type) {
		getMyMemberModel.getMyMember(level, teleNumber, lastMid,
				new HttpCallback() {
					@Override
					public void onRealSuccess(String result) {
						super.onRealSuccess(result);
						try {
							JSONObject jsonObject = new JSONObject(result);
							// banner信息
							BannerList bannerList = new BannerList();
							JSONArray banner_list = jsonObject
									.optJSONArray("banner_list");
							if (banner_list != null && banner_list.length() > 0) {
								bannerList.parseJsonToHomeBanner(banner_list);
							}
							// Counts are filled only when their object is present; otherwise they
							// keep SpreadStats' defaults, and within a present object optInt gives
							// 0 for a missing key.
							SpreadStats spreadStats = new SpreadStats();
							JSONObject today_member = jsonObject
									.optJSONObject("today_member");
							if (today_member != null) {
								spreadStats.todayTotal = today_member
										.optInt("member_count");
								spreadStats.todayFirst = today_member
										.optInt("member_1_count");
								spreadStats.todaySecond = today_member
										.optInt("member_2_count");
							}
							JSONObject all_member = jsonObject
									.optJSONObject("all_member");
							if (all_member != null) {
								spreadStats.total = all_member
										.optInt("member_count");
								spreadStats.first = all_member
										.optInt("member_1_count");
								spreadStats.second = all_member
										.optInt("member_2_count");
							}
							JSONArray memberArray = jsonObject
									.optJSONArray("commission_stat_list");
							ArrayList<Member> memberList = new ArrayList<Member>();
							if (memberArray != null && memberArray.length() >= 0) {
								for (int i = 0; i < memberArray.length(); i++) {
									JSONObject object = memberArray
											.optJSONObject(i);
									// Each entry is turned back into JSON text and parsed again by
									// Member.parseMemberFromString.
									Member memberInfo = Member
											.parseMemberFromString(object
													.toString());
									// Only TYPE_TOTAL and TYPE_NEW overwrite memberInfo.type; for
									// any other type value the entry keeps whatever the parser
									// set.
									if (type == Member.TYPE_TOTAL) {
										memberInfo.type = Member.TYPE_TOTAL;
									} else if (type == Member.TYPE_NEW) {
										memberInfo.type = Member.TYPE_NEW;
									}
									memberList.add(memberInfo);
								}
							}
							boolean hasMore = jsonObject.optBoolean("has_more");
							// The server's "cur_page" is what the view receives in the lastMid
							// slot. For example, a reply with cur_page 3 delivers 3, and passing
							// that back as lastMid fetches the following page.
							int lastMid=jsonObject.optInt("cur_page");
							getMyMemberView.getMyMemberSucc(type, lastMid, hasMore, spreadStats, bannerList,
									memberList);
						} catch (JSONException e) {
							e.printStackTrace();
							getMyMemberView.getMyMemberFailed(type, -1, "数据解析出错");
						}
					}

					@Override
					public void onRealFailed(int errorCode, String error) {
						super.onRealFailed(errorCode, error);
						getMyMemberView.getMyMemberFailed(type, errorCode, error);
					}
				});
	}
}

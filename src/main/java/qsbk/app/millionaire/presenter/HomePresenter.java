/*
 * Loads the home screen through MissionApi. It splits one JSON reply into banner, scrolling winner
 * message, recommendation and task sections, each parsed by its own model class, and a single
 * getGoodsSucc call delivers them. updateMission sends one task id, reparses only the task list
 * from the reply, and returns it alongside the mission that was sent. Request failures go to the
 * matching view method, while JSON parse errors are routed through the callback's onFailed with
 * code -1.
 */
package qsbk.app.millionaire.presenter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.millionaire.api.MissionApi;
import qsbk.app.millionaire.model.BannerList;
import qsbk.app.millionaire.model.HomeWinnerInfo;
import qsbk.app.millionaire.model.Mission;
import qsbk.app.millionaire.model.MissionList;
import qsbk.app.millionaire.model.Recommend;
import qsbk.app.millionaire.model.RecommendList;
import qsbk.app.millionaire.utils.http.HttpCallback;
import qsbk.app.millionaire.view.goods.GoodsListener;

public class HomePresenter {
	public MissionApi homeViewModel;
	public GoodsListener homeView;

	public HomePresenter(GoodsListener goodsListener) {
		this.homeView = goodsListener;
		homeViewModel = new MissionApi<>();
	}

	/**
	 * page is final so the callback can echo it back to the view, letting the view match the reply
	 * to the page it asked for.
	 */
	public void load(final int page) {
		homeViewModel.loadData(page, new HttpCallback() {
			@Override
			public void onRealSuccess(String result) {
				super.onRealSuccess(result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					// banner信息
					BannerList bannerList = new BannerList();
					JSONArray bannerArray = jsonObject
							.optJSONArray("banner_list");
					// Each section object is created before its array is checked, so the view
					// never receives null for the banner, winner, recommendation or task
					// arguments, even when a key is missing.
					if (bannerArray != null && bannerArray.length() > 0) {
						bannerList.parseJsonToHomeBanner(bannerArray);
					}
					// 跑马灯信息
					HomeWinnerInfo winnerInfo = new HomeWinnerInfo();
					JSONArray winnerInfoArray = jsonObject
							.optJSONArray("slider_msg");
					if (winnerInfoArray != null && winnerInfoArray.length() > 0) {
						winnerInfo.parseJsonToHomeWinnerInfo(winnerInfoArray);
					}
					//推荐信息
					ArrayList<Recommend> recommendList = null;
					RecommendList recommends = new RecommendList();
					JSONArray recommendArray = jsonObject
							.optJSONArray("game_recommend_list");
					if (recommendArray != null && recommendArray.length() > 0) {
						recommends.parseJsonToRecommendList(recommendArray);
						recommendList = new ArrayList<Recommend>();
						for (int i = 0; i < recommendArray.length(); i++) {
							// This inner catch skips any single recommendation entry that
							// getJSONObject rejects, so one bad entry does not abort the whole
							// reply.
							try {
								JSONObject recommendObject = recommendArray.getJSONObject(i);
								Recommend recommend = new Recommend();
								recommend.parseJsonToRecommend(recommendObject);
								recommendList.add(recommend);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					// 任务列表
					MissionList missionList = new MissionList();
					JSONArray missionsArray = jsonObject
							.optJSONArray("task_list");
					if (missionsArray != null && missionsArray.length() > 0) {
						missionList.parseJsonToMissionList(missionsArray);
					}
					if (homeView != null) {
						homeView.getGoodsSucc(page, false, bannerList, winnerInfo,recommends, missionList);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Reports the parse error with code -1 through the callback's own onFailed
					// rather than calling the view directly.
					onFailed(-1, "数据解析出错");
				}
			}

			@Override
			public void onRealFailed(int errorCode, String error) {
				super.onRealFailed(errorCode, error);
				if (homeView != null) {
					homeView.getGoodsFailed(errorCode, error);
				}
			}
		});
	}

	/**
	 * mission is final so the success path can hand the same object back with the refreshed task
	 * list; only mission.id is sent to the server.
	 */
	public void updateMission(final Mission mission) {
		homeViewModel.updateMission(mission.id, new HttpCallback() {
			@Override
			public void onRealSuccess(String result) {
				super.onRealSuccess(result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					// 任务列表
					MissionList missionList = new MissionList();
					JSONArray missionsArray = jsonObject
							.optJSONArray("task_list");
					// A missing or empty "task_list" still calls updateMissionSucc, with a
					// MissionList that nothing has been parsed into.
					if (missionsArray != null && missionsArray.length() > 0) {
						missionList.parseJsonToMissionList(missionsArray);
					}
					if (homeView != null) {
						homeView.updateMissionSucc(missionList, mission);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onFailed(-1, "数据解析出错");
				}
			}

			@Override
			public void onRealFailed(int errorCode, String error) {
				super.onRealFailed(errorCode, error);
				if (homeView != null) {
					homeView.updateMissionFailed(errorCode, error);
				}
			}
		});
	}

	/**
	 * Clears only the view; later replies are dropped by the null checks.
	 */
	public void onDestroy() {
		if (homeView != null) {
			homeView = null;
		}
	}
}

/*
 * Callbacks for a goods screen: one page load delivers banners, winners, recommendations and
 * missions together, and a mission update returns the new list with the changed mission.
 */
package qsbk.app.millionaire.view.goods;

import qsbk.app.millionaire.model.BannerList;
import qsbk.app.millionaire.model.HomeWinnerInfo;
import qsbk.app.millionaire.model.Mission;
import qsbk.app.millionaire.model.MissionList;
import qsbk.app.millionaire.model.RecommendList;

public interface GoodsListener {
    void getGoodsSucc(int page, boolean isEnd, BannerList banners, HomeWinnerInfo winners, RecommendList recommends, MissionList missions);

    void getGoodsFailed(int code, String message);

    void updateMissionSucc(MissionList missions, Mission mission);

    void updateMissionFailed(int code, String message);

    /**
     * The hooks from here down take no arguments and only ask the screen to change the login item
     * or navigate.
     */
    void showLogigItem();

    void clearLoginItem();

    void toLogin();

    void toHelp();

    void toIm();
}

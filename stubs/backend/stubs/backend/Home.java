// Stand-in backend: the home screen (banners, game wins, game recommendations, missions).
package stubs.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.backend.Backend.Access;
import stubs.backend.Backend.Failure;
import stubs.backend.Backend.Request;

import static stubs.backend.Backend.obj;

class Home {

    static final int CODE_NO_AWARD = 1301;

    static void register(Backend b) {
        final State state = b.state;

        b.route("home/index", Access.GUEST, r -> {
            List<Object> winners = new ArrayList<>();
            for (State.Winner w : state.winners) {
                if (w.gameName != null) {
                    winners.add(obj("user_name", w.userName, "game_name", w.gameName, "bean", w.bean,
                            "category", w.category));
                }
            }
            List<Object> games = new ArrayList<>();
            for (State.Game g : state.games) {
                games.add(obj("id", g.id, "name", g.name, "desc", g.desc, "icon_url", r.url(g.icon),
                        "has_new", g.hasNew, "jump", jump(0, r.url(g.link), 0)));
            }
            return obj("page", Math.max(1, r.intParam("page")),
                    "banner_list", banners(state, r, "home"),
                    "slider_msg", winners,
                    "game_recommend_list", games,
                    "task_list", missions(state, r.user, r));
        });

        // Claims a finished mission's award once; the answer is the refreshed task list.
        b.route("mission/update", Access.USER, r -> {
            for (State.Mission m : state.missions) {
                if (m.id == r.intParam("mission_id")) {
                    int take = state.takeAward(r.user, m);
                    if (take != 1) {
                        throw new Failure(CODE_NO_AWARD, take == 2 ? "奖励已领取" : "任务还没完成");
                    }
                    state.missionClaimed.add(r.user.id + ":" + m.id);
                    state.addBeans(r.user, m.award, "任务奖励：" + m.title);
                    return obj("task_list", missions(state, r.user, r));
                }
            }
            throw new Failure(404, "任务不存在");
        });
    }

    static Map<String, Object> jump(int type, String link, int id) {
        return obj("type", type, "link", link, "params", obj("id", id));
    }

    static List<Object> banners(State state, Request r, String place) {
        List<Object> list = new ArrayList<>();
        for (State.Banner banner : state.banners) {
            if (banner.place.equals(place)) {
                String link = banner.linkType == 0 ? r.url(banner.link) : banner.link;
                list.add(obj("id", banner.id, "title", banner.title, "pic_url", r.url(banner.pic),
                        "jump", jump(banner.linkType, link, banner.gid)));
            }
        }
        return list;
    }

    /** The missions as the given user (or a guest) sees them. */
    static List<Object> missions(State state, State.User user, Request r) {
        String[] awardText = {"去完成", "领奖", "已完成"};
        List<Object> list = new ArrayList<>();
        for (State.Mission m : state.missions) {
            int take = state.takeAward(user, m);
            list.add(obj("id", m.id, "title", m.title, "created_at", m.createdAt, "weight", m.weight,
                    "pic_url", r.url(m.pic), "progress_bar", m.progressBar,
                    "finish", Math.min(state.progress(user, m), m.condition), "condition", m.condition,
                    "award", m.award, "take_award", take, "take_award_str", awardText[take],
                    "status", take,
                    "jump", jump(m.linkType, m.linkType == 0 ? r.url(m.link) : m.link, m.gid)));
        }
        return list;
    }
}

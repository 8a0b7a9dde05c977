// Stand-in backend: the lottery store (its goods list with banners and goods wins).
package stubs.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.backend.Backend.Access;
import stubs.backend.Backend.Request;

import static stubs.backend.Backend.obj;

class Store {

    static final int PAGE_SIZE = 20;

    static void register(Backend b) {
        final State state = b.state;

        b.route("store/list", Access.GUEST, r -> {
            state.replenish();
            int page = Math.max(1, r.intParam("page"));
            List<Object> winners = new ArrayList<>();
            for (State.Winner w : state.winners) {
                if (w.goodsName != null) {
                    winners.add(obj("user_name", w.userName, "goods_name", w.goodsName, "category", w.category));
                }
            }
            List<State.Goods> sorted = new ArrayList<>(state.goods);
            sorted.sort((x, y) -> y.weight - x.weight);
            int from = Math.min((page - 1) * PAGE_SIZE, sorted.size());
            int to = Math.min(from + PAGE_SIZE, sorted.size());
            List<Object> orders = new ArrayList<>();
            for (State.Goods g : sorted.subList(from, to)) {
                orders.add(order(g, r));
            }
            return obj("page", page, "has_more", to < sorted.size(),
                    "banner_list", Home.banners(state, r, "store"),
                    "slider_msg", winners,
                    "order_list", orders);
        });
    }

    /** A store listing: the goods' stock with the goods itself under goods_info. */
    static Map<String, Object> order(State.Goods g, Request r) {
        return obj("id", g.id, "gid", g.id, "count", g.count, "weight", g.weight, "status", 0,
                "created_at", g.createdAt,
                "goods_info", obj("id", g.id, "name", g.name, "desc", g.desc, "goods_desc", g.goodsDesc,
                        "pic_url", r.url(g.pic), "type", g.type, "status", 0, "bean", g.bean, "rmb", g.rmb,
                        "replenish_delta", g.replenishDelta, "replenished_at", g.replenishedAt,
                        "use_desc_url", r.url("page/help"), "created_at", g.createdAt));
    }
}

// Stand-in backend: the lottery store (goods list with banners and goods wins, details, draws with beans, test-storefront purchase (the first with beans) and its payment result).
package stubs.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.backend.Backend.Access;
import stubs.backend.Backend.Failure;
import stubs.backend.Backend.Request;

import static stubs.backend.Backend.obj;

class Store {

    static final int PAGE_SIZE = 20;
    static final int CODE_NO_GOODS = 704;
    /** The app opens the charge screens on this code. */
    static final int CODE_BEANS_SHORT = 705;
    static final String WECHAT_APP_ID = "wx5f3c8e1a2b4d6071";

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

        b.route("store/detail", Access.GUEST, r -> {
            state.replenish();
            return obj("order", order(goods(state, r), r));
        });

        b.route("store/buy", Access.USER, r -> {
            state.replenish();
            return obj("cid", draw(state, r.user, goods(state, r)).cid);
        });

        // Test storefront: the user's first order is paid with beans, as a draw; later ones wait for a WeChat payment.
        b.route("store/buy_test", Access.USER, r -> {
            state.replenish();
            State.Goods g = goods(state, r);
            boolean first = true;
            for (Prize p : state.prizes) {
                first &= p.userId != r.user.id;
            }
            if (first) {
                return obj("is_first", true, "cid", draw(state, r.user, g).cid, "type", g.type);
            }
            if (g.count <= 0) {
                throw new Failure(CODE_NO_GOODS, "已卖完");
            }
            Prize p = new Prize(state.nextCid++, r.user, g);
            state.prizes.add(p);
            p.paid = false;
            return obj("is_first", false, "cid", p.cid, "type", g.type,
                    "data", obj("appid", WECHAT_APP_ID, "partnerid", "1480000000",
                            "prepayid", "wx" + p.cid + State.randomDigits(8), "noncestr", State.randomToken(),
                            "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "package", "Sign=WXPay",
                            "sign", State.randomToken().toUpperCase(), "attach", "{\"c\":" + p.cid + "}"));
        });

        // A test order's payment: 0 while waiting, 1 once paid (nothing pays it here), 2 for an unknown order.
        b.route("charge/test_result", Access.USER, r -> {
            for (Prize p : state.prizes) {
                if (p.cid == r.longParam("out_trade_no") && p.userId == r.user.id) {
                    return obj("status", p.paid ? 1 : 0);
                }
            }
            return obj("status", 2);
        });
    }

    /**
     * One draw: takes the goods' price in beans (with its ledger line), lowers the stock and gives the
     * user the prize.
     */
    static Prize draw(State state, State.User user, State.Goods g) throws Failure {
        if (g.count <= 0) {
            throw new Failure(CODE_NO_GOODS, "已抢光，请等待补货");
        }
        if (user.bean < g.bean) {
            throw new Failure(CODE_BEANS_SHORT, "拼豆不足，请先充值");
        }
        state.addBeans(user, -g.bean, "抽奖：" + g.name);
        Referral.earn(state, user, g.bean);
        take(g);
        state.advance(user, "buy", 1);
        Prize p = new Prize(state.nextCid++, user, g);
        state.prizes.add(p);
        return p;
    }

    /** A test order's payment arrived: the prize counts from now on. */
    static void pay(State state, long cid) {
        for (Prize p : state.prizes) {
            if (p.cid == cid && !p.paid) {
                p.paid = true;
                take(p.goods);
            }
        }
    }

    /** Lowers the stock; the last one sold starts the restock clock. */
    private static void take(State.Goods g) {
        g.count--;
        if (g.count == 0) {
            g.replenishedAt = System.currentTimeMillis() / 1000 + g.replenishDelta;
        }
    }

    private static State.Goods goods(State state, Request r) throws Failure {
        State.Goods g = state.findGoods(r.intParam("goods_id"));
        if (g == null) {
            throw new Failure(404, "商品不存在");
        }
        return g;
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

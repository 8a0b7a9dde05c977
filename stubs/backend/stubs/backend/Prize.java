// Stand-in backend: prizes won in the store (the user's list, details, card passwords, top-up phone and delivery address).
package stubs.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.backend.Backend.Access;
import stubs.backend.Backend.Failure;
import stubs.backend.Backend.Request;

import static stubs.backend.Backend.obj;

/**
 * status: -1 waits for the user's info, 0 waits for delivery, top-up or (cards) for the user to take
 * the passwords, 1 done, 4 abandoned (info not given within FILL_DAYS).
 */
class Prize {

    static final int TO_FILL = -1;
    static final int WAITING = 0;
    static final int DONE = 1;
    static final int ABANDONED = 4;
    static final long FILL_DAYS = 7;
    static final int CODE_BAD_STATUS = 1601;

    long cid;
    int userId;
    State.Goods goods;
    int status;
    /** False for a test-storefront order still waiting for its payment. */
    boolean paid = true;
    String receiver = "";
    String tel = "";
    String address = "";
    String company = "";
    String expressNum = "";
    /** Each card is {number, password}. */
    final List<String[]> cards = new ArrayList<>();
    long createdAtMs = System.currentTimeMillis();
    String createdAt = State.now();

    Prize(long cid, State.User user, State.Goods goods) {
        this.cid = cid;
        this.userId = user.id;
        this.goods = goods;
        if (goods.type == 3) {
            status = WAITING;
            cards.add(new String[]{State.randomDigits(16), State.randomCode(12)});
        } else {
            status = TO_FILL;
        }
    }

    String statusDesc() {
        if (status == ABANDONED) {
            return "已弃奖";
        }
        if (goods.type == 3) {
            return status == DONE ? "已领取" : "待领取";
        }
        if (goods.type == 0) {
            return status == TO_FILL ? "待填写收货信息" : status == WAITING ? "待发货" : "已发货";
        }
        return status == TO_FILL ? "待填写充值手机号" : status == WAITING ? "充值中" : "已充值";
    }

    /** The fields ExchangeOrder reads; card passwords only once the user has taken them. */
    Map<String, Object> json(Request r) {
        Map<String, Object> extra;
        if (goods.type == 0) {
            extra = obj("receiver", receiver, "tel", tel, "address", address, "company", company,
                    "express_num", expressNum);
        } else if (goods.type == 3) {
            List<Object> list = new ArrayList<>();
            for (String[] card : cards) {
                list.add(obj("card", card[0], "pwd", status == DONE ? card[1] : ""));
            }
            extra = obj("card_list", list);
        } else {
            extra = obj("tel", tel);
        }
        Map<String, Object> order = Store.order(goods, r);
        return obj("id", cid, "cid", cid, "user_id", userId, "type", goods.type, "status", status,
                "status_desc", statusDesc(), "created_at", createdAt, "goods_info", order.get("goods_info"),
                "extra", extra);
    }

    static void register(Backend b) {
        final State state = b.state;

        // Newest first; last_cid is the cid of the last prize already shown, state filters by goods type.
        b.route("award/list", Access.USER, r -> {
            long lastCid = r.longParam("last_cid");
            int count = Math.max(1, r.intParam("count"));
            String category = r.param("state");
            List<Object> page = new ArrayList<>();
            boolean hasMore = false;
            long pageLast = 0;
            for (int i = state.prizes.size() - 1; i >= 0; i--) {
                Prize p = state.prizes.get(i).expire();
                if (p.userId != r.user.id || !p.paid || (lastCid > 0 && p.cid >= lastCid) || !p.in(category)) {
                    continue;
                }
                if (page.size() == count) {
                    hasMore = true;
                    break;
                }
                page.add(p.json(r));
                pageLast = p.cid;
            }
            return obj("award_list", page, "has_more", hasMore, "last_cid", pageLast);
        });

        b.route("award/detail", Access.USER, r -> obj("award", find(state, r).json(r)));

        // Hands out the card passwords; the prize counts as taken from then on.
        b.route("award/card_list", Access.USER, r -> {
            Prize p = find(state, r);
            if (p.goods.type != 3 || p.status == ABANDONED) {
                throw new Failure(CODE_BAD_STATUS, "该奖品没有卡密");
            }
            p.status = DONE;
            List<Object> list = new ArrayList<>();
            for (String[] card : p.cards) {
                list.add(obj("card", card[0], "pwd", card[1]));
            }
            return obj("card_list", list);
        });

        b.route("award/fill_phone", Access.USER, r -> {
            Prize p = toFill(find(state, r), 1, 2);
            p.tel = r.param("phone").trim();
            p.status = WAITING;
            return obj();
        });

        b.route("award/fill_address", Access.USER, r -> {
            Prize p = toFill(find(state, r), 0, 0);
            p.receiver = r.param("name").trim();
            p.tel = r.param("phone").trim();
            p.address = r.param("address").trim();
            p.status = WAITING;
            return obj();
        });
    }

    private Prize expire() {
        if (status == TO_FILL && System.currentTimeMillis() - createdAtMs > FILL_DAYS * 24 * 3600 * 1000) {
            status = ABANDONED;
        }
        return this;
    }

    private boolean in(String category) {
        switch (category) {
            case "real":
                return goods.type == 0;
            case "charge":
                return goods.type == 1 || goods.type == 2;
            case "card":
                return goods.type == 3;
            default:
                return true;
        }
    }

    private static Prize find(State state, Request r) throws Failure {
        long cid = r.longParam("cid");
        for (Prize p : state.prizes) {
            if (p.cid == cid && p.userId == r.user.id && p.paid) {
                return p.expire();
            }
        }
        throw new Failure(404, "奖品不存在");
    }

    private static Prize toFill(Prize p, int type, int orType) throws Failure {
        if (p.goods.type != type && p.goods.type != orType) {
            throw new Failure(CODE_BAD_STATUS, "该奖品无需填写此信息");
        }
        if (p.status != TO_FILL) {
            throw new Failure(CODE_BAD_STATUS, p.status == ABANDONED ? "奖品已过期" : "信息已提交");
        }
        return p;
    }
}

// Stand-in backend: referrals (invitees bound to an inviter's code, members, commission on their draws, its history and exchange for beans, share reports).
package stubs.backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.backend.Backend.Access;
import stubs.backend.Backend.Failure;

import static stubs.backend.Backend.obj;

/**
 * A user's level-1 members joined with their invitation code, level-2 members with a level-1
 * member's code. Commission is in beans and exchanges 1:1.
 */
class Referral {

    /** The shares the config announces as member_1_percent and member_2_percent. */
    static final int LEVEL_1_PERCENT = 10;
    static final int LEVEL_2_PERCENT = 5;
    static final int PAGE_SIZE = 20;
    static final int CODE_BAD_EXCHANGE = 1801;

    /** One commission: earnerId got fee from the draw of bean beans by memberId, a member of this level. */
    static class Rebate {
        long id;
        int earnerId;
        int memberId;
        int level;
        long bean;
        double fee;
        String createdAt;
    }

    static void register(Backend b) {
        final State state = b.state;

        b.route("member/list", Access.USER, r -> {
            String today = State.now().substring(0, 10);
            int[] todayCount = new int[3];
            int[] allCount = new int[3];
            List<State.User> members = new ArrayList<>();
            Map<Integer, Double> fees = new HashMap<>();
            for (State.User u : state.users.values()) {
                int level = level(state, r.user, u);
                if (level > 0) {
                    members.add(u);
                    allCount[level]++;
                    todayCount[level] += u.createdAt.startsWith(today) ? 1 : 0;
                    fees.put(u.id, 0.0);
                }
            }
            for (Rebate rb : state.rebates) {
                if (rb.earnerId == r.user.id) {
                    fees.merge(rb.memberId, rb.fee, Double::sum);
                }
            }
            // Newer users have higher ids.
            Comparator<State.User> byTime = (x, y) -> y.id - x.id;
            members.sort("time".equals(r.param("orderby")) ? byTime
                    : Comparator.<State.User>comparingDouble(u -> -fees.get(u.id)).thenComparing(byTime));
            int page = Math.max(1, r.intParam("page"));
            int count = r.intParam("count") > 0 ? r.intParam("count") : PAGE_SIZE;
            int from = Math.min((page - 1) * count, members.size());
            int to = Math.min(from + count, members.size());
            List<Object> list = new ArrayList<>();
            for (int i = from; i < to; i++) {
                State.User u = members.get(i);
                list.add(obj("id", u.id, "fromid", r.user.id, "toid", u.id, "level", level(state, r.user, u),
                        "status", 0, "rank", i + 1, "created_at", u.createdAt,
                        "employee_fee_count", fees.get(u.id), "employee_fee_count_str", money(fees.get(u.id)),
                        "to_user_info", brief(u)));
            }
            return obj("cur_page", page, "has_more", to < members.size(),
                    "banner_list", Home.banners(state, r, "spread"),
                    "today_member", counts(todayCount), "all_member", counts(allCount),
                    "commission_stat_list", list);
        });

        // Newest first; a page holds the records older than last_cid (all when 0).
        b.route("rebate/list", Access.USER, r -> {
            String today = State.now().substring(0, 10);
            long lastCid = r.longParam("last_cid");
            int count = r.intParam("count") > 0 ? r.intParam("count") : PAGE_SIZE;
            double todayFee = 0;
            double totalFee = 0;
            Map<Integer, Double> totals = new HashMap<>();
            List<Object> list = new ArrayList<>();
            boolean more = false;
            long last = 0;
            for (int i = state.rebates.size() - 1; i >= 0; i--) {
                Rebate rb = state.rebates.get(i);
                totals.merge(rb.earnerId, rb.fee, Double::sum);
                if (rb.earnerId != r.user.id) {
                    continue;
                }
                totalFee += rb.fee;
                todayFee += rb.createdAt.startsWith(today) ? rb.fee : 0;
                if (lastCid == 0 || rb.id < lastCid) {
                    if (list.size() == count) {
                        more = true;
                        continue;
                    }
                    list.add(obj("id", rb.id, "cid", rb.id, "fromid", rb.earnerId, "toid", rb.memberId,
                            "level", rb.level, "status", 0, "type_desc", "抽奖消费",
                            "bean", rb.bean, "bean_str", String.valueOf(rb.bean),
                            "employee_fee", rb.fee, "employee_fee_str", money(rb.fee),
                            "created_at", rb.createdAt, "to_user_info", brief(state.users.get(rb.memberId))));
                    last = rb.id;
                }
            }
            int rank = -1;
            if (totalFee > 0) {
                rank = 1;
                for (double t : totals.values()) {
                    rank += t > totalFee ? 1 : 0;
                }
            }
            return obj("new_employee_fee", todayFee, "new_employee_fee_str", money(todayFee),
                    "employee_fee", r.user.employeeFee, "employee_fee_str", money(r.user.employeeFee),
                    "total_employee_fee", totalFee, "total_employee_fee_str", money(totalFee),
                    "rank", rank, "has_more", more, "last_cid", last, "commission_list", list);
        });

        b.route("rebate/exchange", Access.USER, r -> {
            long money = r.longParam("money");
            if (money <= 0) {
                throw new Failure(CODE_BAD_EXCHANGE, "兑换数额必须大于0");
            }
            if (money > r.user.employeeFee) {
                throw new Failure(CODE_BAD_EXCHANGE, "可用佣金不足");
            }
            r.user.employeeFee -= money;
            state.addBeans(r.user, money, "佣金兑换");
            return obj("user_info", Account.userInfo(r.user));
        });

        b.route("promotion/report", Access.USER, r -> {
            r.user.shares.add(r.param("type"));
            return obj();
        });
    }

    /** Binds a new user to the inviter whose code the host run set for the user's phone. */
    static void bind(State state, State.User user) {
        String code = state.invitations.remove(user.phone);
        for (State.User inviter : state.users.values()) {
            if (inviter != user && inviter.invitationCode.equals(code)) {
                user.inviterId = inviter.id;
                state.advance(inviter, "invite", 1);
            }
        }
    }

    /** A member's draw: each inviter up two levels earns their share of the beans spent. */
    static void earn(State state, State.User member, long bean) {
        State.User up = state.users.get(member.inviterId);
        for (int level = 1; level <= 2 && up != null; level++) {
            Rebate rb = new Rebate();
            rb.id = state.rebates.size() + 1;
            rb.earnerId = up.id;
            rb.memberId = member.id;
            rb.level = level;
            rb.bean = bean;
            rb.fee = bean * (level == 1 ? LEVEL_1_PERCENT : LEVEL_2_PERCENT) / 100.0;
            rb.createdAt = State.now();
            state.rebates.add(rb);
            up.employeeFee += rb.fee;
            up = state.users.get(up.inviterId);
        }
    }

    /** 1 or 2 when u is the user's level-1 or level-2 member, else 0. */
    private static int level(State state, State.User user, State.User u) {
        if (u.inviterId == user.id) {
            return 1;
        }
        State.User inviter = state.users.get(u.inviterId);
        return inviter != null && inviter.inviterId == user.id ? 2 : 0;
    }

    private static Map<String, Object> counts(int[] byLevel) {
        return obj("member_count", byLevel[1] + byLevel[2], "member_1_count", byLevel[1], "member_2_count", byLevel[2]);
    }

    /** What a member list or commission row shows of the member. */
    private static Map<String, Object> brief(State.User u) {
        return obj("user_id", u.id, "name", u.name, "avatar", u.avatar, "create_at", u.createdAt, "last_at", u.lastAt);
    }

    private static String money(double fee) {
        return String.format("%.2f", fee);
    }
}

// Stand-in backend: the activity windows (first charge, daily sign-in), the sign-in status and signing in.
package stubs.backend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.backend.Backend.Access;
import stubs.backend.Backend.Failure;
import stubs.backend.Backend.Request;

import static stubs.backend.Backend.obj;

class Sign {

    static final int CODE_SIGNED_TODAY = 1201;
    static final int TYPE_FIRST_CHARGE = 0;
    static final int TYPE_SIGN = 1;

    /** Beans for the 1st to 7th day in a row; the 8th cell stands for every day after the 7th. */
    static final long[] DAY_BEANS = {100, 200, 300, 400, 500, 600, 800, 1000};

    static void register(Backend b) {
        final State state = b.state;

        b.route("sign/info", Access.USER, r -> info(r.user, r));

        b.route("sign/sign", Access.USER, r -> {
            State.User user = r.user;
            String today = LocalDate.now().toString();
            if (today.equals(user.signedOn)) {
                throw new Failure(CODE_SIGNED_TODAY, "今天已经签到过了，明天再来吧");
            }
            user.signStreak = streak(user) + 1;
            user.signedOn = today;
            long bean = DAY_BEANS[Math.min(user.signStreak, DAY_BEANS.length) - 1];
            state.addBeans(user, bean, "每日签到");
            state.advance(user, "sign", 1);
            Map<String, Object> answer = info(user, r);
            answer.put("bean", bean);
            return answer;
        });
    }

    /** The windows for activity/list: first charge for a user who never charged, then the sign-in. */
    static List<Object> windows(State state, Request r) {
        List<Object> list = new ArrayList<>();
        if (r.user == null) {
            return list;
        }
        if (!r.user.charged) {
            // The window counts both amounts in yuan, 1000 beans each.
            for (State.ChargeProduct p : state.chargeProducts) {
                if (p.id == Charge.FIRST_CHARGE_PRODUCT) {
                    list.add(window(1, TYPE_FIRST_CHARGE, obj("charge_id", p.id, "charge", p.money,
                            "award", Charge.FIRST_CHARGE_AWARD / 1000, "charge_icon", r.url("img/first_charge.png"),
                            "award_icon", r.url("img/first_award.png"))));
                }
            }
        }
        list.add(window(2, TYPE_SIGN, info(r.user, r)));
        return list;
    }

    private static Map<String, Object> window(int id, int type, Map<String, Object> extra) {
        String today = LocalDate.now().toString();
        return obj("id", id, "type", type, "weight", 0, "status", 1, "created_at", today + " 00:00:00",
                "started_at", today + " 00:00:00", "ended_at", today + " 23:59:59", "extra", extra);
    }

    /** Days signed in a row that still count: the run ends when yesterday was missed. */
    private static int streak(State.User user) {
        LocalDate today = LocalDate.now();
        boolean alive = today.toString().equals(user.signedOn) || today.minusDays(1).toString().equals(user.signedOn);
        return alive ? user.signStreak : 0;
    }

    /** The sign status as model/SignInfo reads it; sign_list has one cell per day, status 1 signed, 2 today. */
    private static Map<String, Object> info(State.User user, Request r) {
        boolean todaySign = LocalDate.now().toString().equals(user.signedOn);
        int streak = streak(user);
        int done = Math.min(streak, DAY_BEANS.length);
        int next = todaySign ? 0 : Math.min(streak + 1, DAY_BEANS.length);
        if (next == done) {
            done--;
        }
        List<Object> days = new ArrayList<>();
        for (int day = 1; day <= DAY_BEANS.length; day++) {
            int status = day == next ? 2 : day <= done ? 1 : 0;
            days.add(obj("day", day, "bean", DAY_BEANS[day - 1], "bean_str", DAY_BEANS[day - 1] + "拼豆",
                    "status", status, "icon1_url", r.url("img/sign_bean.png"), "icon2_url", r.url("img/sign_done.png")));
        }
        return obj("title", "每日签到", "title_url", r.url("img/sign_head.png"), "today_sign", todaySign,
                "sign_days", "已连续签到" + streak + "天", "sign_list", days);
    }
}

// Stand-in backend: bean charging (products, Alipay and WeChat orders, charge result) and the bean bill.
package stubs.backend;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.Backend.Access;
import stubs.backend.Backend.Failure;
import stubs.backend.Backend.Request;

import static stubs.backend.Backend.obj;

class Charge {

    /** The first-charge window offers this product; the first confirmed charge of any product adds the award. */
    static final int FIRST_CHARGE_PRODUCT = 1;
    static final long FIRST_CHARGE_AWARD = 6000;

    static final int BILL_PAGE_SIZE = 10;
    static final String WECHAT_APP_ID = "wx5f3c8e1a2b4d6071";

    static void register(Backend b) {
        final State state = b.state;
        long[][] seed = {
                // money (yuan), bean, gift
                {6, 6000, 0}, {30, 30000, 1500}, {68, 68000, 5000},
                {128, 128000, 12000}, {328, 328000, 40000}, {648, 648000, 100000},
        };
        for (int i = 0; i < seed.length; i++) {
            State.ChargeProduct p = new State.ChargeProduct();
            p.id = i + 1;
            p.money = seed[i][0];
            p.bean = seed[i][1];
            p.gift = seed[i][2];
            state.chargeProducts.add(p);
        }

        b.route("bet/info", Access.GUEST, r -> {
            List<Object> list = new ArrayList<>();
            for (State.ChargeProduct p : state.chargeProducts) {
                list.add(obj("id", p.id, "icon_url", r.url("img/charge_" + p.id + ".png"), "money", p.money,
                        "bean", p.bean, "gift", p.gift, "bean_str", String.valueOf(p.bean), "status", 0));
            }
            return obj("charge_conf_list", list);
        });

        b.route("charge/alipay", Access.USER, r -> {
            State.Payment pay = open(state, r);
            State.ChargeProduct p = product(state, pay.productId);
            // The order string carries no sign or sign_type field, which a real Alipay
            // mobile.securitypay.pay order needs, and its partner and seller are fixed values.
            String order = "partner=\"2088000000000000\"&seller_id=\"pay@example.com\""
                    + "&out_trade_no=\"" + pay.id + "\"&subject=\"" + p.bean + "拼豆\""
                    + "&body=\"{\"c\":" + pay.id + "}\"&total_fee=\"" + p.money + ".00\""
                    + "&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
            return obj("data", order);
        });

        b.route("charge/wechat", Access.USER, r -> {
            State.Payment pay = open(state, r);
            // The prepayid and sign are made up here; a real backend gets prepayid from WeChat
            // Pay's order call and computes sign over the other fields with the merchant's API
            // key.
            return obj("data", obj("appid", WECHAT_APP_ID, "partnerid", "1480000000",
                    "prepayid", "wx" + pay.id + State.randomDigits(8), "noncestr", State.randomToken(),
                    "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "package", "Sign=WXPay",
                    "sign", State.randomToken().toUpperCase(), "attach", "{\"c\":" + pay.id + "}"));
        });

        b.route("charge/result", Access.USER, r -> {
            State.Payment pay = state.payments.get(r.longParam("out_trade_no"));
            return obj("status", pay == null || pay.userId != r.user.id ? 2 : pay.status);
        });

        // The user's ledger, newest first; last_cid is the id of the last line already shown.
        b.route("bet/customer", Access.USER, r -> {
            long lastCid = r.longParam("last_cid");
            List<Object> page = new ArrayList<>();
            boolean hasMore = false;
            for (int i = state.ledger.size() - 1; i >= 0; i--) {
                State.Bill bill = state.ledger.get(i);
                if (bill.userId != r.user.id || (lastCid > 0 && bill.id >= lastCid)) {
                    continue;
                }
                if (page.size() == BILL_PAGE_SIZE) {
                    hasMore = true;
                    break;
                }
                page.add(obj("id", bill.id, "user_id", bill.userId, "type", bill.type, "type_desc", bill.typeDesc,
                        "bean", bill.bean, "created_at", bill.createdAt, "status", 0));
                lastCid = bill.id;
            }
            return obj("cashlog_list", page, "has_more", hasMore, "last_cid", lastCid);
        });
    }

    private static State.ChargeProduct product(State state, int id) {
        for (State.ChargeProduct p : state.chargeProducts) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    private static State.Payment open(State state, Request r) throws Failure {
        State.ChargeProduct p = product(state, r.intParam("product_id"));
        if (p == null) {
            throw new Failure(404, "该充值项已下架");
        }
        State.Payment pay = new State.Payment();
        pay.id = state.nextPayId++;
        pay.userId = r.user.id;
        pay.productId = p.id;
        state.payments.put(pay.id, pay);
        return pay;
    }

    /**
     * A charge's payment arrived (only test code reports one): credits the pack (bean + gift) once and, on the
     * user's first charge, the first-charge award.
     */
    static void pay(State state, long payId) {
        State.Payment pay = state.payments.get(payId);
        if (pay == null || pay.status != 0) {
            return;
        }
        State.ChargeProduct p = product(state, pay.productId);
        State.User user = state.users.get(pay.userId);
        pay.status = 1;
        state.addBeans(user, p.bean + p.gift, "充值" + p.money + "元");
        if (!user.charged) {
            user.charged = true;
            state.addBeans(user, FIRST_CHARGE_AWARD, "首充奖励");
        }
        state.advance(user, "charge", 1);
    }
}

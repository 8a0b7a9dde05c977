// Stand-in backend: its in-memory data (users, SMS codes, beans and their ledger, goods, missions, winners).
package stubs.backend;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Guarded by Backend: every handler runs while holding this object's lock. Image and page paths
 * are relative to the backend's own URL.
 */
class State {

    static final SecureRandom RANDOM = new SecureRandom();

    static class User {
        int id;
        String phone;
        String name;
        String gtoken;
        String invitationCode;
        String avatar = "";
        String role = "user";
        long bean;
        long chargeLimit = 500;
        long exp;
        double employeeFee;
        String createdAt;
        String lastAt;
        /** Has paid for beans once; until then the first-charge window is offered. */
        boolean charged;
        /** The last sign-in day (yyyy-MM-dd) and the run of days signed in a row up to it. */
        String signedOn;
        int signStreak;
        /** The user whose invitation code this one joined with, 0 for none. */
        int inviterId;
        /** The share channels the user reported a completed share on. */
        final List<String> shares = new ArrayList<>();
    }

    static class SmsCode {
        String code;
        long expiresAt;
    }

    /** One line of a user's bean ledger; type 0 is income, 1 is spending. */
    static class Bill {
        int id;
        int userId;
        int type;
        String typeDesc;
        long bean;
        String createdAt;
    }

    static class Goods {
        int id;
        String name;
        String desc;
        String goodsDesc;
        String pic;
        int type;
        long bean;
        long rmb;
        int stock;
        int count;
        int weight;
        long replenishDelta;
        long replenishedAt;
        String createdAt;
    }

    /** kind names what moves the mission on ("sign", "charge", "invite", "buy"). */
    static class Mission {
        int id;
        String kind;
        String title;
        String pic;
        int condition;
        int award;
        int progressBar;
        int linkType;
        String link;
        int gid;
        int weight;
        String createdAt;
    }

    /** A bean pack sold for money (yuan); gift is extra beans on top of bean. */
    static class ChargeProduct {
        int id;
        long money;
        long bean;
        long gift;
    }

    /** A payment opened for a product; status 0 waiting, 1 paid and credited, 2 failed. */
    static class Payment {
        long id;
        int userId;
        int productId;
        int status;
    }

    /** A game win (gameName and bean) or a goods win (goodsName). */
    static class Winner {
        String userName;
        String gameName;
        String goodsName;
        long bean;
        int category;
    }

    /** place is "home" or "store"; linkType 0 opens link as a page, 1 names a screen. */
    static class Banner {
        int id;
        String place;
        String title;
        String pic;
        int linkType;
        String link;
        int gid;
    }

    static class Game {
        int id;
        String name;
        String desc;
        String icon;
        boolean hasNew;
        String link;
    }

    boolean test;
    int nextUserId = 10001;
    int nextBillId = 1;
    final Map<Integer, User> users = new HashMap<>();
    final Map<String, User> usersByPhone = new HashMap<>();
    final Map<String, User> usersByToken = new HashMap<>();
    final Map<String, SmsCode> codes = new HashMap<>();
    /** Uploaded files by their save key, e.g. "/guess/1500000000000_10001". */
    final Map<String, byte[]> files = new HashMap<>();
    final List<Bill> ledger = new ArrayList<>();
    final List<Goods> goods = new ArrayList<>();
    final List<Mission> missions = new ArrayList<>();
    /** "userId:missionId" -> progress; claimed holds the same keys once the award is taken. */
    final Map<String, Integer> missionProgress = new HashMap<>();
    final Set<String> missionClaimed = new HashSet<>();
    final List<Winner> winners = new ArrayList<>();
    final List<Banner> banners = new ArrayList<>();
    final List<Game> games = new ArrayList<>();
    final List<ChargeProduct> chargeProducts = new ArrayList<>();
    /** Pay id (also the Alipay out_trade_no) -> payment. */
    final Map<Long, Payment> payments = new HashMap<>();
    long nextPayId = 100001;
    /** Prizes in the order they were won; cid is the prize's id. */
    final List<Prize> prizes = new ArrayList<>();
    long nextCid = 500001;
    /** Host setting: phone -> the invitation code its user joins with on registering. */
    final Map<String, String> invitations = new HashMap<>();
    /** Commissions in the order they were earned. */
    final List<Referral.Rebate> rebates = new ArrayList<>();

    State() {
        seed();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String randomDigits(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    static String randomCode(int length) {
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    static String randomToken() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            sb.append(Character.forDigit(RANDOM.nextInt(16), 16));
        }
        return sb.toString();
    }

    User newUser(String phone) {
        User user = new User();
        user.id = nextUserId++;
        user.phone = phone;
        user.name = "拼友" + phone.substring(phone.length() - 4);
        user.createdAt = now();
        do {
            user.invitationCode = randomCode(6);
        } while (invitationCodeTaken(user.invitationCode));
        users.put(user.id, user);
        usersByPhone.put(phone, user);
        Referral.bind(this, user);
        return user;
    }

    private boolean invitationCodeTaken(String code) {
        for (User u : users.values()) {
            if (code.equals(u.invitationCode)) {
                return true;
            }
        }
        return false;
    }

    /** Changes the balance and writes the ledger line. */
    void addBeans(User user, long bean, String typeDesc) {
        user.bean += bean;
        Bill bill = new Bill();
        bill.id = nextBillId++;
        bill.userId = user.id;
        bill.type = bean >= 0 ? 0 : 1;
        bill.typeDesc = typeDesc;
        bill.bean = bean;
        bill.createdAt = now();
        ledger.add(bill);
    }

    int progress(User user, Mission mission) {
        Integer p = user == null ? null : missionProgress.get(user.id + ":" + mission.id);
        return p == null ? 0 : p;
    }

    /** 0 to do, 1 award ready, 2 award taken. */
    int takeAward(User user, Mission mission) {
        if (user == null) {
            return 0;
        }
        if (missionClaimed.contains(user.id + ":" + mission.id)) {
            return 2;
        }
        return progress(user, mission) >= mission.condition ? 1 : 0;
    }

    /** Moves on every mission of this kind for the user. */
    void advance(User user, String kind, int by) {
        for (Mission m : missions) {
            if (m.kind.equals(kind)) {
                missionProgress.put(user.id + ":" + m.id, progress(user, m) + by);
            }
        }
    }

    /** Refills sold-out goods whose replenish time has come. */
    void replenish() {
        long nowSec = System.currentTimeMillis() / 1000;
        for (Goods g : goods) {
            if (g.count <= 0 && g.replenishedAt <= nowSec) {
                g.count = g.stock;
            }
        }
    }

    Goods findGoods(int id) {
        for (Goods g : goods) {
            if (g.id == id) {
                return g;
            }
        }
        return null;
    }

    private void seed() {
        String created = now();
        long nowSec = System.currentTimeMillis() / 1000;
        Object[][] goodsSeed = {
                // name, desc, type, bean, rmb, stock, sold out
                {"蓝牙耳机", "无线连接，续航8小时", 0, 200000L, 199L, 5, false},
                {"30元话费", "全国三网通用，24小时内到账", 1, 30000L, 30L, 20, false},
                {"1G流量包", "当月有效，全国通用", 2, 20000L, 20L, 60, false},
                {"50元购物卡", "卡密兑换，即时发放", 3, 50000L, 50L, 10, false},
                {"电饭煲", "4升容量，预约煮饭", 0, 300000L, 299L, 3, true},
                {"保温杯", "500毫升，12小时保温", 0, 80000L, 79L, 8, false},
        };
        for (int i = 0; i < goodsSeed.length; i++) {
            Object[] s = goodsSeed[i];
            Goods g = new Goods();
            g.id = i + 1;
            g.name = (String) s[0];
            g.desc = (String) s[1];
            g.goodsDesc = (String) s[1];
            g.type = (Integer) s[2];
            g.bean = (Long) s[3];
            g.rmb = (Long) s[4];
            g.stock = (Integer) s[5];
            g.count = (Boolean) s[6] ? 0 : g.stock;
            g.weight = goodsSeed.length - i;
            g.replenishDelta = 2 * 3600;
            g.replenishedAt = (Boolean) s[6] ? nowSec + g.replenishDelta : 0;
            g.pic = "img/goods_" + g.id + ".png";
            g.createdAt = created;
            goods.add(g);
        }

        Object[][] missionSeed = {
                // kind, title, condition, award, progress bar, link type, link
                {"sign", "每日签到", 1, 100, 0, 1, "sign"},
                {"charge", "首次充值", 1, 5000, 0, 1, "charge"},
                {"invite", "邀请3位好友", 3, 3000, 1, 1, "spread"},
                {"buy", "在商城兑换1件商品", 1, 1000, 0, 1, "store"},
        };
        for (int i = 0; i < missionSeed.length; i++) {
            Object[] s = missionSeed[i];
            Mission m = new Mission();
            m.id = i + 1;
            m.kind = (String) s[0];
            m.title = (String) s[1];
            m.condition = (Integer) s[2];
            m.award = (Integer) s[3];
            m.progressBar = (Integer) s[4];
            m.linkType = (Integer) s[5];
            m.link = (String) s[6];
            m.pic = "img/mission_" + m.id + ".png";
            m.weight = missionSeed.length - i;
            m.createdAt = created;
            missions.add(m);
        }

        Object[][] bannerSeed = {
                // place, title, link type, link, goods id
                {"home", "新手指南", 0, "page/help", 0},
                {"home", "每日签到领拼豆", 1, "sign", 0},
                {"home", "热门好物", 1, "goods_details", 1},
                {"store", "话费直充", 1, "goods_details", 2},
                {"store", "充值拼豆", 1, "charge", 0},
                {"spread", "邀请好友赚佣金", 1, "rebate", 0},
        };
        for (int i = 0; i < bannerSeed.length; i++) {
            Object[] s = bannerSeed[i];
            Banner b = new Banner();
            b.id = i + 1;
            b.place = (String) s[0];
            b.title = (String) s[1];
            b.linkType = (Integer) s[2];
            b.link = (String) s[3];
            b.gid = (Integer) s[4];
            b.pic = "img/banner_" + b.id + ".png";
            banners.add(b);
        }

        String[][] gameSeed = {
                {"幸运转盘", "转一转，拼豆翻倍"},
                {"猜大小", "简单好玩，一猜即中"},
                {"拼手气", "和好友比比手气"},
        };
        for (int i = 0; i < gameSeed.length; i++) {
            Game game = new Game();
            game.id = i + 1;
            game.name = gameSeed[i][0];
            game.desc = gameSeed[i][1];
            game.icon = "img/game_" + game.id + ".png";
            game.hasNew = i == 0;
            game.link = "page/game_" + game.id;
            games.add(game);
        }

        Object[][] winnerSeed = {
                // user, game, bean, goods, category (1 gold)
                {"拼友3721", "幸运转盘", 20000L, null, 1},
                {"拼友0815", "猜大小", 8000L, null, 0},
                {"拼友6602", null, 0L, "30元话费", 0},
                {"拼友4410", null, 0L, "蓝牙耳机", 1},
        };
        for (Object[] s : winnerSeed) {
            Winner w = new Winner();
            w.userName = (String) s[0];
            w.gameName = (String) s[1];
            w.bean = (Long) s[2];
            w.goodsName = (String) s[3];
            w.category = (Integer) s[4];
            winners.add(w);
        }
    }
}

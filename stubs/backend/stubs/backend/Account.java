// Stand-in backend: accounts (SMS codes, login, user info, logout, profile updates, avatar uploads).
package stubs.backend;

import java.util.Map;

import stubs.backend.Backend.Access;
import stubs.backend.Backend.Failure;
import stubs.backend.Backend.Raw;

import static stubs.backend.Backend.obj;

class Account {

    /** The app's code input has four cells. */
    static final int CODE_LENGTH = 4;
    static final long CODE_LIFETIME_MS = 10 * 60 * 1000;

    static final int CODE_BAD_PHONE = 1001;
    static final int CODE_BAD_SMS_CODE = 1002;
    static final int CODE_BAD_PROFILE = 1003;

    /** The folder the app's uploads are saved under; it sends the avatar key without it. */
    static final String AVATAR_FOLDER = "/guess/";

    static void register(Backend b) {
        final State state = b.state;

        b.route("user/sms_code", Access.OPEN, r -> {
            String phone = checkPhone(r.param("phone"));
            State.SmsCode code = new State.SmsCode();
            code.code = State.randomDigits(CODE_LENGTH);
            code.expiresAt = System.currentTimeMillis() + CODE_LIFETIME_MS;
            state.codes.put(phone, code);
            System.out.println("[backend] SMS to " + phone + ": 验证码 " + code.code);
            return obj();
        });

        b.route("user/login", Access.OPEN, r -> {
            String phone = checkPhone(r.param("phone"));
            State.SmsCode code = state.codes.get(phone);
            if (code == null || code.expiresAt < System.currentTimeMillis()) {
                throw new Failure(CODE_BAD_SMS_CODE, "验证码已失效，请重新获取");
            }
            if (!code.code.equals(r.param("code"))) {
                throw new Failure(CODE_BAD_SMS_CODE, "验证码错误");
            }
            state.codes.remove(phone);
            State.User user = state.usersByPhone.get(phone);
            if (user == null) {
                user = state.newUser(phone);
            }
            if (user.gtoken != null) {
                state.usersByToken.remove(user.gtoken);
            }
            user.gtoken = State.randomToken();
            user.lastAt = State.now();
            state.usersByToken.put(user.gtoken, user);
            return obj("user_info", userInfo(user));
        });

        b.route("user/info", Access.USER, r -> obj("user_info", userInfo(r.user)));

        b.route("user/logout", Access.USER, r -> {
            state.usersByToken.remove(r.user.gtoken);
            r.user.gtoken = null;
            return obj();
        });

        b.route("user/update", Access.USER, r -> {
            if (r.params.containsKey("name")) {
                String name = r.param("name").trim();
                if (name.length() < 2) {
                    throw new Failure(CODE_BAD_PROFILE, "昵称不能少于两个字符");
                }
                r.user.name = name;
            }
            if (r.params.containsKey("avatar")) {
                String key = AVATAR_FOLDER + r.param("avatar");
                if (!state.files.containsKey(key)) {
                    throw new Failure(CODE_BAD_PROFILE, "头像未上传");
                }
                r.user.avatar = r.url("files" + key);
            }
            if (r.params.containsKey("charge_limit")) {
                long limit = r.longParam("charge_limit");
                if (limit <= 0) {
                    throw new Failure(CODE_BAD_PROFILE, "限额必须大于0");
                }
                r.user.chargeLimit = limit;
            }
            return obj("user_info", userInfo(r.user));
        });

        // The upload service: stores the body under its save key and serves it back under files/.
        b.route("upload", Access.OPEN, r -> {
            String key = r.param("key");
            if (!key.startsWith("/") || r.body.length == 0) {
                throw new Failure(CODE_BAD_PROFILE, "上传失败");
            }
            state.files.put(key, r.body);
            return obj("url", key);
        });

        b.route("files/*", Access.OPEN, r -> {
            byte[] file = state.files.get(r.path.substring("files".length()));
            if (file == null) {
                throw new Failure(404, "no such file");
            }
            return new Raw("image/jpeg", file);
        });
    }

    private static String checkPhone(String phone) throws Failure {
        phone = phone.trim();
        if (!phone.matches("1\\d{10}")) {
            throw new Failure(CODE_BAD_PHONE, "请输入正确的手机号");
        }
        return phone;
    }

    /** The fields model/User reads. */
    static Map<String, Object> userInfo(State.User user) {
        return obj("user_id", user.id,
                "name", user.name,
                "tel", user.phone,
                "avatar", user.avatar,
                "role", user.role,
                "gtoken", user.gtoken,
                "invitation_code", user.invitationCode,
                "bean", user.bean,
                "bean_str", String.valueOf(user.bean),
                "charge_limit", user.chargeLimit,
                "exp", user.exp,
                "employee_fee", user.employeeFee,
                "employee_fee_str", String.format("%.2f", user.employeeFee),
                "create_at", user.createdAt,
                "last_at", user.lastAt);
    }
}

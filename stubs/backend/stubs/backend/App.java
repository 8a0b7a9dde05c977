// Stand-in backend: the app config (with the update it may offer), the activity windows, the pages, the update file and placeholder images it serves.
package stubs.backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import stubs.backend.Backend.Access;
import stubs.backend.Backend.Failure;
import stubs.backend.Backend.Raw;
import stubs.backend.Backend.Request;

import static stubs.backend.Backend.obj;

class App {

    /** The version code the app is built with; an offered update (Backend.setUpdate) is one above. */
    static final int LATEST_VERSION = 1;

    /** The stand-in package file an update downloads. */
    private static final byte[] APK = apk();

    static void register(Backend b) {
        final State state = b.state;

        b.route("config", Access.OPEN, r -> obj(
                "is_test", state.test,
                "customer_qq", "800800800",
                "version_info", !b.update ? null : obj("version", LATEST_VERSION + 1, "force", b.forceUpdate,
                        "window", false, "title", "发现新版本", "desc", "修复已知问题，体验更流畅",
                        "url", r.url("download/millionaire.apk")),
                "member_1_percent", Referral.LEVEL_1_PERCENT + "%",
                "member_2_percent", Referral.LEVEL_2_PERCENT + "%",
                "charge_limit", 5000,
                "ali_pay", true,
                "wechat_pay", true,
                "share_list", Arrays.asList("wechat", "circle", "QQ", "sms"),
                "share_title", "来拼豆商城，一起赢好礼",
                "share_circle_title", "拼豆商城：拼豆兑好礼，邀请好友赚佣金",
                "share_des", "注册就送拼豆，好礼天天兑",
                "share_icon", r.url("img/share.png"),
                "share_url_pro", r.url("page/invite"),
                "share_sms_content", "我在拼豆商城赢好礼，快来一起玩："));

        b.route("activity/list", Access.GUEST, r -> obj("activity_list", Sign.windows(state, r)));

        b.route("page/*", Access.OPEN, App::page);
        b.route("img/*", Access.OPEN, r -> new Raw("image/png", png(r.path)));
        b.route("download/millionaire.apk", Access.OPEN, r -> new Raw("application/vnd.android.package-archive", APK));
    }

    private static Object page(Request r) throws Failure {
        String name = r.path.substring("page/".length());
        String title;
        if (name.equals("help")) {
            title = "帮助中心";
        } else if (name.equals("service")) {
            title = "服务协议";
        } else if (name.equals("invite")) {
            title = "邀请好友";
        } else if (name.equals("download")) {
            title = "下载最新版";
        } else if (name.startsWith("game_")) {
            title = "游戏";
        } else {
            throw new Failure(404, "no such page");
        }
        // The page's side of the app's JS bridge: a call goes out as a prompt, the answer comes back to __native_callback.
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title><script>"
                + "var n = 0; window.__native_callback = function (id, res) { document.getElementById('out').textContent = JSON.stringify(res); };"
                + "function call(model, action, params) { prompt('__native_call=>' + JSON.stringify("
                + "{model: model, action: action, callbackId: String(++n), params: params || {}})); }"
                + "</script></head><body><h1>" + title + "</h1>"
                + "<button onclick=\"call('pp_account', 'login', {url: location.href})\">登录</button>"
                + "<button onclick=\"call('pp_pay', 'pay')\">充值</button>"
                + "<button onclick=\"call('pp_back', 'back')\">返回</button>"
                + "<pre id=\"out\"></pre></body></html>";
        return new Raw("text/html", html.getBytes(StandardCharsets.UTF_8));
    }

    /** 256 KB of fixed bytes standing in for the new version's package. */
    private static byte[] apk() {
        byte[] file = new byte[256 * 1024];
        for (int i = 0; i < file.length; i++) {
            file[i] = (byte) (i * 31 + (i >> 8));
        }
        return file;
    }

    /** A solid square whose colour follows the image's name, so each placeholder looks distinct. */
    static byte[] png(String name) {
        int size = 96;
        int rgb = name.hashCode() * 0x9E3779B1;
        byte r = (byte) (rgb >> 16), g = (byte) (rgb >> 8), bl = (byte) rgb;
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream deflate = new DeflaterOutputStream(raw);
            byte[] row = new byte[1 + size * 3];
            for (int x = 0; x < size; x++) {
                row[1 + x * 3] = r;
                row[2 + x * 3] = g;
                row[3 + x * 3] = bl;
            }
            for (int y = 0; y < size; y++) {
                deflate.write(row);
            }
            deflate.close();

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(out);
            data.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(size);
            h.writeInt(size);
            h.write(new byte[]{8, 2, 0, 0, 0});
            chunk(data, "IHDR", header.toByteArray());
            chunk(data, "IDAT", raw.toByteArray());
            chunk(data, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(body);
        out.writeInt(body.length);
        out.write(typeBytes);
        out.write(body);
        out.writeInt((int) crc.getValue());
    }
}

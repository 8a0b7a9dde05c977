// Stand-in backend: the app config, the activity windows, the pages and placeholder images it serves.
package stubs.backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import stubs.backend.Backend.Access;
import stubs.backend.Backend.Failure;
import stubs.backend.Backend.Raw;
import stubs.backend.Backend.Request;

import static stubs.backend.Backend.obj;

class App {

    /** The version code the app is built with; a higher one here would prompt an update. */
    static final int LATEST_VERSION = 1;

    static void register(Backend b) {
        final State state = b.state;

        b.route("config", Access.OPEN, r -> obj(
                "is_test", state.test,
                "customer_qq", "800800800",
                "version_info", obj("version", LATEST_VERSION, "force", false, "window", false,
                        "title", "发现新版本", "desc", "", "url", r.url("page/download")),
                "member_1_percent", "10%",
                "member_2_percent", "5%",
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

        b.route("activity/list", Access.GUEST, r -> obj("activity_list", new ArrayList<>()));

        b.route("page/*", Access.OPEN, App::page);
        b.route("img/*", Access.OPEN, r -> new Raw("image/png", png(r.path)));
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
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1></body></html>";
        return new Raw("text/html", html.getBytes(StandardCharsets.UTF_8));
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

// Stand-in (stubs/) for the app's backend, which can't be had; README says how it is used.
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend on host tk.shop.example, which can't be had: a small HTTP server on
 * 127.0.0.1 holding seed data. start() points the JVM's http.proxyHost/http.proxyPort at it, so the
 * app's own URLs reach it unchanged.
 * <p>
 * List screen: api/classv2, api/items (errcode 200 is success, msg). Me screen: user/info,
 * share/init, share/spread, need8/goldconvertbalance (errcode 0 is success, errmsg). Any path
 * ending in .png answers a small PNG.
 */
public class ShopBackend {
    public static final String HOST = "http://tk.shop.example";
    /** Seed users: the first can convert gold (100 gold a yuan), the second can't. */
    public static final String USER = "13800000001", PASSWORD = "123456";
    public static final String USER_NO_CONVERSION = "13800000002", PASSWORD_NO_CONVERSION = "654321";

    private static final String[][] CATEGORIES = {{"1", "女装"}, {"2", "数码"}, {"3", "食品"}};
    private static final String[][] NAMES = {{"连衣裙", "T恤", "半身裙"}, {"耳机", "充电宝", "数据线"}, {"坚果", "咖啡"}};
    private static final int[] COUNTS = {25, 6, 4};

    private final Gson gson = new Gson();
    private final List<Map<String, Object>> items = new ArrayList<>();
    private final Map<String, User> users = new HashMap<>();
    private final HttpServer server;
    /** The paths asked for, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private static class User {
        String password;
        int balanceCents;
        int exchangeBalanceCents;
        int point;
        int goldConvertBalance;

        User(String password, int balanceCents, int exchangeBalanceCents, int point, int goldConvertBalance) {
            this.password = password;
            this.balanceCents = balanceCents;
            this.exchangeBalanceCents = exchangeBalanceCents;
            this.point = point;
            this.goldConvertBalance = goldConvertBalance;
        }
    }

    private ShopBackend() throws IOException {
        int id = 1000;
        for (int c = 0; c < CATEGORIES.length; c++) {
            for (int i = 1; i <= COUNTS[c]; i++, id++) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("item_id", String.valueOf(id));
                item.put("title", NAMES[c][i % NAMES[c].length] + " " + i + "号");
                item.put("master_image", HOST + "/img/item_" + id + ".png");
                item.put("item_type", id % 4);
                item.put("old_price", (10 + id * 7 % 90) + ".90");
                item.put("sales", String.valueOf(id * 37 % 1000));
                item.put("coupon_price", String.valueOf(5 * (1 + id % 3)));
                item.put("cid", CATEGORIES[c][0]);
                item.put("tag", i % 3 == 0 ? "hot" : "");
                items.add(item);
            }
        }
        users.put(USER, new User(PASSWORD, 1250, 300, 500, 100));
        users.put(USER_NO_CONVERSION, new User(PASSWORD_NO_CONVERSION, 800, 0, 20, 0));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts a server with fresh seed data and sends the JVM's http traffic to it.
     */
    public static ShopBackend start() throws IOException {
        ShopBackend backend = new ShopBackend();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.server.getAddress().getPort()));
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        try {
            if (path.endsWith(".png")) {
                BufferedImage image = new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < 60; x++) {
                    for (int y = 0; y < 60; y++) {
                        image.setRGB(x, y, Color.HSBtoRGB((path.hashCode() & 255) / 255f, 0.5f, 0.9f));
                    }
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                send(exchange, "image/png", png.toByteArray());
                return;
            }
            Map<String, String> form = form(exchange.getRequestBody());
            Object reply;
            switch (path) {
                case "/api/classv2":
                    List<Map<String, String>> list = new ArrayList<>();
                    for (String[] category : CATEGORIES) {
                        Map<String, String> bean = new LinkedHashMap<>();
                        bean.put("cid", category[0]);
                        bean.put("class_name", category[1]);
                        list.add(bean);
                    }
                    reply = reply("errcode", 200, "msg", "ok", list);
                    break;
                case "/api/items":
                    reply = items(form);
                    break;
                default:
                    reply = user(path, form);
            }
            send(exchange, "application/json;charset=utf-8", gson.toJson(reply).getBytes("UTF-8"));
        } catch (RuntimeException e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private Map<String, Object> items(Map<String, String> form) {
        String cid = form.getOrDefault("cid", "");
        boolean known = cid.isEmpty();
        for (String[] category : CATEGORIES) {
            known |= category[0].equals(cid);
        }
        if (!known) {
            return reply("errcode", 404, "msg", "分类不存在", null);
        }
        String q = form.getOrDefault("q", "");
        String tag = form.getOrDefault("tag", "");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> item : items) {
            if ((cid.isEmpty() || cid.equals(item.get("cid"))) && ((String) item.get("title")).contains(q)
                    && (tag.isEmpty() || tag.equals(item.get("tag")))) {
                found.add(item);
            }
        }
        final String field = form.getOrDefault("sort_field", "");
        if (field.equals("sales") || field.equals("old_price")) {
            Comparator<Map<String, Object>> order =
                    Comparator.comparingDouble(item -> Double.parseDouble((String) item.get(field)));
            found.sort("desc".equals(form.get("sort_direction")) ? order.reversed() : order);
        }
        int size = Integer.parseInt(form.getOrDefault("pagesize", "10"));
        int from = (Integer.parseInt(form.getOrDefault("page", "1")) - 1) * size;
        List<Map<String, Object>> page = found.subList(Math.min(from, found.size()), Math.min(from + size, found.size()));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("item", page.isEmpty() ? null : page);
        return reply("errcode", 200, "msg", "ok", data);
    }

    private Map<String, Object> user(String path, Map<String, String> form) {
        User user = users.get(form.get("username"));
        if (user == null || !user.password.equals(form.get("password"))) {
            return reply("errcode", 1, "errmsg", "用户名或密码错误", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        switch (path) {
            case "/user/info":
                data.put("balance", yuan(user.balanceCents));
                data.put("exchange_balance", yuan(user.exchangeBalanceCents));
                data.put("point", user.point);
                data.put("gold_convert_balance", user.goldConvertBalance);
                data.put("app", java.util.Collections.singletonMap("hotcall", "4008001234"));
                return reply("errcode", 0, "errmsg", "ok", data);
            case "/share/init":
                return reply("errcode", 0, "errmsg", "ok", data);
            case "/share/spread":
                data.put("share_img", HOST + "/img/share_" + form.get("username") + ".png");
                return reply("errcode", 0, "errmsg", "ok", data);
            case "/need8/goldconvertbalance":
                int gold;
                try {
                    gold = Integer.parseInt(form.getOrDefault("gold", ""));
                } catch (NumberFormatException e) {
                    gold = 0;
                }
                if (user.goldConvertBalance <= 0) {
                    return reply("errcode", 2, "errmsg", "金币兑换暂未开放", null);
                }
                if (gold <= 0 || gold > user.point) {
                    return reply("errcode", 3, "errmsg", gold <= 0 ? "兑换数量不正确" : "金币不足", null);
                }
                user.point -= gold;
                user.balanceCents += gold * 100 / user.goldConvertBalance;
                data.put("balance", yuan(user.balanceCents));
                data.put("point", user.point);
                return reply("errcode", 0, "errmsg", "兑换成功", data);
            default:
                return reply("errcode", 404, "errmsg", "not found: " + path, null);
        }
    }

    private static String yuan(int cents) {
        return String.format("%d.%02d", cents / 100, cents % 100);
    }

    private static Map<String, Object> reply(String codeName, int code, String msgName, String msg, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put(codeName, code);
        reply.put(msgName, msg);
        reply.put("data", data);
        return reply;
    }

    private static Map<String, String> form(InputStream body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = body.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}

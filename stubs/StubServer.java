/*
 * Stand-in for the app's backend, which can't be had here: a small HTTP server on the JDK's
 * com.sun.net.httpserver. It answers each form POST by its "action" parameter with JSON computed
 * from stubs/data.json (users, stores, goods, addresses, orders) and keeps what the actions change
 * in memory. Start it with StubServer.start(port) (0: any free port) or its main (port 8089).
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class StubServer {

    public static final int DEFAULT_PORT = 8089;

    private final JsonObject data;
    // pending carts from action 3013, by "userId/storeId"
    private final Map<String, JsonArray> pendingCarts = new HashMap<>();
    private int nextOrderId = 1000;

    private StubServer(JsonObject data) {
        this.data = data;
    }

    public static HttpServer start(int port) throws IOException {
        String json = new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8);
        final StubServer stub = new StubServer(new Gson().fromJson(json, JsonObject.class));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> stub.handle(exchange));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(DEFAULT_PORT);
        System.out.println("stub server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        byte[] reply = answer(params).toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private JsonObject answer(Map<String, String> p) {
        String userId = p.get("user_id");
        JsonObject user = find("users", "id", userId);
        if (user == null || !user.get("token").getAsString().equals(p.get("token"))) {
            return result(2, "登录已失效，请重新登录");
        }
        String action = String.valueOf(p.get("action"));
        switch (action) {
            case "4032":
                JsonArray list = new JsonArray();
                for (JsonElement a : data.getAsJsonArray("addresses")) {
                    if (a.getAsJsonObject().get("user_id").getAsString().equals(userId)) {
                        list.add(a);
                    }
                }
                JsonObject res = result(1, "");
                res.add("addressList", list);
                return res;
            case "3013":
                return checkCart(userId, p.get("store_id"), p.get("ids"));
            case "3020":
                return distance(userId, p);
            case "3012":
                return makeOrder(userId, p);
            case "3019":
                return cancelOrder(userId, p.get("order_id"));
            default:
                return result(0, "未知的操作：" + action);
        }
    }

    private JsonObject checkCart(String userId, String storeId, String ids) {
        if (ids == null || ids.isEmpty()) {
            return result(0, "购物车是空的");
        }
        JsonArray items = new JsonArray();
        for (String entry : ids.split(",")) {
            String[] idCount = entry.split("-");
            JsonObject goods = find("goods", "exchange_id", idCount[0]);
            int count;
            try {
                count = Integer.parseInt(idCount[1]);
            } catch (RuntimeException e) {
                count = 0;
            }
            if (goods == null || !goods.get("store_id").getAsString().equals(storeId) || count <= 0) {
                return result(0, "商品不存在或数量有误：" + entry);
            }
            JsonObject item = new JsonObject();
            for (String key : new String[]{"exchange_id", "goodsname", "readyMoney", "boxPrice"}) {
                item.add(key, goods.get(key));
            }
            item.addProperty("count", String.valueOf(count));
            items.add(item);
        }
        pendingCarts.put(userId + "/" + storeId, items);
        return result(1, "");
    }

    private JsonObject distance(String userId, Map<String, String> p) {
        JsonObject address = userAddress(userId, p.get("addressId"));
        JsonObject store = find("stores", "id", p.get("store_id"));
        if (address == null || store == null) {
            return result(0, "收货地址或门店不存在");
        }
        long metres = metres(address, store);
        JsonObject d = new JsonObject();
        d.addProperty("distance", String.valueOf(metres));
        d.addProperty("price", freight(store, metres).toPlainString());
        JsonObject res = result(1, "");
        res.add("data", d);
        return res;
    }

    private JsonObject makeOrder(String userId, Map<String, String> p) {
        String storeId = p.get("store_id");
        JsonArray items = pendingCarts.get(userId + "/" + storeId);
        JsonObject address = userAddress(userId, p.get("addressId"));
        JsonObject store = find("stores", "id", storeId);
        if (items == null || address == null || store == null) {
            return result(0, items == null ? "请先确认购物车" : "收货地址或门店不存在");
        }
        BigDecimal goods = BigDecimal.ZERO;
        BigDecimal boxes = BigDecimal.ZERO;
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            BigDecimal count = new BigDecimal(item.get("count").getAsString());
            goods = goods.add(count.multiply(new BigDecimal(item.get("readyMoney").getAsString())));
            boxes = boxes.add(count.multiply(new BigDecimal(item.get("boxPrice").getAsString())));
        }
        long metres = metres(address, store);
        BigDecimal freight = freight(store, metres);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        long now = System.currentTimeMillis();
        int id = nextOrderId++;

        JsonObject order = new JsonObject();
        order.addProperty("id", String.valueOf(id));
        order.addProperty("user_id", userId);
        order.addProperty("code", "TO" + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date(now)) + id);
        order.addProperty("status", "1");
        order.addProperty("paymentStatus", "0");
        order.addProperty("paymentCode", "");
        order.addProperty("create_time", format.format(new Date(now)));
        order.addProperty("remaining_time", format.format(new Date(now + 15 * 60 * 1000)));
        order.add("store_name", store.get("address"));
        order.add("store_phone", store.get("phone"));
        order.add("receiveName", address.get("contact"));
        order.add("receivePhone", address.get("tel"));
        order.addProperty("receiveAddress", address.get("detail_address").getAsString() + address.get("house_number").getAsString());
        order.add("item_list", items);
        order.addProperty("boxprice", boxes.toPlainString());
        order.addProperty("freight", freight.toPlainString());
        order.addProperty("addressDistance", String.valueOf(metres));
        order.addProperty("tatal", goods.add(boxes).add(freight).toPlainString());
        order.addProperty("comments", p.containsKey("comments") ? p.get("comments") : "");
        data.getAsJsonArray("orders").add(order);
        pendingCarts.remove(userId + "/" + storeId);

        JsonObject res = result(1, "下单成功");
        res.add("data", order);
        return res;
    }

    private JsonObject cancelOrder(String userId, String orderId) {
        JsonObject order = find("orders", "id", orderId);
        if (order == null || !order.get("user_id").getAsString().equals(userId)) {
            return result(0, "订单不存在");
        }
        if (!"1".equals(order.get("status").getAsString()) || !"1".equals(order.get("paymentStatus").getAsString())) {
            return result(0, "订单当前状态不能取消");
        }
        order.addProperty("status", "6");
        order.addProperty("paymentStatus", "3");
        return result(1, "订单取消成功");
    }

    private JsonObject userAddress(String userId, String addressId) {
        JsonObject address = find("addresses", "id", addressId);
        return address != null && address.get("user_id").getAsString().equals(userId) ? address : null;
    }

    // great-circle distance in whole metres
    private static long metres(JsonObject a, JsonObject b) {
        double lat1 = Math.toRadians(a.get("lat").getAsDouble());
        double lat2 = Math.toRadians(b.get("lat").getAsDouble());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.get("lng").getAsDouble() - a.get("lng").getAsDouble());
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
    }

    // base fee plus a fee for each started kilometre
    private static BigDecimal freight(JsonObject store, long metres) {
        BigDecimal km = BigDecimal.valueOf((metres + 999) / 1000);
        return new BigDecimal(store.get("baseFreight").getAsString()).add(km.multiply(new BigDecimal(store.get("kmFreight").getAsString())));
    }

    private JsonObject find(String table, String key, String value) {
        for (JsonElement e : data.getAsJsonArray(table)) {
            JsonObject row = e.getAsJsonObject();
            if (row.get(key).getAsString().equals(value)) {
                return row;
            }
        }
        return null;
    }

    private static JsonObject result(int success, String msg) {
        JsonObject res = new JsonObject();
        res.addProperty("success", success);
        res.addProperty("msg", msg);
        return res;
    }
}

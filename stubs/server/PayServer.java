/*
 * Stand-in for the app's server, the payment and sign-in side, which can't be had. JDK only:
 *   java stubs/server/PayServer.java [port]      (port 8092 by default)
 * Each access token is one signed-in user with bound cards and a balance. An SMS code is "sent"
 * by printing it and keeping it in the outbox. Replies are {resultCode, resultMsg, data}; a wrong
 * or missing value answers resultCode 0 with the reason in resultMsg.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static java.nio.charset.StandardCharsets.UTF_8;

public class PayServer {
    public static class User {
        public final List<Map<String, String>> cards = new ArrayList<>();
        public double balance;
    }

    public final Map<String, User> users = new ConcurrentHashMap<>();
    /** The SMS codes sent, oldest first. */
    public final List<String> outbox = Collections.synchronizedList(new ArrayList<>());
    /** The lines sent to /log, as "tag: msg". */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    /** Bind and recharge requests waiting for their SMS code, by qpayId or orderNo. */
    private final Map<String, Map<String, String>> pending = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;

    public PayServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        PayServer server = new PayServer(args.length > 0 ? Integer.parseInt(args[0]) : 8092);
        System.out.println("PayServer listening on port " + server.port());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String type = "application/json; charset=utf-8";
        String body;
        if (path.equals("/xieyi")) {
            type = "text/html; charset=utf-8";
            body = "<html><body><h1>用户协议</h1><p>绑定银行卡即表示您同意以该卡充值。</p></body></html>";
        } else {
            try {
                body = "{\"resultCode\":1,\"data\":" + answer(path, params(exchange)) + "}";
            } catch (IllegalArgumentException e) {
                body = "{\"resultCode\":0,\"resultMsg\":" + json(e.getMessage()) + "}";
            }
        }
        byte[] bytes = body.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private String answer(String path, Map<String, String> p) {
        if (path.equals("/log")) {
            log.add(p.get("tag") + ": " + p.get("msg"));
            System.out.println("log " + p.get("tag") + ": " + p.get("msg"));
            return "null";
        }
        String token = need(p, "access_token", "请先登录");
        User user = users.computeIfAbsent(token, t -> new User());
        switch (path) {
            case "/pay/bank/bind/sendCode": {
                need(p, "acctno", "请输入银行卡号");
                String accttype = need(p, "accttype", "请选择银行卡类型");
                if (!accttype.equals("0") && !accttype.equals("2")) {
                    throw new IllegalArgumentException("银行卡类型错误");
                }
                if (accttype.equals("2")) {
                    need(p, "cvv2", "请输入信用卡背面CVV2密码");
                    need(p, "validdate", "请选择信用卡有效期");
                }
                need(p, "acctname", "请输入持卡人姓名");
                need(p, "idno", "请输入持卡人身份证号");
                return json(expectCode(p, need(p, "mobile", "请输入银行预留手机号")));
            }
            case "/pay/bank/bind": {
                Map<String, String> bind = confirm(p, "qpayId", "smscode");
                Map<String, String> card = new HashMap<>();
                card.put("id", p.get("qpayId"));
                card.put("acctNo", bind.get("acctno"));
                card.put("mobile", bind.get("mobile"));
                user.cards.add(card);
                return "null";
            }
            case "/pay/bank/list": {
                List<String> cards = new ArrayList<>();
                for (Map<String, String> card : user.cards) {
                    cards.add("{\"id\":" + json(card.get("id")) + ",\"acctNo\":" + json(card.get("acctNo")) + "}");
                }
                return "[" + String.join(",", cards) + "]";
            }
            case "/pay/recharge/sendCode": {
                Map<String, String> card = card(user, p.get("qpayId"));
                price(p);
                String orderNo = expectCode(p, card.get("mobile"));
                return "{\"orderNo\":" + json(orderNo) + ",\"qpayId\":" + json(card.get("id")) + "}";
            }
            case "/pay/recharge": {
                Map<String, String> order = pending.get(p.get("orderNo"));
                if (order != null && !order.get("qpayId").equals(p.get("qpayId"))) {
                    throw new IllegalArgumentException("银行卡与订单不符");
                }
                user.balance += price(confirm(p, "orderNo", "smsCode"));
                System.out.println("recharged, balance of " + token + ": " + user.balance);
                return "null";
            }
        }
        throw new IllegalArgumentException("没有这个接口");
    }

    /** Keeps the request until its code comes back, sends the code; returns the request's id. */
    private String expectCode(Map<String, String> request, String mobile) {
        String id = UUID.randomUUID().toString();
        String code = String.format("%06d", random.nextInt(1000000));
        request.put("code", code);
        pending.put(id, request);
        outbox.add(code);
        System.out.println("SMS to " + mobile + ": 验证码 " + code);
        return id;
    }

    /** The pending request named by p[idKey] of the same user, once p[codeKey] is its code. */
    private Map<String, String> confirm(Map<String, String> p, String idKey, String codeKey) {
        Map<String, String> request = pending.get(p.get(idKey));
        if (request == null || !request.get("access_token").equals(p.get("access_token"))) {
            throw new IllegalArgumentException("请先获取短信验证码");
        }
        if (!request.get("code").equals(p.get(codeKey))) {
            throw new IllegalArgumentException("短信验证码错误");
        }
        pending.remove(p.get(idKey));
        return request;
    }

    private static Map<String, String> card(User user, String qpayId) {
        for (Map<String, String> card : user.cards) {
            if (card.get("id").equals(qpayId)) {
                return card;
            }
        }
        throw new IllegalArgumentException("请先绑定银行卡");
    }

    private static double price(Map<String, String> p) {
        try {
            double price = Double.parseDouble(need(p, "price", "请输入充值金额"));
            if (price >= 1) {
                return price;
            }
        } catch (NumberFormatException ignored) {
        }
        throw new IllegalArgumentException("充值金额至少为1元");
    }

    private static String need(Map<String, String> p, String key, String message) {
        String value = p.get(key);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String form = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
        Map<String, String> params = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        return params;
    }

    private static String json(String text) {
        return text == null ? "null" : "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}

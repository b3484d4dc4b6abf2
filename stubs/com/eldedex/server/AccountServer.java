/*
 * Stand-in for the SDK's account server (a game's server, not rebuilt): the JDK's HTTP server on
 * this machine (loopback) at the port of the base url in the SDK settings (assets/ksdk_config.json).
 * It keeps accounts in memory and answers {status, message, data} as net/Request reads it:
 * status 0 with data, else status 1 and a message. Passwords arrive as MD5 hex and are kept so.
 * A send-code call prints the code as the text or mail would carry it; the verify, change-password
 * and bind calls check it. Pay paths: orders for a logged-in session or a known account, the
 * MyCard goods list, and the check of a store purchase against the app's public key (the one in
 * the settings, or another that setGooglePublicKey registers). More paths: add(path, handler).
 */
package com.eldedex.server;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AccountServer {
    /** Answers one call from its query and form parameters with a whole reply (see ok and fail). */
    public interface Handler {
        JSONObject answer(Map<String, String> params) throws JSONException;
    }

    private static class Account {
        int uid;
        String username, password, phone, email;
        boolean guest;
    }

    /** A code sent to a phone or mail; checked once a reset call has verified it. */
    private static class Code {
        String code, kind, target;
        boolean checked;
    }

    private static final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    // the handlers run one at a time on the server's thread
    private static final Map<String, Account> accounts = new HashMap<>();
    private static final Map<String, Account> sessions = new HashMap<>();
    private static final Map<String, Account> guestsByDevice = new HashMap<>();
    private static final Map<String, Account> byFacebookId = new HashMap<>();
    private static final Map<Account, Code> codes = new HashMap<>();
    private static final Random random = new Random();
    private static int nextUid = 10001;
    private static int nextOrder = 1;
    private static String googlePublicKey = "";
    private static HttpServer server;

    public static void add(String path, Handler handler) {
        handlers.put(path, handler);
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start(Context context) {
        String running = "account.server.started";
        if (server != null || System.getProperty(running) != null) {
            return;
        }
        try {
            String settings = new Scanner(context.getAssets().open("ksdk_config.json"), "UTF-8").useDelimiter("\\A").next();
            int port = URI.create(new JSONObject(settings).getString("url")).getPort();
            JSONArray platforms = new JSONObject(settings).getJSONArray("payPlatforms");
            for (int i = 0; i < platforms.length(); i++) {
                if ("googlepay".equals(platforms.getJSONObject(i).getString("name"))) {
                    setGooglePublicKey(platforms.getJSONObject(i).optString("publicKey"));
                }
            }
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", AccountServer::serve);
            server.start();
            System.setProperty(running, String.valueOf(port));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("account server: " + e, e);
        }
    }

    /** The app's Base64 X.509 public key that store purchases are signed for. */
    public static synchronized void setGooglePublicKey(String key) {
        googlePublicKey = key;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        Handler handler = handlers.get(path);
        int status = 200;
        String body;
        try {
            body = handler == null ? "no such path: " + path : handler.answer(params).toString();
            status = handler == null ? 404 : 200;
        } catch (RuntimeException | JSONException e) {
            status = 500;
            body = String.valueOf(e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parse(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    public static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("status", 0).put("message", data.optString("message")).put("data", data);
    }

    public static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("status", 1).put("message", message);
    }

    private static Account create(String username, String password, boolean guest) {
        Account account = new Account();
        account.uid = nextUid++;
        account.username = username;
        account.password = password;
        account.guest = guest;
        accounts.put(username, account);
        return account;
    }

    /** The account's data with a new session. */
    private static JSONObject session(Account account, String message) throws JSONException {
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, account);
        return new JSONObject().put("session_id", session).put("uid", account.uid)
                .put("username", account.username).put("password", account.password)
                .put("guest", account.guest).put("phone", account.phone).put("message", message);
    }

    private static JSONObject send(Account account, String kind, String target) throws JSONException {
        Code code = new Code();
        code.code = String.format("%06d", random.nextInt(1000000));
        code.kind = kind;
        code.target = target;
        codes.put(account, code);
        System.out.println(kind + " to " + target + ": 您的验证码是 " + code.code);
        return ok(new JSONObject().put("message", "验证码已发送"));
    }

    /** The pending code of this kind, if the given one matches it; else null. */
    private static Code code(Account account, String kind, String given) {
        Code code = account == null ? null : codes.get(account);
        return code != null && code.kind.equals(kind) && code.code.equals(given) ? code : null;
    }

    private static JSONObject verify(Account account, String kind, String given) throws JSONException {
        Code code = code(account, kind, given);
        if (code == null) {
            return fail("验证码错误");
        }
        code.checked = true;
        return ok(new JSONObject().put("message", "验证成功").put("uid", account.uid).put("guest", account.guest));
    }

    private static JSONObject bind(Map<String, String> p, String kind) throws JSONException {
        Account account = sessions.get(p.get("session_id"));
        Code code = code(account, kind, p.get("code"));
        if (code == null) {
            return fail(account == null ? "请重新登录" : "验证码错误");
        }
        codes.remove(account);
        if (kind.equals("text")) {
            account.phone = code.target;
        } else {
            account.email = code.target;
        }
        return ok(new JSONObject().put("message", "绑定成功"));
    }

    static {
        add("channel_enter", p -> ok(new JSONObject().put("message", "ok")));
        add("taiwan/register", p -> accounts.containsKey(p.get("username")) ? fail("账号已存在")
                : ok(session(create(p.get("username"), p.get("password"), false), "注册成功")));
        add("taiwan/quick_register", p -> {
            Account guest = create("guest" + nextUid, UUID.randomUUID().toString().replace("-", ""), true);
            guestsByDevice.put(p.get("deviceid"), guest);
            return ok(session(guest, "游客登录成功"));
        });
        Handler login = p -> {
            Account account = accounts.get(p.get("username"));
            return account == null || !account.password.equals(p.get("password")) ? fail("账号或密码错误")
                    : ok(session(account, "登录成功"));
        };
        add("taiwan/client_login", login);
        add("account_login", login);
        add("taiwan/quick_register_bind", p -> {
            Account guest = guestsByDevice.get(p.get("deviceid"));
            if (guest == null || !guest.guest) {
                return fail("没有可绑定的游客账号");
            }
            if (accounts.containsKey(p.get("username"))) {
                return fail("账号已存在");
            }
            accounts.remove(guest.username);
            guest.username = p.get("username");
            guest.password = p.get("password");
            guest.guest = false;
            accounts.put(guest.username, guest);
            return ok(session(guest, "绑定成功"));
        });
        add("taiwan/client_fb_login", p -> {
            Account account = byFacebookId.get(p.get("fb_id"));
            if (account == null) {
                account = create("fb_" + p.get("fb_id"), UUID.randomUUID().toString().replace("-", ""), false);
                byFacebookId.put(p.get("fb_id"), account);
            }
            JSONObject data = session(account, "登录成功");
            return ok(data.put("userid", account.uid));
        });
        add("pwd_phone_code", p -> {
            Account account = accounts.get(p.get("username"));
            return account == null || !p.get("phone").equals(account.phone) ? fail("手机号与账号不符")
                    : send(account, "text", p.get("phone"));
        });
        add("pwd_phone_check", p -> verify(accounts.get(p.get("username")), "text", p.get("code")));
        add("account_send_email", p -> {
            Account account = accounts.get(p.get("username"));
            return account == null || account.email != null && !account.email.equals(p.get("email"))
                    ? fail("邮箱与账号不符") : send(account, "mail", p.get("email"));
        });
        add("account_email_code", p -> {
            Account account = accounts.get(p.get("username"));
            return account == null || !p.get("email").equals(account.email) ? fail("邮箱与账号不符")
                    : verify(account, "mail", p.get("seccode"));
        });
        add("account_password_change", p -> {
            Account account = accounts.get(p.get("username"));
            Code code = account == null ? null : codes.get(account);
            if (code == null || !code.checked) {
                return fail("请先验证");
            }
            codes.remove(account);
            account.password = p.get("password");
            return ok(session(account, "密码修改成功"));
        });
        add("bind_phone_code", p -> {
            Account account = sessions.get(p.get("session_id"));
            return account == null ? fail("请重新登录") : send(account, "text", p.get("phone"));
        });
        add("bind_phone_check", p -> bind(p, "text"));
        add("bind_email_check", p -> bind(p, "mail"));
        add("taiwan/pay_generate_order", p -> {
            if (!sessions.containsKey(p.get("session_id"))) {
                return fail("请重新登录");
            }
            JSONObject order = new JSONObject().put("order_no", "KV" + nextOrder++);
            return ok("2".equals(p.get("pay_type")) ? order.put("auth_code", UUID.randomUUID().toString()) : order);
        });
        add("pay_alipay_order", p -> {
            if (!accounts.containsKey(p.get("username"))) {
                return fail("账号不存在");
            }
            String orderNo = "KV" + nextOrder++;
            return ok(new JSONObject().put("order_no", orderNo).put("res", "out_trade_no=" + orderNo
                    + "&subject=" + p.get("product_name") + "&total_amount=" + p.get("amount")));
        });
        add("pay_unionpay_order", p -> accounts.containsKey(p.get("username"))
                ? ok(new JSONObject().put("order_no", "KV" + nextOrder).put("tn", String.format("%021d", nextOrder++)))
                : fail("账号不存在"));
        add("taiwan/request_goods", p -> ok(new JSONObject().put("message1",
                "点数 50|点数 150|点数 300|点数 500|点数 1000")));
        add("taiwan/google_pay_check", p -> {
            try {
                Signature check = Signature.getInstance("SHA1withRSA");
                check.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                        new X509EncodedKeySpec(Base64.getDecoder().decode(googlePublicKey))));
                check.update(p.get("purchase_data").getBytes(StandardCharsets.UTF_8));
                if (!check.verify(Base64.getDecoder().decode(p.get("data_signature")))) {
                    return fail("购买校验失败");
                }
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                return fail("购买校验失败");
            }
            return new JSONObject(p.get("purchase_data")).has("purchaseToken")
                    ? ok(new JSONObject().put("message", "支付成功")) : fail("购买校验失败");
        });
    }
}

/*
 * Stand-in for WeChat's sign-in service (api.weixin.qq.com), which can't be reached here. It
 * answers HTTPS on the given port, with the key in the given keystore, the two paths WeChatLogin
 * calls: /sns/oauth2/access_token exchanges a code once (an empty or used code gets errcode 40029)
 * and /sns/oauth2/refresh_token renews a refresh token it issued (any other gets errcode 40030).
 * The test run points the host name at 127.0.0.1 through stubs/hosts (see the README).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WeChatOAuthServer {
    private static final long EXPIRES_IN = 7200;

    private final Set<String> usedCodes = new HashSet<>();
    /** refresh token -> {appid, openid, scope} */
    private final Map<String, String[]> refreshTokens = new HashMap<>();

    public void start(int port, String keystore, char[] password) throws Exception {
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/sns/oauth2/access_token", this::accessToken);
        server.createContext("/sns/oauth2/refresh_token", this::refreshToken);
        server.start();
    }

    /**
     * Only the code is checked here: appid is taken as given and secret and grant_type are
     * ignored, while WeChat's service rejects a wrong secret; an unused code also never lapses
     * here, though WeChat's codes lapse after a few minutes.
     */
    private synchronized void accessToken(HttpExchange exchange) throws IOException {
        Map<String, String> q = StubHttp.query(exchange);
        String code = q.get("code");
        if (code == null || code.isEmpty() || !usedCodes.add(code)) {
            answer(exchange, error(40029, "invalid code"));
            return;
        }
        String appId = q.get("appid");
        String refreshToken = UUID.randomUUID().toString().replace("-", "");
        String[] grant = { appId, openId(appId), "snsapi_userinfo" };
        refreshTokens.put(refreshToken, grant);
        answer(exchange, token(refreshToken, grant));
    }

    /**
     * Refresh tokens issued here never expire, unlike WeChat's, which last thirty days.
     */
    private synchronized void refreshToken(HttpExchange exchange) throws IOException {
        Map<String, String> q = StubHttp.query(exchange);
        String[] grant = refreshTokens.get(q.get("refresh_token"));
        if (grant == null || !grant[0].equals(q.get("appid"))) {
            answer(exchange, error(40030, "invalid refresh_token"));
            return;
        }
        answer(exchange, token(q.get("refresh_token"), grant));
    }

    private static JSONObject token(String refreshToken, String[] grant) {
        JSONObject json = new JSONObject();
        try {
            json.put("access_token", UUID.randomUUID().toString().replace("-", ""));
            json.put("expires_in", EXPIRES_IN);
            json.put("refresh_token", refreshToken);
            json.put("openid", grant[1]);
            json.put("scope", grant[2]);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private static JSONObject error(int errcode, String errmsg) {
        JSONObject json = new JSONObject();
        try {
            json.put("errcode", errcode);
            json.put("errmsg", errmsg);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    /** The one user of this stand-in has one openid for each app. */
    private static String openId(String appId) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(String.valueOf(appId).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder("o");
            for (int i = 0; i < 13; i++) {
                sb.append(String.format("%02x", digest[i]));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(HttpExchange exchange, JSONObject json) throws IOException {
        StubHttp.reply(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }
}

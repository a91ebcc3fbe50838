/*
 * Stand-in for the XQT pay gateway (www.zhifuka.net), a billing host that can't be reached here.
 * It answers HTTP on the given port, in GBK: /gateway/weixin/wap-weixinpay.asp places the order
 * (sdcustomno) and answers the url that would open WeChat's pay screen; /gateway/zx_orderquery.asp
 * answers the order's state: "0" (unpaid) unless a test's own call to markPaid paid it, then "1".
 * An unknown order gets an empty answer. The test run points the host name at 127.0.0.1 through
 * stubs/hosts (see the README).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class XqtGatewayServer {
    private static final Charset GBK = Charset.forName("GBK");
    private static final String HEAD = "<?xml version=\"1.0\" encoding=\"gb2312\"?><fill><items>";

    /** order -> paid */
    private static final Map<String, Boolean> orders = new HashMap<>();

    public static synchronized void markPaid(String orderId) {
        orders.replace(orderId, true);
    }

    public void start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/gateway/weixin/wap-weixinpay.asp", this::placeOrder);
        server.createContext("/gateway/zx_orderquery.asp", this::queryOrder);
        server.start();
    }

    private void placeOrder(HttpExchange exchange) throws IOException {
        String order = StubHttp.query(exchange).get("sdcustomno");
        synchronized (XqtGatewayServer.class) {
            orders.put(order, false);
        }
        answer(exchange, HEAD + "<item name=\"url\" value=\"weixin://wap/pay?sdcustomno=" + order
                + "\" /></items></fill>");
    }

    private void queryOrder(HttpExchange exchange) throws IOException {
        String order = StubHttp.query(exchange).get("sdcustomno");
        Boolean paid;
        synchronized (XqtGatewayServer.class) {
            paid = orders.get(order);
        }
        answer(exchange, paid == null ? "" : HEAD + "<item name=\"state\" value=\"" + (paid ? "1" : "0")
                + "\" /><item name=\"sd51no\" value=\"" + order + "\" /></items></fill>");
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        StubHttp.reply(exchange, 200, "text/xml; charset=gbk", body.getBytes(GBK));
    }
}

/*
 * Part of the stand-in server (see StandInServer): stands for the game's pay server. It checks and
 * records the orders that the app's pay SDK sends (path /pay/alipay, /pay/weixin, /pay/epay), answers
 * Alipay order info for the Alipay SDK, and serves the Weixin and Epay pay pages on itself
 * (/pay/page/<order id>). No payment can be made: the pages show the order and report to the app's
 * JS interface "js" that it is not paid, and every recorded order stays unpaid (cp_result 0).
 */
package standin;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PayService implements StandInServer.Service {

    /** The apps the server knows: app id to app key (the app's JEDI_APP_ID / JEDI_APP_KEY settings). */
    private static final Map<String, String> APP_KEYS = Map.of("p20_jedi", "p20_jedi_key");

    private final StandInServer server;
    private final List<Map<String, String>> orders = new ArrayList<>();

    public PayService(StandInServer server) {
        this.server = server;
    }

    /**
     * The recorded orders, oldest first: the fields the app sent (app_id, cp_uid, cp_order_id,
     * cp_product_name, cp_pay_fee, ...) plus order_id, source (alipay/weixin/epay), ts_payed (order
     * time, seconds) and cp_result (0: unpaid).
     */
    public synchronized List<Map<String, String>> orders() {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> o : orders) copy.add(new LinkedHashMap<>(o));
        return copy;
    }

    @Override
    public synchronized String handle(StandInServer.Request r) throws Exception {
        if (r.path.startsWith("/page/")) {
            return page(r.path.substring("/page/".length()));
        }
        String source = r.path.replace("/", "");
        if (!source.equals("alipay") && !source.equals("weixin") && !source.equals("epay")) {
            return Json.obj("code", 0, "msg", "不支持的支付方式");
        }
        String error = check(r);
        if (error != null) {
            return Json.obj("code", 0, "msg", error);
        }
        Map<String, String> order = new LinkedHashMap<>(r.form);
        order.remove("app_key");
        String id = String.valueOf(100001 + orders.size());
        order.put("order_id", id);
        order.put("source", source);
        order.put("ts_payed", String.valueOf(System.currentTimeMillis() / 1000));
        order.put("cp_result", "0");
        orders.add(order);
        if (source.equals("alipay")) {
            return Json.obj("code", 1, "data", alipayOrderInfo(order));
        }
        return Json.obj("code", 1, "url", server.prefix() + "pay/page/" + id);
    }

    /** Why the order is refused, or null when it is good. */
    private static String check(StandInServer.Request r) {
        String key = APP_KEYS.get(r.get("app_id"));
        if (key == null) return "应用不存在";
        if (!key.equals(r.get("app_key"))) return "应用密钥错误";
        if (r.get("cp_order_id").isEmpty()) return "订单号不能为空";
        int fee;
        try {
            fee = Integer.parseInt(r.get("cp_pay_fee"));
        } catch (NumberFormatException e) {
            fee = 0;
        }
        if (fee <= 0) return "支付金额错误";
        return null;
    }

    /** Alipay's order info string (the app hands it to PayTask.pay unchanged). */
    private static String alipayOrderInfo(Map<String, String> o) {
        return "app_id=" + enc(o.get("app_id")) + "&out_trade_no=" + o.get("order_id")
                + "&subject=" + enc(o.get("cp_product_name")) + "&body=" + enc(o.get("cp_product_desc"))
                + "&total_amount=" + yuan(o.get("cp_pay_fee")) + "&timestamp=" + o.get("ts_payed");
    }

    private String page(String id) {
        Map<String, String> order = null;
        for (Map<String, String> o : orders) {
            if (o.get("order_id").equals(id)) order = o;
        }
        String title = order == null ? "订单不存在"
                : order.get("source").equals("weixin") ? "微信支付" : "易宝支付";
        StringBuilder body = new StringBuilder("<h1>").append(title).append("</h1>");
        if (order != null) {
            body.append("<p>订单号：").append(id).append("</p><p>商品：")
                    .append(StandInServer.escape(order.get("cp_product_name"))).append("</p><p>金额：")
                    .append(yuan(order.get("cp_pay_fee"))).append("元</p><p>支付服务不可用，本订单未支付。</p>");
        }
        body.append("<button onclick=\"if (window.js) js.onPayResult(0)\">返回游戏</button>");
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    private static String yuan(String fen) {
        int f = Integer.parseInt(fen);
        return String.format("%d.%02d", f / 100, f % 100);
    }

    private static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }
}

// Stand-in for the sales portal (AppConstants.BASE_URL), which can't be had here: a JDK HttpServer on 127.0.0.1
// answering the app's requests from its data file, stubs/portal/sales-portal.json. start() points the
// portal.host setting (AppConstants.HOST) at it.
package portal;

import com.mitano.bida.cliu.wallpaperstore.wxapi.MD5;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

/**
 * One server is created on the first start() and kept; later starts reread only the data, so the
 * port stays the same. Each request's form body is parsed and its token JSON is checked against
 * the data's users and traders, and that trader's orders are gathered before the path picks an
 * answer. A path that is not a query is handled as a pay request: it must name an unpaid order,
 * and its content is signed with the MD5 of that content plus the trader's key.
 */
public class SalesPortal {
	private static SalesPortal running;
	private final HttpServer server;
	/** The portal's data, read anew by each start(). */
	public JSONObject data;
	/** The data of the last pay request. */
	public JSONObject lastPayRequest;

	public static synchronized SalesPortal start() throws IOException, JSONException {
		if (running == null)
			running = new SalesPortal();
		running.data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/portal/sales-portal.json")), StandardCharsets.UTF_8));
		System.setProperty("portal.host", "http://127.0.0.1:" + running.server.getAddress().getPort());
		return running;
	}

	private SalesPortal() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/SalesPortal/", this::handle);
		server.start();
	}

	/** The first user of the data with this role, as login saves it. */
	public JSONObject user(int roleId) throws JSONException {
		return find(data.getJSONArray("users"), "roleId", roleId);
	}

	private static JSONObject find(JSONArray items, String key, Object value) throws JSONException {
		for (int i = 0; i < items.length(); i++)
			if (items.getJSONObject(i).get(key).equals(value))
				return items.getJSONObject(i);
		return null;
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		try (InputStream in = exchange.getRequestBody()) {
			for (String pair : new Scanner(in, "UTF-8").useDelimiter("\\A").next().split("&")) {
				String[] nameValue = pair.split("=", 2);
				form.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
			}
		}
		String answer;
		int status = 200;
		try {
			answer = answer(exchange.getRequestURI().getPath().substring("/SalesPortal".length()), form).toString();
		} catch (JSONException | RuntimeException e) {
			status = 500;
			answer = "{\"code\":\"100002\",\"msgstr\":\"请求有误\"}";
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static JSONObject result(String code, String msgstr, Object data) throws JSONException {
		return new JSONObject().put("code", code).put("msgstr", msgstr).put("data", data);
	}

	private synchronized JSONObject answer(String path, Map<String, String> form) throws JSONException {
		JSONObject token = new JSONObject(form.get("token"));
		String userId = token.getString("userId");
		String traderId = token.getString("traderId");
		JSONObject trader = data.getJSONObject("traders").optJSONObject(traderId);
		JSONObject user = find(data.getJSONArray("users"), "userId", userId);
		if (user == null || !user.getString("password").equals(token.optString("password")) || trader == null)
			return result("100001", "用户、密码或商家有误", null);
		JSONObject request = form.containsKey("data") ? new JSONObject(form.get("data")) : new JSONObject();
		JSONArray orders = new JSONArray();
		for (int i = 0; i < data.getJSONArray("orders").length(); i++) {
			JSONObject order = data.getJSONArray("orders").getJSONObject(i);
			if (order.getString("traderId").equals(traderId))
				orders.put(order);
		}
		switch (path) {
		case "/order/query":
			return result("000000", "成功", orders);
		case "/shoppingcart/query":
			JSONArray cart = data.getJSONObject("carts").optJSONArray(userId);
			return result("000000", "成功", cart == null ? new JSONArray() : cart);
		case "/payment/query":
			return result("000000", "成功", new JSONObject(trader, new String[]{"alipayPID", "alipayChargeRate", "wxpayAppId", "wxpayChargeRate"}));
		case "/version/latest":
			return result("000000", "成功", data.getJSONObject("version").getJSONObject(request.getString("os")));
		}
		lastPayRequest = request;
		String orderId = request.optString(path.equals("/alipay/order") ? "outTraderNo" : "outTradeNo");
		JSONObject order = find(orders, "orderId", orderId);
		if (order == null || order.getBoolean("paid"))
			return result("140000", "订单不存在或已支付", null);
		if (path.equals("/alipay/order")) {
			String content = "partner=\"" + trader.getString("alipayPID") + "\"&out_trade_no=\"" + orderId
					+ "\"&subject=\"" + request.getString("subject") + "\"&body=\"" + request.getString("body")
					+ "\"&total_fee=\"" + request.get("totalFee") + "\"";
			return result("000000", "成功", content + "&sign=\"" + MD5.GetMD5Code(content + trader.getString("key")) + "\"&sign_type=\"MD5\"");
		}
		JSONObject pay = new JSONObject().put("appid", trader.getString("wxpayAppId"))
				.put("noncestr", UUID.randomUUID().toString().replace("-", ""))
				.put("packages", "Sign=WXPay").put("partnerid", trader.optString("wxpayPartnerId"))
				.put("prepayid", "wx" + UUID.randomUUID().toString().replace("-", ""))
				.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		return result("000000", "成功", pay.put("sign", MD5.GetMD5Code(pay + trader.getString("key"))));
	}
}

/*
 * Stand-in for the SDK's billing server (not available here), run in-process by the tests and the example
 * at the settings' initBillingUrl. It takes the form fields jsonStr (DES text of {"common":{...},
 * "options":{...}}) and dk, and answers {"common":{"status","reset"},"options":{...}} the same way:
 * "0002" issues a new order id and keeps it, "0003" tells whether an order is paid (only once a test's own
 * call marked it paid), "0004" keeps a statistics log. reset 21000 with status 0 is success.
 */
package brasaria.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.secret.DK_CreateSecret;

public class Brasaria_Billing_Server {

	public static final int SUCCESS = 21000;
	public static final int BAD_ORDER = 21001;
	public static final int UNKNOWN_INTERFACE = 21002;

	/** order id → the order request's options */
	public static final Map<String, JSONObject> orders = new ConcurrentHashMap<String, JSONObject>();
	public static final List<JSONObject> logs = Collections.synchronizedList(new ArrayList<JSONObject>());
	private static final Map<String, Boolean> paid = new ConcurrentHashMap<String, Boolean>();
	private static final AtomicLong sequence = new AtomicLong();
	private static HttpServer server;

	/** Starts at the given billing url (http://127.0.0.1:port), with no orders or logs. */
	public static void start(String billingUrl) throws Exception {
		orders.clear();
		logs.clear();
		paid.clear();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(billingUrl).getPort()), 0);
		server.createContext("/webOffical/main.do", new HttpHandler() {

			@Override
			public void handle(HttpExchange exchange) {
				try {
					byte[] reply = answer(exchange.getRequestBody()).getBytes("UTF-8");
					exchange.sendResponseHeaders(200, reply.length);
					OutputStream os = exchange.getResponseBody();
					os.write(reply);
					os.close();
				} catch (Exception e) {
					try {
						exchange.sendResponseHeaders(400, -1);
					} catch (Exception ignored) {
					}
				}
				exchange.close();
			}
		});
		server.start();
	}

	public static void stop() {
		server.stop(0);
	}

	/** For tests only: the order has been paid. */
	public static void markPaid(String orderId) {
		paid.put(orderId, true);
	}

	private static String answer(InputStream body) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = body.read(buf)) > 0;)
			bos.write(buf, 0, n);
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : bos.toString("UTF-8").split("&")) {
			int i = pair.indexOf('=');
			if (i > 0)
				form.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
		if (!Brasaria_Statics.SecretDK.equals(form.get("dk")))
			throw new IllegalArgumentException("unknown dk " + form.get("dk"));
		JSONObject request = new JSONObject(DK_CreateSecret.DecryptByDESFromStringKey(form.get("jsonStr"), Brasaria_Statics.SecretKey));
		JSONObject options = request.getJSONObject("options");
		JSONObject out = new JSONObject();
		int reset = SUCCESS;
		switch (request.getJSONObject("common").getString("interfaceId")) {
		case "0002":
			String price = options.optString("currencyPrice");
			if (options.optString("propId").length() == 0 || !price.matches("\\d+")) {
				reset = BAD_ORDER;
				break;
			}
			String orderId = System.currentTimeMillis() + String.format("%06d", sequence.incrementAndGet());
			orders.put(orderId, options);
			out.put("orderId", orderId).put("chargeType", "1").put("combinePrice", price);
			break;
		case "0003":
			out.put("payCode", paid.containsKey(options.optString("orderId")) ? 1 : 0);
			break;
		case "0004":
			logs.add(options);
			break;
		default:
			reset = UNKNOWN_INTERFACE;
		}
		JSONObject common = new JSONObject().put("status", reset == SUCCESS ? 0 : 1).put("reset", reset);
		return DK_CreateSecret.EncryptByDESFromStringKey(new JSONObject().put("common", common).put("options", out).toString(),
				Brasaria_Statics.SecretKey);
	}
}

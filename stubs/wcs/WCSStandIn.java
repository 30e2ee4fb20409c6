/*
 * WCS stand-in: NOT the store's WCS commerce server, but a small working replacement for the
 * commands that WCSProxyUtil calls, for tests and local runs. It keeps each shopper's session,
 * cart and wish list in memory, by its own session cookie, and sells from the small catalog below.
 * Sign-in is not rebuilt: Logon?logonId=... makes the session's user a registered one, and
 * Logoff ends the session. Start it with main (see README.md) on WCS_HOST_NAME of config/wcsconfig.
 */
package wcs;

import com.calnotro.wcsuser.common.PropertiesKit;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

public class WCSStandIn extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static final String SESSION_COOKIE = "WCS_SESSION_ID";
	/** the store's error page, as invokeWCSAPI recognizes it */
	private static final String ERROR_PAGE = "<html><body>\u7cfb\u7edf\u5f02\u5e38</body></html>";
	/** catEntryId: name, price, inventory */
	private static final Map<String, String[]> CATALOG = new HashMap<String, String[]>();
	static {
		CATALOG.put("10001", new String[] { "Cotton T-shirt", "99.00", "120" });
		CATALOG.put("10002", new String[] { "Denim jacket", "399.50", "15" });
		CATALOG.put("10003", new String[] { "Canvas bag", "59.90", "0" });
	}

	private final Map<String, Shopper> sessions = new HashMap<String, Shopper>();
	private long lastId = 1000;

	private class Shopper {
		final String userId = String.valueOf(++lastId);
		final String orderId = String.valueOf(++lastId);
		String logonId = "";
		boolean ended;
		final Map<String, JSONObject> cart = new LinkedHashMap<String, JSONObject>();
		final Set<String> wishList = new LinkedHashSet<String>();
	}

	protected synchronized void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setCharacterEncoding("UTF-8");
		Shopper shopper = null;
		if (request.getCookies() != null) {
			for (Cookie cookie : request.getCookies()) {
				if (SESSION_COOKIE.equals(cookie.getName()) && sessions.containsKey(cookie.getValue())) {
					shopper = sessions.get(cookie.getValue());
				}
			}
		}
		if (shopper == null) {
			String id = UUID.randomUUID().toString();
			shopper = new Shopper();
			sessions.put(id, shopper);
			Cookie cookie = new Cookie(SESSION_COOKIE, id);
			cookie.setPath("/");
			response.addCookie(cookie);
		} else if (shopper.ended && !"/Logoff".equals(request.getPathInfo())) {
			response.sendRedirect("Logoff?URL=" + request.getPathInfo().substring(1));
			return;
		}
		String answer;
		try {
			answer = run(request.getPathInfo(), request, shopper);
		} catch (RuntimeException e) {
			answer = ERROR_PAGE;
		}
		if (answer == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
		} else {
			response.getWriter().write(answer);
		}
	}

	private String run(String command, HttpServletRequest request, Shopper shopper) {
		String catEntryId = request.getParameter("catEntryId");
		String orderItemId = request.getParameter("orderItemId");
		switch (command) {
		case "/Logon":
			String logonId = request.getParameter("logonId");
			if (logonId == null || logonId.length() == 0) {
				throw new IllegalArgumentException("no logonId");
			}
			shopper.logonId = logonId;
			return new JSONObject().element("status", "OK").element("logonId", shopper.logonId).toString();
		case "/Logoff":
			shopper.ended = true;
			return new JSONObject().element("status", "OK").toString();
		case "/TrendySFIFUserInfoCmd":
			boolean guest = shopper.logonId.length() == 0;
			JSONObject userInfo = new JSONObject().element("logonId", shopper.logonId).element("userId", shopper.userId)
					.element("userLevel", "").element("userName", shopper.logonId).element("userType", guest ? "G" : "U");
			JSONObject message = new JSONObject().element("errorCode", "").element("message", "").element("status", "OK");
			return new JSONObject().element("catalogId", new String[] { request.getParameter("catalogId") })
					.element("message", message).element("userInfo", userInfo).toString();
		case "/TrendySFIFMiniShopCartCmd":
			int totalQuantity = 0;
			BigDecimal totalPrice = BigDecimal.ZERO;
			for (JSONObject item : shopper.cart.values()) {
				totalQuantity += item.getInt("quantity");
				totalPrice = totalPrice.add(new BigDecimal(item.getString("price")).multiply(new BigDecimal(item.getInt("quantity"))));
			}
			return new JSONObject().element("orderId", shopper.orderId).element("items", JSONArray.fromObject(shopper.cart.values()))
					.element("totalQuantity", totalQuantity).element("totalPrice", totalPrice.toPlainString()).toString();
		case "/TrendySFIFItemAddCmd":
			String price = product(catEntryId)[1];
			int quantity = Integer.parseInt(request.getParameter("quantity"));
			orderItemId = String.valueOf(++lastId);
			shopper.cart.put(orderItemId, new JSONObject().element("orderItemId", orderItemId).element("catEntryId", catEntryId)
					.element("quantity", quantity).element("price", price));
			return "/*" + new JSONObject().element("orderId", shopper.orderId).element("orderItemId", orderItemId) + "*/";
		case "/TrendySFIFItemRemoveCmd":
			if (shopper.cart.remove(orderItemId) == null) {
				throw new IllegalArgumentException("no order item " + orderItemId);
			}
			return "/*" + new JSONObject().element("orderId", shopper.orderId).element("orderItemId", orderItemId) + "*/";
		case "/TrendySFIFAddToWishListCmd":
			product(catEntryId);
			shopper.wishList.add(catEntryId);
			return "/*" + new JSONObject().element("wishList", shopper.wishList) + "*/";
		case "/TrendySFIFProductInfoCmd":
			catEntryId = request.getParameter("catentryId");
			String[] product = product(catEntryId);
			return new JSONObject().element("catEntryId", catEntryId).element("name", product[0]).element("price", product[1])
					.element("inventory", Integer.parseInt(product[2])).toString();
		default:
			return null;
		}
	}

	private static String[] product(String catEntryId) {
		String[] product = CATALOG.get(catEntryId);
		if (product == null) {
			throw new IllegalArgumentException("no catalog entry " + catEntryId);
		}
		return product;
	}

	/** Starts the stand-in on the host and port that WCS_HOST_NAME of config/wcsconfig names. */
	public static Server start() throws Exception {
		String[] host = PropertiesKit.getBundleProperties("config/wcsconfig", "WCS_HOST_NAME").split(":");
		Server server = new Server(new InetSocketAddress(host[0], Integer.parseInt(host[1])));
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(WCSStandIn.class, "/webapp/wcs/stores/servlet/*");
		server.setHandler(context);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		start().join();
	}
}

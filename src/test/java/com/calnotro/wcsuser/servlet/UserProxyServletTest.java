package com.calnotro.wcsuser.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calnotro.wcsuser.common.PropertiesKit;
import com.calnotro.wcsuser.util.WCSProxyUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import net.sf.json.JSONObject;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import wcs.WCSStandIn;

/** UserProxyServlet as web.xml maps it, against the WCS stand-in in stubs/ on the configured host. */
public class UserProxyServletTest {
	private static final String WCS = "http://" + PropertiesKit.getBundleProperties("config/wcsconfig", "WCS_HOST_NAME")
			+ "/webapp/wcs/stores/servlet/";
	private static Server wcs;
	private static Server app;
	private static String proxy;

	@BeforeClass
	public static void start() throws Exception {
		wcs = WCSStandIn.start();
		// Port 0 lets the system pick a free port. The actual port is read back from the first
		// connector after start.
		app = new Server(new InetSocketAddress("localhost", 0));
		app.setHandler(new WebAppContext("src/main/webapp", "/"));
		app.start();
		// Ends in "?" so each test only appends its query string.
		proxy = "http://localhost:" + ((ServerConnector) app.getConnectors()[0]).getLocalPort() + "/UserProxyServlet?";
	}

	@AfterClass
	public static void stop() throws Exception {
		app.stop();
		wcs.stop();
	}

	private static HttpURLConnection open(String url, String cookie) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (cookie != null) {
			connection.setRequestProperty("Cookie", cookie);
		}
		return connection;
	}

	private static String read(HttpURLConnection connection) throws IOException {
		// getInputStream throws IOException for HTTP error statuses, so a 4xx or 5xx reply fails
		// the test here.
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	private static String get(String url, String cookie) throws IOException {
		return read(open(url, cookie));
	}

	/** a new guest session on the stand-in, as the proxy hands its cookie on */
	private static String guest() throws IOException {
		// Reading a header is enough to send the request. split(";")[0] keeps only the name=value
		// pair and drops attributes such as Path.
		return open(proxy + "method=getUserInfo", null).getHeaderField("Set-Cookie").split(";")[0];
	}

	private static JSONObject proxy(String query, String cookie) throws IOException {
		return JSONObject.fromObject(get(proxy + query, cookie));
	}

	@Test
	public void getUserInfoAnswersAGuestAndHandsOnItsCookie() throws IOException {
		HttpURLConnection connection = open(proxy + "method=getUserInfo", null);
		JSONObject answer = JSONObject.fromObject(read(connection));
		// No Logon was made, so the session is a guest.
		assertEquals("G", answer.getJSONObject("userInfo").getString("userType"));
		assertEquals("OK", answer.getJSONObject("message").getString("status"));
		assertTrue(connection.getHeaderField("Set-Cookie").startsWith("WCS_SESSION_ID="));
	}

	@Test
	public void addToCart() throws IOException {
		JSONObject answer = proxy("method=addToCart&catEntryId=10001&quantity=2", guest());
		assertTrue(answer.getString("orderItemId").length() > 0);
	}

	@Test
	public void getCartInfoShowsItemsAndTotals() throws IOException {
		String cookie = guest();
		proxy("method=addToCart&catEntryId=10001&quantity=2", cookie);
		proxy("method=addToCart&catEntryId=10002&quantity=1", cookie);
		JSONObject cart = proxy("method=getCartInfo", cookie);
		assertEquals(2, cart.getJSONArray("items").size());
		assertEquals(3, cart.getInt("totalQuantity"));
		assertEquals("597.50", cart.getString("totalPrice"));
	}

	@Test
	public void deleteFromCart() throws IOException {
		String cookie = guest();
		String orderItemId = proxy("method=addToCart&catEntryId=10001&quantity=1", cookie).getString("orderItemId");
		// Deleting answers with the id of the removed item. The cart is then empty.
		assertEquals(orderItemId, proxy("method=deleteFromCart&orderItemId=" + orderItemId, cookie).getString("orderItemId"));
		assertEquals(0, proxy("method=getCartInfo", cookie).getJSONArray("items").size());
	}

	@Test
	public void addToFavour() throws IOException {
		JSONObject answer = proxy("method=addToFavour&catEntryId=10002", guest());
		// The wish list comes back as an array of catEntryId strings.
		assertTrue(answer.getJSONArray("wishList").contains("10002"));
	}

	@Test
	public void getPILInfo() throws IOException {
		JSONObject product = proxy("method=getPILInfo&catEntryId=10002", guest());
		assertEquals("Denim jacket", product.getString("name"));
		assertEquals("399.50", product.getString("price"));
	}

	@Test
	public void demoTellsWhetherTheShopperIsLoggedOn() throws IOException {
		String cookie = guest();
		// demo=1 answers plain text whose start says whether the session is logged on.
		assertTrue(get(proxy + "demo=1", cookie).startsWith("isLogon:false"));
		get(WCS + "Logon?logonId=shopper@example.com", cookie);
		String answer = get(proxy + "demo=1", cookie);
		assertTrue(answer, answer.startsWith("isLogon:true"));
		assertTrue(answer, answer.contains("\"userName\":\"shopper@example.com\""));
	}

	@Test
	public void errorPaths() throws Exception {
		String cookie = guest();
		// An empty quantity still adds an item: the next assertion expects a total of one.
		proxy("method=addToCart&catEntryId=10001&quantity=", cookie);
		assertEquals(1, proxy("method=getCartInfo", cookie).getInt("totalQuantity"));
		assertEquals(WCSProxyUtil.WCS_NO_RESPONSE, get(proxy + "method=addToCart&catEntryId=99999", cookie));
		get(WCS + "Logoff", cookie);
		assertEquals(WCSProxyUtil.WCS_LOG_OFF, get(proxy + "method=getUserInfo", cookie));
		wcs.stop();
		try {
			assertEquals(WCSProxyUtil.WCS_NO_RESPONSE, get(proxy + "method=getUserInfo", null));
		} finally {
			wcs.start();
		}
	}
}

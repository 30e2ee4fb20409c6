/*
 * Proxies store operations to a remote HTTP server on behalf of the browser. Each public operation
 * forwards the browser's cookies, builds a GET URL from the host, store and catalog read once from
 * the config/wcsconfig bundle, and calls invokeWCSAPI. That method returns the raw body, null on
 * failure, or the marker {logoff} when the server redirects to its logoff page, and it copies
 * remote Set-Cookie headers onto the servlet response. The operations then map null or empty
 * results to WCS_NO_RESPONSE and the marker to WCS_LOG_OFF. Callers compare against those two
 * constants with equals.
 */
package com.calnotro.wcsuser.util;

import com.calnotro.wcsuser.common.PropertiesKit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class WCSProxyUtil {
    private static Logger log = Logger.getLogger(WCSProxyUtil.class);

    /**
     * JSON reply with status ERR returned in place of an empty or failed remote call;
     * UserInfoHelper checks for it by exact string match.
     */
    public static final String WCS_NO_RESPONSE = "{\"status\":\"ERR\",\"message\":\"wcs no response\"}";
    public static final String WCS_LOG_OFF = "{\"status\":\"ERR\",\"message\":\"wcs logoff\"}";
    private static String PROP_FILE_NAME = "config/wcsconfig";
    /**
     * Read once at class load; a missing key leaves the field null, because PropertiesKit logs and
     * swallows the error.
     */
    private static String WCS_HOST_NAME = PropertiesKit.getBundleProperties(PROP_FILE_NAME, "WCS_HOST_NAME");
    private static String STORE_ID = PropertiesKit.getBundleProperties(PROP_FILE_NAME, "STORE_ID");
    private static String CATALOG_ID = PropertiesKit.getBundleProperties(PROP_FILE_NAME, "CATALOG_ID");

    /**
     * URL-encodes one query value as UTF-8, so a catEntryId of a b&c is sent as a+b%26c. A null
     * value stays null, and UTF-8 is always supported, so the catch does not fire in practice.
     */
    private static String encodeParam(String value) {
	if (value == null) {
	    return null;
	}
	try {
	    return URLEncoder.encode(value, "UTF-8");
	} catch (UnsupportedEncodingException e) {
	    throw new IllegalStateException(e);
	}
    }

    /**
     * Joins every incoming cookie as name=value with ; between them, so cookies a=1 and b=2 become
     * a=1;b=2, the form a Cookie request header expects. It returns false in every case, and the
     * callers shown ignore the result.
     */
    boolean parseWCSCookieString(Cookie[] cookies, StringBuffer cookieString) {
	boolean nullUserFlag = false;
	if (cookies != null) {
	    for (Cookie aCookie : cookies) {
		if (cookieString.length() > 0) {
		    cookieString.append(";");
		}
		cookieString.append(aCookie.getName() + "=" + aCookie.getValue());
	    }
	}
	return nullUserFlag;
    }

    /**
     * Performs one GET with the given Cookie header and returns the body, null on an error or when
     * the body contains the retException marker, or {logoff} when the reply is a logoff redirect.
     */
    public String invokeWCSAPI(String cookieString, String urlString, HttpServletResponse response) {
	try {
	    log.debug("invoke wcs api: " + urlString);
	    URL url = new URL(urlString);
	    HttpURLConnection connection = (HttpURLConnection) url.openConnection();

	    connection.setRequestProperty("Cookie", cookieString);
	    // Redirects are not followed, so a 302 to the logoff page stays visible in the headers
	    // checked below.
	    connection.setInstanceFollowRedirects(false);
	    connection.connect();

	    // HttpURLConnection throws IOException here for error statuses, which the outer catch
	    // turns into null.
	    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
	    String line;
	    StringBuffer buff = new StringBuffer();
	    String retException = "系统异常";
	    while ((line = reader.readLine()) != null) {
		if (line.trim().length() > 0) {
		    log.debug("invoke wcs result : " + line);
		}
		// Lines are joined without separators, so a multi-line body comes back as one line.
		buff.append(line);
		// The whole buffer is searched after each line, so the marker is found even when it is
		// split across two lines; returning early skips the header scan, so no remote cookies are
		// copied onto the response.
		if (buff.toString().indexOf(retException) > -1) {
		    log.debug("invoke wcs system exception");
		    reader.close();
		    connection.disconnect();
		    return null;
		}
	    }
	    log.debug(">>>>>>>>>>>>>>>>>>>>>");
	    Map map = connection.getHeaderFields();
	    boolean flag302 = false;
	    boolean flagLogoff = false;
	    if (map != null) {
		log.debug("print wcs response headers");
		Set key = map.keySet();
		Iterator it = key.iterator();
		while (it.hasNext()) {
		    String s = (String) it.next();
		    Object value = map.get(s);
		    // cookie values are session secrets and are not written to the log
		    log.debug(s + " = " + ("Set-Cookie".equalsIgnoreCase(s) ? "[hidden]" : value));
		    // Only the first value of each header is checked. The status line sits under a null
		    // key in getHeaderFields, which is how a value containing HTTP/1.1 302 is seen.
		    if (value != null && value instanceof List) {
			List valueList = (List) value;
			if (valueList.size() > 0) {
			    Object temp = valueList.get(0);
			    if (temp != null & temp instanceof String) {
				String tempValue = (String) temp;
				if (tempValue.indexOf("HTTP/1.1 302") != -1) {
				    flag302 = true;
				}
			    }
			}
		    }
		    if (value != null && value instanceof List) {
			List valueList = (List) value;
			if (valueList.size() > 0) {
			    Object temp = valueList.get(0);
			    if (temp != null & temp instanceof String) {
				String tempValue = (String) temp;
				// Any header whose first value contains the logoff servlet path, such as a
				// Location target, sets flagLogoff; both flags are needed for the {logoff} marker.
				if (tempValue.indexOf("webapp/wcs/stores/servlet/Logoff?") != -1) {
				    flagLogoff = true;
				}
			    }
			}
		    }
		    log.debug("flag302 = " + flag302 + " flagLogoff = " + flagLogoff);
		}
		// The key match is exact, so only headers keyed Set-Cookie are relayed. Each one is copied
		// onto the servlet response so the browser keeps the remote session.
		List<String> list = (List<String>) map.get("Set-Cookie");
		if (list != null) {
		    for (String str_cookie : list) {
			response.addHeader("Set-Cookie", str_cookie);
			// Only the cookie name is logged; JSESSIONID=abc; Path=/ logs JSESSIONID.
			log.debug("cookie response : " + str_cookie.split("=", 2)[0]);
		    }
		}

	    }
	    reader.close();
	    connection.disconnect();
	    if (flag302 && flagLogoff) {
		log.debug("{logoff}");
		return "{logoff}";
	    }
	    return buff.toString();
	} catch (MalformedURLException e) {
	    e.printStackTrace();
	} catch (IOException e) {
	    e.printStackTrace();
	}

	return null;
    }

    public String getUserInfo(HttpServletRequest request, HttpServletResponse response) {
	StringBuffer cookieString = new StringBuffer();
	Cookie[] cookies = request.getCookies();
	parseWCSCookieString(cookies, cookieString);
	// langId is fixed at -7 for the user, cart, add-to-cart and wish-list calls.
	String urlString = "http://" + WCS_HOST_NAME + "/webapp/wcs/stores/servlet/TrendySFIFUserInfoCmd?storeId="
		+ STORE_ID + "&catalogId=" + CATALOG_ID + "&langId=-7";
	String invokeResult = invokeWCSAPI(cookieString.toString(), urlString, response);
	if (invokeResult == null || invokeResult.length() == 0) {
	    return WCS_NO_RESPONSE;
	} else if (invokeResult.equals("{logoff}")) {
	    return WCS_LOG_OFF;
	} else {
	    return invokeResult;
	}

    }

    public String getCartInfo(HttpServletRequest request, HttpServletResponse response) {
	StringBuffer cookieString = new StringBuffer();
	Cookie[] cookies = request.getCookies();
	parseWCSCookieString(cookies, cookieString);
	String urlString = "http://" + WCS_HOST_NAME + "/webapp/wcs/stores/servlet/TrendySFIFMiniShopCartCmd?storeId="
		+ STORE_ID + "&catalogId=" + CATALOG_ID + "&langId=-7";
	String invokeResult = invokeWCSAPI(cookieString.toString(), urlString, response);
	if (invokeResult == null || invokeResult.length() == 0) {
	    return WCS_NO_RESPONSE;
	} else if (invokeResult.equals("{logoff}")) {
	    return WCS_LOG_OFF;
	} else {
	    return invokeResult;
	}

    }

    public String addToCart(HttpServletRequest request, String catEntryId, HttpServletResponse response, int quantity) {
	StringBuffer cookieString = new StringBuffer();
	Cookie[] cookies = request.getCookies();
	parseWCSCookieString(cookies, cookieString);
	String urlString = "http://" + WCS_HOST_NAME + "/webapp/wcs/stores/servlet/TrendySFIFItemAddCmd?storeId="
		+ STORE_ID + "&catalogId=" + CATALOG_ID + "&langId=-7&quantity=" + quantity + "&catEntryId="
		+ encodeParam(catEntryId);
	String invokeResult = invokeWCSAPI(cookieString.toString(), urlString, response);
	if (invokeResult == null || invokeResult.length() == 0) {
	    return WCS_NO_RESPONSE;
	} else {
	    invokeResult = invokeResult.trim();
	    if (invokeResult.startsWith("/*")) {
		invokeResult = invokeResult.substring(2);
	    }
	    if (invokeResult.endsWith("*/")) {
		invokeResult = invokeResult.substring(0, invokeResult.length() - 2);
	    }
	    if (invokeResult.equals("{logoff}")) {
		return WCS_LOG_OFF;
	    } else {
		return invokeResult;
	    }
	}
    }

    public String deleteFromCart(HttpServletRequest request, String orderItemId, HttpServletResponse response) {
	StringBuffer cookieString = new StringBuffer();
	Cookie[] cookies = request.getCookies();
	parseWCSCookieString(cookies, cookieString);
	String urlString = "http://" + WCS_HOST_NAME
		+ "/webapp/wcs/stores/servlet/TrendySFIFItemRemoveCmd?orderItemId=" + encodeParam(orderItemId);
	String invokeResult = invokeWCSAPI(cookieString.toString(), urlString, response);
	if (invokeResult == null || invokeResult.length() == 0) {
	    return WCS_NO_RESPONSE;
	} else {
	    invokeResult = invokeResult.trim();
	    if (invokeResult.startsWith("/*")) {
		invokeResult = invokeResult.substring(2);
	    }
	    if (invokeResult.endsWith("*/")) {
		invokeResult = invokeResult.substring(0, invokeResult.length() - 2);
	    }
	    if (invokeResult.equals("{logoff}")) {
		return WCS_LOG_OFF;
	    } else {
		return invokeResult;
	    }
	}
    }

    public String addToFavour(HttpServletRequest request, String catEntryId, HttpServletResponse response) {
	StringBuffer cookieString = new StringBuffer();
	Cookie[] cookies = request.getCookies();
	parseWCSCookieString(cookies, cookieString);
	String urlString = "http://" + WCS_HOST_NAME + "/webapp/wcs/stores/servlet/TrendySFIFAddToWishListCmd?storeId="
		+ STORE_ID + "&catalogId=" + CATALOG_ID + "&langId=-7&catEntryId=" + encodeParam(catEntryId);
	String invokeResult = invokeWCSAPI(cookieString.toString(), urlString, response);
	if (invokeResult == null || invokeResult.length() == 0) {
	    return WCS_NO_RESPONSE;
	} else {
	    invokeResult = invokeResult.trim();
	    if (invokeResult.startsWith("/*")) {
		invokeResult = invokeResult.substring(2);
	    }
	    if (invokeResult.endsWith("*/")) {
		invokeResult = invokeResult.substring(0, invokeResult.length() - 2);
	    }
	    if (invokeResult.equals("{logoff}")) {
		return WCS_LOG_OFF;
	    } else {
		return invokeResult;
	    }
	}

    }

    public String getPILInfo(HttpServletRequest request, String catEntryId, HttpServletResponse response) {
	StringBuffer cookieString = new StringBuffer();
	Cookie[] cookies = request.getCookies();
	parseWCSCookieString(cookies, cookieString);
	String urlString = "http://" + WCS_HOST_NAME
		+ "/webapp/wcs/stores/servlet/TrendySFIFProductInfoCmd?storeId=" + STORE_ID + "&catentryId="
		+ encodeParam(catEntryId);
	String invokeResult = invokeWCSAPI(cookieString.toString(), urlString, response);
	if (invokeResult == null || invokeResult.length() == 0) {
	    return WCS_NO_RESPONSE;
	} else if (invokeResult.equals("{logoff}")) {
	    return WCS_LOG_OFF;
	} else {
	    return invokeResult;
	}

    }

}

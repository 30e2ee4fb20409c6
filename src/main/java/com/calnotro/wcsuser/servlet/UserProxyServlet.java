/*
 * Servlet that answers GET and POST alike by writing text produced by the remote-store helpers.
 * With a non-empty demo parameter it writes the logon check and user details from UserInfoHelper.
 * Otherwise the method parameter names a UserCommand method, found by reflection and invoked with
 * the request and response, and its returned string becomes the body. Each command reads its own
 * request parameters and forwards to one WCSProxyUtil call, which may also copy remote Set-Cookie
 * headers onto this response.
 */
package com.calnotro.wcsuser.servlet;

import com.calnotro.wcsuser.util.UserInfoHelper;
import com.calnotro.wcsuser.util.WCSProxyUtil;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

public class UserProxyServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	doGet(request, response);
    }
	protected void doGet(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException {
	    // Must run before getWriter, or the writer would not pick up UTF-8 for the output.
	    response.setCharacterEncoding("UTF-8");
		Writer out = response.getWriter();

		String demo = request.getParameter("demo");
		if(demo!=null && !"".equals(demo)){
			UserInfoHelper userHelper = new UserInfoHelper(request, response);
			boolean isLogon = false;
			try {
				// isLogon and getUserInfo each make their own remote request, so this branch calls
				// the remote user service twice.
				isLogon = userHelper.isLogon();
				out.write("isLogon:" + isLogon);
				out.write("userInfo:" + JSONObject.fromObject(userHelper.getUserInfo()).toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			String method = request.getParameter("method");
			System.out.println("reqeust:>>>" + method);
			try {
				// getMethod only finds a public UserCommand method taking exactly
				// (HttpServletRequest, HttpServletResponse); a null or unknown name, or an
				// exception inside the command wrapped in InvocationTargetException, falls to the
				// catch and yields 400.
				String jsonString = (String) UserCommand.class
						.getMethod(method, HttpServletRequest.class, HttpServletResponse.class)
						.invoke(new UserCommand(), request, response);
				out.write(jsonString);
			} catch (Exception e) {
				e.printStackTrace();
				response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			}
		}

	}

	/**
	 * Non-static inner class, so new UserCommand() relies on the enclosing servlet instance; every
	 * public method with the request/response signature is reachable through the method parameter,
	 * and each instance builds its own WCSProxyUtil.
	 */
	public class UserCommand{
		private WCSProxyUtil wcsProxyUtil = new WCSProxyUtil();
		public String getUserInfo(HttpServletRequest request, HttpServletResponse response){
			return wcsProxyUtil.getUserInfo(request, response);
		}
		
		public String getCartInfo(HttpServletRequest request, HttpServletResponse response){
			return wcsProxyUtil.getCartInfo(request, response);
		}
		
		public String addToCart(HttpServletRequest request, HttpServletResponse response){
			String catEntryId = request.getParameter("catEntryId");
			String sQuantity = request.getParameter("quantity");
			// Quantity defaults to 1 when absent or blank; quantity=3 sends 3, while a non-numeric
			// value makes parseInt throw and the dispatcher answer 400.
			int quantity = 1;
			if(sQuantity != null && sQuantity.trim().length()>0){
				quantity = Integer.parseInt(sQuantity);
			}
			return wcsProxyUtil.addToCart(request,catEntryId,response,quantity);
		}
		
		public String deleteFromCart(HttpServletRequest request, HttpServletResponse response){
			String orderItemId = request.getParameter("orderItemId");
			return wcsProxyUtil.deleteFromCart(request, orderItemId, response);
		}
		
		public String addToFavour(HttpServletRequest request, HttpServletResponse response){
			String catEntryId = request.getParameter("catEntryId");
			return wcsProxyUtil.addToFavour(request, catEntryId, response);
		}
		
		public String getPILInfo(HttpServletRequest request, HttpServletResponse response){
			String catEntryId = request.getParameter("catEntryId");
			return wcsProxyUtil.getPILInfo(request, catEntryId, response);
		}
	}
}

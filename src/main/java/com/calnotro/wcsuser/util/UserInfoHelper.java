/*
 * Decides whether the browser's session is logged on to the remote store and exposes its user
 * details. Both calls ask WCSProxyUtil.getUserInfo with the request's cookies and map the JSON
 * reply onto UserJsonInfo. The request and response given at construction are reused for each
 * remote call, so the response may receive remote Set-Cookie headers. Nothing is cached: every
 * public call repeats the remote request.
 */
package com.calnotro.wcsuser.util;

import com.calnotro.wcsuser.model.UserInfo;
import com.calnotro.wcsuser.model.UserJsonInfo;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class UserInfoHelper {
    protected final Logger log = Logger.getLogger(getClass());
    private HttpServletRequest request;
    private HttpServletResponse response;

    public UserInfoHelper(HttpServletRequest request, HttpServletResponse response) {
	this.request = request;
	this.response = response;
    }
    
    private WCSProxyUtil wcsProxyUtil = new WCSProxyUtil();
    
    /**
     * Returns null when the proxy signals no reply or a logoff by returning exactly
     * WCS_NO_RESPONSE or WCS_LOG_OFF; any other text is parsed as JSON, and a parse failure
     * propagates to the caller.
     */
    private UserJsonInfo getUserJsonInfo() throws Exception{
    	String jsonString = wcsProxyUtil.getUserInfo(request, response);
    	System.out.println("islogon json:"+jsonString);
		
    	UserJsonInfo userJsonInfo = null;
    	if(!(jsonString == null || jsonString.equals(WCSProxyUtil.WCS_LOG_OFF) || jsonString.equals(WCSProxyUtil.WCS_NO_RESPONSE))){
    		JSONObject jsonObject = JSONObject.fromObject(jsonString);		
    		userJsonInfo = (UserJsonInfo)JSONObject.toBean(jsonObject,UserJsonInfo.class);
    	}
		return userJsonInfo;
    }
    
    public UserInfo getUserInfo(){
    	UserJsonInfo userJsonInfo = null;
    	try {
			userJsonInfo = getUserJsonInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	// A parse failure and a missing reply both end here as null, so callers cannot tell them
    	// apart.
    	return userJsonInfo!=null? userJsonInfo.getUserInfo() : null;
    }
    
    public boolean isLogon(){
    	UserJsonInfo userJsonInfo = null;
    	try{
    		userJsonInfo = getUserJsonInfo();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	
		// True only if user info exists, userType is non-empty and not g in any case, and the
		// message status is ok ignoring case; userType U with status OK gives true, userType G
		// gives false.
		if(userJsonInfo != null && userJsonInfo.getUserInfo() != null && !"".equals(userJsonInfo.getUserInfo().getUserType())
				&& !"g".equals(userJsonInfo.getUserInfo().getUserType().toLowerCase())
				&& userJsonInfo.getMessage() != null &&"ok".equals(
						userJsonInfo.getMessage().getStatus().toLowerCase())){
			return true;
		}
		else{
			return false;
		}
    }
}

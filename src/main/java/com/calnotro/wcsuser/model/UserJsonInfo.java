/*
 * Bean that json-lib fills from the remote user-info JSON reply, holding the reply's message
 * status block and the user's details; main shows the conversion on a fixed sample.
 */
package com.calnotro.wcsuser.model;

import net.sf.json.JSONObject;

public class UserJsonInfo {
	/**
	 * Filled from the reply's catalogId array by JSONObject.toBean; the shown code never reads it
	 * back.
	 */
	private int[] catalogId;
	private String viewTaskName;
	private Message message;
	private UserInfo userInfo;

	public Message getMessage() {
		return message;
	}

	public void setMessage(Message message) {
		this.message = message;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public void setViewTaskName(String viewTaskName) {
		this.viewTaskName = viewTaskName;
	}

	public int[] getCatalogId() {
		return catalogId;
	}

	public void setCatalogId(int[] catalogId) {
		this.catalogId = catalogId;
	}
	
	
	public String getViewTaskName() {
		return viewTaskName;
	}

	
	/**
	 * Parses a fixed sample reply with JSONObject.toBean and prints two userInfo fields. toBean
	 * fills each field through the setter whose property name matches a JSON key, building Message
	 * and UserInfo for the nested objects from the field types, so renaming a setter leaves that
	 * key unfilled.
	 */
	public static void main(String[] args){
		String json = "{\"catalogId\":[\"13051\"],\"viewTaskName\":\"JsonObjectConvertor\",\"message\":{\"errorCode\":\"\",\"message\":\"\",\"status\":\"OK\"},\"userInfo\":{\"logonId\":\"demo.user@mail.example\",\"userId\":\"1060221\",\"userLevel\":\"\",\"userName\":\"\u6d4b\u8bd5\u7528\u6237\",\"userType\":\"U\"}}";
		JSONObject jsonObject = JSONObject.fromObject(json);
		UserJsonInfo userJsonInfo = (UserJsonInfo)JSONObject.toBean(jsonObject,UserJsonInfo.class);
		System.out.println("userName:"+userJsonInfo.getUserInfo().getUserName()+" ||userType:"+userJsonInfo.getUserInfo().getUserType());
	}

}

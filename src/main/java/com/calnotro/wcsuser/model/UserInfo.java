package com.calnotro.wcsuser.model;

/**
 * Plain bean for one user's logon id, user id, level, name and type, each a string with a getter
 * and setter. Nothing here checks or relates the fields.
 */
public class UserInfo {
	private String logonId;
	private String userId;
	private String userLevel;
	private String userName;
	/**
	 * A one-letter code in the tests: the proxy tests expect "G" for a guest session, and
	 * UserJsonInfoTest prints "U".
	 */
	private String userType;

	public String getLogonId() {
		return logonId;
	}

	public void setLogonId(String logonId) {
		this.logonId = logonId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}
}

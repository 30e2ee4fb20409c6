/*
 * Plain bean for the error code, message text and status of a reply, all held as strings; the
 * setters store whatever they are given, including null, without checks.
 */
package com.calnotro.wcsuser.model;

public class Message {
	private String errorCode;
	private String message;
	private String status;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}

/*
 * A checked exception that carries an integer error code, a string return code, a message and
 * content; each constructor fills a different combination of these fields.
 */
package com.zenvito.servicecentre.http.facade;

public class WSError extends Exception {

	private static final long serialVersionUID = 1L;
	private String message;
	private String returnCode;
	private String content;
	private int errCode;

	public WSError() {
		super();
	}

	public WSError(int _errCode, String _msg) {
		super();
		errCode = _errCode;
		message = _msg;
	}

	public WSError(int _errCode) {
		super();
		errCode = _errCode;
	}

	public WSError(String _msg) {
		super();
		message = _msg;
	}

	public void setMessage(String msg) {
		this.message = msg;
	}

	/**
	 * Returns this class's own field, set by a constructor or setMessage, not the superclass
	 * message, so it is null when no message was given.
	 */
	@Override
	public String getMessage() {
		return message;
	}

	public int getErrCode() {
		return errCode;
	}

	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}

	
	public WSError(String errCode, String _msg, String _content) {
		super();
		returnCode = errCode;
		message = _msg;
		content = _content;
	}
	
	public WSError(String errCode, String _msg) {
		super();
		returnCode = errCode;
		message = _msg;
	}

	@Override
	public String toString() {
		return "WSError [message=" + message + ", errCode=" + errCode + "]";
	}

}

package com.zenvito.okhttp.responseBean;

/**
 * The reply envelope: the shared codes and messages, and the payload, which an endpoint puts
 * under "data", "content" or "object".
 */
public class JSONEntity<T> extends BaseResponseBean {
	private static final long serialVersionUID = 1L;
	public T data;
	public T content;
	public T object;

	/**
	 * The envelope fields are BaseResponseBean's; these getters only read them.
	 */
	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public String getReturnCode() {
		return returnCode;
	}

	public String getReturnMsg() {
		return returnMsg;
	}

	public T getData() {
		return data;
	}

	public T getContent() {
		return content;
	}

	public T getObject() {
		return object;
	}
}

package com.valradex.bean;

/**
 * Base of every reply bean. JsonUtil fills result from the reply's "result" key, or builds a
 * plain ResponseBean holding the server's "msg" in errorMsg when the result is false.
 */
public class ResponseBean {
	private boolean result;
	public String errorMsg;
	/**
	 * The switchType of the request this reply answers.
	 */
	private int resultType;

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public void setResultType(int resultType) {
		this.resultType = resultType;
	}
}

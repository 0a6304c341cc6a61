/*
 * Callback for request outcomes: complete, completeFailed, and a response lookup by switch type.
 */
package com.valradex.bean;

public interface Pipe {
	public void complete(ResponseBean responseBean);
	public void completeFailed(String error);
	public ResponseBean getResultClass(int switchType);
}

/*
 * Starts one SendMsg per outgoing message, with this object as its listener. Each request stays in
 * a list while pending. Completion is forwarded to this object's own listener, which is named as
 * the sender, and the finished request is then dropped.
 */
package com.valradex.hichat.business.bo;

import com.valradex.hichat.business.Pipe;
import com.valradex.hichat.model.MessageInfo;

import java.util.ArrayList;
import java.util.List;

public class MsgSender implements Pipe {

	private Pipe listener = null;
	private List<SendMsg> mQueue = new ArrayList<SendMsg>();

	public void setListener(Pipe pipe) {
		this.listener = pipe;
	}

	public void request(MessageInfo messageInfo) {
		SendMsg request = new SendMsg();
		request.setMessageInfo(messageInfo);
		request.setListener(this);
		request.request();
		mQueue.add(request);
	}

	/**
	 * If no listener has been set, the result is discarded. The pending request is still removed
	 * from the list.
	 */
	public void complete(Object sender, Object retObject, int retCode) {
		if (listener != null) {
			listener.complete(this, retObject, retCode);
		}
		SendMsg request = (SendMsg) sender;
		mQueue.remove(request);
	}

}

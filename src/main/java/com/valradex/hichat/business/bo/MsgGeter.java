/*
 * Starts receive-message requests, each a new RecvMsg with this object as its listener. Each
 * request is kept in a list until it completes, and its result is then forwarded to this object's
 * listener.
 */
package com.valradex.hichat.business.bo;

import com.valradex.hichat.business.Pipe;

import java.util.ArrayList;
import java.util.List;

public class MsgGeter implements Pipe {

	private Pipe listener = null;
	private List<RecvMsg> mQueue = new ArrayList<RecvMsg>();

	public void setListener(Pipe pipe) {
		this.listener = pipe;
	}

	public void request(boolean longPolling) {
		RecvMsg request = new RecvMsg(longPolling);
		request.setListener(this);
		request.request();
		mQueue.add(request);
	}

	/**
	 * The listener sees this object, not the individual RecvMsg, as sender. The cast throws if a
	 * non-RecvMsg completes here.
	 */
	public void complete(Object sender, Object retObject, int retCode) {
		if (listener != null) {
			listener.complete(this, retObject, retCode);
		}
		RecvMsg request = (RecvMsg) sender;
		mQueue.remove(request);
	}

}

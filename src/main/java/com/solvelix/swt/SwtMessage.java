/*
 * Package-private message bean holding chat type, chat id, sender id, content and timestamp.
 */
package com.solvelix.swt;

class SwtMessage {
	private String chat_type;
	private String chatId;
	private long fromId;
	private String msgContent;
	private long time;

	public String getChat_type() {
		return chat_type;
	}

	public void setChat_type(String chat_type) {
		this.chat_type = chat_type;
	}

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public long getFromId() {
		return fromId;
	}

	public void setFromId(long fromId) {
		this.fromId = fromId;
	}

	/**
	 * Splits on the sender id alone: 1000000 and above give true, so 999999 gives false.
	 */
	public boolean isToOrFrom() {
		return fromId >= 1000000;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	/**
	 * Boxes the primitive into a Long, so the result is never null; it is 0 if setTime was never
	 * called.
	 */
	public Long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

}

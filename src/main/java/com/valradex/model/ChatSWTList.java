package com.valradex.model;

import java.util.List;

/**
 * The relay's mychats reply: err 0 means data holds the chats.
 */
public class ChatSWTList {
	private int err;
	private List<ChatItemSWT> data;

	public int getErr() {
		return err;
	}
	public List<ChatItemSWT> getData() {
		return data;
	}
}

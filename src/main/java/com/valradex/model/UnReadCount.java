package com.valradex.model;

import java.io.Serializable;

/**
 * Unread counts sent with a chat or chat list reply, an object like LoginResult.Unreadcount
 * (replycount, channelcount, chatcount); no caller reads its content yet.
 */
public class UnReadCount implements Serializable {

	private static final long serialVersionUID = 1L;
}

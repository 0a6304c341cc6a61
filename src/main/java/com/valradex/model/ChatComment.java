package com.valradex.model;

import java.io.Serializable;

/**
 * The user's rating of a chat in the chat list reply; no caller reads its content yet.
 */
public class ChatComment implements Serializable {

	private static final long serialVersionUID = 1L;
}

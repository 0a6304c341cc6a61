package com.valradex.model;

import java.io.Serializable;

/**
 * One SWT chat of the user, from the relay's mychats list; no caller reads its content yet.
 */
public class ChatItemSWT implements Serializable {

	private static final long serialVersionUID = 1L;
}

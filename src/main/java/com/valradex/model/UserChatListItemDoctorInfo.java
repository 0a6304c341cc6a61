package com.valradex.model;

import java.io.Serializable;

/**
 * The doctor of a chat in the chat list reply; no caller reads its content yet.
 */
public class UserChatListItemDoctorInfo implements Serializable {

	private static final long serialVersionUID = 1L;
}

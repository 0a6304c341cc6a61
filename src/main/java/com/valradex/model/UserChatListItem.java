/*
 * Serializable data for one chat-list row: chat and question ids, the last message and its time,
 * doctor id and info, a comment, total and unread counts, an int chatType and an optional
 * ChatItemSWT. Java serialization of a row needs UserChatListItemDoctorInfo, ChatComment and
 * ChatItemSWT to be Serializable whenever those fields are set.
 */
package com.valradex.model;

import java.io.Serializable;

public class UserChatListItem implements Serializable {

	private static final long serialVersionUID = 1L;
	private String type;
    private int chatid;
    private int questionid;
    private String lastmsg;
    /**
     * An int, unlike the long lasttime of UserAllChatListItem, so values above 2147483647 cannot
     * be stored.
     */
    private int lasttime;
    private UserChatListItemDoctorInfo doctorinfo;
    private ChatComment chatcomment;
    
    private int doctorid;
    private int totalnum;
    private int unreadnum;
    /**
     * Starts at 0, so a row whose type is never set reads as 0.
     */
    private int chatType = 0;
    
    /**
     * Null unless set; UserAllChatListItem has no matching field.
     */
    private ChatItemSWT chatItemSWT;
    
    
    public int getQuestionid() {
		return questionid;
	}


	public void setQuestionid(int questionid) {
		this.questionid = questionid;
	}


	public ChatComment getChatcomment() {
		return chatcomment;
	}


	public void setChatcomment(ChatComment chatcomment) {
		this.chatcomment = chatcomment;
	}


	public int getTotalnum() {
        return totalnum;
    }

    public void setTotalnum(int totalnum) {
        this.totalnum = totalnum;
    }

    public int getUnreadnum() {
        return unreadnum;
    }

    public void setUnreadnum(int unreadnum) {
        this.unreadnum = unreadnum;
    }

    public UserChatListItemDoctorInfo getDoctorinfo() {
        return doctorinfo;
    }

    public void setDoctorinfo(UserChatListItemDoctorInfo doctorinfo) {
        this.doctorinfo = doctorinfo;
    }

    public int getChatid() {
        return chatid;
    }

    public void setChatid(int chatid) {
        this.chatid = chatid;
    }

    public String getLastmsg() {
        return lastmsg;
    }

    public void setLastmsg(String lastmsg) {
        this.lastmsg = lastmsg;
    }

    public int getLasttime() {
        return lasttime;
    }

    public void setLasttime(int lasttime) {
        this.lasttime = lasttime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getDoctorid() {
        return doctorid;
    }

    public void setDoctorid(int doctorid) {
        this.doctorid = doctorid;
    }

	public int getChatType() {
		return chatType;
	}


	public void setChatType(int chatType) {
		this.chatType = chatType;
	}


	public ChatItemSWT getChatItemSWT() {
		return chatItemSWT;
	}


	public void setChatItemSWT(ChatItemSWT chatItemSWT) {
		this.chatItemSWT = chatItemSWT;
	}

}

/*
 * Plain data for one row of the full chat list: string type fields (type, typeid, typechildid,
 * chattype), chat, question and doctor ids, the last message and its time, hname, doctor info, a
 * comment and message totals. Unlike UserChatListItem it is not Serializable. It keeps lasttime as
 * a long and chattype as a String, and it adds hname, typeid and typechildid.
 */
package com.valradex.model;

public class UserAllChatListItem {

	private static final long serialVersionUID = 1L;
	private String type;
    private String typeid;
    private String typechildid;
    private int chatid;
    private int questionid;
    private String lastmsg;
    /**
     * A long, so values above 2147483647 fit, while UserChatListItem holds lasttime in an int.
     */
    private long lasttime;
	private String hname;
    private UserChatListItemDoctorInfo doctorinfo;
    private ChatComment chatcomment;
    private int doctorid;
    private int totalnum;
    /**
     * Starts at 0, the same value Java would give, and stays 0 when the unread count is never set.
     */
    private int unreadnum = 0;
    /**
     * A String here, whereas UserChatListItem keeps an int chatType, so values cannot be copied
     * between the two types without conversion.
     */
    private String chattype;
    
    
    public String getTypeid() {
		return typeid;
	}


	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}


	public String getTypechildid() {
		return typechildid;
	}


	public void setTypechildid(String typechildid) {
		this.typechildid = typechildid;
	}


	public int getChatid() {
		return chatid;
	}


	public void setChatid(int chatid) {
		this.chatid = chatid;
	}


	public String getChattype() {
		return chattype;
	}


	public void setChattype(String chattype) {
		this.chattype = chattype;
	}


	public int getQuestionid() {
        return questionid;
    }

    public void setQuestionid(int questionid) {
        this.questionid = questionid;
    }

    public String getLastmsg() {
        return lastmsg;
    }

    public void setLastmsg(String lastmsg) {
        this.lastmsg = lastmsg;
    }

    public long getLasttime() {
        return lasttime;
    }

    public void setLasttime(long lasttime) {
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

    public ChatComment getChatcomment() {
		return chatcomment;
	}


	public void setChatcomment(ChatComment chatcomment) {
		this.chatcomment = chatcomment;
	}


	public void setDoctorinfo(UserChatListItemDoctorInfo doctorinfo) {
        this.doctorinfo = doctorinfo;
    }
    
    
    public String getHname() {
        return hname;
    }

    public void setHname(String hname) {
        this.hname = hname;
    }

}

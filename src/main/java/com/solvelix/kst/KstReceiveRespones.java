/*
 * Holds one decoded receive response: a session id, a success flag and a list of message entries.
 * From that list it derives the text to show, whether the dialogue has ended, and the last entry's
 * client message number. KstUtil fills it with Gson, which maps JSON keys to fields by name, so
 * the field names must match the response keys.
 */
package com.solvelix.kst;

import java.util.ArrayList;

public class KstReceiveRespones {

	private String sid;
	private ArrayList<Data> data;
	private boolean success;
	
	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public ArrayList<Data> getData() {
		return data;
	}
	public void setData(ArrayList<Data> data) {
		this.data = data;
	}
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	/**
	 * One entry of the data array. Only entries with type 10 contribute their msg text to
	 * obtainMsgs.
	 */
	class Data {
		private boolean rck = true; //消息状态
		private String msg; //返回的信息
		private String name; //说话人名称
		private int type;  
		private String localId;  //客户端消息编号
		private String clientSendTime;  //客户端时间戳
		private String c;
		public String getLocalId() {
			return localId;
		}
		public void setLocalId(String localId) {
			this.localId = localId;
		}
		public String getMsg() {
			return msg;
		}
		public void setMsg(String msg) {
			this.msg = msg;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		public String getClientSendTime() {
			return clientSendTime;
		}
		public void setClientSendTime(String clientSendTime) {
			this.clientSendTime = clientSendTime;
		}
		public boolean isRck() {
			return rck;
		}
		public void setRck(boolean rck) {
			this.rck = rck;
		}
		public String getC() {
			return c;
		}
		public void setC(String c) {
			this.c = c;
		}
	}
	
	/**
	 * Joins the msg of every type-10 entry in list order, then strips HTML from the joined text.
	 * For example, types 10, 5 and 10 with "<p>a</p>", "x" and "b" give "<p>a</p>b", which becomes
	 * "ab". If no entry has type 10 the result is "". Null or empty data returns null.
	 */
	public String obtainMsgs() {
		String result = "";
		if(data != null && data.size() != 0) {
			for (Data da : data) {
                if (da.getType() == 10) {
                    result += da.getMsg();
                }
			}
			return com.solvelix.kst.KstUtil.delHTMLTag(result);
		}
		return null;
	}
    /**
     * Checks only the last entry: the dialogue counts as ended when that entry's msg contains the
     * close text. Null or empty data gives false.
     */
    public boolean dialogueEnded() {
        boolean isEnded = false;
        if(data != null && data.size() != 0) {
            int length = data.size();
            isEnded = data.get(length - 1).getMsg().contains("Dialog window is closed");
        }
        return isEnded;
    }
	
	/**
	 * Returns the last entry's localId, or null for null or empty data. KstUtil passes this value
	 * on to its read request.
	 */
	public String lastLcs() {
		String lcs = null;
		if(data != null && data.size() != 0) {
			int length = data.size();
			lcs = data.get(length - 1).getLocalId();
		}
		return lcs;
	}
}

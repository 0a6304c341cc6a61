package com.valradex.bean;

public class GetQuestionReplyResult extends ResponseBean {
	private Msg msg;

	public Msg getMsg() {
		return msg;
	}

	/**
	 * A question and its answer.
	 */
	public class Msg {
		private long chatid;
		private String question;
		private long qtime;
		private String answer;
		private long atime;
		private int hstatus;
		private String qtypeid;
		private String hid;
		private String cityid;
		private String qid;

		public long getChatid() {
			return chatid;
		}
		public String getQuestion() {
			return question;
		}
		public long getQtime() {
			return qtime;
		}
		public String getAnswer() {
			return answer;
		}
		public long getAtime() {
			return atime;
		}
		public int getHstatus() {
			return hstatus;
		}
		public String getQtypeid() {
			return qtypeid;
		}
		public String getHid() {
			return hid;
		}
		public String getCityid() {
			return cityid;
		}
		public String getQid() {
			return qid;
		}
	}
}

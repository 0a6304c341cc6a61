package com.valradex.bean;

import java.util.ArrayList;

public class QuestionInfoHistoryResult extends ResponseBean {
	private ArrayList<Data> data;

	public ArrayList<Data> getData() {
		return data;
	}

	/**
	 * One past question and its answer; every value is text.
	 */
	public class Data {
		private String chatid;
		private String question;
		private String questiontime;
		private String answer;
		private String answertime;

		public String getChatid() {
			return chatid;
		}
		public String getQuestion() {
			return question;
		}
		public String getQuestiontime() {
			return questiontime;
		}
		public String getAnswer() {
			return answer;
		}
		public String getAnswertime() {
			return answertime;
		}
	}
}

package com.valradex.model;

import java.util.List;

public class HealthInfos {
	private List<Info> news_list;

	public List<Info> getNews_list() {
		return news_list;
	}

	/**
	 * One row: type 0 is a news item, any other type an ad.
	 */
	public class Info {
		private int type;
		private String title;
		private String summary;
		private String img;
		private String url;

		public int getType() {
			return type;
		}
		public String getTitle() {
			return title;
		}
		public String getSummary() {
			return summary;
		}
		public String getImg() {
			return img;
		}
		public String getUrl() {
			return url;
		}
	}
}

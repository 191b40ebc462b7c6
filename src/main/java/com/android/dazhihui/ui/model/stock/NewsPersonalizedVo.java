/*
 * Data shape for one page of a news list. Header has its own two fields. BigImgNews and News both
 * take their shared fields from Item, and only title, url, img and countid have setters, so values
 * arrive by reflective filling and can then be partly rewritten.
 */
package com.android.dazhihui.ui.model.stock;

import java.util.List;

/**
 * 资讯列表一页（Gson 读入）：header 带总页数和大图新闻，news 为本页的新闻。
 * 新闻的 type："0" 文章（详情页），"2" 专题，其余为网页。
 */
public class NewsPersonalizedVo {
	public Header header;
	public List<News> news;

	public static class Header {
		/**
		 * The total page count is kept as text, so paging code has to parse it.
		 */
		private String totalpage;
		/**
		 * Holds null rather than an empty list when the page carries no big-image entries.
		 */
		private List<BigImgNews> bigImgNews;

		public String getTotalpage() {
			return totalpage;
		}

		public List<BigImgNews> getBigImgNews() {
			return bigImgNews;
		}
	}

	/** 新闻与大图共有的字段 */
	public static class Item {
		private String id;
		private String title;
		private String summary;
		private String source;
		private String url;
		private String type;
		private String img;
		/**
		 * The only numeric field in Item; it stays 0 when absent from the input.
		 */
		private int countid;
		private String advTypeShare;

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getSummary() {
			return summary;
		}

		public String getSource() {
			return source;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getType() {
			return type;
		}

		public String getImg() {
			return img;
		}

		public void setImg(String img) {
			this.img = img;
		}

		public int getCountid() {
			return countid;
		}

		public void setCountid(int countid) {
			this.countid = countid;
		}

		public String getAdvTypeShare() {
			return advTypeShare;
		}
	}

	/**
	 * Adds one flag. Because it is transient, both Java serialization and Gson skip it, so it is
	 * never read from the input and has to be set in code.
	 */
	public static class BigImgNews extends Item {
		/** 广告（而非新闻大图） */
		public transient boolean isAdvert;
	}

	public static class News extends Item {
		/**
		 * All values are kept as text, including isTop and the colors.
		 */
		private String resType;
		private String isTop;
		private String topName;
		private String topColor;
		private String topType;
		private String topUrl;
		private String fColor;
		private String otime;
		private String eComments;
		/**
		 * A list of Stock records, each carrying both a name and a code.
		 */
		private List<Stock> stockName;

		public String getResType() {
			return resType;
		}

		public String getIsTop() {
			return isTop;
		}

		public String getTopName() {
			return topName;
		}

		public String getTopColor() {
			return topColor;
		}

		public String getTopType() {
			return topType;
		}

		public String getTopUrl() {
			return topUrl;
		}

		public String getFColor() {
			return fColor;
		}

		public String getOtime() {
			return otime;
		}

		public String getEComments() {
			return eComments;
		}

		public List<Stock> getStockName() {
			return stockName;
		}
	}

	public static class Stock {
		private String stockname;
		private String stockcode;

		public String getStockname() {
			return stockname;
		}

		public String getStockcode() {
			return stockcode;
		}
	}
}

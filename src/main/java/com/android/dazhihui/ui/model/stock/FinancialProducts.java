/*
 * Holds one product-list response: an error number and message, a list of data-set name strings
 * and a list of product records. Every value, including prices, rates, dates and codes, is held as
 * a String behind plain getters and setters. Any numeric or date handling is left to callers, and
 * a field that was never set reads as null.
 */
package com.android.dazhihui.ui.model.stock;

import java.util.List;

/**
 * 理财产品实体类
 */
public class FinancialProducts {

	/**
	 * Both error fields are kept as the strings they were set to. Nothing here interprets error_no
	 * or checks it before results are used.
	 */
	private String error_no;
	private String error_info;
	/**
	 * Kept apart from results; nothing here relates one list to the other or compares their sizes.
	 */
	private List<String> dsName;
	private List<ProductItem> results;

	public String getError_no() {
		return error_no;
	}

	public String getError_info() {
		return error_info;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made through it show in this object.
	 * Returns null when the list was never set.
	 */
	public List<String> getDsName() {
		return dsName;
	}

	/**
	 * Likewise returns the stored list or null, so callers must check for null before iterating.
	 */
	public List<ProductItem> getResults() {
		return results;
	}

	public void setError_no(String error_no) {
		this.error_no = error_no;
	}

	public void setError_info(String error_info) {
		this.error_info = error_info;
	}

	/**
	 * Stores the caller's list reference, so later changes the caller makes to that list are
	 * visible here.
	 */
	public void setDsName(List<String> dsName) {
		this.dsName = dsName;
	}

	public void setResults(List<ProductItem> results) {
		this.results = results;
	}

	/**
	 * One product record. All of its fields are strings with matching getters and setters, with no
	 * validation, conversion or defaults, so an absent value stays null.
	 */
	public static class ProductItem {
		//产品id
		private String product_id;

		/**
		 * fund_belongs and fina_belongs are independent strings; neither is set from the other.
		 */
		private String fund_belongs;

		private String fina_belongs;

		//产品子类型
		private String product_sub_type;

		/**
		 * product_code is stored apart from product_id; neither is checked against or derived from
		 * the other.
		 */
		private String product_code;

		//产品状态
		private String product_status;

		//产品名称
		private String product_name;

		//产品描述
		private String product_description;

		/**
		 * The m_com_ fields are plain text values, and none of them is filled from the other
		 * fields.
		 */
		private String m_com_sub_type_title;

		private String m_com_name;

		private String product_abbr;

		//产品当前价格
		private String current_price;

		//预期年化收益率
		private String annual_profit;

		/**
		 * per_buy_limit and buy_add_pace stay as text. A caller comparing an amount against them
		 * must parse them first and handle a null or non-numeric value there.
		 */
		private String per_buy_limit;

		private String buy_add_pace;

		private String m_com_reason;

		private String m_com_desc;

		//产品投资周期
		private String investment_horizon;

		/**
		 * The com_ and main_ fields are independent strings with no defaults.
		 */
		private String com_label;

		private String main_name;

		private String main_id;

		private String main_rm_type;

		private String com_title;

		private String com_id;

		private String main_desc;

		private String incomeunit;

		/**
		 * Held as text; this class applies no scaling to it and does not combine it with
		 * incomeunit.
		 */
		private String profit_of_10_thousands;

		//标签类型
		private String label_type;

		/**
		 * label_content and label_content_m are separate strings, and neither getter falls back to
		 * the other when one is null.
		 */
		private String label_content;

		private String label_content_m;

		/**
		 * tags is a single string; nothing here splits it into separate tags.
		 */
		private String tags;

		private String fina_type;

		//收益率
		private String yieldrate;

		private String profit_type;

		private String yieldratety;

		/**
		 * The detail URL is stored as given; nothing here checks its form or builds it from
		 * product_id.
		 */
		private String h5_detail_url;

		//金融产品基金类型
		private String fund_type;

		/**
		 * inst_invst_cls and inst_invst_time are plain strings and are never parsed here.
		 */
		private String inst_invst_cls;

		private String inst_invst_time;

		//金融产品一年收益率
		private String yieldrate1y;

		//累计净值
		private String cumulative_net;

		//风险等级
		private String risk_level;

		//金融产品一月收益率
		private String yieldrate1m;

		//金融产品三月收益率
		private String yieldrate3m;

		//金融产品六月收益率
		private String yieldrate6m;

		//金融产品一天收益率
		private String yieldrate1d;

		//定投年化收益率
		private String inst_expect_income;

		/**
		 * display_yieldrate is set on its own; nothing here picks it from yieldrate or from the
		 * per-period rates.
		 */
		private String display_yieldrate;

		/**
		 * earnings is a string like the rest, and no arithmetic is done on it here.
		 */
		private String earnings;

		//发行始期
		private String subscribe_start_time;

		//发行止期
		private String subscribe_end_time;

		/**
		 * Every getter returns its field unchanged, with no trimming, formatting or null
		 * replacement.
		 */
		public String getProduct_id() {
			return product_id;
		}

		public String getFund_belongs() {
			return fund_belongs;
		}

		public String getFina_belongs() {
			return fina_belongs;
		}

		public String getProduct_sub_type() {
			return product_sub_type;
		}

		public String getProduct_code() {
			return product_code;
		}

		public String getProduct_status() {
			return product_status;
		}

		public String getProduct_name() {
			return product_name;
		}

		public String getProduct_description() {
			return product_description;
		}

		public String getM_com_sub_type_title() {
			return m_com_sub_type_title;
		}

		public String getM_com_name() {
			return m_com_name;
		}

		public String getProduct_abbr() {
			return product_abbr;
		}

		public String getCurrent_price() {
			return current_price;
		}

		public String getAnnual_profit() {
			return annual_profit;
		}

		public String getPer_buy_limit() {
			return per_buy_limit;
		}

		public String getBuy_add_pace() {
			return buy_add_pace;
		}

		public String getM_com_reason() {
			return m_com_reason;
		}

		public String getM_com_desc() {
			return m_com_desc;
		}

		public String getInvestment_horizon() {
			return investment_horizon;
		}

		public String getCom_label() {
			return com_label;
		}

		public String getMain_name() {
			return main_name;
		}

		public String getMain_id() {
			return main_id;
		}

		public String getMain_rm_type() {
			return main_rm_type;
		}

		public String getCom_title() {
			return com_title;
		}

		public String getCom_id() {
			return com_id;
		}

		public String getMain_desc() {
			return main_desc;
		}

		public String getIncomeunit() {
			return incomeunit;
		}

		public String getProfit_of_10_thousands() {
			return profit_of_10_thousands;
		}

		public String getLabel_type() {
			return label_type;
		}

		public String getLabel_content() {
			return label_content;
		}

		public String getLabel_content_m() {
			return label_content_m;
		}

		public String getTags() {
			return tags;
		}

		public String getFina_type() {
			return fina_type;
		}

		public String getYieldrate() {
			return yieldrate;
		}

		public String getProfit_type() {
			return profit_type;
		}

		public String getYieldratety() {
			return yieldratety;
		}

		public String getH5_detail_url() {
			return h5_detail_url;
		}

		public String getFund_type() {
			return fund_type;
		}


		public String getInst_invst_cls() {
			return inst_invst_cls;
		}

		public String getInst_invst_time() {
			return inst_invst_time;
		}

		public String getYieldrate1y() {
			return yieldrate1y;
		}

		public String getCumulative_net() {
			return cumulative_net;
		}

		public String getRisk_level() {
			return risk_level;
		}

		public String getYieldrate1m() {
			return yieldrate1m;
		}

		public String getYieldrate3m() {
			return yieldrate3m;
		}

		public String getYieldrate6m() {
			return yieldrate6m;
		}

		public String getYieldrate1d() {
			return yieldrate1d;
		}



		public String getInst_expect_income() {
			return inst_expect_income;
		}

		public String getDisplay_yieldrate() {
			return display_yieldrate;
		}

		public String getEarnings() {
			return earnings;
		}

		public String getSubscribe_start_time() {
			return subscribe_start_time;
		}

		public String getSubscribe_end_time() {
			return subscribe_end_time;
		}




		/**
		 * Every setter stores the value as given, including null or empty strings, and replaces
		 * any earlier value.
		 */
		public void setProduct_id(String product_id) {
			this.product_id = product_id;
		}

		public void setFund_belongs(String fund_belongs) {
			this.fund_belongs = fund_belongs;
		}

		public void setFina_belongs(String fina_belongs) {
			this.fina_belongs = fina_belongs;
		}

		public void setProduct_sub_type(String product_sub_type) {
			this.product_sub_type = product_sub_type;
		}

		public void setProduct_code(String product_code) {
			this.product_code = product_code;
		}

		public void setProduct_status(String product_status) {
			this.product_status = product_status;
		}

		public void setProduct_name(String product_name) {
			this.product_name = product_name;
		}

		public void setProduct_description(String product_description) {
			this.product_description = product_description;
		}

		public void setM_com_sub_type_title(String m_com_sub_type_title) {
			this.m_com_sub_type_title = m_com_sub_type_title;
		}

		public void setM_com_name(String m_com_name) {
			this.m_com_name = m_com_name;
		}

		public void setProduct_abbr(String product_abbr) {
			this.product_abbr = product_abbr;
		}

		public void setCurrent_price(String current_price) {
			this.current_price = current_price;
		}

		public void setAnnual_profit(String annual_profit) {
			this.annual_profit = annual_profit;
		}

		public void setPer_buy_limit(String per_buy_limit) {
			this.per_buy_limit = per_buy_limit;
		}

		public void setBuy_add_pace(String buy_add_pace) {
			this.buy_add_pace = buy_add_pace;
		}

		public void setM_com_reason(String m_com_reason) {
			this.m_com_reason = m_com_reason;
		}

		public void setM_com_desc(String m_com_desc) {
			this.m_com_desc = m_com_desc;
		}

		public void setInvestment_horizon(String investment_horizon) {
			this.investment_horizon = investment_horizon;
		}

		public void setCom_label(String com_label) {
			this.com_label = com_label;
		}

		public void setMain_name(String main_name) {
			this.main_name = main_name;
		}

		public void setMain_id(String main_id) {
			this.main_id = main_id;
		}

		public void setMain_rm_type(String main_rm_type) {
			this.main_rm_type = main_rm_type;
		}

		public void setCom_title(String com_title) {
			this.com_title = com_title;
		}

		public void setCom_id(String com_id) {
			this.com_id = com_id;
		}

		public void setMain_desc(String main_desc) {
			this.main_desc = main_desc;
		}

		public void setIncomeunit(String incomeunit) {
			this.incomeunit = incomeunit;
		}

		public void setProfit_of_10_thousands(String profit_of_10_thousands) {
			this.profit_of_10_thousands = profit_of_10_thousands;
		}

		public void setLabel_type(String label_type) {
			this.label_type = label_type;
		}

		public void setLabel_content(String label_content) {
			this.label_content = label_content;
		}

		public void setLabel_content_m(String label_content_m) {
			this.label_content_m = label_content_m;
		}

		public void setTags(String tags) {
			this.tags = tags;
		}

		public void setFina_type(String fina_type) {
			this.fina_type = fina_type;
		}

		public void setYieldrate(String yieldrate) {
			this.yieldrate = yieldrate;
		}

		public void setProfit_type(String profit_type) {
			this.profit_type = profit_type;
		}

		public void setYieldratety(String yieldratety) {
			this.yieldratety = yieldratety;
		}

		public void setH5_detail_url(String h5_detail_url) {
			this.h5_detail_url = h5_detail_url;
		}

		public void setFund_type(String fund_type) {
			this.fund_type = fund_type;
		}


		public void setInst_invst_cls(String inst_invst_cls) {
			this.inst_invst_cls = inst_invst_cls;
		}

		public void setInst_invst_time(String inst_invst_time) {
			this.inst_invst_time = inst_invst_time;
		}

		public void setYieldrate1y(String yieldrate1y) {
			this.yieldrate1y = yieldrate1y;
		}

		public void setCumulative_net(String cumulative_net) {
			this.cumulative_net = cumulative_net;
		}

		public void setRisk_level(String risk_level) {
			this.risk_level = risk_level;
		}

		public void setYieldrate1m(String yieldrate1m) {
			this.yieldrate1m = yieldrate1m;
		}

		public void setYieldrate3m(String yieldrate3m) {
			this.yieldrate3m = yieldrate3m;
		}

		public void setYieldrate6m(String yieldrate6m) {
			this.yieldrate6m = yieldrate6m;
		}

		public void setYieldrate1d(String yieldrate1d) {
			this.yieldrate1d = yieldrate1d;
		}


		public void setInst_expect_income(String inst_expect_income) {
			this.inst_expect_income = inst_expect_income;
		}

		public void setDisplay_yieldrate(String display_yieldrate) {
			this.display_yieldrate = display_yieldrate;
		}

		public void setEarnings(String earnings) {
			this.earnings = earnings;
		}

		public void setSubscribe_start_time(String subscribe_start_time) {
			this.subscribe_start_time = subscribe_start_time;
		}

		public void setSubscribe_end_time(String subscribe_end_time) {
			this.subscribe_end_time = subscribe_end_time;
		}



	}

}

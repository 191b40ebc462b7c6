/*
 * Holds a data part with five named lists (kcbzs, kcblm, sbcfg, xsb and xsbzs), all of the same
 * DetailData type, which carries a flag_id and an info string.
 */
package com.android.dazhihui.ui.delegate.domain;

import java.util.List;

public class SanbanCfg{
	private Data data;

	public Data getData() {
		return data;
	}
	public void setData(Data data) {
		this.data = data;
	}

	/**
	 * Data and DetailData are inner classes, so creating either needs an enclosing SanbanCfg
	 * instance. Each list is null until its setter runs.
	 */
	public class Data {
		private List<DetailData> kcbzs;
		private List<DetailData> kcblm;
		private List<DetailData> sbcfg;
		private List<DetailData> xsb;
		private List<DetailData> xsbzs;

		public List<DetailData> getKcbzs() {
			return kcbzs;
		}

		public void setKcbzs(List<DetailData> kcbzs) {
			this.kcbzs = kcbzs;
		}

		public List<DetailData> getKcblm() {
			return kcblm;
		}

		public void setKcblm(List<DetailData> kcblm) {
			this.kcblm = kcblm;
		}

		public List<DetailData> getSbcfg() {
			return sbcfg;
		}

		public void setSbcfg(List<DetailData> sbcfg) {
			this.sbcfg = sbcfg;
		}

		public List<DetailData> getXsb() {
			return xsb;
		}

		public void setXsb(List<DetailData> xsb) {
			this.xsb = xsb;
		}

		public List<DetailData> getXsbzs() {
			return xsbzs;
		}

		public void setXsbzs(List<DetailData> xsbzs) {
			this.xsbzs = xsbzs;
		}
	}

	public class DetailData {
		private String flag_id;
		private String info;

		public String getFlag_id() {
			return flag_id;
		}

		/**
		 * Setters keep the reference they are given, null included, with no check.
		 */
		public void setFlag_id(String flag_id) {
			this.flag_id = flag_id;
		}

		public String getInfo() {
			return info;
		}

		public void setInfo(String info) {
			this.info = info;
		}
	}


}

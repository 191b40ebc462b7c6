/*
 * Gathers a user's settings into one object graph: flat int switches at the top level and five
 * nested groups for K-line, refresh, VIP, push and short-line options. Every nested class
 * implements Serializable, which Java default serialization needs because it walks the whole graph
 * and throws NotSerializableException on any field whose object does not. The Gson @SerializedName
 * annotations let the same classes map to JSON keys. A new instance already holds each nested
 * group and list, so the getters return non-null objects until a setter replaces them.
 */
package com.android.dazhihui.ui.model.stock;

import com.google.gson.annotations.SerializedName;

import com.android.dazhihui.AppConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserDataStorageVo implements Serializable {

	/**
	 * Fixed stream version identifier; changing it makes objects written earlier with Java
	 * serialization fail to read back with InvalidClassException.
	 */
	private static final long serialVersionUID = 8584392639069175039L;

	/**
	 * Platform and version name are copied from the AppConfig singleton when the object is
	 * constructed; they have no getter or setter, so they leave the object only through
	 * serialization, which reads fields directly.
	 */
	private String platform = AppConfig.getInstance().getPlatform();
	private String version = AppConfig.getInstance().getVersionName();
	private int skin;
	private int isflash;// 是否刷新
	private int shortline;
	private int isshowstockhistory;// 股票
	private int screenlighted;// 是否允许熄屏
	private int selfstockhigh;// 变色
	private int wifishowheaderimage;// wifi下详情才显示图片
	private int tenaccelerate;

	/**
	 * Built eagerly so a fresh object already holds a default group; the setters can swap in
	 * another instance or null.
	 */
	private KlinesettingBean klinesetting = new KlinesettingBean();

	private RefreshsettingBean refreshsetting = new RefreshsettingBean();

	private VipsettingBean vipsetting = new VipsettingBean();

	private PushsettingBean pushsetting = new PushsettingBean();

	private ShortlinesettingBean shortlinesetting = new ShortlinesettingBean();

	public ShortlinesettingBean getShortlinesetting() {
		return shortlinesetting;
	}

	public void setShortlinesetting(ShortlinesettingBean shortlinesetting) {
		this.shortlinesetting = shortlinesetting;
	}

	public int getIsflash() {
		return isflash;
	}

	public int getIsshowstockhistory() {
		return isshowstockhistory;
	}

	public KlinesettingBean getKlinesetting() {
		return klinesetting;
	}


	public PushsettingBean getPushsetting() {
		return pushsetting;
	}

	public RefreshsettingBean getRefreshsetting() {
		return refreshsetting;
	}

	public int getScreenlighted() {
		return screenlighted;
	}

	public int getSelfstockhigh() {
		return selfstockhigh;
	}

	public int getShortline() {
		return shortline;
	}

	public int getSkin() {
		return skin;
	}

	public int getTenaccelerate() {
		return tenaccelerate;
	}

	public VipsettingBean getVipsetting() {
		return vipsetting;
	}

	public int getWifishowheaderimage() {
		return wifishowheaderimage;
	}

	public void setIsflash(int isflash) {
		this.isflash = isflash;
	}

	public void setIsshowstockhistory(int isshowstockhistory) {
		this.isshowstockhistory = isshowstockhistory;
	}

	public void setKlinesetting(KlinesettingBean klinesetting) {
		this.klinesetting = klinesetting;
	}

	public void setPushsetting(PushsettingBean pushsetting) {
		this.pushsetting = pushsetting;
	}

	public void setRefreshsetting(RefreshsettingBean refreshsetting) {
		this.refreshsetting = refreshsetting;
	}

	public void setScreenlighted(int screenlighted) {
		this.screenlighted = screenlighted;
	}

	public void setSelfstockhigh(int selfstockhigh) {
		this.selfstockhigh = selfstockhigh;
	}

	public void setShortline(int shortline) {
		this.shortline = shortline;
	}

	public void setSkin(int skin) {
		this.skin = skin;
	}

	public void setTenaccelerate(int tenaccelerate) {
		this.tenaccelerate = tenaccelerate;
	}

	public void setVipsetting(VipsettingBean vipsetting) {
		this.vipsetting = vipsetting;
	}

	public void setWifishowheaderimage(int wifishowheaderimage) {
		this.wifishowheaderimage = wifishowheaderimage;
	}

	/**
	 * K-line chart options: three int switches plus one group per indicator, each built eagerly so
	 * a new instance returns non-null groups from its getters.
	 */
	public static class KlinesettingBean implements Serializable {
		/**
		 * Package-private with no accessor and defaulting to -1, so a new object, or one Gson
		 * fills from JSON lacking this key through the no-arg constructor, holds -1 rather than 0.
		 */
		@SerializedName("kechuang")
		int kechuang = -1;

		private int adjprice; // 复权
		private int breach;// 破线
		private int section;// 区间
		private Ma ma = new Ma();
		private VolBean vol = new VolBean();
		private MacdBean macd = new MacdBean();
		private KdjBean kdj = new KdjBean();
		private RsiBean rsi = new RsiBean();
		private BiasBean bias = new BiasBean();
		private CciBean cci = new CciBean();
		private WrBean wr = new WrBean();
		private BollBean boll = new BollBean();
		private DmaBean dma = new DmaBean();

		public int getAdjprice() {
			return adjprice;
		}

		public BiasBean getBias() {
			return bias;
		}

		public BollBean getBoll() {
			return boll;
		}

		public int getBreach() {
			return breach;
		}

		public CciBean getCci() {
			return cci;
		}

		public DmaBean getDma() {
			return dma;
		}

		public KdjBean getKdj() {
			return kdj;
		}

		public Ma getMa() {
			return ma;
		}

		public MacdBean getMacd() {
			return macd;
		}

		public RsiBean getRsi() {
			return rsi;
		}

		public int getSection() {
			return section;
		}

		public VolBean getVol() {
			return vol;
		}

		public WrBean getWr() {
			return wr;
		}

		public void setAdjprice(int adjprice) {
			this.adjprice = adjprice;
		}

		public void setBias(BiasBean bias) {
			this.bias = bias;
		}

		public void setBoll(BollBean boll) {
			this.boll = boll;
		}

		public void setBreach(int breach) {
			this.breach = breach;
		}

		public void setCci(CciBean cci) {
			this.cci = cci;
		}

		public void setDma(DmaBean dma) {
			this.dma = dma;
		}

		public void setKdj(KdjBean kdj) {
			this.kdj = kdj;
		}

		public void setMa(Ma ma) {
			this.ma = ma;
		}

		public void setMacd(MacdBean macd) {
			this.macd = macd;
		}

		public void setRsi(RsiBean rsi) {
			this.rsi = rsi;
		}

		public void setSection(int section) {
			this.section = section;
		}

		public void setVol(VolBean vol) {
			this.vol = vol;
		}

		public void setWr(WrBean wr) {
			this.wr = wr;
		}

		/**
		 * Most indicator groups carry index and isshow ints, and Ma has only isshow; parameters
		 * are kept as strings, in a list where there can be several and a single String otherwise.
		 */
		public static class BiasBean implements Serializable {
			/**
			 * The list is created empty on construction, so callers can add to it directly unless
			 * the public field has been reassigned to null.
			 */
			public List<String> value = new ArrayList<>();
			public int index;
			public int isshow;
		}

		public static class BollBean implements Serializable {
			public int index;
			public int isshow;
			public String standarddev;
			public String width;
		}

		public static class CciBean implements Serializable {
			public int index;
			public int isshow;
			public String value;
		}

		public static class DmaBean implements Serializable {
			@SerializedName("long")
			public String longX;
			public String mvalue;
			@SerializedName("short")
			public String shortX;
			public int index;
			public int isshow;
		}

		public static class KdjBean implements Serializable {
			public List<String> value = new ArrayList<>();
			public int index;
			public int isshow;
		}

		public static class Ma implements Serializable {
			public List<String> value = new ArrayList<>();
			public int isshow;
		}

		public static class MacdBean implements Serializable {
			/**
			 * Same key mapping as in DmaBean: "long" and "short" map to longX and shortX.
			 */
			@SerializedName("long")
			public String longX;
			public String mvalue;
			@SerializedName("short")
			public String shortX;
			public int index;
			public int isshow;
		}

		public static class RsiBean implements Serializable {
			public List<String> value = new ArrayList<>();
			public int index;
			public int isshow;
		}

		public static class VolBean implements Serializable {
			public List<String> value = new ArrayList<>();
			public int index;
			public int isshow;
		}

		public static class WrBean implements Serializable {
			public String value;
			public int index;
			public int isshow;
		}
	}

	/**
	 * Push options as public ints with no accessors; callers read and write the fields directly.
	 */
	public static class PushsettingBean implements Serializable {
		public int commonmsg;
		public int pricealert;
		public int selfstock;
		public int strategy;
	}

	/**
	 * Refresh options keyed kline, list and mine, held as plain public ints.
	 */
	public static class RefreshsettingBean implements Serializable {
		public int kline;
		public int list;
		public int mine;
	}

	/**
	 * Unlike the other groups, these fields are package-private with no accessors, so only code in
	 * this package reaches them directly, while reflection-based serializers such as Gson still
	 * read and write them.
	 */
	public static class ShortlinesettingBean implements Serializable {
		int getlimitup;
		int openlimitup;
		int rocketlaunch;
		int pullindex;
		int pushindex;
		int buyorderdiv;
		int bigbuyorder;
		int orgbuy;
		int bigbuy;
		int sellorderdiv;
		int bigsellorder;
		int orgsell;
		int bigsell;
		int mineorgbuy;
		int mineorgsell;
		int acceleratefall;
	}

	public static class VipsettingBean implements Serializable {
		public int bdw;
		public int dxh;
		public int jzjy;
		public int stzf;
		public int yttd;
		public int zlcmzz;
	}
}

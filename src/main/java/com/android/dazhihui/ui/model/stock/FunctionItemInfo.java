/*
 * Describes one function item: names, id, link, image and flags, with a list of TextInfo children
 * and a list of child FunctionItemInfo entries. It can travel between Android components as a
 * Parcelable. However, writeToParcel and CREATOR carry only seven strings plus the isNew and
 * isSelfSelect flags, so every other field comes back at its default after a round trip. As a
 * Serializable it uses default field-by-field serialization instead.
 */
package com.android.dazhihui.ui.model.stock;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.dazhihui.ui.widget.info.TextInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 功能项数据类
 */
public class FunctionItemInfo implements Parcelable, Serializable {

	private static final long serialVersionUID = 1L;
	private String sgamer;
	private int icon;// 功能图标
	private String funname;// 功能名称
	private String funsubname;// 功能副名称
	private boolean isMore;// 是否为更多
	private boolean isNew;
	/** 自选股 */
	private boolean isSelfSelect;
	private String funid;// 功能ID
	private String compversion; // 功能最低版本
	private String linktype; // 跳转类型
	private String linkurl; // 链接地址
	private String imgurl; // 图片地址
	private String shorttitle; // 短标题
	private ArrayList<TextInfo> childList = new ArrayList<TextInfo>();// 子项

	/** 自选股类型 */
	private String mytype;
	private boolean isFather;
	private ArrayList<FunctionItemInfo> mChildrenList;
	/** 分类 */
	private int category = 300;

	private String title;// 功能名称

	private boolean isFixed = false;// 是否是固定的（相对于可编辑状态）

	/**
	 * isRemovable defaults to true and isFixed to false, and neither is carried through a Parcel.
	 */
	private boolean isRemovable = true; // 是否可移除

	/**
	 * The title argument is stored in funname, not in title. type and list are not stored, so
	 * childList stays the empty list created by its initializer.
	 */
	public FunctionItemInfo(String title, int type,
			int icon, ArrayList<TextInfo> list, boolean isMore) {
		this.isMore = isMore;
		this.icon = icon;
		this.funname = title;
	}

	public int getCategory() {
		return category;
	}

	public ArrayList<TextInfo> getChildList() {
		return childList;
	}

	public ArrayList<FunctionItemInfo> getChildrenList() {
		return mChildrenList;
	}

	public String getCompversion() {
		return compversion;
	}

	public String getFunSubname() {
		return funsubname;
	}

	/**
	 * Strips all whitespace from funid and writes the result back into the field before returning
	 * it, so " 12 3 " becomes "123" from the first call on. A null funid is returned as null.
	 */
	public String getFunid() {
		if (funid != null) {
			funid = funid.replaceAll("\\s*", "");
		}
		return funid;
	}

	public String getFunname() {
		return funname;
	}

	public int getIcon() {
		return icon;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getLinktype() {
		return linktype;
	}

	public String getLinkurl() {
		return linkurl;
	}

	public String getMytype() {
		return mytype;
	}

	public boolean getSelfSelect() {
		return isSelfSelect;
	}

	public String getSgamer() {
		return sgamer;
	}

	public String getShorttitle() {
		return shorttitle;
	}

	public String getTitle() {
		return title;
	}

	public boolean isFarther() {
		return isFather;
	}

	public boolean isFixed() {
		return isFixed;
	}

	public boolean isMore() {
		return isMore;
	}

	public boolean isNew() {
		return isNew;
	}

	public boolean isRemovable() {
		return isRemovable;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public void setChildList(ArrayList<TextInfo> childList) {
		this.childList = childList;
	}

	public void setChildrenList(ArrayList<FunctionItemInfo> childrenList) {
		this.mChildrenList = childrenList;
	}

	public void setCompversion(String compversion) {
		this.compversion = compversion;
	}

	public void setFarther(boolean isFarther) {
		this.isFather = isFarther;
	}

	public void setFixed(boolean isFixed) {
		this.isFixed = isFixed;
	}

	public void setFunSubname(String funSubname) {
		this.funsubname = funSubname;
	}

	public void setFunid(String funid) {
		this.funid = funid;
	}

	public void setFunname(String funname) {
		this.funname = funname;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public void setIsMore(boolean isMore) {
		this.isMore = isMore;
	}

	public void setLinktype(String linktype) {
		this.linktype = linktype;
	}

	public void setLinkurl(String linkurl) {
		this.linkurl = linkurl;
	}

	public void setMytype(String mytype) {
		this.mytype = mytype;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public void setRemovable(boolean isRemovable) {
		this.isRemovable = isRemovable;
	}

	public void setSelfSelect(boolean isSelfSelect) {
		this.isSelfSelect = isSelfSelect;
	}

	public void setSgamer(String sgamer) {
		this.sgamer = sgamer;
	}

	public void setShorttitle(String shorttitle) {
		this.shorttitle = shorttitle;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Used by createFromParcel; every field keeps its declared default until the setters run.
	 */
	public FunctionItemInfo()
	{
		
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the seven strings in a fixed order, then the two flags as one boolean array.
	 * createFromParcel must read them in exactly this order, so any field added here needs a
	 * matching read there at the same position.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(funname);
		dest.writeString(funid);
		dest.writeString(compversion);
		dest.writeString(linktype);
		dest.writeString(linkurl);
		dest.writeString(imgurl);
		dest.writeString(shorttitle);
		dest.writeBooleanArray(new boolean[]{isNew,isSelfSelect});
	}
	
	public static final Parcelable.Creator<FunctionItemInfo> CREATOR = new Parcelable.Creator<FunctionItemInfo>() {  
		  
        @Override  
        public FunctionItemInfo[] newArray(int size) {  
            return null;  
        }  
  
        @Override  
        public FunctionItemInfo createFromParcel(Parcel source) {  
            FunctionItemInfo item = new FunctionItemInfo();  
            item.setFunname( source.readString());
            // setFunid stores the raw string; whitespace is only stripped later, by getFunid.
            item.setFunid(source.readString());
            item.setCompversion(source.readString());
            item.setLinktype(source.readString());
            item.setLinkurl(source.readString());
            item.setImgurl(source.readString());
            item.setShorttitle(source.readString());
            
            // The array length of 2 must match the two flags written by writeToParcel, because
            // readBooleanArray fills the array it is given.
            boolean[] boolArray = new boolean[2];
            source.readBooleanArray(boolArray);
            item.setNew(boolArray[0]);
            item.setSelfSelect(boolArray[1]);
            return item;  
        }  
    };

}

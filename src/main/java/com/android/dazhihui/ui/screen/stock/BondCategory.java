/*
 * Maps convertible-bond categories between their display labels and numeric codes; both lookups
 * scan values() in order and return null when nothing matches.
 */
package com.android.dazhihui.ui.screen.stock;

//可转债类别
enum BondCategory{

	FenXi("综合分析",1),
	HangQing("可转债",2),
	BiaoDi("转债正股",3),
	TiaoKuan("条款跟踪",4);
	
	
	String label; //分类名称
	int code;
	
	private BondCategory(String label, int code){
		this.label = label;
		this.code = code;
	}
	
	static BondCategory fromCode(int code){
		for(BondCategory category : BondCategory.values()){
			if(code==category.code){
				return category;
			}
		}
		
		return null;
	}
	
	/**
	 * A null label throws NullPointerException, because equals is called on the argument.
	 */
	static BondCategory fromLabel(String label){
		for(BondCategory category : BondCategory.values()){
			if(label.equals(category.label)){
				return category;
			}
		}
		
		return null;
	}
	
}

package com.android.dazhihui.ui.model.stock;

/**
 * 按Touch支持决策的接口
 * 
 */
public interface SupportDecision {
	/**
	 * 根据当前Touch的语言判断是否支持<br>
	 * 
	 * @param value
	 *            Touch语言对应数值。取值范围{0,1,2}
	 * @return true:支持该Touch语言。<br>
	 *         false:不支持
	 */
	public boolean support(String value);
}

/*
 * A TypeToken subclass that fixes the target type as NewsTitleVo, so cached news-column settings
 * can be read back as that type.
 */
package com.android.dazhihui.ui.screen.stock;

import com.android.dazhihui.ui.model.stock.NewsTitleVo;
import com.google.gson.reflect.TypeToken;

/** 从缓存读回资讯栏目配置（NewsTitleVo）的类型 */
public class NewsTitleCallback extends TypeToken<NewsTitleVo> {
	public NewsTitleCallback(NewsListRight fragment) {
	}
}

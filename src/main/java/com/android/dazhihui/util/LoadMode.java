package com.android.dazhihui.util;

public enum LoadMode {
	INIT_DATA,            //数据初始化
	REFRESH_LATEST,       //拉取最新数据
	FETCH_HISTORY        //拉取更多数据
}

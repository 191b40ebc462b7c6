/*
 * Binds one advert slot position to the shared advert repository. After a short delay it records
 * the position and pulls that slot's data. Each refresh then decides whether to show, replace or
 * drop the advert, reporting through onAdvertShown, onAdvertChanged or detach.
 */
package com.android.dazhihui.ui.widget.adv;

import android.os.Handler;

import com.android.dazhihui.data.advert.AdvertRepository;
import com.android.dazhihui.ui.model.stock.AdvertVo;

import java.util.ArrayList;

public abstract class AdvertCallback implements AdvertHost {
	public AdvertVo.AdvertData advert;
	public int position;

	public AdvertCallback(int position) {
		// The no-argument Handler posts to the calling thread's Looper, so construction must
		// happen on a thread that has one; until the 20 ms delay passes, position stays 0.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				AdvertCallback.this.position = position;
				refresh();
			}
		}, 20);
	}

	@Override
	public void refresh() {
		AdvertVo result = AdvertRepository.getInstance().getAdvertVo();
		if (result != null) {
			AdvertVo.AdvertData newAd = result.getAdvert(position);
			if (newAd == null) {
				if (advert != null) {
					// 位置广告删除
					detach();
					advert = null;
				}
			} else if (advert == null) {
				// 没有广告,增加一个
				boolean isEmptyRoll = newAd.viewtype.equals("1") || newAd.viewtype.equals("2");
				// 判断是否为空广告
				if (isEmptyRoll) {
					ArrayList<AdvertVo.AdvItem> list = newAd.advList;
					if (list == null || list.size() == 0)
						return;
				}
				advert = newAd;
				onAdvertShown(advert);
			} else if (!advert.vs.equals(newAd.vs)) {
				// 版本号变了
				boolean isEmptyRoll = newAd.viewtype.equals("1") || newAd.viewtype.equals("2");
				// 判断是否为空广告
				if (isEmptyRoll) {
					ArrayList<AdvertVo.AdvItem> list = newAd.advList;
					if (list == null || list.size() == 0) {
						// 替换成空广告
						detach();
						advert = null;
						return;
					}
				}
				advert = newAd;
				onAdvertChanged(advert);
			}
		}
	}
}

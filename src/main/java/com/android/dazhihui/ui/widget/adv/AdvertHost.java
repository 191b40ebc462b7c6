/*
 * Callbacks an advert slot exposes so a manager can attach, refresh, pause and release it.
 */
package com.android.dazhihui.ui.widget.adv;

import com.android.dazhihui.ui.model.stock.AdvertVo;

public interface AdvertHost {
void attach();
void detach();
		void refresh();
		void onAdvertShown(AdvertVo.AdvertData content);
		void onAdvertChanged(AdvertVo.AdvertData content);
		void pause();
		void release();
}

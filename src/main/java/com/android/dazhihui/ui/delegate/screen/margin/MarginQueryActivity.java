/*
 * Fragment activity for margin queries; its only content fragment is a MarginContractScreen at
 * position 1. category, arguments, fragment, header, title and currentLookType come from
 * TradeBaseFragmentActivity. Some categories get a plain header; the rest get a view-mode icon
 * that toggles the mode stored in com.android.dazhihui.AppConfig and passes it to a
 * TableListScreen fragment.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TableListScreen;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

public class MarginQueryActivity extends TradeBaseFragmentActivity {
	private int hkType = 0;
	@Override
	public ScreenFragment createFragment(int position) {
		// Any other position returns null. special_flag and CHOICE_TYPE are copied from arguments
		// and default to false.
		if (position == 1) {
			ScreenFragment screen = new MarginContractScreen();
			Bundle bundle = new Bundle();
			bundle.putInt("category", category);
			if (arguments != null) {
				bundle.putBoolean("special_flag", arguments.getBoolean("special_flag", false));
				bundle.putBoolean("CHOICE_TYPE", arguments.getBoolean("CHOICE_TYPE", false));
			}
			screen.setArguments(bundle);
			return screen;
		}
		return null;
	}


	@Override
	protected void init(Bundle savedInstanceState) {
		// hkType is set before super.init runs; when the extras or the key are missing, it stays
		// 0.
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			hkType=bundle.getInt("hk_type");
		}
		super.init(savedInstanceState);
	}

	/**
	 * 设置标题栏
	 */
	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
		// These categories get style 40 and no right image. 12416 counts only when hkType is 2, so
		// 12416 with hkType 0 takes the else branch and gets the mode icon.
		if (category == 12152 || category == 12154
				|| category==12368|| category==12892
				||category== 12370||(category==12416&& hkType==2)
				||category==12074){
			titleConfig.style = 40;
		} else {
			if (AppConfig.isSupportListSwitch()) {
				titleConfig.style = 8232;
			} else {
				titleConfig.style = 40;
			}
			currentLookType = com.android.dazhihui.AppConfig.getInstance().getViewMode();
			if(currentLookType == ViewMode.ORIGINAL){
				titleConfig.rightImage = getResources().getDrawable(R.drawable.card);
			}else{
				titleConfig.rightImage = getResources().getDrawable(R.drawable.list);
			}
		}
		titleConfig.title = title;
		titleConfig.listener = this;
	}

	@Override
	public boolean OnChildClick(View view) {
		int tag = (Integer) view.getTag();
		if (tag == 0) {
			finish();
		} else if (tag == 3) {
			// The mode is flipped in the store and read back, and the icon is updated; only a
			// TableListScreen fragment is told of the change.
			com.android.dazhihui.AppConfig.getInstance().setViewMode(1 - currentLookType.getValue());
			currentLookType = com.android.dazhihui.AppConfig.getInstance().getViewMode();
			if(currentLookType == ViewMode.ORIGINAL){
				header.setRightImage(getResources().getDrawable(R.drawable.card));
			}else{
				header.setRightImage(getResources().getDrawable(R.drawable.list));
			}
			if (fragment != null && fragment instanceof TableListScreen) {
				((TableListScreen) fragment).onScreenSelected(currentLookType);
			}
		}
		return false;
	}
}

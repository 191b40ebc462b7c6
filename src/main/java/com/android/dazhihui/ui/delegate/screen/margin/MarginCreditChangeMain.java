/*
 * Hosts the credit change tabs, building one fragment per title in the menu array and choosing the
 * fragment class and its arguments from the title text. The query tab is a MarginContractScreen
 * with two view modes; the header's right image shows the current mode, and tapping it (tag 3)
 * toggles the mode. The mode lives in com.android.dazhihui.AppConfig, a different class from the
 * imported util AppConfig that supplies the flag and the list switch setting.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;

/**
 * 融资融券 授信变更 主界面
 */
public class MarginCreditChangeMain extends TradeTabBaseActivity{
	/**
	 * Holds the view mode last read from com.android.dazhihui.AppConfig; tag 3 clicks flip it with 1 - getValue(), so
	 * the values are taken to be 0 and 1.
	 */
	private ViewMode currentLookType;
	@Override
	public int getTitlesResId() {
		return R.array.MarginCreditChangeMenu;
	}

	@Override
	public void onPageChanged() {
		super.onPageChanged();
		// Only the query tab shows the mode icon; on every other page the right image is cleared
		// with null.
		if (getTitles()[getCurrentIndex()].equals(getResources().getString(R.string.MarginCreditChangeMenu_Query))) {
			currentLookType = com.android.dazhihui.AppConfig.getInstance().getViewMode();
			if(currentLookType == ViewMode.ORIGINAL){
				getHeader().setRightImage(getResources().getDrawable(R.drawable.card));
			}else if(currentLookType == ViewMode.NEW){
				getHeader().setRightImage(getResources().getDrawable(R.drawable.list));
			}
		}else{
			getHeader().setRightImage(null);
		}
	}

	@Override
	public boolean OnChildClick(View obj) {
		super.OnChildClick(obj);
		int tag = (Integer) obj.getTag();
		if (tag == 3) {
			// The new mode is written to the shared store and then read back, so the icon and the
			// fragment follow whatever the store returns. A mode that is neither ORIGINAL nor NEW
			// leaves the icon as it was.
			com.android.dazhihui.AppConfig.getInstance().setViewMode(1 - currentLookType.getValue());
			currentLookType = com.android.dazhihui.AppConfig.getInstance().getViewMode();
			if(currentLookType == ViewMode.ORIGINAL){
				getHeader().setRightImage(getResources().getDrawable(R.drawable.card));
			}else if(currentLookType == ViewMode.NEW){
				getHeader().setRightImage(getResources().getDrawable(R.drawable.list));
			}
			// Only a MarginContractScreen on the current page is told of the new mode.
			if (getCurrentFragment() instanceof MarginContractScreen) {
				((MarginContractScreen) getCurrentFragment()).onScreenSelected(currentLookType);
			}
		}
		return false;
	}

	@Override
	public void setFragments(ArrayList<Fragment> fragments) {
		Resources res = this.getResources();
		Fragment screen;
		// Fragments are added in the order of the titles array; a title that matches none of the
		// four strings adds no fragment.
		for (String title : getTitles()) {
			if (title.equals(res.getString(R.string.MarginCreditChangeMenu_ChangeFund))) {
				screen = new CreditLimitChangeFragment();
				Bundle bundle = new Bundle();
				// The "type" argument picks the CreditLimitChangeFragment variant: 0 here, 1 for
				// the next title and 3 for the combined title.
				bundle.putInt("type", 0);
				screen.setArguments(bundle);
				fragments.add(screen);
			} else if (title.equals(res.getString(R.string.MarginCreditChangeMenu_ChangeStock))) {
				screen = new CreditLimitChangeFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("type", 1);
				screen.setArguments(bundle);
				fragments.add(screen);
			} else if (title.equals(res.getString(R.string.MarginCreditChangeMenu_ChangeAll))) {
				// With flag 8661 the combined tab uses CreditLimitAllChangeFragment with no
				// arguments; any other flag reuses CreditLimitChangeFragment with type 3.
				if (AppConfig.getFlag() == 8661) {
					screen = new CreditLimitAllChangeFragment();
				} else {
					screen = new CreditLimitChangeFragment();
					Bundle bundle = new Bundle();
					bundle.putInt("type", 3);
					screen.setArguments(bundle);
				}
				fragments.add(screen);
			} else if (title.equals(res.getString(R.string.MarginCreditChangeMenu_Query))) {
				screen = new MarginContractScreen();
				Bundle bundle = new Bundle();
				bundle.putInt("category", 0x3086);
				screen.setArguments(bundle);
				fragments.add(screen);
			}
		}
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		// The indicator mode is set before super.init, so it is already in place while the base
		// class initialises.
		setIndicatorMode(0);
		super.init(savedInstanceState);
		if (getTitles()[getCurrentIndex()].equals(getResources().getString(R.string.MarginCreditChangeMenu_Query))) {
			currentLookType = com.android.dazhihui.AppConfig.getInstance().getViewMode();
			if(currentLookType == ViewMode.ORIGINAL){
				getHeader().setRightImage(getResources().getDrawable(R.drawable.card));
			}else if(currentLookType == ViewMode.NEW){
				getHeader().setRightImage(getResources().getDrawable(R.drawable.list));
			}
		}else{
			getHeader().setRightImage(null);
		}
	}
	
	
	@Override
	public String getRightTitle() {
		return getResources().getString(R.string.MarginMenuMain_SXBG);
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
		super.createTitleObj(context, titleConfig);
		// The style depends only on isSupportListSwitch, while the right image comes from the
		// stored mode; init and onPageChanged later clear it on pages other than the query page.
		if (AppConfig.isSupportListSwitch()) {
			titleConfig.style = 8232;
		} else {
			titleConfig.style = 40;
		}
		currentLookType = com.android.dazhihui.AppConfig.getInstance().getViewMode();
		if(currentLookType == ViewMode.ORIGINAL){
			titleConfig.rightImage = getResources().getDrawable(R.drawable.card);
		}else if(currentLookType == ViewMode.NEW){
			titleConfig.rightImage = getResources().getDrawable(R.drawable.list);
		}
	}

}

/*
 * Hosts the convertible bond resale tabs. The title array is chosen from tradeType and the app
 * flag, and setFragments adds one ConvertibleBondResaleScreen per recognised title, with type 0, 1
 * or 2 and category 22032. The initial tab comes from the intent's "type" extra.
 */
package com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond;

import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;

public class ReSaleActivity extends TradeTabBaseActivity {

	int type;

	@Override
	public int getTitlesResId() {
		// 请到values文件中的arrays.xml中修改标题栏的获取路径
		if (TradeUtils.tradeType == 1 && 8628 == AppConfig.getFlag()) {
			// The margin title array is used only when tradeType is 1 and the flag matches as
			// well.
			return R.array.MarginResaleOfShares;
		}
		return R.array.ResaleOfShares;
	}

	@Override
	public int getInitialTab() {
		// type is set only inside setFragments. Without extras it stays 0, which is the first tab.
		return type;
	}

	@Override
	public void setFragments(ArrayList<Fragment> fragments) {
		// 该方法填充标签页
		Resources resource = this.getResources();
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			type = bundle.getInt("type");
		}
		String[] title = getTitles();
		for (String titleName : title) {
			// A title that matches none of the three strings gets no fragment, so fragments can
			// end up shorter than the titles.
			if(titleName.equals(resource.getString(
					R.string.ConvertibleBondMenu_ZG))){
				ConvertibleBondResaleScreen re = new ConvertibleBondResaleScreen();
				Bundle bund = new Bundle();
				bund.putInt("type", 0);
				bund.putInt("category", 22032);
				re.setArguments(bund);
				fragments.add(re);
			}else if (titleName.equals(resource.getString(
					R.string.ConvertibleBondMenu_HS))){
				ConvertibleBondResaleScreen re = new ConvertibleBondResaleScreen();
				Bundle bund = new Bundle();
				bund.putInt("type", 1);
				bund.putInt("category", 22032);
				re.setArguments(bund);
				fragments.add(re);
			}else if (titleName.equals(resource.getString(
					R.string.ConvertibleBondMenu_CX))){
				ConvertibleBondResaleScreen re = new ConvertibleBondResaleScreen();
				Bundle bund = new Bundle();
				bund.putInt("type", 2);
				bund.putInt("category", 22032);
				re.setArguments(bund);
				fragments.add(re);
			}  
			
		}
		
	}

	@Override
	public String getRightTitle() {
		// 获取当前显示的标签位置
    	int index = getCurrentIndex();
    	String[] value = getTitles();
    	// Returns the title text at the current tab index.
    	return value[index];
	}

}

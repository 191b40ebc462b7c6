/*
 * Builds one child fragment for each title in the special_contract array, in array order.
 * contract_book gets a MarginContractBookFragment with category 22110. contract_understand and
 * contract_cancel get a MarginContractScreen with category 2 and 22050. A title matching none of
 * these adds nothing, so there can be fewer fragments than titles.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TabBaseFragment;

import java.util.ArrayList;

public class SpecialContractFragment extends TabBaseFragment {

	@Override
	public int getTitlesResId() {
		return R.array.special_contract;
	}

	@Override
	public void createFragments(ArrayList<Fragment> fragments) {
		Resources resources = getResources();
		for(String title : getTitles()) {
			Bundle data = new Bundle();
			if (title.equals(resources.getString(R.string.contract_book))) {
				MarginContractBookFragment fragment = new MarginContractBookFragment();
				data.putInt("category", 22110); // contract book
				fragment.setArguments(data);
				fragments.add(fragment);
			}else if (title.equals(resources.getString(R.string.contract_understand))) {
				MarginContractScreen fragment = new MarginContractScreen();
				data.putInt("category", 2); // contract understand
				fragment.setArguments(data);
				fragments.add(fragment);
			}else if (title.equals(resources.getString(R.string.contract_cancel))) {
				MarginContractScreen fragment = new MarginContractScreen();
				data.putInt("category", 22050); // contract cancel
				fragment.setArguments(data);
				fragments.add(fragment);
			}
		}
	}

}

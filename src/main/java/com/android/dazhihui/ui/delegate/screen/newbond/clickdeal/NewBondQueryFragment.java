/*
 * Lists the bond query menu from a string array and opens the bond tab screen when either of two
 * entries is tapped. The labels are loaded once and cached. A tap is matched by the text of the
 * clicked row, and both the same-day and history entries call
 * NewBondTabFragmentActivity.startBondType3 with the label as name_Mark. Any other label does
 * nothing.
 */
package com.android.dazhihui.ui.delegate.screen.newbond.clickdeal;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.ChildTextAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.newbond.NewBondTabFragmentActivity;

/**
 * 债券查询菜单
 */
public class NewBondQueryFragment extends DelegateFragment {

    public ListView menuListView;
    public ChildTextAdapter menuAdapter;
    
    private String[] menuItems;
    /**
     * Loads the array on the first call and reuses it afterwards. getResources requires the
     * fragment to be attached.
     */
    private String[] getMenuItems(){
        if(menuItems == null) {
            menuItems = getResources().getStringArray(R.array.NewBondClickQueryMenu);
        }
        return menuItems;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.trade_query_menu_layout, container, false);

        menuListView = (ListView) rootView.findViewById(R.id.lv);
        menuAdapter = new ChildTextAdapter(getActivity(), getMenuItems());
        menuListView.setAdapter(menuAdapter);
        menuListView.setOnItemClickListener(new MenuItemClickListener());
        return rootView;
    }

    class MenuItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Matching compares displayed text with string resources, so renaming a menu label
            // without changing the matching resource makes the tap do nothing. The two branches
            // differ only in the label they pass.
            TextView labelTextView = view.findViewById(R.id.child_tv);
            String label = labelTextView.getText().toString();
            Bundle bundle = new Bundle();
            Resources resources = getResources();
            if (label.equals(resources.getString(R.string.TradeQueryMenu_DRCX))) {// 当日查询
                bundle.putString("name_Mark", label);
                NewBondTabFragmentActivity.startBondType3(getActivity(), bundle);
            } else if (label.equals(resources.getString(R.string.TradeQueryMenu_LSCX))) {
                bundle.putString("name_Mark", label);
                NewBondTabFragmentActivity.startBondType3(getActivity(), bundle);
            }
        }
    }

}

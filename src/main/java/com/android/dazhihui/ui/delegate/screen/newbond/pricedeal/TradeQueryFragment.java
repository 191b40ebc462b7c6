/*
 * Lists the query menu from the NewBondPriceQueryMenu array. Tapping the DRCX or LSCX entry opens
 * NewBondTabFragmentActivity through startBondType4, with the tapped entry's text as "name_Mark";
 * the listener ignores other entries.
 */
package com.android.dazhihui.ui.delegate.screen.newbond.pricedeal;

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

public class TradeQueryFragment extends DelegateFragment {
    public ChildTextAdapter adapter;
    public ListView listView;
    private String[] menuItems;

    class MenuItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            // The tapped item is identified by the text in its child_tv view, not by position, so
            // that text must match the string resources exactly.
            String showMessage = ((TextView) arg1.findViewById(R.id.child_tv)).getText().toString();
            Bundle bundle = new Bundle();
            Resources resources = TradeQueryFragment.this.getResources();
            // Both entries take the same path and differ only in the name passed on.
            if (showMessage.equals(resources.getString(R.string.TradeQueryMenu_DRCX))) {
                bundle.putString("name_Mark", showMessage);
                NewBondTabFragmentActivity.startBondType4(TradeQueryFragment.this.getActivity(), bundle);
            } else if (showMessage.equals(resources.getString(R.string.TradeQueryMenu_LSCX))) {
                bundle.putString("name_Mark", showMessage);
                NewBondTabFragmentActivity.startBondType4(TradeQueryFragment.this.getActivity(), bundle);
            }
        }
    }

    private String[] getMenuItems() {
        // The array is loaded on the first call and cached for later calls.
        if (this.menuItems == null) {
            this.menuItems = getResources().getStringArray(R.array.NewBondPriceQueryMenu);
        }
        return this.menuItems;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.trade_query_menu_layout, container, false);
        this.listView = (ListView) view.findViewById(R.id.lv);
        // adapter and listView are public fields and are replaced each time the view is created.
        this.adapter = new ChildTextAdapter(getActivity(), getMenuItems());
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new MenuItemClickListener());
        return view;
    }
}

/*
 * Shows a list menu of query entries and opens ThreeTradeTabFragmentActivity for two of them.
 * readArguments takes the query type from the "type" argument. The entries come from a string
 * array that is loaded only for type 0. A click matches the row's text against menu strings and
 * passes the matching name and a mark type on in the bundle.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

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

public class PurchaseQueryFragment extends DelegateFragment {
    private View rootView;
    public ListView listView;
    public ChildTextAdapter adapter;
    private String[] queryItems;
    private int queryType;

    private String[] getQueryItems() {
        // Loaded lazily and only for query type 0. For any other type this returns null, and that
        // null goes to the adapter.
        if (this.queryItems == null && queryType == 0) {
            this.queryItems = getResources().getStringArray(R.array.ThreeTradePurchaseQuery);
        }
        return this.queryItems;
    }

    @Override
    public void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing bundle or key leaves queryType at 0, which selects the menu array.
            queryType = bundle.getInt("type", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.trade_query_menu_layout, container, false);
        listView = (ListView) rootView.findViewById(R.id.lv);
        adapter = new ChildTextAdapter(getActivity(), getQueryItems());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new MenuItemClickListener());
        return rootView;
    }

    class MenuItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The match uses the row's displayed text, so the menu array must contain exactly
            // these resource strings. Rows that match neither string do nothing.
            String itemName = ((TextView) view.findViewById(R.id.child_tv)).getText().toString();
            Bundle bundle = new Bundle();
            Resources resources = getResources();
            if (itemName.equals(resources
                    .getString(R.string.ThreeTradeMenu_XJJG))) {
                bundle.putString("name_Mark", itemName);
                // ThreeTradeTabFragmentActivity reads mark_type to choose its tabs' query
                // categories: 4101 here, 4102 in the next branch.
                bundle.putInt("mark_type", 4101);
                startScreen(ThreeTradeTabFragmentActivity.class, bundle);
            } else if (itemName.equals(resources
                    .getString(R.string.ThreeTradeMenu_ZQCX))) {
                bundle.putString("name_Mark", itemName);
                bundle.putInt("mark_type", 4102);
                startScreen(ThreeTradeTabFragmentActivity.class, bundle);
            }
        }

    }


}

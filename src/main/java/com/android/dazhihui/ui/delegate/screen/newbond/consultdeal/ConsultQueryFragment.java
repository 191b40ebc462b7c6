/*
 * Shows the consult query menu as a list built from the NewBondConsultQueryMenu string array and
 * opens a bond screen for the chosen entry. onCreateView inflates the layout, fills the ListView
 * through ChildTextAdapter and attaches QueryItemClickListener. That listener matches the tapped
 * row's text against the DRCX and LSCX menu strings and passes the text on as "name_Mark" to
 * NewBondTabFragmentActivity.startBondType2. Any other entry does nothing.
 */
package com.android.dazhihui.ui.delegate.screen.newbond.consultdeal;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.ChildTextAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.newbond.NewBondTabFragmentActivity;

public class ConsultQueryFragment extends DelegateFragment{
    private String[] menuItems;
    public ListView listView;
    public ChildTextAdapter adapter;

    /**
     * Decides by the row's displayed text, not its position, so it depends on child_tv holding the
     * label from the menu array.
     */
    class QueryItemClickListener implements OnItemClickListener {
        QueryItemClickListener() {
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            String mark = ((TextView) view.findViewById(R.id.child_tv)).getText().toString();
            Bundle bundle = new Bundle();
            Resources res = ConsultQueryFragment.this.getResources();
            // Both branches send the same bundle shape; only the name_Mark value differs.
            if (mark.equals(res.getString(R.string.TradeQueryMenu_DRCX))) {
                bundle.putString("name_Mark", mark);
                NewBondTabFragmentActivity.startBondType2(ConsultQueryFragment.this.getActivity(), bundle);
            } else if (mark.equals(res.getString(R.string.TradeQueryMenu_LSCX))) {
                bundle.putString("name_Mark", mark);
                NewBondTabFragmentActivity.startBondType2(ConsultQueryFragment.this.getActivity(), bundle);
            }
        }
    }

    /**
     * Loads the array once and returns the cached copy on later calls.
     */
    private String[] getMenuItems() {
        if (this.menuItems == null) {
            this.menuItems = getResources().getStringArray(R.array.NewBondConsultQueryMenu);
        }
        return this.menuItems;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.trade_query_menu_layout, container, false);
        this.listView = (ListView) view.findViewById(R.id.lv);
        // The cached items back the adapter, so each recreated view shows the same list.
        this.adapter = new ChildTextAdapter(getActivity(), getMenuItems());
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new QueryItemClickListener());
        return view;
    }
}

/*
 * Shows a numbered list of menu labels loaded from a string array and, when one is tapped, opens
 * the matching trading screen with a Bundle of parameters. initView sets up the header and list
 * and prefixes each label with "n."; the click listener strips that prefix and hands the bare text
 * to openTargetScreen. openTargetScreen compares the text against string resources to choose the
 * target screen and its screenId. The bjs_type flag read from the launching intent is passed
 * unchanged to every screen opened from here.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * 优先股报价转让
 */
public class OrderTransferMenu extends DelegateBaseActivity implements
        DzhHeader.ChildClickListener, DzhHeader.TitleListener {

    /**
     * Loaded lazily from resources; once initView has run, this same array holds the numbered
     * labels, so later getMenuItems calls return the prefixed text.
     */
    private String[] menuItems;
    /**
     * Copied from the launching intent's "bjs_type" extra in initView and stays false when the
     * intent has no extras.
     */
    private boolean bjsType = false;
    private DzhHeader header;

    private String[] getMenuItems() {
        if (menuItems == null) {
            menuItems = this.getResources().getStringArray(R.array.OrderTransferMenu);
        }
        return menuItems;
    }

    @Override
    public boolean OnChildClick(View view) {
        // The header tags its clickable children with integers; tag 0 closes the screen, any other
        // tag is ignored, and false is returned in both cases.
        int tag = (Integer) view.getTag();
        if (tag == 0) {
            this.finish();
        }
        return false;
    }

    @Override
    protected void changeLookFace(LookFace newLookFace) {
        super.changeLookFace(newLookFace);
        header.refreshLookFace();
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig title) {
        title.style = 40;
        title.title = "优先股报价转让";
        title.listener = this;
    }

    /**
     * Matching is by exact text against string resources, so key must be the label without its
     * "n." prefix; a key that matches none of the six resources builds the Bundle but starts
     * nothing. The first two branches open ThreeTradeFragmentActivity with screenId 2 or 3, and
     * the rest open OrderConfirmEntrust (4, 5) or OrderWithEachOtherEntrust (6, 7).
     */
    public void openTargetScreen(String key) {
        Resources resources = this.getResources();
        Bundle data = new Bundle();
        data.putString("name", key);
        if (key.equals(resources.getString(R.string.ThreeTradeMenu_DJMR))) {
            data.putInt("screenId", 2);
            data.putInt("id_Mark", 11146);
            // With mark_type 2, ThreeTradeFragmentActivity.createTitleObj takes its else branch
            // and uses title style 40, with no list/card switch image.
            data.putInt("mark_type", 2);
            data.putString("name_Mark", key);
            data.putBoolean("bjs_type", bjsType);
            this.startScreen(ThreeTradeFragmentActivity.class, data);
        } else if (key.equals(resources.getString(R.string.ThreeTradeMenu_DJMC))) {
            data.putInt("screenId", 3);
            data.putInt("id_Mark", 11146);
            data.putInt("mark_type", 2);
            data.putString("name_Mark", key);
            data.putBoolean("bjs_type", bjsType);
            this.startScreen(ThreeTradeFragmentActivity.class, data);
        } else if (key.equals(resources.getString(R.string.ThreeTradeMenu_CJQRMR))) {
            data.putInt("screenId", 4);
            data.putBoolean("bjs_type", bjsType);
            this.startScreen(OrderConfirmEntrust.class, data);
        } else if (key.equals(resources.getString(R.string.ThreeTradeMenu_CJQRMC))) {
            data.putInt("screenId", 5);
            data.putBoolean("bjs_type", bjsType);
            this.startScreen(OrderConfirmEntrust.class, data);
        } else if (key.equals(resources.getString(R.string.ThreeTradeMenu_HBCJQRMR))) {
            data.putInt("screenId", 6);
            data.putBoolean("bjs_type", bjsType);
            this.startScreen(OrderWithEachOtherEntrust.class, data);
        } else if (key.equals(resources.getString(R.string.ThreeTradeMenu_HBCJQRMC))) {
            data.putInt("screenId", 7);
            data.putBoolean("bjs_type", bjsType);
            this.startScreen(OrderWithEachOtherEntrust.class, data);
        }
    }

    @Override
    public void getTitle(DzhHeader head) {
        this.header = head;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        this.initView();
    }

    public void initView() {
        this.setContentView(R.layout.trademenu_layout);
        this.header = (DzhHeader) this.findViewById(R.id.addTitle);
        this.header.setup(this, this);
        ListView listView = (ListView) this.findViewById(R.id.TradeMenu_ListView);
        this.menuItems = getMenuItems();
        // Prefix each entry with its 1-based position
        for (int i = 0; i < this.menuItems.length; i++) {
            // Modifies the array in place, so the adapter shows the numbered text; for example,
            // the third label "X" becomes "3.X".
            this.menuItems[i] = (i + 1) + "." + this.menuItems[i];
        }
        listView.setAdapter(new MenuAdapter(OrderTransferMenu.this, menuItems));
        listView.setOnItemClickListener(new MenuItemClickListener());
        // Read after the list is wired up, which is enough because bjsType is only used when an
        // item is clicked.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            bjsType = bundle.getBoolean("bjs_type");
        }
    }


    class MenuItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Uses the displayed text rather than the position, so it depends on child_tv holding
            // the prefixed label set by MenuAdapter.
            TextView tv = (TextView) view.findViewById(R.id.child_tv);
            String name = tv.getText().toString();

            // Cuts everything up to and including the first dot, so "3.X" becomes "X"; any dots
            // inside the label itself are kept.
            name = name.substring(name.indexOf(".") + 1);
            OrderTransferMenu.this.openTargetScreen(name);
        }
    }

    class MenuAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private String[] items;

        public MenuAdapter(Context context, String[] items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return this.items.length;
        }

        @Override
        public Object getItem(int position) {
            return this.items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when convertView is null, and its TextView is cached in a
            // MenuViewHolder stored as the view's tag; recycled rows just look up the holder and
            // have their text replaced.
            MenuViewHolder holder = null;
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.ui_expandable_child3, null);
                holder = new MenuViewHolder();
                holder.label = (TextView) convertView.findViewById(R.id.child_tv);
                ImageView iv = (ImageView) convertView.findViewById(R.id.iv);
                convertView.setTag(holder);
            } else {
                holder = (MenuViewHolder) convertView.getTag();
            }

            holder.label.setText(this.items[position]);
            return convertView;
        }

        class MenuViewHolder {
            TextView label;
        }

    }

}

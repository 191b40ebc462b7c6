/*
 * Shows the strategies passed in through the launching Intent, and opens the robot trading screen
 * when a tapped entry's icon field is "1". init inflates the layout, reads the title and item list
 * from the extras, finds the header and list, and then wires them up. The extras are read first so
 * nameMark and strategyItems are set before the header and adapter are configured. The inner
 * adapter reads strategyItems from the activity on every call, and the header's back button closes
 * the screen.
 */
package com.android.dazhihui.ui.strategy;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.strategy.model.StrategyItem;
import com.android.dazhihui.ui.strategy.robot.NewRobotMain;
import com.android.dazhihui.ui.widget.DzhHeader;

import java.util.ArrayList;

public class StrategyMenu extends BaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    /**
     * Found by id in initViews, but replaced by whatever header the getTitle callback passes in.
     */
    private DzhHeader header;
    private ListView listView;
    /**
     * Header title text: empty when the extra is absent, and null when the Intent carries no
     * extras at all.
     */
    private String nameMark;
    /**
     * Stays null without extras, in which case the adapter reports zero rows.
     */
    private ArrayList<StrategyItem> strategyItems;

    private void initViews() {
        this.header = (DzhHeader) findViewById(R.id.dzhHeader);
        this.listView = (ListView) findViewById(R.id.listview);
    }

    private void setupViews() {
        this.header.setup(this, this);
        this.header.changeLookFace(LookFace.WHITE);
        this.listView.setAdapter(new StrategyAdapter());
    }

    private void readExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.nameMark = extras.getString("name_Mark", "");
            // Expects an ArrayList of StrategyItem, which is what StrategyProtocolScreen puts
            // under the key "list".
            this.strategyItems = (ArrayList) extras.getSerializable("list");
        }
    }

    @Override
    public void createTitleObj(Context ctx, DzhHeader.TitleConfig config) {
        config.style = 40;
        config.title = this.nameMark;
        config.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    @Override
    public boolean OnChildClick(View v) {
        // Tag 0 is the header's back button
        if (((Integer) v.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.strategy_menu_layout);
        readExtras();
        initViews();
        setupViews();
    }

    class StrategyAdapter extends BaseAdapter {
        /**
         * A single holder field shared by all rows; it points at the current row's views only
         * during a getView call.
         */
        ViewHolder holder;

        class ViewHolder {
            ImageView iconView;
            TextView titleView;
            TextView explainView;
        }

        @Override
        public int getCount() {
            // Returning 0 for a null list also means getView is never asked for a row, so its
            // unchecked get cannot see null.
            if (StrategyMenu.this.strategyItems != null) {
                return StrategyMenu.this.strategyItems.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (StrategyMenu.this.strategyItems != null) {
                return StrategyMenu.this.strategyItems.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                this.holder = new ViewHolder();
                // Inflated without a parent, so the row is not attached here and the ListView adds
                // it itself.
                convertView = LayoutInflater.from(StrategyMenu.this).inflate(R.layout.strategy_menu_item, null);
                this.holder.iconView = (ImageView) convertView.findViewById(R.id.icon_iv);
                this.holder.titleView = (TextView) convertView.findViewById(R.id.title_tv);
                this.holder.explainView = (TextView) convertView.findViewById(R.id.explain_tv);
                // Tagging the row with its holder lets recycled rows skip the findViewById
                // lookups.
                convertView.setTag(this.holder);
            } else {
                this.holder = (ViewHolder) convertView.getTag();
            }
            // Declared final so the click listener below captures this row's item; the listener is
            // replaced on each bind, so a recycled row opens the item it now shows.
            final StrategyItem item = StrategyMenu.this.strategyItems.get(position);
            int resId = getIconResource(position);
            if (resId != -1) {
                this.holder.iconView.setImageResource(resId);
            }
            this.holder.titleView.setText(item.getName());
            this.holder.explainView.setText(item.getDepict());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Items built by StrategyProtocolScreen get "" for a missing icon field, so
                    // this check sees "" rather than null; any value other than "1" makes the tap
                    // do nothing.
                    if (item.getIcon().equals("1")) {
                        Bundle bundle = new Bundle();
                        // The chosen strategy's name becomes the robot screen's name_Mark extra.
                        bundle.putString("name_Mark", item.getName());
                        StrategyMenu.this.startScreen(NewRobotMain.class, bundle);
                    }
                }
            });
            return convertView;
        }

        // Only the first three entries have a dedicated icon
        private int getIconResource(int position) {
            // Example: position 1 gives strategy_menu_1, while position 5 gives -1 and the caller
            // then skips setImageResource.
            switch (position) {
                case 0:
                    return R.drawable.strategy_menu_0;
                case 1:
                    return R.drawable.strategy_menu_1;
                case 2:
                    return R.drawable.strategy_menu_2;
                default:
                    return -1;
            }
        }
    }
}

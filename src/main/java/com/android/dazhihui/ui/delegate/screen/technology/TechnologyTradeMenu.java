/*
 * Shows two menus for one trading board: a grid of trade buttons, four per row, and a vertical
 * list of query items, both filled from string arrays. Each click first checks for a holder
 * account and shows a warning dialog if there is none. Otherwise it reads the tapped item's text,
 * matches it against string resources and starts the matching screen with a bundle whose "name" is
 * that text. init must run initInflater before initViews, because building the menus needs the
 * inflater and both arrays.
 */
package com.android.dazhihui.ui.delegate.screen.technology;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQuery;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

public class TechnologyTradeMenu extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    /**
     * Trade button labels, loaded once by loadMenuArrays.
     */
    private String[] menuItems;
    /**
     * Query item labels, loaded once by loadMenuArrays.
     */
    private String[] searchItems;
    private TableLayout menuTable = null;
    private LinearLayout searchLayout = null;
    private DzhHeader header;
    private LayoutInflater inflater = null;
    /**
     * Handles every grid cell; the cell's own text decides which screen opens.
     */
    private View.OnClickListener tradeItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a holder account the user only gets a warning dialog and no screen opens.
            if (!TradeUtils.hasHolderAccount()) {
                final ConfirmDialog dialog = new ConfirmDialog();
                dialog.setTitle(getString(R.string.warn));
                dialog.setContentText("没有股东账号不能交易。");
                dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onListener() {
                        dialog.dismiss();
                    }
                });
                dialog.showIn(TechnologyTradeMenu.this);
                return;
            }
            // Trimmed text of the tapped cell; it must equal one of the resource strings below,
            // otherwise nothing starts.
            String topic = ((TextView) v.findViewById(R.id.tv_text)).getText().toString().trim();

            Resources re = getResources();

            Bundle bundle = new Bundle();
            bundle.putString("name", topic);
            // Ordinary buy and sell open TradeCommonStock with type 0 or 1 and a flag marking this
            // menu as the source.
            if (topic.equals(re.getString(R.string.TechnologyBoardTradeMenu_PTMR))) {//科创板普通买入
                bundle.putInt("type", 0);
                bundle.putBoolean("isFromTechnologyMenu", true);
                startScreen(TradeCommonStock.class, bundle);
            } else if (topic.equals(re.getString(R.string.TechnologyBoardTradeMenu_PTMC))) {//科创板普通卖出
                bundle.putInt("type", 1);
                bundle.putBoolean("isFromTechnologyMenu", true);
                startScreen(TradeCommonStock.class, bundle);
            } else if (topic.equals(re.getString(R.string.TechnologyBoardTradeMenu_BUY))) {//盘后定价买
                // Both after-hours price items open TechnologyCommonStock, whose "name" extra
                // picks the initial tab.
                startScreen(TechnologyCommonStock.class, bundle);
            } else if (topic.equals(re.getString(R.string.TechnologyBoardTradeMenu_SELL))) {//盘后定价卖
                startScreen(TechnologyCommonStock.class, bundle);
            }
        }
    };
    /**
     * Handles every query item and reads the text from the tapped item's tv_text view.
     */
    private View.OnClickListener searchItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!TradeUtils.hasHolderAccount()) {
                final ConfirmDialog dialog = new ConfirmDialog();
                dialog.setTitle(getString(R.string.warn));
                dialog.setContentText("没有股东号不能查询。");
                dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onListener() {
                        dialog.dismiss();
                    }
                });
                dialog.showIn(TechnologyTradeMenu.this);
                return;
            }
            String topic = ((TextView) v.findViewById(R.id.tv_text)).getText().toString().trim();
            Resources re = getResources();

            Bundle bundle = new Bundle();
            bundle.putString("name", topic);
            if (topic.equals(re.getString(R.string.TechnologyBoardSearchMenu_DRWT))) {//当日委托
                // In list mode 0 the item opens TradeQueryActivity with id_Mark, mark_type 1 and
                // name_Mark; other modes open TradeQuery with the same number as "category". The
                // next three items use the same scheme with their own numbers.
                if (AppConfig.getListShowMode() == 0) {
                    bundle.putInt("id_Mark", 11134);
                    bundle.putInt("mark_type", 1);
                    bundle.putString("name_Mark", topic);
                    startScreen(TradeQueryActivity.class, bundle);
                } else {
                    bundle.putInt("category", 11134);
                    startScreen(TradeQuery.class, bundle);
                }
            } else if (topic.equals(re.getString(R.string.TechnologyBoardSearchMenu_DRCJ))) {//当日成交
                if (AppConfig.getListShowMode() == 0) {
                    bundle.putInt("id_Mark", 11140);
                    bundle.putInt("mark_type", 1);
                    bundle.putString("name_Mark", topic);
                    startScreen(TradeQueryActivity.class, bundle);
                } else {
                    bundle.putInt("category", 11140);
                    startScreen(TradeQuery.class, bundle);
                }
            } else if (topic.equals(re.getString(R.string.TechnologyBoardSearchMenu_LSWT))) {//历史委托
                if (AppConfig.getListShowMode() == 0) {
                    bundle.putInt("id_Mark", 11136);
                    bundle.putInt("mark_type", 1);
                    bundle.putString("name_Mark", topic);
                    startScreen(TradeQueryActivity.class, bundle);
                } else {
                    bundle.putInt("category", 11136);
                    startScreen(TradeQuery.class, bundle);
                }

            } else if (topic.equals(re.getString(R.string.TechnologyBoardSearchMenu_LSCJ))) {//历史成交
                if (AppConfig.getListShowMode() == 0) {
                    bundle.putInt("id_Mark", 11142);
                    bundle.putInt("mark_type", 1);
                    bundle.putString("name_Mark", topic);
                    startScreen(TradeQueryActivity.class, bundle);
                } else {
                    bundle.putInt("category", 11142);
                    startScreen(TradeQuery.class, bundle);
                }

            } else if (topic.equals(re.getString(R.string.TradeQueryMenu_DRCX))) {//当日查询

                // Day and history queries open TradeTabFragmentActivity and pass the item text as
                // name_Mark.
                bundle.putString("name_Mark", topic);
                startScreen(TradeTabFragmentActivity.class, bundle);
            } else if (topic.equals(re.getString(R.string.TradeQueryMenu_LSCX))) {//历史查询

                bundle.putString("name_Mark", topic);
                startScreen(TradeTabFragmentActivity.class, bundle);

            } else if (topic.equals(re.getString(R.string.TechnologyBoardSearchMenu_CHICANG))) {//持仓
                // Positions and cancel open TradeCommonStock with type 3 or 2.
                bundle.putInt("type", 3);//3-持仓
                startScreen(TradeCommonStock.class, bundle);

            } else if (topic.equals(re.getString(R.string.TechnologyBoardSearchMenu_CHEDAN))) {//撤单
                bundle.putInt("type", 2);//2-撤单
                startScreen(TradeCommonStock.class, bundle);

            }
        }
    };

    // 建造菜单格子，4格一排。
    private void buildTradeMenu() {
        // Clearing first means a rebuild does not append a second set of rows.
        menuTable.removeAllViews();
        // Rows = ceil(items / 4), with float division so a partial row counts. Example: 5 items
        // give 2 rows, and the second row holds one visible cell and three blank ones.
        int row = (int) Math.ceil(menuItems.length / ((float) 4));

        for (int i = 0; i < row; i++) {    //行
            // 生成行对象
            TableRow tr = new TableRow(this);
            tr.setOrientation(LinearLayout.HORIZONTAL);  //水平,横向的。
            menuTable.addView(tr);  //相当于<TableRow />
            for (int j = 0; j < 4; j++) {   //列
                // 该格子的位置
                int position = i * 4 + j;

                // 生成列对象
                LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.trade_three_ban_menu_table_item, null);
                // TableRow平均分配child宽度
                TableRow.LayoutParams pm = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1);  //相当于android:layout_weight="1"
                ll.setLayoutParams(pm);
                tr.addView(ll);
                // 确定该列是否生效
                if (position >= menuItems.length) {
                    // INVISIBLE rather than GONE keeps the blank cell's weight, so cells in the
                    // last row line up with the rows above.
                    ll.setVisibility(View.INVISIBLE);
                    continue;
                }
                TextView title = (TextView) ll.findViewById(R.id.tv_text);
                ImageView iv = (ImageView) ll.findViewById(R.id.iv_icon);
                title.setText(menuItems[position]);
                iv.setBackgroundResource(getIconRes(menuItems[position]));//tupian
                ll.setOnClickListener(tradeItemClick);
            }
        }

    }


    /**
     * Arrays already set are not reloaded.
     */
    private void loadMenuArrays() {
        if (menuItems == null) {
            menuItems = getResources().getStringArray(R.array.TechnologyBoardTradeMenu);
        }
        if (searchItems == null) {
            searchItems = getResources().getStringArray(R.array.TechnologyBoardSearchMenu);
        }
    }

    private void initInflater() {
        inflater = LayoutInflater.from(this);
        loadMenuArrays();
    }

    /**
     * The header is set up before the menus are built; both builders need the inflater and arrays
     * from initInflater.
     */
    private void initViews() {
        header = ((DzhHeader) findViewById(R.id.mainmenu_upbar));
        header.setup(this, this);
        menuTable = (TableLayout) findViewById(R.id.tl_menu);
        searchLayout = (LinearLayout) findViewById(R.id.ll_menu);
        buildTradeMenu();//科创板交易按钮们
        buildSearchMenu();//科创板查询按钮们
    }

    /**
     * Maps the four trade labels to their icons and returns -1 for any other name, including the
     * query items.
     */
    private int getIconRes(String itemName) {
        int resID = -1;
        Resources re = getResources();
        if (itemName.equals(re.getString(R.string.TechnologyBoardTradeMenu_PTMR))) {//普通买入
            resID = R.drawable.kc_mairu;

        } else if (itemName.equals(re.getString(R.string.TechnologyBoardTradeMenu_PTMC))) {//普通卖出
            resID = R.drawable.kc_maichu;

        } else if (itemName.equals(re.getString(R.string.TechnologyBoardTradeMenu_BUY))) {//盘后定价买
            resID = R.drawable.dingjiamai;

        } else if (itemName.equals(re.getString(R.string.TechnologyBoardTradeMenu_SELL))) {//盘后定价卖
            resID = R.drawable.dingjiasale;

        }
        return resID;
    }


    private void buildSearchMenu() {
        searchLayout.removeAllViews();

        // One inflated row per query item; the click listener sits on the inner ll view.
        for (int i = 0; i < searchItems.length; i++) {
            LinearLayout searchItem = (LinearLayout) inflater.inflate(R.layout.trade_three_ban_menu_ll_item, null);
            searchLayout.addView(searchItem);
            ((TextView) searchItem.findViewById(R.id.tv_text)).setText(searchItems[i]);
            ((ImageView) searchItem.findViewById(R.id.iv_icon)).setImageResource(getIconRes(searchItems[i]));
            searchItem.findViewById(R.id.ll).setOnClickListener(searchItemClick);
            // The divider view is hidden on the last item only.
            if (i == searchItems.length - 1)
                searchItem.findViewById(R.id.iv).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity; false is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    public boolean OnChildClick(View v) {
        // Only header tag 0 acts, by closing the menu; all clicks return false.
        int type = ((Integer) v.getTag()).intValue();
        switch (type) {
            case 0:
                finish();
                break;
        }
        return false;
    }

    @Override
    protected void changeLookFace(LookFace newFace) {
        super.changeLookFace(newFace);
        header.refreshLookFace();
    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        // Title comes from a string resource, with header style 40 and this activity as click
        // listener.
        config.title = getResources().getString(R.string.TradeMenu_TechnologyBoard);
        config.style = 40;
        config.listener = this;
    }

    @Override
    public void init(Bundle icicle) {
        // Layout first, then inflater and arrays, then views, since the menu builders use all of
        // them.
        super.init(icicle);
        setContentView(R.layout.trade_three_ban_menu);
        initInflater();
        initViews();

    }
}

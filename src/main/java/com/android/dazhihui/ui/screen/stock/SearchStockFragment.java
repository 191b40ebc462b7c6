/*
 * Drives a stock search screen that uses its own on-screen keyboard. Typed text is debounced
 * through UiHandler into doSearch, which either sends a binary search packet or, when the box is
 * empty, reloads the self-selected or recently browsed list. Every reply enters handleResponse:
 * JSON bodies go to the two parse methods and binary packets go to handleStockResponse. Each of
 * these fills the shared searchResult and posts a handler message that rebinds
 * SearchResultAdapter, or opens a screen directly for a single exact match. Row add and delete
 * icons change the self-selected lists, and selfStockReceiver then refreshes the touched row.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.SharedPrefsHelper;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.BaseRequest;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ParamRequest;
import com.android.dazhihui.network.protocol.RawResponse;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.SearchHuiSouStockVo;
import com.android.dazhihui.ui.model.stock.SearchStockVo;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.AdvertBaseActivity;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.ui.screen.stock.selfgroup.SelfGroupManager;
import com.android.dazhihui.ui.screen.stock.selfgroup.view.SelfGroupStockManage;
import com.android.dazhihui.ui.widget.KeyboardHelper2;
import com.android.dazhihui.ui.widget.LabelMenu;
import com.android.dazhihui.ui.widget.ToastMaker;
import com.android.dazhihui.ui.widget.adv.AdvertView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.util.TintUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 搜索股票 Fragment
 */
public class SearchStockFragment extends ScreenFragment implements View.OnClickListener {

    // 点击添加/删除按钮时对应的位置
    private int pendingAddPosition = -1;

    // 数据
    private final SearchStockVo searchResult = new SearchStockVo();// 查询结果

    /**
     * Handles int message codes on the looper it is given. After the switch, every message sets
     * canClickItems back to true, including codes with no case such as the 2 sent after a parse
     * failure. So any posted message re-enables the row clicks that handleStockResponse turns off
     * while it rebuilds the list.
     */
    class UiHandler extends Handler {
        public UiHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Codes 1 and 572671044 behave the same way. The first result creates the adapter
                // and attaches it to the list view; later results point the existing adapter at
                // the current docs list and notify it.
                case 1:
                    if (resultAdapter == null) {
                        resultAdapter = new SearchResultAdapter(searchResult);
                        resultListView.setAdapter(resultAdapter);
                    } else {
                        resultAdapter.updateData(searchResult);
                    }
                    break;
                case 572671044:
                    if (resultAdapter == null) {
                        resultAdapter = new SearchResultAdapter(searchResult);
                        resultListView.setAdapter(resultAdapter);
                    } else {
                        resultAdapter.updateData(searchResult);
                    }
                    break;
                // Posted 300 ms after the last text change by the text watcher, so one burst of
                // typing produces a single search.
                case 286335522:
                    doSearch();
                    break;
                // Posted by ScrollListener after its 500 ms delay. It only advances the page
                // counter, which clearSearchResult resets to zero.
                case 4369:
                    scrollPage++;
                    break;
                default:
            }
            canClickItems = true;
        }

    }

    /**
     * Page counter advanced by each bottom-of-list message and reset to zero whenever results are
     * cleared.
     */
    private int scrollPage = 0;


    /**
     * Binds SearchStockVo items to rows. The items field is a reference to searchResult.docs, not
     * a copy, so items the parse methods append show up once updateData or notifyDataSetChanged
     * runs.
     */
    class SearchResultAdapter extends BaseAdapter {
        private List<SearchStockVo.SearchItem> items;

        public SearchResultAdapter(SearchStockVo searchResult) {
            this.items = searchResult.docs;
        }

        @Override
        public int getCount() {
            // A null list reports zero rows, so the ListView shows nothing instead of failing.
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public List<SearchStockVo.SearchItem> getItems() {
            return items;
        }

        /**
         * Used by selfStockReceiver after a self-stock change. The caller must already have
         * checked that the position is inside the list.
         */
        public void setMineStock(int position, boolean value) {
            items.get(position).isMineStock = value;
        }

        /**
         * Re-reads docs from the given result, because clearSearchResult and the parsers change
         * that object, then redraws every row.
         */
        public void updateData(SearchStockVo searchResult) {
            this.items = searchResult.docs;
            notifyDataSetChanged();
        }

        /**
         * Builds or recycles a row. Theme colours, tag, right arrow and add/delete icons are set
         * on every call, because a recycled view still carries the state of the row it showed
         * before.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.search_stock_list_item, null);
                holder = new ItemHolder();
                holder.codeView = (TextView) convertView.findViewById(R.id.searchListStockCode);
                holder.nameView = (TextView) convertView.findViewById(R.id.searchListStockName);
                holder.addedView = (TextView) convertView.findViewById(R.id.searchListAdded);
                holder.addIcon = (ImageView) convertView.findViewById(R.id.searchListAddIcon);
                holder.deleteIcon = (ImageView) convertView.findViewById(R.id.searchListDelIcon);
                holder.rightIcon = (ImageView) convertView.findViewById(R.id.searchSouRightIcon);
                holder.typeView = (TextView) convertView.findViewById(R.id.stockType);
                LinearLayout linearLayout = (LinearLayout)convertView.findViewById(R.id.right_add_ll);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            // The white theme tints the three icons with labelColor, and the black theme clears
            // the tint. Both branches reset the drawables, so a theme switch never leaves a
            // recycled row with the other theme's icons.
            if (mLookFace == LookFace.WHITE) {
                convertView.setBackgroundResource(R.drawable.theme_white_selfstock_item_bg);
                holder.codeView.setTextColor(getResources().getColor(R.color.theme_white_market_list_item_stock_name));
                holder.nameView.setTextColor(getResources().getColor(R.color.theme_white_market_list_item_stock_name));
                holder.typeView.setTextColor(0xff666666);
                holder.typeView.setBackgroundColor(0xffededf1);
                holder.addIcon.setImageDrawable(TintUtil.tintDrawable(getContext(), R.drawable.search_add_stock, labelColor));
                holder.deleteIcon.setImageDrawable(TintUtil.tintDrawable(getContext(), R.drawable.search_delete_stock, labelColor));
                holder.rightIcon.setImageDrawable(TintUtil.tintDrawable(getContext(), R.drawable.search_right_sou, labelColor));
            } else {
                convertView.setBackgroundResource(R.drawable.theme_black_selfstock_item_bg);
                holder.codeView.setTextColor(getResources().getColor(R.color.theme_black_market_list_item_stock_name));
                holder.nameView.setTextColor(getResources().getColor(R.color.theme_black_market_list_item_stock_name));
                holder.typeView.setTextColor(0xffffffff);
                holder.typeView.setBackgroundColor(0xff303940);
                holder.addIcon.setImageDrawable(TintUtil.clearDrawableTint(getContext(), R.drawable.search_add_stock));
                holder.deleteIcon.setImageDrawable(TintUtil.clearDrawableTint(getContext(), R.drawable.search_delete_stock));
                holder.rightIcon.setImageDrawable(TintUtil.clearDrawableTint(getContext(), R.drawable.search_right_sou));
            }
            holder.codeView.setText(items.get(position).code);
            holder.nameView.setText(items.get(position).name);
            // INVISIBLE rather than GONE keeps the tag's space reserved, so code and name line up
            // whether or not a row has a tag.
            if (TextUtils.isEmpty(items.get(position).tag)) {
                holder.typeView.setVisibility(View.INVISIBLE);
            } else {
                holder.typeView.setVisibility(View.VISIBLE);
                holder.typeView.setText(items.get(position).tag);
            }
            // Only rows whose tag is exactly "搜" show the right arrow. All other rows, including
            // those with no tag, hide it completely.
            if(!TextUtils.isEmpty(items.get(position).tag) && items.get(position).tag.equals("搜")){
                holder.rightIcon.setVisibility(View.VISIBLE);
            }else{
                holder.rightIcon.setVisibility(View.GONE);
            }

            // Rows without a ucode cannot be added to or removed from the self-selected list, so
            // all three add/delete views are hidden.
            if (TextUtils.isEmpty(items.get(position).ucode)) {
                holder.addIcon.setVisibility(View.GONE);
                holder.deleteIcon.setVisibility(View.GONE);
                holder.addedView.setVisibility(View.GONE);
            } else {
                // Search type 1 is the warning picker: its rows can only be tapped, so the
                // add/delete views stay hidden even when a ucode exists.
                if (searchType == 1) {
                    holder.addIcon.setVisibility(View.GONE);
                    holder.deleteIcon.setVisibility(View.GONE);
                    holder.addedView.setVisibility(View.GONE);
                } else {
                    // A stock already in the self-selected list shows the delete icon and the
                    // "already added" text; any other stock shows only the add icon.
                    if (items.get(position).isMineStock) {
                        holder.addIcon.setVisibility(View.GONE);
                        holder.deleteIcon.setVisibility(View.VISIBLE);
                        holder.addedView.setVisibility(View.VISIBLE);
                        holder.addedView.setText(SearchStockFragment.this.getString(R.string.alreadyadd));
                    } else {
                        holder.addIcon.setVisibility(View.VISIBLE);
                        holder.deleteIcon.setVisibility(View.GONE);
                        holder.addedView.setVisibility(View.GONE);
                    }

                    // A new listener is attached on every bind, so its captured position always
                    // matches the row currently shown in this recycled view.
                    holder.addIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // 如果已经清空数据，那么不应该继续处理
                            if (!canClickItems) {
                                return;
                            }

                            // 位置已不在当前列表内则忽略
                            if (position >= items.size()) {
                                return;
                            }

                            // The item is read again at click time because the list may have been
                            // rebuilt since the row was bound, so the position can now hold a
                            // different item.
                            if (TextUtils.isEmpty(items.get(position).ucode) == false) {

                                // For HTTP search results, the display name is cached in shared
                                // preferences under the ucode before adding, so the name is
                                // available later by code.
                                if (items.get(position).isHttpItem && !TextUtils.isEmpty(items.get(position).ucode) && !TextUtils.isEmpty(items.get(position).name)) {
                                    SharedPrefsHelper.getInstance().putString2("keyboard_selfstock_name", items.get(position).ucode, items.get(position).name);
                                }

                                // Set before any add path runs, so the add/delete broadcast
                                // refreshes this row's state through selfStockReceiver.
                                pendingAddPosition = position;
                                // With self groups enabled and a single group, the stock is added
                                // directly unless that group is full, which only shows a tip. With
                                // several groups, the group-management screen opens so the user
                                // can choose a group.
                                if (AppConfig.isSelfGrouping()) {
                                    if (SelfGroupManager.getInstance().isSingleGroup()) {
                                        if (SelfGroupManager.getInstance().isSingleGroupFull()) {
                                            showToastById(R.string.self_group_first_max_tip);
                                        } else {
                                            SelfGroupManager.getInstance().addStock(items.get(position).ucode, items.get(position).name);
                                            SelfSelectedStockManager.getInstance().sendSelfStockAddOrDelBroadCast();
                                            ToastMaker.showCenterToast(getContext(), "添加自选股成功!");
                                        }
                                    } else {
                                        SelfGroupStockManage.start(getContext(), items.get(position).ucode, items.get(position).name);
                                    }
                                } else {
                                    // Without grouping, the success toast and broadcast happen
                                    // only when addSelfStock returns true. A false result leaves
                                    // the row unchanged and shows nothing.
                                    if (SelfSelectedStockManager.getInstance().addSelfStock(items.get(position).ucode, items.get(position).name)) {
                                        ToastMaker.showCenterToast(getContext(), "添加自选股成功!");
                                        SelfSelectedStockManager.getInstance().sendSelfStockAddOrDelBroadCast();
                                    }
                                }
                            } else {

                                // Reached only when the item at this position has no ucode at
                                // click time. With 100 or more self stocks, TipActivity opens with
                                // type 32; below that limit the click does nothing.
                                if (selfStockManager.getSelfStockVectorSize() >= 100) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("type", 32);
                                    Intent intent = new Intent();
                                    intent.putExtras(bundle);
                                    intent.setClass(getContext(), TipActivity.class);
                                    startActivity(intent);
                                    return;
                                }
                            }
                        }
                    });
                    // Mirrors the add branches: a single group or non-grouping mode removes the
                    // stock, sends the broadcast and shows a toast, while several groups open the
                    // group-management screen instead.
                    holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (AppConfig.isSelfGrouping()) {
                                if (SelfGroupManager.getInstance().isSingleGroup()) {
                                    SelfGroupManager.getInstance().removeStock(items.get(position).ucode);
                                    SelfSelectedStockManager.getInstance().sendSelfStockAddOrDelBroadCast();
                                    ToastMaker.showCenterToast(getContext(), "删除自选股成功!");
                                } else {
                                    SelfGroupStockManage.start(getContext(), items.get(position).ucode, items.get(position).name);
                                }
                            } else {
                                SelfSelectedStockManager.getInstance().removeSelfStock(items.get(position).ucode);
                                SelfSelectedStockManager.getInstance().sendSelfStockAddOrDelBroadCast();
                                ToastMaker.showCenterToast(getContext(), "删除自选股成功!");
                            }
                            // 记录位置，收到广播后刷新该条目的自选状态
                            pendingAddPosition = position;
                        }
                    });
                }
            }
            return convertView;
        }

        /**
         * View lookups done once per inflated row and reused through the row's tag.
         */
        class ItemHolder {
            TextView codeView;
            TextView nameView;
            TextView addedView;
            ImageView addIcon;
            ImageView deleteIcon;
            ImageView rightIcon;
            TextView typeView;
        }
    }

    /**
     * Watches for the list reaching its last row so another page can be counted.
     */
    private final class ScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        /**
         * Fires when the last visible row is the final one, no request is in flight, and
         * docs.size() - firstNumFound differs from numFound. Example: firstNumFound 20 and
         * numFound 30 with 40 docs gives 20, not 30, so a page is triggered; with 50 docs the
         * difference equals 30 and nothing happens.
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // 滚动到底部且还有未加载的结果时翻页
            if (resultListView.getLastVisiblePosition() + 1 == totalItemCount
                    && requesting == false && searchResult != null &&
                    !(searchResult.docs.size() - searchResult.firstNumFound == searchResult.numFound)) {
                // Raising requesting blocks further triggers until handleResponse, handleTimeout
                // or netException clears it.
                requesting = true;
                // The 500 ms wait runs on a worker thread so scrolling is not blocked; the result
                // reaches the UI thread as message 4369.
                if (totalItemCount > 0) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            uiHandler.sendEmptyMessage(4369);
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * Raised when a search or page is requested and cleared by every response, timeout or network
     * exception.
     */
    private boolean requesting = false;

    /**
     * 自选股增删后刷新对应条目的状态
     */
    private final BroadcastReceiver selfStockReceiver = new BroadcastReceiver() {

        // Refreshes only the row recorded in pendingAddPosition, not the whole list.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.android.dazhihui.action.SELF_STOCK_ADD_OR_DEL")) {

                // A fragment no longer attached to an activity ignores the broadcast.
                if (getActivity() == null) {
                    return;
                }

                // A negative position means no add or delete icon has been tapped yet. Positions
                // beyond the current list are also ignored, because results may have been cleared
                // since the tap.
                if (pendingAddPosition < 0) {
                    return;
                }

                if (resultAdapter == null || resultAdapter.getItems() == null || pendingAddPosition >= resultAdapter.getItems().size()) {
                    return;
                }

                // The real self-stock state is queried again instead of flipping the flag, because
                // an add may have failed or been sent to the group screen.
                boolean isMineStock = SelfSelectedStockManager.getInstance().isSelfStock(resultAdapter.getItems().get(pendingAddPosition).ucode);

                //重新设置显示结果
                resultAdapter.setMineStock(pendingAddPosition, isMineStock);
                resultAdapter.notifyDataSetChanged();

                // Once set, doSearch with an empty box no longer restores the recent or self list,
                // so the refreshed results stay on screen.
                skipTipFlag = true;
            }
        }
    };
    /**
     * Setup called from onCreateView after rootView is inflated. initViews returns early without a
     * root view, and initListeners needs the views it finds.
     */
    public void init() {
        getActivity().registerReceiver(selfStockReceiver, new IntentFilter("com.android.dazhihui.action.SELF_STOCK_ADD_OR_DEL"));

        // Loads the saved self-selected list when the in-memory one is empty, so isSelfStock
        // checks on the first results are meaningful.
        if (SelfSelectedStockManager.getInstance().getSelfStockVec().size() <= 0) {
            SelfSelectedStockManager.getInstance().loadDataFromLocal();
        }
        // Missing extras leave both values at 0: ordinary stock search, with a single exact match
        // opened directly.
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            searchType = bundle.getInt("searchType");
            searchMode = bundle.getInt("type");
        }
        labelColor = getResources().getColor(R.color.theme_white_self_stock_label_name);
        selfStockManager = SelfSelectedStockManager.getInstance();
        float dpiScale = getResources().getDisplayMetrics().density;
        // Scales density onto a flatter curve: density 1.0 gives 1.0, 3.0 gives about 1.67, and
        // 4.0 gives 2.0. initViews uses it to size the speech icon.
        densityScale = ((dpiScale - 1) / 3 )+ 1;

        // Views must be found before listeners are attached and before the theme is applied,
        // because changeLookFace returns early only when rootView is null.
        initViews();
        initListeners();
        // Shows the current keyboard type again after 500 ms, once the layout has settled.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                keyboardHelper.setShowType(keyboardHelper.showType);
            }
        }, 500);

        changeLookFace(mLookFace);
    }
    /**
     * Attaches all input, list, keyboard and tab listeners, issues the first browse-list request,
     * and creates uiHandler.
     */
    protected void initListeners() {

        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);

        // Read once here; the keyboard-title layout listener compares row positions against this
        // height.
        screenHeight = wm.getDefaultDisplay().getHeight();

        // Touching the box focuses it and brings up the custom keyboard. Returning true consumes
        // the event, so the EditText's own touch handling does not run.
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchEdit.setFocusable(true);
                searchEdit.setFocusableInTouchMode(true);
                searchEdit.requestFocus();
                searchEdit.findFocus();
                // 弹出当前类型的自定义键盘
                keyboardHelper.setShowType(keyboardHelper.showType);
                return true;
            }
        });

        //取消按钮
        cancelIcon.setOnClickListener(this);

        // 监听输入文字
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Records the latest text; doSearch reads queryText rather than the EditText.
                textChangedFromUser = false;
                queryText = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change cancels the pending search and posts a new one 300 ms later. Typing
                // three characters 100 ms apart therefore runs doSearch once, 300 ms after the
                // third key.
                textChangedFromUser = true;
                uiHandler.removeMessages(286335522);
                uiHandler.sendEmptyMessageDelayed(
                        286335522,
                        300);
            }
        });

        // 监听结果列表
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // 如果已经清空数据，那么不应该继续处理
                if (!canClickItems) {
                    return;
                }

                // Search type 0: a row whose ucode starts with "BI" opens the plate list and
                // closes this screen. HTTP items open their url, and all other rows go through
                // openStockAt.
                if (searchType == 0) {
                    // Taps beyond the current docs are ignored, because the list can shrink
                    // between layout and click.
                    if (position < searchResult.docs.size()) {
                        // 进入分类版块
                        if (!TextUtils.isEmpty(searchResult.docs.get(position).ucode) && searchResult.docs.get(position).ucode.startsWith("BI")) {
                            MarketVo marketVo = new MarketVo(searchResult.docs.get(position).name, false, false, -1);
                            Bundle bundle = new Bundle();
                            bundle.putString("code", searchResult.docs.get(position).ucode);
                            bundle.putParcelable("market_vo", marketVo);
                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            intent.setClass(getActivity(), PlateListScreen.class);
                            startActivity(intent);
                            getActivity().finish();
                        } else {
                            if (searchResult.docs.get(position).isHttpItem) {
                                if (!TextUtils.isEmpty(searchResult.docs.get(position).ucode) && !TextUtils.isEmpty(searchResult.docs.get(position).name)) {
                                    SharedPrefsHelper.getInstance().putString2("keyboard_selfstock_name", searchResult.docs.get(position).ucode, searchResult.docs.get(position).name);
                                }

                                StockNavigator.openUrl(searchResult.docs.get(position).url, getActivity(), null, null);
                                getActivity().finish();
                            } else {
                                openStockAt(position);
                            }
                        }
                    }
                } else if (searchType == 1) {
                    // Search type 1 hands the picked stock to AddWarningActivity. The screen id is
                    // 8002 when Functions.getIndexPosition returns a non-negative index and 8001
                    // otherwise, then this screen closes.
                    Bundle bundle = new Bundle();
                    int idx = Functions.getIndexPosition(searchResult.docs.get(position).ucode) ;
                    if (idx >= 0) {
                        bundle.putInt("screenId", 8002);
                    } else {
                        bundle.putInt("screenId", 8001);
                    }
                    bundle.putString("name", searchResult.docs.get(position).name);
                    bundle.putString("code", searchResult.docs.get(position).ucode);
                    ((BaseActivity) getActivity()).startScreen(
                            AddWarningActivity.class, bundle);
                    getActivity().finish();
                }
            }
        });

        // Any touch on the list closes the custom keyboard. Returning false lets the list still
        // scroll and handle item clicks.
        resultListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                keyboardHelper.closeKeyboard();
                return false;
            }
        });
        resultListView.setOnScrollListener(new ScrollListener());

        // Fills the list with recently browsed stocks before anything is typed.
        requestBrowseStocks();

        Functions.statisticsUserAction("", 1178);

        // The handler is bound to the calling thread's looper, so messages posted from network
        // callbacks or the scroll thread are handled on that thread.
        Looper looper = Looper.myLooper();
        uiHandler = new UiHandler(looper);

        // Tab 0 loads self-selected stocks and any other tab loads browse history. labelIsSelf
        // remembers the choice, so clearing the box reloads the same list.
        labelMenu.setOnChangeListener(new LabelMenu.OnChangeListener() {
            @Override
            public void onSelected(int index) {
                if (index == 0) {
                    labelIsSelf = true;
                    // 自选股
                    requestSelfStocks();
                }  else {
                    labelIsSelf = false;
                    // 最近浏览
                    requestBrowseStocks();
                }
            }
        });

        keyboardNumeral.setOnClickListener(this);
        keyboardLetter.setOnClickListener(this);
        keyboardChinese.setOnClickListener(this);
        keyboardClose.setOnClickListener(this);
        // Hides the keyboard title when its bottom plus 400 px passes the screen height. Example:
        // with a 1920 px screen, a bottom of 1600 gives 2000 and the title is hidden; a bottom of
        // 1400 gives 1800, so it shows and may trigger the first-use tip.
        keyboardTitle.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom + 400 > screenHeight) {
                    keyboardTitle.setVisibility(View.INVISIBLE);
                } else {
                    keyboardTitle.setVisibility(View.VISIBLE);
                    showKeyboardTipIfNeeded();
                }
            }
        });
        Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);

        keyboardSpeech.setVisibility(View.GONE);

    }

    /**
     * Closes the custom keyboard before the fragment is hidden so it does not stay over the next
     * screen.
     */
    @Override
    public void beforeHidden() {
        keyboardHelper.closeKeyboard();
        super.beforeHidden();
    }

    /**
     * Asks for quotes of every self-selected code. The list id is the short 107; the extended form
     * 2990 writes an int flag, the plain form 2955 a short 0, and the code vector follows either
     * way.
     */
    public void requestSelfStocks() {
        PacketWriter writer;
        if (AppConfig.supportsExtendedStatus()) {
            writer = new PacketWriter(2990);
            writer.writeShort(107);
            // handleStockResponse compares the flag with this same value; 536870912 >>> 29 is 1,
            // so replies to this form carry one extra long status per record.
            writer.writeInt(536870912);
            writer.writeStringVector(selfStockManager.getSelfStockCodeVector());
        } else {
            writer = new PacketWriter(2955);
            writer.writeShort(107);
            writer.writeShort(0);
            writer.writeStringVector(selfStockManager.getSelfStockCodeVector());
        }
        BaseRequest request = new BatchRequest(writer);
        request.setListener(SearchStockFragment.this);
        NetworkManager.getInstance().sendRequest(request);
    }

    /**
     * Same packet layout as requestSelfStocks but with list id 106 and the browse-history codes,
     * so both replies share one parser.
     */
    public void requestBrowseStocks() {
        PacketWriter writer;
        if (AppConfig.supportsExtendedStatus()) {
            writer = new PacketWriter(2990);
            writer.writeShort(106);
            writer.writeInt(536870912);
            writer.writeStringVector(selfStockManager.getBrowseStockCodeVector());
        } else {
            writer = new PacketWriter(2955);
            writer.writeShort(106);
            writer.writeShort(0);
            writer.writeStringVector(selfStockManager.getBrowseStockCodeVector());
        }
        BaseRequest request = new BatchRequest(writer);
        request.setListener(SearchStockFragment.this);
        NetworkManager.getInstance().sendRequest(request);
    }


    /**
     * Finds the views in rootView, sets up the advert, the keyboard bar and KeyboardHelper2.
     * Nothing happens if rootView has not been inflated.
     */
    protected void initViews() {
        if (rootView == null) {
            return;
        }

        labelGroup = rootView.findViewById(R.id.label_group);
        labelMenu = (LabelMenu) rootView.findViewById(R.id.label_menu_view);

        searchResultLabel = (TextView) rootView.findViewById(R.id.label_search_result);
        AdvertView myAdvView = (AdvertView) rootView.findViewById(R.id.myAdvView);
        // The advert view gets its colours and advert code 104. When the host is an
        // AdvertBaseActivity, it manages the advert from then on.
        myAdvView.setColors(R.color.theme_advert_yellow, R.color.theme_advert_yellow, 0);
        myAdvView.setAdvCode(104);
        // Fragment中的广告交给宿主Activity管理
        if(getActivity() != null && getActivity() instanceof AdvertBaseActivity){
            ((AdvertBaseActivity)getActivity()).addAdvert(myAdvView);
        }
        searchEdit = (EditText) rootView.findViewById(R.id.edit);
        searchInputView = rootView.findViewById(R.id.searchstock_input);
        searchInputGroup = rootView.findViewById(R.id.input_viewgroup);

        recentStockLabel = (TextView) rootView.findViewById(R.id.label_recent_stock);

        // Search type 0 shows a single recent-stocks label; every other type shows the two-tab
        // menu that switches between self-selected and recent stocks.
        if (searchType != 0) {
            recentStockLabel.setVisibility(View.GONE);
            labelMenu.setVisibility(View.VISIBLE);
        } else {
            recentStockLabel.setVisibility(View.VISIBLE);
            labelMenu.setVisibility(View.GONE);
        }

        keyboardTitle = rootView.findViewById(R.id.keyboard_title);
        keyboardNumeral = (TextView) rootView.findViewById(R.id.keyboard_numeral);
        keyboardLetter = (TextView) rootView.findViewById(R.id.keyboard_letter);
        keyboardChinese = (TextView) rootView.findViewById(R.id.keyboard_chinese);
        keyboardClose = (ImageView) rootView.findViewById(R.id.keyboard_close);
        keyboardSpeech = (TextView) rootView.findViewById(R.id.keyboard_speech);

        Drawable drawable = getResources().getDrawable(R.drawable.speech_img);
        // Icon bounds follow densityScale. With a scale of 2.0, the drawable spans from x 5 to 40
        // and from y 0 to 64 pixels.
        drawable.setBounds(5, 0, (int) (20 * densityScale), (int)(32 * densityScale));
        keyboardSpeech.setCompoundDrawables(drawable, null, null, null);

        // Suppresses the system keyboard so focusing the box shows only the custom keyboard that
        // KeyboardHelper2 draws.
        disableSystemKeyboard();

        keyboardHelper = new KeyboardHelper2(getActivity(), getActivity(), searchEdit, rootView);
        // Type -1 hides the keyboard title; other types highlight the matching button and may show
        // the first-use tip. Confirm runs doSearch at once, skipping the 300 ms debounce.
        keyboardHelper.setListener(new KeyboardHelper2.KeyboardListener() {
            @Override
            public void onShowTypeChanged(int type) {
                if (type == -1) {
                    keyboardTitle.setVisibility(View.GONE);
                } else {
                    keyboardTitle.setVisibility(View.VISIBLE);
                    updateKeyboardButtons(type);
                    showKeyboardTipIfNeeded();
                }
            }

            @Override
            public void onConfirm() {
                doSearch();
            }
        });

        resultListView = (ListView) rootView.findViewById(R.id.searchstock_listview);
        cancelIcon = (ImageView) rootView.findViewById(R.id.searchstock_cancel);
        // Stays hidden until doSearch runs with non-empty text.
        cancelIcon.setVisibility(View.GONE);
    }

    /**
     * Brings the custom keyboard back with its last type whenever the fragment is shown again.
     */
    @Override
    public void show() {
        super.show();
        if (keyboardHelper != null) {
            keyboardHelper.setShowType(keyboardHelper.showType);
        }
    }

    /**
     * 更新软键盘 按钮颜色
     *
     * @param imType
     */
    private void updateKeyboardButtons(int imType) {
        // Only types 0, 1 and 2 change the selection; any other value, such as -1, leaves the
        // buttons as they were.
        if (imType == 0) {
            keyboardNumeral.setSelected(true);
            keyboardLetter.setSelected(false);
            keyboardChinese.setSelected(false);
        } else if (imType == 1) {
            keyboardNumeral.setSelected(false);
            keyboardLetter.setSelected(true);
            keyboardChinese.setSelected(false);
        } else if (imType == 2) {
            keyboardNumeral.setSelected(false);
            keyboardLetter.setSelected(false);
            keyboardChinese.setSelected(true);
        }
    }



    /**
     * Runs the search for the current text or restores the idle list. Results are always cleared
     * first, so old rows never mix with new ones.
     */
    public void doSearch() {

        clearSearchResult();

        // The length check uses the untrimmed text, so a box holding only spaces counts as
        // non-empty and sends an empty keyword after trim.
        if (queryText.length() > 0) {

            labelMenu.setVisibility(View.GONE);

            recentStockLabel.setVisibility(View.GONE);
            searchResultLabel.setVisibility(View.VISIBLE);

            cancelIcon.setVisibility(View.VISIBLE);

            // 特殊口令打开隐藏页面
            if (queryText.toString().equalsIgnoreCase("max911")) {
                ((BaseActivity) getActivity()).startScreen(ScrectScreen.class);

            } else if (queryText.toString().equalsIgnoreCase("shsj66")) {
                ((BaseActivity) getActivity()).startScreen(ScrectScreen3.class);

            } else {
                // Any other text becomes a binary search; the two fixed strings above open other
                // screens instead, ignoring case.
                requestSearch(queryText.toString().trim());
            }
        } else {
            // With an empty box, the recent label or tab menu is restored and its list reloaded.
            // This is skipped when skipTipFlag is set or when both label views are already
            // showing.
            if (!skipTipFlag && !(labelMenu.isShown() && recentStockLabel.isShown())) {
                if (searchType == 0) {
                    recentStockLabel.setVisibility(View.VISIBLE);
                } else {
                    labelMenu.setVisibility(View.VISIBLE);
                }
                searchResultLabel.setVisibility(View.GONE);
                if (labelIsSelf) {
                    // 自选股
                    requestSelfStocks();
                } else {
                    // 最近浏览
                    requestBrowseStocks();
                }
            }
            // Hides the clear button once the box is empty.
            if (cancelIcon.getVisibility() == View.VISIBLE) {
                cancelIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Empties the shared result, rebinds the adapter so no stale rows remain, and resets the page
     * counter.
     */
    private void clearSearchResult() {
        searchResult.cleanList();
        if (resultAdapter != null) {
            resultAdapter.updateData(searchResult);
        }
        scrollPage = 0;
    }

    /**
     * Recolours backgrounds, labels and the input box for the black or white theme. A null theme,
     * or a call before rootView exists, changes nothing.
     */
    @Override
    public void changeLookFace(LookFace skin) {
        super.changeLookFace(skin);

        if (skin == null) {
            return;
        }
        switch (skin) {
            case BLACK:
                if(rootView == null){
                    return;
                }
                rootView.setBackgroundColor(getResources().getColor(R.color.theme_black_market_list_bg));
                labelGroup.setBackgroundColor(getResources().getColor(R.color.theme_black_market_list_label_bg));
                recentStockLabel.setTextColor(getResources().getColor(R.color.theme_black_market_list_label_name));
                searchResultLabel.setTextColor(getResources().getColor(R.color.theme_black_market_list_label_name));
                labelMenu.setBackgroundColor(getResources().getColor(R.color.theme_black_market_list_label_bg));
                searchEdit.setTextColor(getResources().getColor(R.color.theme_black_market_list_item_stock_name));
                labelMenu.applyLookFace(skin);

                // The black theme leaves the input row transparent (colour 0) and relies on the
                // group background drawable.
                searchInputView.setBackgroundColor(0);
                searchInputGroup.setBackgroundResource(R.drawable.theme_black_search_input_bg);
                break;
            case WHITE:
                if(rootView == null){
                    return;
                }
                rootView.setBackgroundColor(getResources().getColor(R.color.theme_white_market_list_bg));
                labelGroup.setBackgroundResource(R.drawable.theme_white_market_label_bg);
                recentStockLabel.setTextColor(getResources().getColor(R.color.theme_white_market_list_label_name));
                searchResultLabel.setTextColor(getResources().getColor(R.color.theme_white_market_list_label_name));
                labelMenu.setBackgroundResource(R.drawable.theme_white_market_label_bg);
                searchEdit.setTextColor(getResources().getColor(R.color.theme_white_market_list_item_stock_name));
                labelMenu.applyLookFace(skin);

                searchInputView.setBackgroundColor(getResources().getColor(R.color.theme_white_market_list_label_bg));
                searchInputGroup.setBackgroundResource(R.drawable.theme_white_search_input_bg);
                break;
        }
    }

    /**
     * Set only by selfStockReceiver; doSearch then stops reloading the idle list when the box is
     * cleared.
     */
    private boolean skipTipFlag = false;

    /**
     * Opens the item at index through one of three screens. An index past the list, or an item
     * without a ucode, does nothing.
     */
    public void openStockAt(int index) {
        if (searchResult.docs.size() <= index || TextUtils.isEmpty(searchResult.docs.get(index).ucode)) {
            return;
        }

        // The stock is wrapped in a one-element vector because StockNavigator.openStockChart takes
        // a list plus a start position.
        Vector<StockVo> vector = new Vector<StockVo>();
        vector.add(new StockVo(searchResult.docs.get(index).name, searchResult.docs.get(index).ucode, 1, searchResult.docs.get(index).isLong));
        Bundle bundle = new Bundle();
        StockVo stockVo = vector.get(0);
        String code = stockVo.getCode();
        // Codes containing "BI" open the plate list; codes starting with "OF" open the fund chart,
        // marked as currency when the tag equals the money-fund string; all others open the stock
        // chart.
        if (code != null && code.contains("BI")) {
            MarketVo marketVo = new MarketVo(stockVo.getName(), false, false, -1);
            bundle.putString("code", stockVo.getCode());
            bundle.putParcelable("market_vo", marketVo);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            intent.setClass(getActivity(), PlateListScreen.class);
            startActivity(intent);
        } else if (code != null && code.startsWith("OF")) {
            Intent intent = new Intent(getActivity(), FundStockChartScreen.class);
            bundle.putString("code", code);
            bundle.putString("name", stockVo.getName());
            if (searchResult.docs.get(index).tag.equals(getResources().getString(R.string.MONEYFUND))) {
                bundle.putBoolean("is_currency", true);
            }
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        } else {
            bundle.putParcelable("stock_vo", vector.get(0));
            StockNavigator.openStockChart(getActivity(), vector, 0, bundle);
        }

        // When AppConfig.getFlag() returns 8650, the screen stays open and clicks are re-enabled;
        // for every other value the activity finishes.
        if(AppConfig.getFlag() != 8650){
            getActivity().finish();
        }else{
            canClickItems = true;
        }
    }

    /**
     * Sends the binary keyword search, using 3346 when extended status is supported and 2943
     * otherwise. The keyword is upper-cased first, so "pa" is sent as "PA" and kept in
     * lastRequestText.
     */
    public void requestSearch(String keyword) {
        requesting = true;
        int msg = AppConfig.supportsExtendedStatus() ? 3346 : 2943;
        PacketWriter writer = new PacketWriter(msg);
        lastRequestText = keyword.toUpperCase();
        writer.writeString(lastRequestText);
        BaseRequest request = new BatchRequest(writer);
        request.setListener(SearchStockFragment.this);
        NetworkManager.getInstance().sendRequest(request);
    }

    private ParamRequest httpSearchRequest;

    /**
     * HTTP fallback search. An empty keyword, or one shorter than three characters such as "AB",
     * sends nothing and leaves requesting untouched.
     */
    public void requestHttpSearch(String keyword) {
        if (TextUtils.isEmpty(keyword) || keyword.length() < 3) {
            return;
        }
        requesting = true;
        httpSearchRequest = new ParamRequest();
        httpSearchRequest.setUrl("https://stocksearch.example/stock/query?q=" + keyword);
        httpSearchRequest.setListener(SearchStockFragment.this);
        NetworkManager.getInstance().sendRequest(httpSearchRequest);
    }

    private ParamRequest huiSouRequest;

    /**
     * Upper-cased keyword of the latest binary search.
     */
    private String lastRequestText = "";

    // 输入框文字
    private CharSequence queryText = "";

    /**
     * False by default, so an empty box first reloads browse history until tab 0 is chosen.
     */
    private boolean labelIsSelf = false;

    /**
     * False until the first handler message runs. handleStockResponse turns it off again while it
     * rebuilds results.
     */
    private boolean canClickItems;

    /**
     * 搜索类型 0 查询股票，1 预警股票
     */
    private int searchType = 0;

    private TextView searchResultLabel, recentStockLabel;

    private ListView resultListView;
    private View labelGroup;
    /**
     * 股票搜索结果适配器
     */
    private SearchResultAdapter resultAdapter;
    /**
     * 自选股数据
     */
    private SelfSelectedStockManager selfStockManager;
    /**
     * uiHandler
     */
    private UiHandler uiHandler;

    /**
     * 是否是搜索内容变化造成的文本变更
     */
    private boolean textChangedFromUser;
    /**
     * 为0时唯一匹配的结果直接打开
     */
    private int searchMode;

    /**
     * Tint for row icons in the white theme, read from resources in init.
     */
    private int labelColor;

    private View searchInputView, searchInputGroup;

    private EditText searchEdit;
    private ImageView cancelIcon;// 清除输入内容
    /**
     * 键盘顶部
     */
    private View keyboardTitle;

    private TextView keyboardNumeral, keyboardLetter, keyboardChinese;

    // 收缩
    private ImageView keyboardClose;

    // 语音
    private TextView keyboardSpeech;

    /**
     * 软键盘辅助类
     */
    private KeyboardHelper2 keyboardHelper;

    /**
     * 提示框
     */
    private PopupWindow tipPopup = null;
    private View rootView;

    private LabelMenu labelMenu;
    /**
     * Display height read in initListeners for the keyboard-title check.
     */
    private int screenHeight;
    private float densityScale;// 按像素密度换算的缩放比例

    /**
     * Shows the keyboard tip only while the stored count is 0, with a 300 ms delay.
     * showKeyboardTip then raises the count to 1, so later calls do nothing; a negative stored
     * count is only raised by one.
     */
    private void showKeyboardTipIfNeeded() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        final SharedPreferences preferences = getActivity().getSharedPreferences(
                "SearchStockScreenNewFragment_MB", Context.MODE_PRIVATE);
        final int count = preferences.getInt("showCount", 0);
        if (count < 1) {
            if (count == 0) {
                keyboardChinese.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showKeyboardTip();
                    }
                }, 300);
            } else {
                preferences.edit().putInt("showCount", count + 1).commit();
            }
        }
    }

    /**
     * A transparent background together with outside-touchable lets a tap outside the popup
     * dismiss it.
     */
    private void initTipPopup() {
        tipPopup = new PopupWindow();
        tipPopup.setBackgroundDrawable(new ColorDrawable(0));
        tipPopup.setFocusable(true);
        tipPopup.setOutsideTouchable(true);
    }

    /**
     * Builds a bubble with text and a down arrow and shows it above the Chinese-keyboard button.
     * The stored count is raised before the popup is built, so the tip counts as shown even if
     * display later fails.
     */
    private void showKeyboardTip() {
        if (getActivity() == null || getActivity().isFinishing()
                || getActivity().getWindow().getDecorView() == null) {
            return;
        }
        final SharedPreferences preferences = getActivity().getSharedPreferences( "SearchStockScreenNewFragment_MB", Context.MODE_PRIVATE);
        int count = preferences.getInt("showCount", 0);
        preferences.edit().putInt("showCount", ++count).commit();
        RelativeLayout content = new RelativeLayout(getActivity());
        if (tipPopup == null) {
            initTipPopup();
        }
        final int dip10 = getResources().getDimensionPixelOffset(R.dimen.dip10);
        final int dip8 = getResources().getDimensionPixelOffset(R.dimen.dip8);
        TextView textView = new TextView(getActivity());
        // Ids taken from hashCode give the RelativeLayout rules below a view id to refer to.
        textView.setId(textView.hashCode());
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setText("想搜什么搜什么");
        textView.setSingleLine();
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(dip10, dip8, dip10, dip8);
        textView.setBackgroundResource(R.drawable.tip_popuwindow_bg);
        content.addView(textView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView arrow = new ImageView(getActivity());
        arrow.setId(arrow.hashCode());
        arrow.setImageDrawable(getResources().getDrawable(R.drawable.icon_tip_arrow_down));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.dip19),
                getResources().getDimensionPixelOffset(R.dimen.dip9));
        params.addRule(RelativeLayout.BELOW, textView.getId());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, textView.getId());
        // The negative top margin pulls the arrow up by one dip so it overlaps the bubble's edge.
        params.topMargin = -getResources().getDimensionPixelOffset(R.dimen.dip1);
        content.addView(arrow, params);
        content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The content is measured up front because the popup needs an explicit width and height
        // before it is shown.
        content.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipPopup.setHeight(content.getMeasuredHeight());
        tipPopup.setWidth(content.getMeasuredWidth());
        tipPopup.setContentView(content);

        // showAsDropDown places the popup below the anchor, so the y offset subtracts both heights
        // to lift it above the button. Example: a 60 px bubble and a 40 px button give -100,
        // putting the bubble's bottom at the button's top.
        tipPopup.showAsDropDown(keyboardChinese, -keyboardChinese.getWidth()/2 , -(content.getMeasuredHeight() + keyboardChinese.getHeight()));
        tipPopup.update();
    }

    /**
     * Parses the JSON body of httpSearchRequest. Found becomes firstNumFound, and each doc is
     * mapped to a SearchItem and appended. Then, as in the binary keyword search, a single exact
     * match may open directly; otherwise the list is redrawn.
     */
    public void parseHuiSouResult(final String content) {
        try {
            if (TextUtils.isEmpty(content)) {
                return;
            }

            com.google.gson.Gson parser = new com.google.gson.Gson();
            SearchHuiSouStockVo vo = parser.fromJson(content, SearchHuiSouStockVo.class);
            if (vo != null && vo.Data != null) {
                searchResult.firstNumFound = vo.Data.Found;
                if (vo.Data.Docs != null && vo.Data.Docs.size() > 0) {
                    List<SearchStockVo.SearchItem> list = new ArrayList<SearchStockVo.SearchItem>();
                    for (int i = 0; i < vo.Data.Docs.size(); i++) {
                        SearchStockVo.SearchItem item = new SearchStockVo.SearchItem();
                        SearchHuiSouStockVo.SearchStockData.StockData data = vo.Data.Docs.get(i);
                        item.ucode = data.Symbol;
                        item.name = data.Name;
                        // The display code comes from the short form of Code, while ucode keeps
                        // the full Symbol used for self-stock checks and navigation.
                        item.code = Functions.toShortCode(data.Code);
                        item.isMineStock = SelfSelectedStockManager.getInstance().isSelfStock(item.ucode);
                        item.tag = data.Category;
                        list.add(item);
                    }
                    searchResult.docs.addAll(list);
                }

                // In mode 0, a single exact match opens directly; any other outcome redraws the
                // list.
                if (searchMode == 0) {
                    // An exact match means the sole result's ucode, short code or name equals the
                    // trimmed query. A query of "ABC" with one result named "ABC" opens it
                    // directly; with search type 1 nothing is opened and no redraw is posted.
                    if (searchResult.docs.size() == 1 && !TextUtils.isEmpty(searchResult.docs.get(0).ucode) && !TextUtils.isEmpty(searchResult.docs.get(0).name) &&
                            (searchResult.docs.get(0).ucode.equals(queryText.toString().trim()) || searchResult.docs.get(0).code.equals(queryText.toString().trim()) || searchResult.docs.get(0).name.equals(queryText.toString().trim()))) {
                        // 进入分类版块或个股
                        if (searchType == 0) {
                            if (searchResult.docs.get(0).ucode.contains("BI")) {
                                MarketVo marketVo = new MarketVo(searchResult.docs.get(0).name, false, false, -1);
                                Bundle bundle = new Bundle();
                                bundle.putString("code", searchResult.docs.get(0).ucode);
                                bundle.putParcelable("market_vo", marketVo);
                                Intent intent = new Intent();
                                intent.putExtras(bundle);
                                intent.setClass(getActivity(), PlateListScreen.class);
                                startActivity(intent);
                                getActivity().finish();
                            } else {
                                openStockAt(0);
                            }
                        }
                    } else {
                        Message msg = Message.obtain(uiHandler, 572671044);
                        uiHandler.sendMessage(msg);
                    }
                } else {
                    Message msg = Message.obtain(uiHandler, 572671044);
                    uiHandler.sendMessage(msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the JSON body of the request held in huiSouRequest. It copies numFound and query,
     * marks each doc as an HTTP item with its self-stock state, appends it, and posts a redraw.
     */
    public void parseSearchResult(final String content) {
        try {
            if (TextUtils.isEmpty(content)) {
                return;
            }
            com.google.gson.Gson parser = new com.google.gson.Gson();
            SearchStockVo vo = parser.fromJson(content, SearchStockVo.class);
            if (vo != null && vo.docs != null) {
                searchResult.numFound = vo.numFound;
                searchResult.query = vo.query;
                for (SearchStockVo.SearchItem item : vo.docs) {
                    item.isMineStock = SelfSelectedStockManager.getInstance().isSelfStock(item.ucode);
                    item.isHttpItem = true;
                    searchResult.docs.add(item);
                }

                Message msg = Message.obtain(uiHandler, 1);
                uiHandler.sendMessage(msg);
                // Unlike the other parsers, this check ignores searchMode and accepts one or two
                // results, comparing only the first against the trimmed query.
                if ((searchResult.docs.size() == 1 || searchResult.docs.size() == 2)&& !TextUtils.isEmpty(searchResult.docs.get(0).ucode) && !TextUtils.isEmpty(searchResult.docs.get(0).name) &&
                        (searchResult.docs.get(0).ucode.equals(queryText.toString().trim()) || searchResult.docs.get(0).code.equals(queryText.toString().trim()) || searchResult.docs.get(0).name.equals(queryText.toString().trim()))) {
                    // 进入分类板块或个股
                    if (searchResult.docs.get(0).ucode.contains("BI")) {
                        MarketVo marketVo = new MarketVo(searchResult.docs.get(0).name, false, false, -1);
                        Bundle bundle = new Bundle();
                        bundle.putString("code", searchResult.docs.get(0).ucode);
                        bundle.putParcelable("market_vo", marketVo);
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        intent.setClass(getActivity(), PlateListScreen.class);
                        startActivity(intent);
                    } else {
                        if (searchResult.docs.get(0).isHttpItem && !TextUtils.isEmpty(searchResult.docs.get(0).ucode) && !TextUtils.isEmpty(searchResult.docs.get(0).name)) {
                            SharedPrefsHelper.getInstance().putString2("keyboard_selfstock_name", searchResult.docs.get(0).ucode, searchResult.docs.get(0).name);
                        }

                        openStockAt(0);
                    }
                    // After an exact match the activity closes, whichever screen was opened.
                    getActivity().finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes a reply by the identity of its request: huiSouRequest goes to parseSearchResult,
     * httpSearchRequest to parseHuiSouResult, and any ResponsePacket to handleStockResponse.
     */
    @Override
    public void handleResponse(NetRequest aRequest, NetResponse aResponse) {

        // Cleared before parsing so paging can trigger again even if parsing fails.
        requesting = false;

        if (aRequest == huiSouRequest) {

            try {
                RawResponse data = (RawResponse) aResponse;
                // The raw bytes are decoded with the platform default charset.
                String result = new String(data.getData());
                parseSearchResult(result);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (aRequest == httpSearchRequest) {
            try {
                RawResponse data = (RawResponse) aResponse;
                String result = new String(data.getData());
                parseHuiSouResult(result);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (aResponse instanceof ResponsePacket) {
            ResponsePacket response = (ResponsePacket) aResponse;
            handleStockResponse(response.getPayload());
        }
    }

    /**
     * A timeout only clears requesting; results already on screen stay.
     */
    @Override
    public void handleTimeout(NetRequest aRequest) {
        requesting = false;
    }

    /**
     * A network failure likewise only clears requesting.
     */
    @Override
    public void netException(NetRequest aRequest,
                             java.lang.Exception aException) {
        requesting = false;
    }

    /**
     * Decodes the binary replies by protocol: 2955/2990 for stock lists, 2943/3346 for keyword
     * search and 2939 for a single stock. Each parser fills searchResult and posts a handler
     * message; a parse error or an unknown protocol posts message 2, which only re-enables clicks.
     */
    public void handleStockResponse(ResponsePacket.Payload aPayload) {

        // Each packet replaces the whole result, so a list reply arriving after a search reply
        // overwrites it.
        clearSearchResult();

        byte[] data = aPayload.data;
        int protocol = aPayload.protocol;

        if (data == null) {
            return;
        }

        // An empty 2939 reply redraws an empty list.
        if (data.length == 0 && protocol == 2939) {
            canClickItems = false;

            Message msg = Message.obtain(uiHandler, 572671044);
            uiHandler.sendMessage(msg);
            return;
        }

        // Row clicks stay off from here until the handler runs the redraw message, so taps cannot
        // hit positions in a list being refilled.
        canClickItems = false;
        PacketReader reader = new PacketReader(data);

        // List replies start with a short, then the flag (an int for 2990, a short for 2955),
        // another short and a short record count.
        if (protocol == 2955 || protocol == 2990) {
            try {
                int baseResponse = reader.readShort();

                int searchFlag;
                if (protocol == 2990) {
                    searchFlag = reader.readInt();
                } else {
                    searchFlag = reader.readShort();
                }
                int otherFlag = reader.readShort();

                int total = reader.readShort();
                searchResult.firstNumFound = total;
                for (int i = 0; i < total; i++) {

                    SearchStockVo.SearchItem item = new SearchStockVo.SearchItem();

                    item.ucode = reader.readString();
                    item.name = reader.readString();
                    // Each record skips a byte, keeps the type byte, and skips six ints that this
                    // screen does not show.
                    reader.readByte();
                    int stkType = reader.readByte();
                    reader.readInt();
                    reader.readInt();
                    reader.readInt();
                    reader.readInt();
                    reader.readInt();
                    reader.readInt();

                    // Only the 2990 flag value that requestSelfStocks writes carries the extra
                    // long status; any other flag leaves stockExtendedStatus at its default.
                    if (searchFlag == 536870912) {
                        if (((searchFlag >>> 29) & 0x1) != 0) {
                            item.stockExtendedStatus = reader.readLong();
                        }
                    }

                    // The row tag comes from the type byte, the ucode prefix and the status, which
                    // getTypeLabel checks first.
                    item.tag = getTypeLabel(stkType, item.ucode,
                            item.stockExtendedStatus);
                    item.isMineStock = SelfSelectedStockManager.getInstance().isSelfStock(item.ucode);
                    item.code = Functions.toShortCode(item.ucode);

                    searchResult.docs.add(item);
                }

                Message msg = Message.obtain(uiHandler, 1);
                uiHandler.sendMessage(msg);
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
                reader.close();

                // Message 2 has no case in UiHandler and serves only to turn clicks back on.
                Message msg2 = Message.obtain(uiHandler, 2);
                uiHandler.sendMessage(msg2);
            }
        } else if (protocol == 2943 || protocol == 3346) {
            try {
                // A count of -1 starts the HTTP fallback search when it is enabled. firstNumFound
                // then becomes -1 and the loop reads no records.
                int total = reader.readShort();
                if (total == -1 && AppConfig.isHttpSearchEnabled()) {
                    requestHttpSearch(queryText.toString().trim());
                }
                searchResult.firstNumFound = total;
                for (int i = 0; i < total; i++) {
                    SearchStockVo.SearchItem item = new SearchStockVo.SearchItem();

                    String stkCode = reader.readString();
                    String stkName = reader.readString();
                    int type = reader.readByte();
                    // 3346 records add a byte, two ints and a long status after the type byte;
                    // 2943 records end at the type byte.
                    if (protocol == 3346) {
                        reader.readByte();
                        reader.readInt();
                        reader.readInt();
                        item.stockExtendedStatus = reader.readLong();// 扩展状态
                    }

                    item.ucode = stkCode;
                    item.name = stkName;
                    item.code = Functions.toShortCode(stkCode);
                    item.isMineStock = SelfSelectedStockManager.getInstance().isSelfStock(item.ucode);
                    item.tag = getTypeLabel(type, item.ucode,
                            item.stockExtendedStatus);
                    searchResult.docs.add(item);
                }

                // Mode 0 opens a single exact match directly, while other results are redrawn.
                // Search type 1 with an exact match neither opens nor redraws.
                if (searchMode == 0) {
                    if (searchResult.docs.size() == 1 && !TextUtils.isEmpty(searchResult.docs.get(0).ucode) && !TextUtils.isEmpty(searchResult.docs.get(0).name) &&
                            (searchResult.docs.get(0).ucode.equals(queryText.toString().trim()) || searchResult.docs.get(0).code.equals(queryText.toString().trim()) || searchResult.docs.get(0).name.equals(queryText.toString().trim()))) {
                        // 进入分类版块或个股
                        if (searchType == 0) {
                            if (searchResult.docs.get(0).ucode.contains("BI")) {
                                MarketVo marketVo = new MarketVo(searchResult.docs.get(0).name, false, false, -1);
                                Bundle bundle = new Bundle();
                                bundle.putString("code", searchResult.docs.get(0).ucode);
                                bundle.putParcelable("market_vo", marketVo);
                                Intent intent = new Intent();
                                intent.putExtras(bundle);
                                intent.setClass(getActivity(), PlateListScreen.class);
                                startActivity(intent);
                                getActivity().finish();
                            } else {
                                openStockAt(0);
                            }
                        }
                    } else {
                        Message msg = Message.obtain(uiHandler, 572671044);
                        uiHandler.sendMessage(msg);
                    }
                } else {
                    Message msg = Message.obtain(uiHandler, 572671044);
                    uiHandler.sendMessage(msg);
                }
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
                reader.close();

                Message msg2 = Message.obtain(uiHandler, 2);
                uiHandler.sendMessage(msg2);
            }
        } else if (protocol == 2939) {
            // A 2939 reply holds one record: code, name, type byte, then skipped byte, short and
            // five ints, and finally an isLong byte.
            try {
                SearchStockVo.SearchItem item = new SearchStockVo.SearchItem();
                String stkCode = reader.readString();
                String stkName = reader.readString();
                int stkType = reader.readByte();
                reader.readByte();
                reader.readShort();
                reader.readInt();
                reader.readInt();
                reader.readInt();
                reader.readInt();
                reader.readInt();
                // Only a byte equal to 1 marks the stock as long; any other value gives false.
                int isLong = reader.readByte();
                item.ucode = stkCode;
                item.name = stkName;
                item.code = Functions.toShortCode(stkCode);
                item.tag = getTypeLabel(stkType, item.ucode, 0L);
                item.isMineStock = SelfSelectedStockManager.getInstance().isSelfStock(item.ucode);
                item.isLong = isLong == 1;
                searchResult.docs.add(item);
                // A single record sets firstNumFound to 1, which ScrollListener compares with
                // docs.size() and numFound.
                searchResult.firstNumFound = 1;
                Message msg = Message.obtain(uiHandler, 1);
                uiHandler.sendMessage(msg);
                if (searchMode == 0) {
                    if (!TextUtils.isEmpty(searchResult.docs.get(0).ucode) && !TextUtils.isEmpty(searchResult.docs.get(0).name) &&
                            (searchResult.docs.get(0).ucode.equals(queryText.toString().trim()) || searchResult.docs.get(0).code.equals(queryText.toString().trim()) || searchResult.docs.get(0).name.equals(queryText.toString().trim()))) {
                        // 进入分类版块或个股
                        if (searchType == 0) {
                            if (searchResult.docs.get(0).ucode.contains("BI")) {
                                MarketVo marketVo = new MarketVo(searchResult.docs.get(0).name, false, false, -1);
                                Bundle bundle = new Bundle();
                                bundle.putString("code", searchResult.docs.get(0).ucode);
                                bundle.putParcelable("market_vo", marketVo);
                                Intent intent = new Intent();
                                intent.putExtras(bundle);
                                intent.setClass(getActivity(), PlateListScreen.class);
                                startActivity(intent);
                                getActivity().finish();
                            } else {
                                openStockAt(0);
                            }
                        }
                    } else {
                        Message msg2 = Message.obtain(uiHandler, 572671044);
                        uiHandler.sendMessage(msg2);
                    }
                }
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
                reader.close();

                Message msg2 = Message.obtain(uiHandler, 2);
                uiHandler.sendMessage(msg2);
            }
        } else {
            // Unknown protocols are not parsed; the reader is closed and clicks are re-enabled
            // through message 2.
            reader.close();

            Message msg2 = Message.obtain(uiHandler, 2);
            uiHandler.sendMessage(msg2);
        }
    }

    /**
     * Handles the clear button and the keyboard bar. The numeral, letter and Chinese buttons
     * switch the keyboard to types 0, 1 and 2 and log a statistics action id each.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clearing the text fires the watcher, so a debounced doSearch with an empty box restores
        // the idle list.
        if (id == R.id.searchstock_cancel) {
            // 删除输入文字
            queryText = "";
            searchEdit.setText("");

        } else if (id == R.id.keyboard_numeral) {
            Functions.statisticsUserAction("", 20364);
            keyboardHelper.setShowType(0);
        } else if (id == R.id.keyboard_letter) {
            Functions.statisticsUserAction("", 20365);
            keyboardHelper.setShowType(1);
        } else if (id == R.id.keyboard_chinese) {
            Functions.statisticsUserAction("", 20366);
            keyboardHelper.setShowType(2);
        } else if (id == R.id.keyboard_close) {
            keyboardHelper.closeKeyboard();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Closes the custom keyboard on rotation or other configuration changes so it is not drawn
        // with the old layout.
        keyboardHelper.closeKeyboard();
    }

    /**
     * 禁止弹出系统软键盘
     */
    private void disableSystemKeyboard() {
        // API 10 and below drop the input type entirely; newer versions keep the input type, hide
        // the soft input for the window and turn off show-on-focus through reflection.
        if (Build.VERSION.SDK_INT <= 10) {
            searchEdit.setInputType(0);

        } else {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // If the reflective call fails, the exception is printed and the window-level hide
            // setting still applies.
            try {
                Class<EditText> cls2 = EditText.class;
                Method setShowSoftInputOnFocus = cls2.getMethod(
                        "setSoftInputShownOnFocus", boolean.class);
                setShowSoftInputOnFocus
                        .setAccessible(true);
                setShowSoftInputOnFocus.invoke(searchEdit, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in init; the receiver stays active for the fragment's whole
        // life.
        getActivity().unregisterReceiver(selfStockReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be assigned before init, because initViews returns early while it is null.
        rootView = inflater.inflate(R.layout.search_stock_screen_new_fragment, null);
        init();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Back closes the custom keyboard if it is open and otherwise finishes the activity. Every
     * path returns false.
     */
    public boolean handleKeyBack(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (keyboardHelper != null && keyboardHelper.isShowing()) {
                keyboardHelper.closeKeyboard();
                return false;
            }
            getActivity().finish();
            return false;
        } else {
            return false;
        }
    }

    /**
     * Chooses the row tag text. The Bj status check comes first and overrides the type; type 0/1
     * and 16 pick by ucode prefix, where the first matching prefix wins; 10 and 11 return literal
     * text.
     */
    private String getTypeLabel(int type, String ucode, long stockExtendedStatus) {
        int typeNameId = 0;

        if (Functions.isBjStock(stockExtendedStatus)) {
            return getResources().getString(R.string.bjs);
        }

        switch (type) {
            case 0:
            case 1:
                // An empty ucode, or a prefix not listed, leaves typeNameId at 0, so the method
                // returns an empty tag.
                if (!TextUtils.isEmpty(ucode)) {
                    if (ucode.startsWith("SH")) {
                        typeNameId = R.string.huA;
                    } else if (ucode.startsWith("SZ")) {
                        typeNameId = R.string.shenA;
                    } else if (ucode.startsWith("BX")) {
                        typeNameId = R.string.shangH;
                    } else if (ucode.startsWith("ZH")) {
                        typeNameId = R.string.shenH;
                    } else if (ucode.startsWith("HK")) {
                        typeNameId = R.string.ganggu;
                    } else if (ucode.startsWith("HH")) {
                        typeNameId = R.string.hugangtong;
                    } else if (ucode.startsWith("NS")
                            || ucode.startsWith("NY")) {
                        typeNameId = R.string.meigu;
                    } else if (ucode.startsWith("HZ")) {
                        typeNameId = R.string.shengangtong;
                    } else if (ucode.startsWith("SO")) {
                        typeNameId = R.string.xinsanban;
                    } else if (ucode.startsWith("BI")) {
                        typeNameId = R.string.bankuai;
                    } else if (ucode.startsWith("LS")){
                        typeNameId = R.string.yinggu;
                    } else if (ucode.startsWith("LT")){
                        typeNameId = R.string.gdr;
                    } else if (ucode.startsWith("IX")){
                        typeNameId = R.string.zhishu;
                    } else if (ucode.startsWith("BJ")){
                        typeNameId = R.string.bjs;
                    }
                }
                break;
            case 2:
                typeNameId = R.string.jijin;
                break;
            case 3:
                typeNameId = R.string.zhaiquan;
                break;
            // Type 4 and any unlisted type also fall through to the empty tag.
            case 4:
                break;
            case 5:
                typeNameId = R.string.xzq;
                break;
            case 6:
                typeNameId = R.string.waihui;
                break;
            case 7:
                typeNameId = R.string.qihuo;
                break;
            case 8:
                typeNameId = R.string.qizhi;
                break;
            case 9:
                typeNameId = R.string.rgz;
                break;
            case 42:
                typeNameId = R.string.REITs;
                break;
            case 10:
                return "ETF";
            case 11:
                return "LOF";
            case 12:
                typeNameId = R.string.zhuanzhai;
                break;
            case 13:
                typeNameId = R.string.xintuo;
                break;
            case 14:
                typeNameId = R.string.quanzheng;
                break;
            case 15:
                typeNameId = R.string.huigou;
                break;
            // Type 16 checks only four prefixes; other codes of this type get no tag.
            case 16:
                if (!TextUtils.isEmpty(ucode)) {
                    if (ucode.startsWith("SH")) {
                        typeNameId = R.string.huB;
                    } else if (ucode.startsWith("SZ")) {
                        typeNameId = R.string.shenB;
                    } else if (ucode.startsWith("BX")) {
                        typeNameId = R.string.shangH;
                    } else if (ucode.startsWith("ZH")) {
                        typeNameId = R.string.shenH;
                    }
                }
                break;
            case 17:
                typeNameId = R.string.shangpin;
                break;
            case 19:
                typeNameId = R.string.STOCKFUND;
                break;
            case 20:
                typeNameId = R.string.BONDFUND;
                break;
            case 21:
                typeNameId = R.string.HYBRIDFUND;
                break;
            case 22:
                typeNameId = R.string.CPTPSVFUND;
                break;
            case 23:
                typeNameId = R.string.MONEYFUND;
                break;
            default:
                break;
        }

        // Zero means no resource was chosen, so the empty string is returned.
        if (typeNameId != 0) {
            return getResources().getString(typeNameId);
        }
        return "";
    }
}

/*
 * Base for bond market table screens: it inflates a layout with a header, a table and optional
 * child header and bottom views, then builds the table's columns from a column config. On activity
 * creation it copies header names and column clickability from that config and resolves the sort
 * column from a preset sequenceID. It then wires table listeners that hand paging to subclasses
 * and re-sort on header clicks. sortColumn, sequenceID, sortType and startIndex are shared with
 * subclasses, which read them when building requests. onCreateView must bind the views before
 * onActivityCreated uses header and mTableLayout.
 */
package com.android.dazhihui.ui.widget.stockchart.bond.fragments;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.dazhihui.R;
import com.android.dazhihui.AppConfig;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.widget.ColumnOffsetUtil;
import com.android.dazhihui.util.HeaderConfigFactory;
import com.android.dazhihui.util.StockNavigator;

import java.util.List;
import java.util.Vector;

/**
 * 债券市场列表基座
 * */
public abstract class BaseMarketBondListFragment extends BaseFragment implements DzhHeader.HeaderListener, DzhHeader.ChildClickListener {

    //表格
    protected TableLayoutGroup mTableLayout;
    //标题栏
    protected DzhHeader header;

    /**
     * Containers that receive the optional child views supplied by getChildHeaderLayout and
     * getChildBottomLayout.
     */
    private LinearLayout llHeader;
    private LinearLayout llBottom;
    //表格title数组
    protected String[] headerNames;
    //是否可点击数组
    private boolean[] columnClickArray;
    //表格排序编号
    protected int sequenceID;
    //请求长度
    protected int requestLength;
    //表格的排序字段
    protected int sortColumn;
    //表格字段id数组
    private int[] sequenceIdArray;
    //表格的排序类型
    protected byte sortType;
    //Handler消息类型
    protected static final int REQUEST_AUTO_MSG = 0x77;
    //自动刷新Handler
    private Handler mHandler;
    /**
     * Column config resolved in onActivityCreated, either from the subclass or from the shared
     * bond market entry.
     */
    private HeaderConfigFactory.MarketInfo config;
    //标识滑动开始位置
    private int startIndex;
    private boolean mFirst = true;


    /**
     * Defaults before any config is read. requestLength is later overwritten from ConfigManager,
     * and sortType 1 makes setSortColumn receive false, because that flag is sortType == 0.
     */
    public BaseMarketBondListFragment() {
        sortType = 1;
        sequenceID = 0;
        requestLength = 30;
        sortColumn = 0;
        startIndex = 0;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs before the config is read, so a subclass can preset sequenceID or sortType here and
        // have it picked up by the column search below.
        beforeOnActivityCreated();
        header.setOnHeaderButtonClickListener(this);
        header.setup(getActivity(), this);
        config = getChildHeaderConfig();
        // When the subclass supplies no config, the shared "债券市场" market info is used instead.
        if (config == null) {
            config = HeaderConfigFactory.getMarketInfo("债券市场");
        }
        if (config != null) {
            boolean isFound = false;
            config.prepare();
            //获取标题栏名字
            String[] names = config.getHeaderNames();
            // Copies the config arrays element by element, so later writes to these fields do not
            // change the config's own arrays.
            headerNames = new String[names.length];
            for (int i = 0; i < names.length; i++) {
                headerNames[i] = names[i];
            }
            //标题是否可点击
            boolean[] clickable = config.getColumnClickable();
            columnClickArray = new boolean[clickable.length];
            for (int i = 0; i < clickable.length; i++) {
                columnClickArray[i] = clickable[i];
            }
            sequenceIdArray = config.getSequenceIds();
            // A sequenceID of 0 counts as no preset and skips the search. For example, with ids
            // {0, 12, 15} and sequenceID 15, sortColumn becomes 2.
            if (sequenceIdArray != null && sequenceID != 0) {
                for (int i = 0; i < sequenceIdArray.length; i++) {
                    if (sequenceID == sequenceIdArray[i]) {
                        sortColumn = i;
                        isFound = true;
                        break;
                    }
                }
            }
            // Falls back to the config's default column and its id. getSequenceIdByColumn yields 0
            // if that column has no id.
            if (!isFound) {
                sortColumn = config.getDefaultSortColumn();
                sequenceID = getSequenceIdByColumn(sortColumn);
            }
        }

        requestLength = ConfigManager.getInstance().getRequestLength();
        initTabGroup();
        // The handler is only created when a subclass opts in. Otherwise mHandler stays null, and
        // startLoopRequest, stopLoopRequest and onFragmentChanged do nothing.
        if (needAutoRequest()) {
            initAutoRequest();
        }
    }

    /**
     * 初始化自动刷新
     */
    private void initAutoRequest() {
        // Each REQUEST_AUTO_MSG triggers a request starting at the current scroll position. It
        // then drops any pending duplicate and reschedules itself, so a refresh setting of 5
        // seconds gives a 5000 ms delay. Returning false leaves the message unclaimed by the
        // callback.
        mHandler = new Handler(msg -> {
            if (msg.what == REQUEST_AUTO_MSG) {
                autoLoopRequest(startIndex);
                mHandler.removeMessages(REQUEST_AUTO_MSG);
                mHandler.sendEmptyMessageDelayed(REQUEST_AUTO_MSG, ConfigManager.getInstance().getAutoRefreshSeconds() * 1000);

            }
            return false;
        });
    }


    /**
     * 初始化表格
     */
    private void initTabGroup() {
        // Resets rows and loading mode before columns, headers, alignment and sort state are
        // applied from the fields set in onActivityCreated.
        mTableLayout.clearData();
        mTableLayout.setContinuousLoading(false);
        //列表标题栏是否显示底部分割线
        mTableLayout.setHeaderHaveBottomDividerLine(false);
        mTableLayout.setFirstColomnMaxWidth(0.4f);
        //设置标题栏点击标志数组
        mTableLayout.setColumnClickable(columnClickArray);
        //设置表头名称
        mTableLayout.setHeaderColumn(headerNames);
        //设置列对齐方式
        mTableLayout.setColumnAlign(Paint.Align.CENTER);
        //设置第一列表头对齐方式
        mTableLayout.setFirstColumnHeadAlign(Paint.Align.CENTER);

        // Marks the sort column, with the boolean true only when sortType is 0.
        mTableLayout.setSortColumn(sortColumn, sortType == 0);
        mTableLayout.changeLookFace(AppConfig.getInstance().getLookFace());
        //设置上下加载监听
        mTableLayout.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
            @Override
            public void loadingDown(int firstVisibleItem) {
                // Paging is delegated to subclasses, which know their own request format.
                sendChildLoadDownRequest(firstVisibleItem);
            }

            @Override
            public void loadingUp() {
                sendChildLoadUpRequest();
            }
        });

        //设置滚动监听
        mTableLayout.setOnContentScrollChangeListener(new TableLayoutGroup.ContentScrollListener() {
            @Override
            public void onScrollYChange(int lastYEnd, int preYStart) {
                // Remembers the first visible row so the auto-refresh loop requests the range
                // currently on screen.
                startIndex = leadingColumnOffset(lastYEnd);
            }

            @Override
            public int leadingColumnOffset(int lastYEnd) {
                return ColumnOffsetUtil.leadingColumnOffset(this, lastYEnd);
            }
        });

        //设置表格的单击事件
        mTableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {

            @Override
            public void onTableHeaderClick(int column) {
                // Clicking the already sorted column flips sortType between 0 and 1, while a new
                // column starts at 0. For example, sequenceID 12 with sortType 0 clicked again
                // becomes sortType 1. The table is then cleared and refreshed with the new order.
                int sequenceId = getSequenceIdByColumn(column);
                if (sequenceID == sequenceId) {
                    sortType = (byte) (sortType == 0 ? 1 : 0);
                } else {
                    sortType = 0;
                    sequenceID = sequenceId;
                }
                mTableLayout.setSortColumn(column, sortType == 0);
                mTableLayout.clearData();
                refresh();
            }

            @Override
            public void onTablePlateClick(TableLayoutGroup.TableRow2 rowModel) {
                // The list starts with the clicked row, built with unusual set to false, followed
                // by every row in the table model. Index 0 is opened.
                Vector<StockVo> stockVoList = new Vector<>();
                StockVo stockVo = new StockVo(rowModel.data[0], (String) rowModel.extras[0], rowModel.stockType, false);
                stockVoList.add(stockVo);
                List<TableLayoutGroup.TableRow2> dataModel = mTableLayout.getDataModel();
                for (TableLayoutGroup.TableRow2 rowModel2 : dataModel) {
                    StockVo stockVo2 = new StockVo(rowModel2.data[0], (String) rowModel2.extras[0], rowModel2.stockType, rowModel2.unusual);
                    stockVoList.add(stockVo2);
                }
                Bundle bundle = new Bundle();
                bundle.putParcelable("stock_vo", stockVoList.get(0));
                StockNavigator.openStockChart(getActivity(), stockVoList, 0, bundle);

            }

            @Override
            public void onTableRowClick(TableLayoutGroup.TableRow2 rowModel, int row) {
                // Rows are matched by reference. If none matches, currPosition stays 0 and the
                // first row is opened, with the full list passed along for paging in the chart
                // screen.
                int currPosition = 0;
                List<TableLayoutGroup.TableRow2> dataModel = mTableLayout.getDataModel();
                Vector<StockVo> stockVoList = new Vector<>();
                //遍历行数获取其id和name组合成stockvo对象传到详情页
                for (int i = 0; i < dataModel.size(); i++) {
                    TableLayoutGroup.TableRow2 tableRow = dataModel.get(i);
                    if (tableRow == rowModel) {
                        //找到当前行
                        currPosition = i;
                    }
                    StockVo stockVo = new StockVo(tableRow.data[0], (String) tableRow.extras[0], tableRow.stockType, tableRow.unusual);
                    stockVoList.add(stockVo);
                }
                Bundle bundle = new Bundle();
                StockVo stockVo = stockVoList.get(currPosition);
                bundle.putParcelable("stock_vo", stockVo);
                StockNavigator.openStockChart(getActivity(), stockVoList, currPosition, bundle);
            }

            @Override
            public void onTableColumnClick(TableLayoutGroup.TableRow2 rowModel, int textcol, int row) {

            }
        });
    }


    /**
     * Binds the views from the inflated layout and appends any child-supplied views to the header
     * and bottom containers.
     */
    private void initView(View view) {
        header = view.findViewById(R.id.header);
        llHeader = view.findViewById(R.id.ll_header);
        mTableLayout = view.findViewById(R.id.table_tableLayout);
        llBottom = view.findViewById(R.id.ll_bottom);

        View childHeaderLayout = getChildHeaderLayout();
        if (childHeaderLayout != null) {
            llHeader.addView(childHeaderLayout);
        }

        View childBottomLayout = getChildBottomLayout();
        if (childBottomLayout != null) {
            llBottom.addView(childBottomLayout);
        }
        LookFace lookFace = AppConfig.getInstance().getLookFace();
        mTableLayout.changeLookFace(lookFace);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, as the fragment host adds the returned view
        // itself.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.base_market_bond_list_fragment, container, false);
        initView(view);
        return view;
    }

    @Override
    public void netException(NetRequest request, Exception e) {
        super.netException(request, e);
        if (mTableLayout != null) {
            mTableLayout.finishLoading();
        }
        if (header != null) {
            header.stopRefresh();
        }
    }

    /**
     * 超时关闭刷新
     *
     * @param request 请求
     */
    @Override
    public void handleTimeout(NetRequest request) {
        // Same cleanup as netException, for requests that time out.
        super.handleTimeout(request);
        if (mTableLayout != null) {
            mTableLayout.finishLoading();
        }
        if (header != null) {
            header.stopRefresh();
        }
    }

    @Override
    public void onFragmentChanged(boolean hidden) {
        // Restarts the refresh loop when the fragment becomes visible and stops it when it is
        // hidden. This only applies once initAutoRequest has created the handler.
        super.onFragmentChanged(hidden);
        if (mHandler != null) {
            if (!hidden) {
                startLoopRequest();
            } else {
                stopLoopRequest();
            }
        }
    }

    protected void startLoopRequest() {
        if (mHandler != null) {
            // Removing pending messages first keeps a single loop running, and sending with no
            // delay makes the first refresh happen immediately.
            mHandler.removeMessages(REQUEST_AUTO_MSG);
            mHandler.sendEmptyMessage(REQUEST_AUTO_MSG);
        }
    }

    protected void stopLoopRequest() {
        if (mHandler != null) {
            mHandler.removeMessages(REQUEST_AUTO_MSG);
        }
    }

    /**
     * Called when the table asks for rows further down, with the first visible row index.
     */
    protected abstract void sendChildLoadDownRequest(int firstVisibleItem);

    /**
     * Called when the table asks for rows above the current data.
     */
    protected abstract void sendChildLoadUpRequest();

    protected void beforeOnActivityCreated() {

    }

    /**
     * Default does nothing. Subclasses that return true from needAutoRequest send their refresh
     * request from here.
     */
    protected void autoLoopRequest(int startIndex) {

    }

    protected boolean needAutoRequest() {
        return false;
    }

    protected void moveTableLayout() {
    }

    /**
     * Returns 0 when there are no ids or the column is out of range.
     */
    private int getSequenceIdByColumn(int column) {
        int sequenceId = 0;
        int[] sequenceIdArray = this.sequenceIdArray;
        if (sequenceIdArray != null && column >= 0 && column < sequenceIdArray.length) {
            sequenceId = sequenceIdArray[column];
        }
        return sequenceId;
    }

    /**
     * onDestroyView 时销毁消息传输
     */
    @Override
    public void onDestroyView() {
        // Pending refreshes are removed before the handler is dropped, so no queued message fires
        // after the view is gone. Later start and stop calls become no-ops.
        super.onDestroyView();
        stopLoopRequest();
        mHandler = null;
    }

    /**
     * A null return selects the shared bond market config in onActivityCreated.
     */
    protected HeaderConfigFactory.MarketInfo getChildHeaderConfig() {
        return null;
    }

    protected View getChildHeaderLayout() {
        return null;
    }

    protected View getChildBottomLayout() {
        return null;
    }
}

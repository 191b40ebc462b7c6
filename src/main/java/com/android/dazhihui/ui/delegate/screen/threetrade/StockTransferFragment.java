/*
 * Shows, in a RecyclerView, the stock list that a NewStockRequester loads for one transfer type.
 * onCreateView inflates the layout, finds the list and calls initList. initList reads the type
 * from the arguments, sets up the list, registers a listener and only then sends the request. The
 * listener's callbacks show and dismiss the loading dialog, switch the list background between the
 * no-record drawable and transparent, and fill one adapter that is created on the first loaded
 * result.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.domain.ThreeTradeNewStock;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.threetrade.adapter.NewStockAdapter;

import java.util.List;

public class StockTransferFragment extends DelegateFragment {
    private NewStockAdapter stockAdapter;
    private NewStockRequester stockLoader;
    private int transferType;
    private RecyclerView recyclerView;

    /**
     * Gives every item the same bottom gap, taken as a pixel size from the dip10 dimension when
     * the decoration is built, and paints each item white.
     */
    public class ItemSpaceDecoration extends RecyclerView.ItemDecoration {
        private int bottomOffset;

        public ItemSpaceDecoration(Context context) {
            this.bottomOffset = context.getResources().getDimensionPixelSize(R.dimen.dip10);
        }

        @Override
        public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
            super.getItemOffsets(rect, view, recyclerView, state);
            // Only the bottom offset is overridden, so the other three sides keep what the super
            // call set.
            rect.bottom = this.bottomOffset;
            view.setBackgroundColor(StockTransferFragment.this.getResources().getColor(R.color.white));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.three_trade_stock_transfer_layout, container, false);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        initList();
        return view;
    }

    private void initList() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt yields 0 when the arguments exist but hold no "type" key, so 4097 is
            // used only when there are no arguments at all.
            this.transferType = bundle.getInt("type");
        } else {
            this.transferType = 4097;
        }
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The decoration is added once per initList call, and initList runs from onCreateView, so
        // every view creation adds one more.
        this.recyclerView.addItemDecoration(new ItemSpaceDecoration(getActivity()));
        this.stockLoader = new NewStockRequester();
        // The listener must be set before requestNewStockList, so that onSend and the later
        // callbacks reach this fragment.
        this.stockLoader.setListener(new NewStockRequester.StockListListener() {

            @Override
            public void onStockListLoaded(List<ThreeTradeNewStock> data) {
                // Clears the no-record background that an earlier onEmpty may have set before the
                // list is shown.
                StockTransferFragment.this.recyclerView.setBackgroundResource(R.color.transparent);
                // The adapter is built once, with the transfer type read in initList; later
                // results only replace its stocks through setStocks.
                if (StockTransferFragment.this.stockAdapter == null) {
                    StockTransferFragment stockTransferFragment = StockTransferFragment.this;
                    stockTransferFragment.stockAdapter = new NewStockAdapter(stockTransferFragment.transferType, StockTransferFragment.this.getActivity());
                    StockTransferFragment.this.recyclerView.setAdapter(StockTransferFragment.this.stockAdapter);
                }
                StockTransferFragment.this.stockAdapter.setStocks(data);
            }

            @Override
            public void onSend() {
                StockTransferFragment.this.getLoadingDialog().show();
            }

            @Override
            public void onEmpty() {
                StockTransferFragment.this.recyclerView.setBackgroundResource(R.drawable.norecord);
            }

            @Override
            public void onResponse() {
                StockTransferFragment.this.getLoadingDialog().dismiss();
            }
        });
        this.stockLoader.requestNewStockList(this.transferType);
    }
}

/*
 * Shows one record of the stock data value object as a row of five text fields. The constructors
 * chain down to the three-argument one, which inflates the row layout into this view and caches
 * the five text views. setData then copies the record's values into them.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.market.HHStkVo;

public class HHStkDataView extends RelativeLayout{

    private TextView timeView;
    private TextView buyView;
    private TextView sellView;
    private TextView initVolView;
    private TextView curVolView;

    public HHStkDataView(Context context) {
        this(context,null);
    }

    /**
     * Overwrites all five fields in one call, so vo must be non-null; each value is passed to
     * setText exactly as given.
     */
    public void setData(HHStkVo vo)
    {
        timeView.setText(vo.time);
        buyView.setText(vo.buy);
        sellView.setText(vo.sell);
        initVolView.setText(vo.initVol);
        curVolView.setText(vo.curVol);
    }

    public HHStkDataView(Context context,AttributeSet attrsSet){
        this(context,attrsSet,0);
    }

    public HHStkDataView(Context context,AttributeSet attrsSet,int defStyle){
        super(context,attrsSet,defStyle);

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.hh_stock_view,this);
        timeView = (TextView)v.findViewById(R.id.time);
        buyView = (TextView)v.findViewById(R.id.buy);
        sellView = (TextView)v.findViewById(R.id.sell);
        initVolView = (TextView)v.findViewById(R.id.initVol);
        curVolView = (TextView)v.findViewById(R.id.curVol);
    }
}

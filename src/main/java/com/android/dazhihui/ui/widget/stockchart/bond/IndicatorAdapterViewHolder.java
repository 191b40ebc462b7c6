/*
 * Holds one list item view and caches its tab label, which the constructor looks up once by the
 * R.id.text id.
 */
package com.android.dazhihui.ui.widget.stockchart.bond;

import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.adapter.BaseViewHolder2;

public class IndicatorAdapterViewHolder extends BaseViewHolder2 {

    TextView tabTv;

    public IndicatorAdapterViewHolder(View itemView) {
        super(itemView);
        tabTv = itemView.findViewById(R.id.text);
    }
}

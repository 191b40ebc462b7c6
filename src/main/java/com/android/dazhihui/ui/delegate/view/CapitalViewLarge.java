/*
 * Adapts the parent's item click callback to an interface that reports view ids.
 */
package com.android.dazhihui.ui.delegate.view;

import android.content.Context;
import android.util.AttributeSet;

import com.android.dazhihui.R;

/**
 * 大字体时的资金栏：与 CapitalView 同样的内容和模式；点“资金详情”报 R.id.tv_Zjxq，点银证转账报 R.id.imgYzzz。
 */
public class CapitalViewLarge extends CapitalView {

    public interface CapitalViewClickListener {
        void onCapitalClick(int viewId);
    }

    public CapitalViewLarge(Context context) {
        super(context);
    }

    public CapitalViewLarge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCapitalViewClickListener(final CapitalViewClickListener listener) {
        setCapitalViewClickListener(new CapitalClickListener() {
            @Override
            public void onItemClick(int id) {
                if (listener != null) {
                    // Only R.id.tvDetail is translated, to R.id.tv_Zjxq; every other id passes
                    // through unchanged. With a null listener, clicks do nothing.
                    listener.onCapitalClick(id == R.id.tvDetail ? R.id.tv_Zjxq : id);
                }
            }
        });
    }
}

/*
 * Expands a GridView to its full content height and draws thin divider lines between its cells
 * after the children are drawn. The column count comes from the width of the first child. Each
 * cell gets a right line, a bottom line or both, depending on whether it ends a row or lies in an
 * incomplete last row.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.android.dazhihui.R;

public class LineGridView extends GridView {

	public LineGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LineGridView(Context context) {
		super(context);
	}

	/**
	 * 高度不受限制，使GridView展开显示全部内容
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST limit of Integer.MAX_VALUE >> 2 still fits in the size bits of a MeasureSpec
		// and is large enough that the grid measures every row instead of scrolling inside its
		// parent.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
						MeasureSpec.AT_MOST));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		View view0 = getChildAt(0);
		if (view0 == null) return;
		int columnWidth = view0.getWidth() ;
		int column = getWidth() / columnWidth;//列数
		int childCount = getChildCount();
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(getContext().getResources().getColor(R.color.color_80eeeeee));
		paint.setStrokeWidth(2);
		int i = 0;
		for (; i < childCount; i++) {
			View cellView = getChildAt(i);
			// The last cell of a row gets only a bottom line, so the outer right edge stays bare.
			if ((i + 1) % column == 0) {
				canvas.drawLine(cellView.getLeft(), cellView.getBottom(),
						cellView.getRight(), cellView.getBottom(), paint);
			} else if ((i + 1) > (childCount - (childCount % column))) {
				canvas.drawLine(cellView.getRight(), cellView.getTop(),
						cellView.getRight(), cellView.getBottom(), paint);
			} else {
				canvas.drawLine(cellView.getRight(), cellView.getTop(),
						cellView.getRight(), cellView.getBottom(), paint);
				canvas.drawLine(cellView.getLeft(), cellView.getBottom(),
						cellView.getRight(), cellView.getBottom(), paint);
			}
		}

		// For an incomplete last row, vertical lines continue one cell width apart across the
		// empty slots, starting at the last cell's right edge; 7 cells in 3 columns draws 2 of
		// them.
		int mod = childCount % column;
		if(mod != 0){
			for (int j = 0; j < column - mod; j++){
				View cellView = getChildAt(childCount - 1);
				canvas.drawLine(
						cellView.getRight() + cellView.getWidth() * j,
						cellView.getTop(),
						cellView.getRight() + cellView.getWidth() * j,
						cellView.getBottom(),
						paint);
			}
		}

	}
}

/*
 * Lets the user reorder indicator rows by dragging a row's handle. A press on the handle snapshots
 * the row as a bitmap, puts emptyItem in the adapter in place of the row's item and floats the
 * bitmap in its own window. Move events go to dragTo, which moves the image and lets reorderTo
 * walk the placeholder to the row under the finger, while onDraw scrolls when the finger passes an
 * edge. On release the window is removed and the dragged item replaces the placeholder;
 * originPosition tracks where the placeholder sits.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.stock.klineindicator.SettingKlineIndicator;

public class KlineIndicatorDragListView extends NoScrollListView {

	// 要拖动的图片
	private ImageView dragView;
	// 窗口管理器
	private WindowManager windowManager;
	// 图片偏移属性
	private WindowManager.LayoutParams windowParams;
	// 触屏位置相对于数据项的高度
	private int touchOffsetY;
	// 数据项移动期间的离开点
	private int dropPosition;
	// 数据项移动期间的起始点,即原始位置
	private int originPosition;
	// 数据项的点击点
	private int pressPosition;
	// 数据项的移动项
	private SettingKlineIndicator.IndicatorItem dragItem;
	// 真实的高度偏移值
	private int rawOffsetY;

	private ViewGroup dragItemView;
	private SettingKlineIndicator.IndicatorAdapter indicatorAdapter;
	private Context context;
	/**
	 * Last move y in list coordinates; non-zero drives the edge scrolling in onDraw, and it is
	 * reset to 0 on release.
	 */
	private int dragY = 0;

	/** 填充空项为了获取view */
	private SettingKlineIndicator.IndicatorItem emptyItem = new SettingKlineIndicator.IndicatorItem();

	public KlineIndicatorDragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Removes whatever is at dropPosition, which after reorderTo is the placeholder, and puts the
	 * dragged item there.
	 */
	private void placeDragItem(int dropPosition) {
		SettingKlineIndicator.IndicatorItem item = indicatorAdapter.getItem(dropPosition);
		indicatorAdapter.removeItem(item);
		indicatorAdapter.insertItem(dragItem, dropPosition);
	}

	/**
	 * Used when the finger moves up. Both items are read before anything is removed, and the lower
	 * index from is inserted first so index to still counts into the final list; fromItem ends at
	 * to and the placeholder at from.
	 */
	private void swapItems(int to, int from) {
		SettingKlineIndicator.IndicatorItem fromItem = indicatorAdapter.getItem(from);
		indicatorAdapter.removeItem(indicatorAdapter.getItem(to));
		indicatorAdapter.removeItem(fromItem);
		indicatorAdapter.insertItem(emptyItem, from);
		indicatorAdapter.insertItem(fromItem, to);
	}


	public void startDrag(Bitmap bitmap, int touchY) {
		// 开始拖动时停止拖动
		stopDrag();

		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP;
		windowParams.x = 0;
		// Row top in screen coordinates: a touch at y 130 in a row whose top is 100, with raw y
		// 530, gives touchOffsetY 30, rawOffsetY 400 and a window y of 500.
		windowParams.y = (touchY - touchOffsetY) + rawOffsetY;

		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// FLAG_NOT_TOUCHABLE lets touches pass through the floating image so move and up events
		// keep reaching this list.
		windowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.windowAnimations = 0;

		ImageView iv = new ImageView(getContext());
		iv.setImageBitmap(bitmap);

		windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(iv, windowParams);
		dragView = iv;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Scrolls 3 px per draw while the finger is below the bottom edge or above the top; draws
		// come from postInvalidate in dragTo, so scrolling continues only while moves arrive.
		if(dragY != 0){
			if(dragY == 0 || dragY > 0){
				if(dragY >= getHeight()){
					setSelectionFromTop(getFirstVisiblePosition(), getChildAt(0).getTop() - 3);
				}
			}else{
				setSelectionFromTop(getFirstVisiblePosition(),getChildAt(0).getTop() + 3);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) event.getX();
			int y = (int) event.getY();

			// 获取点击的数据项位置
			pressPosition = pointToPosition(x, y);
			if (pressPosition == AdapterView.INVALID_POSITION)
				return super.onInterceptTouchEvent(event);

			originPosition = pressPosition;
			dropPosition = pressPosition;

			// 一次性把点击此拖动的数据项提出来,供构建拖动视图的使用
			dragItem = indicatorAdapter.getItem(pressPosition);

			dragItemView = (ViewGroup) getChildAt(pressPosition - getFirstVisiblePosition());
			// 触屏获取的y坐标移位数据项的差量,供构造窗口管理器的位移使用
			touchOffsetY = y - dragItemView.getTop();
			// 真实的偏移数据量
			rawOffsetY = (int) (event.getRawY() - y);

			View dragHandler = dragItemView.findViewById(R.id.drag);

			// Only a press between the handle's left and right edges starts a drag; otherwise
			// false lets the list handle the touch normally.
			if (dragHandler != null && x > dragHandler.getLeft() && x < dragHandler.getRight()) {
				// 将视图方位放入缓存,如果需要创建镜像
				dragItemView.setDrawingCacheEnabled(true);
				Bitmap bm = Bitmap.createBitmap(dragItemView.getDrawingCache());
				// 移除数据项
				indicatorAdapter.removeItem(dragItem);
				// 添加占位项
				indicatorAdapter.insertItem(emptyItem, pressPosition);
				// 启动拖动
				startDrag(bm, y);
				// 禁掉listview的touch事件
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (dragView != null && pressPosition != AdapterView.INVALID_POSITION) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// 拖动数据项到指定位置
				dragY = (int) event.getY();
				dragTo(dragY, (int) event.getRawY());
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// stopDrag runs first because it also resets dragItemView's background before the
				// row's cache is destroyed.
				stopDrag();
				// 移除占位项
				placeDragItem(dropPosition);
				dragY = 0;
				// 摧毁缓存图像,防止创建新的镜像时被干扰
				dragItemView.destroyDrawingCache();
				// 可用listview滑动
				getParent().requestDisallowInterceptTouchEvent(false);

				break;
			}

			// 禁用系统的触屏事件
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 重写设置适配器的方法
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// The adapter must be a SettingKlineIndicator.IndicatorAdapter, since every reorder goes
		// through its getItem, removeItem and insertItem.
		indicatorAdapter = (SettingKlineIndicator.IndicatorAdapter) getAdapter();
	}

	/**
	 * Used when the finger moves down: fromItem is inserted first at the lower index to, then the
	 * placeholder at from, mirroring swapItems.
	 */
	private void shiftItem(int to, int from) {
		SettingKlineIndicator.IndicatorItem fromItem = indicatorAdapter.getItem(from);
		indicatorAdapter.removeItem(indicatorAdapter.getItem(to));
		indicatorAdapter.removeItem(fromItem);
		indicatorAdapter.insertItem(fromItem, to);
		indicatorAdapter.insertItem(emptyItem, from);
	}

	/**
	 * 停止拖动
	 */
	public void stopDrag() {
		if (dragView != null) {
			windowManager.removeView(dragView);
			dragView = null;
			dragItemView.setBackgroundColor(context.getResources().getColor(R.color.touming_color));
		}
	}

	/**
	 * 拖动数据项到指定位置
	 *
	 * @param y
	 *            Y坐标
	 * @param rawy
	 *            真实的Y坐标
	 */
	public void dragTo(int y, int rawy) {
		// The clamp keeps the row lookup inside the list; dragY stored by onTouchEvent is not
		// clamped, which is what lets onDraw see the finger beyond the edges.
		if (y < 0) {
			y = 0;
		} else if (y > getHeight()) {
			y = getHeight();
		}
		postInvalidate();
		if(dragView != null){
			windowParams.alpha = 0.8f;
			windowParams.y = rawy - touchOffsetY;
			windowManager.updateViewLayout(dragView, windowParams);
		}

		// A y that hits no row, such as under the last one, leaves dropPosition and the order
		// unchanged.
		int position = pointToPosition(0, y);

		if (position != AdapterView.INVALID_POSITION) {
			dropPosition = position;
			reorderTo(y);
		}


	}

	/**
	 * 重新排序，这里是数据项交换的位置
	 *
	 * @param y
	 */
	public void reorderTo(int y) {
		// Moves the placeholder to the row now under the finger and records its new place; equal
		// positions need nothing.
		if (dropPosition > originPosition) {
			shiftItem(originPosition, dropPosition);
			originPosition = dropPosition;
		} else if (dropPosition < originPosition) {
			swapItems(originPosition, dropPosition);
			originPosition = dropPosition;
		}
	}
}

/*
 * Shows an agreement dialog with clickable agreement items, a check box and confirm and cancel
 * buttons. setItems supplies a context and the items; onViewsReady turns each item into an
 * underlined TextView whose id is its list index and marks it unread in readStates. It adds them
 * to the container found by onExtraViewsBound, so that method must run first. Clicking an item
 * greys it, marks it read, and either opens its URL in BrowserActivity or shows its text in a
 * message dialog. The check box ticks only once every item is read, and confirm reaches the
 * listener only when ticked.
 */
package com.android.dazhihui.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.screen.BrowserActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ItemConfirmDialog extends ConfirmDialog {

	protected TextView hintView;
	protected String hintText;
	protected boolean checkTicked;
	protected ImageView checkImage;
	private LinearLayout optionContainer;
	/**
	 * Null or empty means the check box ticks without any reading.
	 */
	ArrayList<AppropriatenessFlow.ConfirmItem> items;
	private Context context;
	/**
	 * Read flag per item index, set to false in onViewsReady and to true on click.
	 */
	private Map<Integer, Boolean> readStates = new HashMap<Integer, Boolean>();
	/**
	 * Becomes false only when onViewsReady builds at least one item view.
	 */
	private boolean noItems = true;
	/**
	 * Kept in list order, so a view's id indexes this list.
	 */
	private List<TextView> itemViews = new ArrayList<TextView>();
	private TextView tipView;
	/**
	 * Uses the clicked view's id as the item index; the tags hold the title, itemValue and whether
	 * itemType is "1".
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			int index = view.getId();
			itemViews.get(index).setTextColor(
					getResources().getColor(R.color.text_gray));
			readStates.put(index, true);

			// For itemType "1", itemValue is passed to BrowserActivity as nexturl; otherwise title
			// and itemValue become caption and message.
			boolean isUrl = (Boolean) view.getTag(R.id.tag_third);
			if (isUrl) {
				Bundle bundle = new Bundle();
				bundle.putString("nexturl", view.getTag(R.id.tag_second)
						.toString());
				AppContext.getInstance()
						.getCurrentActivity()
						.startScreen(BrowserActivity.class, bundle);
			} else {
				showSimpleMessage(view.getTag(R.id.tag_first).toString(), view.getTag(R.id.tag_second).toString());
			}
		}

	};

	/**
	 * Sets the window to 90% of the screen width, for example 972 px on a 1080 px screen, with the
	 * height wrapping the content.
	 */
	@Override
	public void onStart() {
		super.onStart();
		Dialog d = getDialog();
		if (d != null) {
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(
					dm);
			Window window = d.getWindow();
			window.setLayout((int) (dm.widthPixels * 0.9),
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	@Override
	protected View createContentView(LayoutInflater inflate) {
		return inflate.inflate(R.layout.agreement_dialog_layout, null);
	}

	/**
	 * Confirm without a tick sets suppressDismiss, which keeps the dialog open and asks the user
	 * to tick after reading. With no confirm listener, confirm just dismisses. The flag is cleared
	 * after each use, so the next click can dismiss.
	 */
	@Override
	public void onButtonClick(View view) {
		if (view.getId() == R.id.confirm) {
			if (confirmListener != null) {
				if (!checkTicked) {
					suppressDismiss = true;
					showSimpleMessage("提示", "阅读完以上协议,请打钩");
				} else {
					confirmListener.onListener();
				}
			}
		} else if (view.getId() == R.id.cancel) {
			if (cancelListener != null) {
				cancelListener.onListener();
			}
		}
		if (suppressDismiss) {
			suppressDismiss = false;
		} else {
			dismiss();
		}
	}

	@Override
	public void onExtraViewsBound(View view) {
		optionContainer = (LinearLayout) view.findViewById(R.id.ll_qrs);
		checkImage = (ImageView) view.findViewById(R.id.imgCheck);
		hintView = (TextView) view.findViewById(R.id.tv_hint);
		tipView = (TextView) view.findViewById(R.id.tvTip);

		if (!noItems) {
			tipView.setVisibility(View.VISIBLE);
		}

		if (!TextUtils.isEmpty(hintText)) {
			hintView.setText(hintText);
		}

		// With items, ticks only if every readStates value is true and otherwise shows a prompt;
		// with no items it ticks at once. Nothing here clears the tick.
		checkImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!noItems) {
					boolean all = true;

					Iterator<Map.Entry<Integer, Boolean>> iterator = readStates
							.entrySet().iterator();
					while (iterator.hasNext()) {
						Map.Entry<Integer, Boolean> entry = iterator.next();
						if (!entry.getValue()) {
							all = false;
							break;
						}
					}

					if (all) {
						checkTicked = true;
						checkImage
								.setBackgroundResource(R.drawable.news_comment_cbox_checked);
					} else {
						showSimpleMessage("提示", "经检测您还未阅读完以上协议,请按顺序依次阅读");
					}
				} else {
					checkTicked = true;
					checkImage
							.setBackgroundResource(R.drawable.news_comment_cbox_checked);
				}
			}

		});
	}

	/**
	 * Needs setItems to have run first; builds one view per item with ids 0 to n-1 matching list
	 * positions.
	 */
	@Override
	public void onViewsReady() {
		if (items != null && items.size() > 0) {
			noItems = false;

			for (int i = 0; i < items.size(); i++) {
				TextView itemView = new TextView(context);
				itemView.setGravity(Gravity.CENTER_VERTICAL);
				itemView.setId(i);
				itemView.setTag(R.id.tag_first, items.get(i).title);
				itemView.setTag(R.id.tag_second, items.get(i).itemValue);
				// itemType must not be null, since equals is called on it.
				itemView.setTag(R.id.tag_third, items.get(i).itemType
						.equals("1"));
				itemView.setOnClickListener(itemClickListener);
				itemView.setTextColor(context.getResources().getColor(
						R.color.contract_color));
				itemView.setPadding(
						context.getResources().getDimensionPixelOffset(
								R.dimen.dip20),
						context.getResources().getDimensionPixelOffset(
								R.dimen.dip10),
						context.getResources().getDimensionPixelOffset(
								R.dimen.dip20),
						context.getResources().getDimensionPixelOffset(
								R.dimen.dip10));
				itemView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				itemView.getPaint().setAntiAlias(true);
				itemView.setClickable(true);
				itemView.setText(items.get(i).title);
				itemViews.add(itemView);

				optionContainer.addView(itemView);

				readStates.put(i, false);
			}
		}
	}

	/**
	 * Must be called before onViewsReady; the given context builds and styles the item views.
	 */
	public void setItems(Context context, ArrayList<AppropriatenessFlow.ConfirmItem> items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * Shows the message in a separate ConfirmDialog whose single "确认" button has no listener.
	 */
	@Override
	protected void showSimpleMessage(String caption, String message) {
		ConfirmDialog mMessageDialog = new ConfirmDialog();
		mMessageDialog.setTitle(caption);
		mMessageDialog.setContentText(message);
		mMessageDialog.setConfirmButton("确认", null);
		mMessageDialog.showIn(getActivity());
	}

}

/*
 * Edits the home page function list for the current trade type. The saved list, or the defaults
 * when none is saved, is loaded into selected without the edit entry. showLists rebuilds both
 * columns from selected and the defaults after every tap. Leaving through the header's tag-0 child
 * or the back key saves only if a tap changed the list: the edit entry is appended at the end and
 * result 18 is set. With no change, the screen just finishes.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易首页（普通交易或融资融券）主功能列表的编辑：上面是列表里的功能，点一项移出；下面是还可加入的功能，点一项加到列表末尾。
 * 有改动时存入 UserSession（普通交易 mainFunctionIds，融资融券 cachedMainMenu），返回 18 让首页重建列表。
 */
public class TradeMainListFunctionEditScreen extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
	private DzhHeader header;
	private LinearLayout selectedLayout;
	private LinearLayout otherLayout;
	private final List<String> selected = new ArrayList<>();
	private String[] defaults;
	private boolean changed;
	/**
	 * Fixed when the screen is created. 0 means normal trading; any other value selects the margin
	 * defaults and margin storage.
	 */
	private final boolean tradeMode = TradeUtils.tradeType == 0;

	@Override
	protected void init(Bundle state) {
		super.init(state);
		setContentView(R.layout.trademain_iconfunction_edit_layout);
		header = (DzhHeader) findViewById(R.id.dzhheader);
		header.setup(this, this);
		// The recycler for selected functions is hidden; both lists are built from plain vertical
		// LinearLayouts.
		findViewById(R.id.recyclerview_selected_functions).setVisibility(View.GONE);
		LinearLayout all = (LinearLayout) findViewById(R.id.ll_all_functions);
		selectedLayout = new LinearLayout(this);
		selectedLayout.setOrientation(LinearLayout.VERTICAL);
		otherLayout = new LinearLayout(this);
		otherLayout.setOrientation(LinearLayout.VERTICAL);
		TextView otherTitle = new TextView(this);
		otherTitle.setText("可添加功能");
		otherTitle.setPadding(20, 20, 20, 20);
		all.addView(selectedLayout);
		all.addView(otherTitle);
		all.addView(otherLayout);
		defaults = getResources().getStringArray(tradeMode ? R.array.TradeMenuMainFunctions : R.array.MarginMenuMainFunctions);
		String[] saved = tradeMode ? UserSession.mainFunctionIds : UserSession.cachedMainMenu;
		String editId = getString(R.string.trade_function_id_12);
		// The edit entry is removed here and added back on save, so it always ends the saved list.
		// For example, saved {a, edit, b} loads as {a, b} and, if changed, saves as {a, b, edit}.
		for (String id : saved == null ? defaults : saved) {
			if (!id.equals(editId)) {
				selected.add(id);
			}
		}
		showLists();
	}

	private void showLists() {
		selectedLayout.removeAllViews();
		otherLayout.removeAllViews();
		for (String id : selected) {
			selectedLayout.addView(row(id, true));
		}
		String editId = getString(R.string.trade_function_id_12);
		for (String id : defaults) {
			// Candidates come only from the defaults. A saved id that is missing from the defaults
			// stays in the list, but once removed it cannot be added back.
			if (!id.equals(editId) && !selected.contains(id)) {
				otherLayout.addView(row(id, false));
			}
		}
	}

	private View row(final String functionId, final boolean inList) {
		// Inflated against selectedLayout only to resolve its layout params, which are then
		// replaced by full-width params.
		View view = LayoutInflater.from(this).inflate(R.layout.trademain_iconfunction_edit_gridview_item_layout, selectedLayout, false);
		view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		((ImageView) view.findViewById(R.id.img_function)).setImageResource(TradeUtils.getFunctionIcon(functionId));
		((ImageView) view.findViewById(R.id.img_function_state)).setImageResource(inList ? R.drawable.item_edit_del : R.drawable.item_edit_add);
		((TextView) view.findViewById(R.id.tv_function_name)).setText(TradeUtils.getFunctionName(functionId));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (inList) {
					// Removes the id by value; additions always go to the end.
					selected.remove(functionId);
				} else {
					selected.add(functionId);
				}
				// Any tap marks the list as changed, even when a later tap undoes it, so the list
				// is still saved.
				changed = true;
				showLists();
			}
		});
		return view;
	}

	/** 保存改动（列表末尾保留编辑项），返回 18。 */
	private void saveAndExit() {
		if (changed) {
			List<String> ids = new ArrayList<>(selected);
			ids.add(getString(R.string.trade_function_id_12));
			String[] array = ids.toArray(new String[0]);
			if (tradeMode) {
				UserSession.mainFunctionIds = array;
				UserSession.getInstance().save(64);
			} else {
				UserSession.cachedMainMenu = array;
				UserSession.getInstance().save(66);
			}
			// Result 18 is set only when something changed; otherwise the caller gets the default
			// result.
			setResult(18);
		}
		finish();
	}

	@Override
	public boolean OnChildClick(View v) {
		// The tag is cast without a check, so each header child needs an Integer tag. Every child
		// click returns true.
		if (((Integer) v.getTag()).intValue() == 0) {
			saveAndExit();
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and handled the same way as the header's tag-0 child.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveAndExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
		config.style = 40;
		config.title = "编辑功能";
	}

	@Override
	public void getTitle(DzhHeader header) {
		this.header = header;
	}

	@Override
	protected void changeLookFace(LookFace look) {
		super.changeLookFace(look);
		// Also recolours the header, which may still be null if the look changes before init.
		if (header != null) {
			header.changeLookFace(look);
		}
	}
}

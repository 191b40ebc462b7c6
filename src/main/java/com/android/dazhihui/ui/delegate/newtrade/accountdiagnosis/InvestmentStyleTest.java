/*
 * Runs a questionnaire screen. requestQuestions fetches the questions, and handleResponse puts the
 * first row's text into the intro view and turns each later row into a ProductInfo with five
 * option tags, all unselected. OptionAdapter lists these items. A tap on an option goes to an
 * OptionClickListener that knows its row and column; it changes that item's flags and redraws the
 * list, single-choice when isIndex is true and toggling freely otherwise. The list and its adapter
 * must exist before the request is sent, since the reply appends to items and notifies the
 * adapter.
 */
package com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradePackRequest;
import com.android.dazhihui.network.protocol.TradeResponse;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.packet.secure.SecurePacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.core.ScreenEvents;
import com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.model.ProductInfo;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

public class InvestmentStyleTest extends DelegateBaseActivity implements
		DzhHeader.ChildClickListener, DzhHeader.TitleListener, ScreenEvents.ReloadListener {
	private DzhHeader header;
	private ListView listView;
	private LayoutInflater inflater;
	/**
	 * Questions in reply order; the adapter reads them by position and the click listeners index
	 * them by row.
	 */
	private ArrayList<ProductInfo> items;
	private OptionAdapter optionAdapter;
	private TradePackRequest testRequest;
	private TradePackRequest submitRequest;
	private TextView introduceView;
	@Override
	public boolean OnChildClick(View view) {
		// Tag 0 closes the screen; any other tag is ignored but still reported as handled.
		int type = (Integer) view.getTag();
		switch (type) {
			case 0:
				finish();
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	protected void changeLookFace(LookFace aLook) {
		super.changeLookFace(aLook);
		if (aLook != null) {
			switch (aLook) {
				case WHITE:
					if (header != null) {
						header.changeLookFace(aLook);
					}
					break;

				case BLACK:
					if (header != null) {
						header.changeLookFace(aLook);
					}
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void createTitleObj(Context atx, DzhHeader.TitleConfig config) {
		config.style = 40;
		config.title = "";
		config.listener = this;

	}

	@Override
	public void getTitle(DzhHeader titleObj) {
		header = titleObj;
	}

	@Override
	public void handleResponse(NetRequest aRequest, NetResponse aResponse) {
		super.handleResponse(aRequest, aResponse);
		TradeResponse resp = (TradeResponse) aResponse;
		SecurePacket pack = resp.getPack();
		if (SecurePacket.checkConnected(pack, this)) {
			TradePacket in = TradePacket.parse(pack.getPayload());
			// Replies are matched to their request objects by reference. In the question reply,
			// row 0 holds the intro text and rows 1 to count-1 hold the questions.
			if (aRequest == testRequest) {
				if (in.isSuccess()) {
					int count = in.getCount();
					// With count 3, the intro comes from row 0 and two items are added from rows 1
					// and 2; with count 0, nothing is added but the adapter is still notified.
					if (count > 0) {
						String introduce = Functions.toText(in.getString(0, ""));
						introduceView.setText(introduce);
					}
					for (int i = 1; i < count; i++) {
						int type = in.getInt(i, "");
						String code = Functions.toText(in.getString(i, "1356"));
						String name = Functions.toText(in.getString(i, "1357"));
						String title = Functions.toText(in.getString(i, ""));
						String summary = Functions.toText(in.getString(i, ""));
						String remark = Functions.toText(in.getString(i, ""));
						int level = in.getInt(i, "");
						// Each question carries five tag and summary pairs, and the level read
						// above decides how many of them are shown.
						String[] tags = new String[5];
						String[] summaries = new String[5];
						tags[0] = Functions.toText(in.getString(i, ""));
						summaries[0] = Functions.toText(in.getString(i, ""));
						tags[1] = Functions.toText(in.getString(i, ""));
						summaries[1] = Functions.toText(in.getString(i, ""));
						tags[2] = Functions.toText(in.getString(i, ""));
						summaries[2] = Functions.toText(in.getString(i, ""));
						tags[3] = Functions.toText(in.getString(i, ""));
						summaries[3] = Functions.toText(in.getString(i, ""));
						tags[4] = Functions.toText(in.getString(i, ""));
						summaries[4] = Functions.toText(in.getString(i, ""));
						// Every option starts unselected.
						boolean[] tagSelectStates = {false, false, false, false, false};
						ProductInfo productInfo = new ProductInfo(type, code, name, title, summary, remark, level, tags, summaries, tagSelectStates);
						items.add(productInfo);
					}
					optionAdapter.notifyDataSetChanged();
				} else {
					showShortToast(in.getErrorMessage());
				}
			} else if (aRequest == submitRequest) {
				if (in.isSuccess()) {
					String promptTitle;
					// The prompt comes from the first row if there is one, otherwise from the
					// reply itself; an empty prompt shows no toast, and the screen closes on
					// success either way.
					if (in.getCount() > 0) {
						promptTitle = Functions.toText(in.getString(0, ""));
					} else {
						promptTitle = Functions.toText(in.getString(""));
					}
					if (!promptTitle.equals("")) {
						this.showShortToast(promptTitle);
					}
					finish();
				} else {
					showShortToast(in.getErrorMessage());
				}
			}
		}
	}

	@Override
	public void handleTimeout(NetRequest aRequest) {
		super.handleTimeout(aRequest);
	}

	@Override
	protected void init(Bundle bundle) {
		super.init(bundle);
		setContentView(R.layout.investment_style_test_layout);
		// bindViews comes first because setupList uses header and listView, and setupList creates
		// items before requestQuestions because the reply appends to that list.
		bindViews();
		setupList();
		initData();
		requestQuestions();
	}

	@Override
	public void onReload() {
		// Only an empty list is fetched again; the reply handler appends without clearing, so
		// reloading a filled list would duplicate the questions.
		if (items == null || items.size() == 0) {
			requestQuestions();
		}
	}

	@Override
	public void netException(NetRequest aRequest, Exception e) {
		super.netException(aRequest, e);
	}

	private void requestQuestions() {
		TradePacket test = TradeUtils.create("");
		test.put("", "");
		test.put("", "");
		SecurePacket pack = new SecurePacket(test.toBytes());
		SecurePacket[] tPacks = {pack};
		testRequest = new TradePackRequest(tPacks);
		registRequestListener(testRequest);
		this.sendRequest(testRequest, true);
	}

	private void bindViews() {
		header = (DzhHeader) findViewById(R.id.main_header);
		introduceView = (TextView) findViewById(R.id.tv_introduce);
		listView = (ListView) findViewById(R.id.listview);
	}

	private void setupList() {
		header.setup(this, this);
		inflater = LayoutInflater.from(this);
		items = new ArrayList<>();
		listView.setDivider(null);
		optionAdapter = new OptionAdapter();
		listView.setAdapter(optionAdapter);
	}

	private void initData() {

	}

	/**
	 * Each row shows one ProductInfo; the option views and their click listeners are built once
	 * per recycled row view.
	 */
	class OptionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			OptionClickListener[] optionClickListeners;
			// A new row view builds its five option rows in code, each holding an unselected icon,
			// a selected icon and a text, and gives each row its own listener.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.investment_test_layout,
						null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.optionLayouts = new LinearLayout[5];
				holder.unselectedIcons = new ImageView[5];
				holder.selectedIcons = new ImageView[5];
				holder.optionTexts = new TextView[5];
				optionClickListeners = new OptionClickListener[5];
				LinearLayout checkLayout = (LinearLayout) convertView.findViewById(R.id.checkviewLL);
				for (int i = 0; i < 5; i++) {
					holder.optionLayouts[i] = new LinearLayout(InvestmentStyleTest.this);
					holder.unselectedIcons[i] = new ImageView(InvestmentStyleTest.this);
					holder.unselectedIcons[i].setImageResource(R.drawable.approriateness_blue_point_shape);
					holder.selectedIcons[i] = new ImageView(InvestmentStyleTest.this);
					holder.selectedIcons[i].setImageResource(R.drawable.approriateness_blue_point_shape_selected);
					holder.optionTexts[i] = new TextView(InvestmentStyleTest.this);
					holder.optionLayouts[i].addView(holder.unselectedIcons[i]);
					holder.optionLayouts[i].addView(holder.selectedIcons[i]);
					holder.optionLayouts[i].addView(holder.optionTexts[i]);
					checkLayout.addView(holder.optionLayouts[i]);
					optionClickListeners[i] = new OptionClickListener();
					holder.optionLayouts[i].setOnClickListener(optionClickListeners[i]);
				}
				convertView.setTag(holder);
				// The listener array is stored as a second tag keyed by the title's resource id,
				// so a recycled view brings back its listeners along with its holder.
				convertView.setTag(holder.title.getId(), optionClickListeners);
			} else {
				holder = (ViewHolder) convertView.getTag();
				optionClickListeners = (OptionClickListener[]) convertView.getTag(holder.title.getId());
			}
			ProductInfo t = items.get(position);
			// The title joins the code, then the name when it is not empty, then the summary.
			String text = t.getCode() + "";
			if (!t.getName().equals("")) {
				text = text + t.getName() + "";
			}
			text = text + t.getSummary();
			holder.title.setText(text);
			for (int i = 0; i < t.getTags().length; i++) {
				// Options at or beyond the level are hidden; with level 3, options 0 to 2 show and
				// options 3 and 4 are gone.
				if (i >= t.getLevel()) {
					holder.optionLayouts[i].setVisibility(View.GONE);
				} else {
					// A selected option shows the filled icon and an unselected one shows the
					// plain icon; the text is the same in both cases.
					if (t.getFlags()[i]) {
						holder.unselectedIcons[i].setVisibility(View.GONE);
						holder.selectedIcons[i].setVisibility(View.VISIBLE);
						holder.optionLayouts[i].setVisibility(View.VISIBLE);
						holder.optionTexts[i].setVisibility(View.VISIBLE);
						holder.optionTexts[i].setText(t.getTags()[i]);
					} else {
						holder.unselectedIcons[i].setVisibility(View.VISIBLE);
						holder.selectedIcons[i].setVisibility(View.GONE);
						holder.optionLayouts[i].setVisibility(View.VISIBLE);
						holder.optionTexts[i].setVisibility(View.VISIBLE);
						holder.optionTexts[i].setText(t.getTags()[i]);
					}
				}
			}
			// The listeners are re-pointed on every bind, so in a recycled view a tap acts on the
			// item now at this position, not the one the view showed before.
			for (int i = 0; i < 5; i++) {
				optionClickListeners[i].setColumn(i);
				optionClickListeners[i].setRow(position);
			}
			return convertView;
		}
	}

	/**
	 * Caches one row's title and, for each of the five option slots, its layout, both icons and
	 * its text.
	 */
	class ViewHolder {
		TextView title;
		LinearLayout[] optionLayouts;
		ImageView[] unselectedIcons;//未选中状态的icon
		ImageView[] selectedIcons;//选中状态的icon
		TextView[] optionTexts;//说明文字
	}

	/**
	 * Holds which item (row) and which option (column) its view currently shows; getView sets both
	 * on every bind.
	 */
	class OptionClickListener implements View.OnClickListener {
		private int column;
		private int row;

		public OptionClickListener() {

		}

		public void setColumn(int column) {
			this.column = column;
		}

		public void setRow(int row) {
			this.row = row;
		}


		@Override
		public void onClick(View v) {
			// For an isIndex item, the tapped option becomes the only selected one: flags
			// T,F,F,F,F and a tap on column 2 give F,F,T,F,F, and tapping the option already
			// selected keeps it selected.
			if (items.get(row).isIndex()) {
				if (!items.get(row).getFlags()[column]) {
					items.get(row).getFlags()[column] = true;
				}
				for (int i = 0; i < items.get(row).getFlags().length; i++) {
					if (column != i) {
						items.get(row).getFlags()[i] = false;
					}
				}
			} else {
				// Other items toggle only the tapped option, so several options can be selected at
				// once.
				if (items.get(row).getFlags()[column]) {
					items.get(row).getFlags()[column] = false;
				} else {
					items.get(row).getFlags()[column] = true;
				}
			}

			// Redraws every row so the icons follow the changed flags.
			optionAdapter.notifyDataSetChanged();
		}
	}
}

/*
 * Lists one type of shareholder account for the user to choose. The type comes from the launching
 * intent's "account_type" extra, and TradeUtils.filterAccounts supplies the rows. AccountAdapter
 * shows each row's second element with a 主 or 副 label. Tapping a row adds that element as
 * "account" to the same extras bundle, opens VoteMainScreen with it, and closes this screen.
 */
package com.android.dazhihui.ui.delegate.screen.vote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * 股东帐号选择。
 */
public class VoteAccountChoice extends DelegateBaseActivity implements
		DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
	private ListView listView;
	private String accountType;
	private String[][] accounts;
	private LayoutInflater inflater;
	private DzhHeader mHeader;

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.vote_account_choice_activity);
		// bindViews must run first, because setupList uses mHeader and listView.
		bindViews();
		setupList();
	}

	@Override
	protected void changeLookFace(LookFace lookFace) {
		super.changeLookFace(lookFace);
		mHeader.refreshLookFace();
	}

	/**
	 * 初始化参数，获取传递的数据。
	 */
	private void setupList() {
		mHeader.setup(this, this);
		inflater = LayoutInflater.from(this);
		Bundle bundle = getIntent().getExtras();
		accountType = bundle.getString("account_type");
		accounts = TradeUtils.filterAccounts(new String[] { accountType });
		AccountAdapter adapter = new AccountAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The bundle is the incoming extras, so values put there by the caller, such as
				// votecode and num from VoteCodeChoiceNew, are passed on together with the chosen
				// account.
				bundle.putString("account", accounts[position][1]);
				startScreen(VoteMainScreen.class, bundle);
				// Closing this screen means going back from VoteMainScreen skips the account list.
				finish();
			}
		});
	}

	@Override
	public void getTitle(DzhHeader header) {
		mHeader = header;
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig cfg) {
		cfg.style = 40;
		cfg.title = "股东账户选择";
		cfg.listener = this;
	}

	/**
	 * 初始化界面对象。
	 */
	private void bindViews() {
		mHeader = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		listView = (ListView) findViewById(R.id.listview);
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
	}

	/**
	 * 帐号列表适配器。
	 */
	class AccountAdapter extends BaseAdapter {

		private class AccountHolder {
			TextView accountText;
			TextView accountTypeText;
		}

		@Override
		public int getCount() {
			return accounts.length;
		}

		@Override
		public Object getItem(int position) {
			return accounts[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AccountHolder holder;
			// Rows are inflated only when no recycled view is given; recycled views reuse the
			// holder stored in their tag.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.vote_account_choose_item, null);
				holder = new AccountHolder();
				holder.accountText = (TextView) convertView
						.findViewById(R.id.tv_account);
				holder.accountTypeText = (TextView) convertView
						.findViewById(R.id.tv_account_type);
				convertView.setTag(holder);
			} else {
				holder = (AccountHolder) convertView.getTag();
			}
			holder.accountText.setText(accounts[position][1]);
			// Passes the row's second element first and its first element second.
			boolean isMain = TradeUtils.isMainAccount(accounts[position][1],
					accounts[position][0]);
			holder.accountTypeText.setText(isMain ? "主" : "副");
			return convertView;
		}

	}

	@Override
	public boolean OnChildClick(View v) {
		// The header child tagged 0 closes the screen; every click returns false.
		if ((Integer) (v.getTag()) == 0) {
			finish();
		}
		return false;
	}
}

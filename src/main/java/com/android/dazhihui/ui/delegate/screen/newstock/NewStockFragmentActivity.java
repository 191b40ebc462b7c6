/*
 * Hosts the new-stock and convertible-bond trading screens. createFragment picks a fragment by
 * function id and keeps it in currentScreen, which header clicks, back presses and the view-mode
 * toggle then inspect. Header tag 2 opens a dialog listing rows of TradeUtils.accounts whose
 * market field is "2" or "3", pre-checking the codes already recorded in
 * UserSession.tradeAccounts. Confirming writes the choice back through saveAccount, which edits
 * the session table and saves it. createTitleObj picks the header style and icons from the screen
 * title.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.trade.config.TradeConstants;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.model.screen.listener.BooleanCallback;
import com.android.dazhihui.ui.delegate.model.screen.listener.ScreenCallback;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond.BondSubscribeFragment;
import com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond.ConvertibleBondFragment;
import com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond.ConvertibleBondResaleScreen;
import com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond.ConvertibleBondSubscribeScreen;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockBatchScreen;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockHistoryFragment2;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockQueryFragment;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

public class NewStockFragmentActivity extends TradeBaseFragmentActivity implements BooleanCallback {
	/**
	 * Last fragment returned by createFragment; null when the function id matched no case.
	 */
	private ScreenFragment currentScreen;
	/**
	 * Parallel to accounts: box i belongs to row i. Built anew on each createAccountView call.
	 */
	private CheckBox[] accountCheckBoxes;
	/**
	 * Filtered rows of TradeUtils.accounts, the same row objects and not copies: column 0 is the
	 * market, column 1 the account code. Null until a matching row is found.
	 */
	private String[][] accounts;

	/**
	 * Two passes, count then copy, so the rows keep their source order. Example: markets
	 * "1","2","3","2" give count 3, and accounts holds source rows 1, 2 and 3.
	 */
	private void filterAccountRows() {
		int count = 0;
		for (int i = 0; i < TradeUtils.accounts.length; i++) {
			if (TradeUtils.accounts[i][0].equals("2") || TradeUtils.accounts[i][0].equals("3")
					) {
				count++;
			}
		}
		// With no match, accounts keeps whatever it held before, which is null on the first call.
		if (count == 0) {
			return;
		}

		// The size-3 inner arrays are thrown away, because each slot is overwritten with a source
		// row reference below.
		accounts = new String[count][3];

		for (int n = 0, i = 0; i < TradeUtils.accounts.length; i++) {
			if (TradeUtils.accounts[i][0].equals("2")
					|| TradeUtils.accounts[i][0].equals("3")
					) {
				accounts[n++] = TradeUtils.accounts[i];
			}
		}

	}

	/**
	 * Returns null when no account matched, so the dialog then gets a null custom view and
	 * accountCheckBoxes stays as it was.
	 */
	private View createAccountView() {
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);

		filterAccountRows();
		if (accounts == null) {
			return null;
		}

		TextView[] tvType = new TextView[accounts.length];
		TextView[] tvCode = new TextView[accounts.length];
		accountCheckBoxes = new CheckBox[accounts.length];
		// Account codes that decide which boxes start checked.
		ArrayList<String> saveList = getSelectedAccounts();

		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < accounts.length; i++) {
			View view = inflater.inflate(R.layout.choose_account_item, null);
			tvType[i] = (TextView) view.findViewById(R.id.tv_type);
			tvCode[i] = (TextView) view.findViewById(R.id.tv_code);
			accountCheckBoxes[i] = (CheckBox) view.findViewById(R.id.cb);
			tvType[i].setText(TradeUtils.getMarketName(accounts[i][0]));
			tvCode[i].setText(accounts[i][1]);
			accountCheckBoxes[i].setChecked(false);
			// A box is pre-checked when its code matches any saved code; the market is not
			// compared.
			for (String s : saveList) {
				if(accounts[i][1].equals(s)) {
					accountCheckBoxes[i].setChecked(true);
				}
			}

			// Copied into a final local so the listener can capture this row's index.
			final int index = i;
			// Only one account per market may stay checked
			accountCheckBoxes[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Unchecking never changes other boxes.
					if (!isChecked) {
						return;
					}
					// Clears the first other checked box of the same market, then stops. The
					// setChecked(false) call re-enters this listener with false and returns at
					// once, so the calls do not cascade.
					for (int n = 0; n < accountCheckBoxes.length; n++) {
						if (accountCheckBoxes[n].isChecked() && index != n && accounts[index][0].equals(accounts[n][0])) {
							accountCheckBoxes[n].setChecked(false);
							return;
						}
					}
				}
			});
			ll.addView(view);
		}

		return ll;
	}

	/**
	 * If the session holds a row for the current tradeType and userId, it returns column 3 of
	 * every session row, including rows of other users. Otherwise it returns the per-market
	 * defaults for "3" and then "2", skipping nulls.
	 */
	private ArrayList<String> getSelectedAccounts() {
		ArrayList<String> list = new ArrayList<>();
		boolean isHasEmuAccount = false;
		if (UserSession.tradeAccounts != null) {
			for (int i = 0; i < UserSession.tradeAccounts.length; i++) {
				// tradeType is compared as a string, matching how saveAccount stores it.
				if (UserSession.tradeAccounts[i][0].equals(TradeUtils.tradeType + "") && UserSession.getInstance().tradeAccounts[i][1].equals(TradeConstants.userId)) {
					isHasEmuAccount = true;
					break;
				}
			}
		}
		if (isHasEmuAccount) {
			for (int i = 0; i < UserSession.tradeAccounts.length; i++) {
				list.add(UserSession.tradeAccounts[i][3]);
			}
		} else {
			String sha = TradeUtils.getAccountByMarket("3");
			if (sha != null) {
				list.add(sha);
			}
			String sza = TradeUtils.getAccountByMarket("2");
			if (sza != null) {
				list.add(sza);
			}
		}
		return list;
	}

	/**
	 * The confirm handler branches on how many boxes are checked. setNoAutoDismiss(true) keeps the
	 * dialog open when the choice is rejected.
	 */
	public void showAccountDialog() {
		final ConfirmDialog dialog = new ConfirmDialog();
		dialog.setTitle("选择股东账号");
		dialog.setCustomView(createAccountView());
		dialog.setConfirmButton("确定", new ConfirmDialog.ConfirmListener() {
			@Override
			public void onListener() {
				// Null when no matching account existed when the view was built.
				if (accountCheckBoxes == null) {
					return;
				}

				int count = 0;
				for (int i = 0; i < accountCheckBoxes.length; i++) {
					if (accountCheckBoxes[i].isChecked()) {
						count++;
					}
				}
				if (count == 0) {
					dialog.setNoAutoDismiss(true);
					showShortToast("必须选一个股东账号");
				} else if (count == 1) {
					for (int i = 0; i < accountCheckBoxes.length; i++) {
						if (accountCheckBoxes[i].isChecked()) {
							saveAccount(TradeUtils.tradeType + "",
									TradeConstants.userId, accounts[i][0],
									accounts[i][1], true);
							break;
						}
					}
				} else if (count == 2) {
					String[] markets = new String[2];
					int n = 0;
					for (int i = 0; i < accountCheckBoxes.length; i++) {
						if (accountCheckBoxes[i].isChecked()) {
							markets[n++] = accounts[i][0];
						}
					}

					// Both boxes on one market leaves the dialog open with a toast.
					if (markets[0].equals(markets[1])) {
						dialog.setNoAutoDismiss(true);
						showShortToast("保存时最多两个且只能是一个沪A一个深A");
					}

					for (int i = 0; i < accountCheckBoxes.length; i++) {
						if (accountCheckBoxes[i].isChecked()) {
							saveAccount(TradeUtils.tradeType + "",
									TradeConstants.userId, accounts[i][0],
									accounts[i][1], false);
						}
					}
				} else {
					// Three or more checked boxes are rejected.
					dialog.setNoAutoDismiss(true);
					showShortToast("保存时最多两个且只能是一个沪A一个深A");
				}
			}
		});
		dialog.setCancelButton("取消", null);
		dialog.showIn(this);
	}

	// Rows are {userType, id, market, account}; reset drops the user's existing rows before appending
	public static void saveAccount(String userType, String id, String marketId, String account, boolean reset) {
		// True once an existing row has been updated in place; when it stays false, a new row is
		// appended.
		boolean flag = false;
		// First save ever: the table becomes a single row.
		if (UserSession.getInstance().tradeAccounts == null) {
			UserSession.getInstance().tradeAccounts = new String[1][4];
			UserSession.getInstance().tradeAccounts[0][0] = userType;
			UserSession.getInstance().tradeAccounts[0][1] = id;
			UserSession.getInstance().tradeAccounts[0][2] = marketId;
			UserSession.getInstance().tradeAccounts[0][3] = account;
		} else {
			if (!reset) {
				// Matches on userType, id and marketId, and overwrites only the account in column
				// 3.
				for (int i = 0; i < UserSession.getInstance().tradeAccounts.length; i++) {
					if (UserSession.getInstance().tradeAccounts[i][0].equals(userType + "") &&
							UserSession.getInstance().tradeAccounts[i][1].equals(id) &&
							UserSession.getInstance().tradeAccounts[i][2].equals(marketId)) {
						UserSession.getInstance().tradeAccounts[i][3] = account;
						flag = true;
						break;
					}
				}
			} else {
				// The reset path drops every row of this user; flag stays false, so the new row is
				// appended. Example: rows {u,market 2} and {u,market 3} saved with reset and
				// market 3 become one row {u,market 3,new account}, plus any rows of other users.
				UserSession.getInstance().tradeAccounts = removeAccountRows(userType, id);
			}
			if (!flag) {
				// 扩展数据
				String[][] oldAccounts = UserSession.getInstance().tradeAccounts.clone();
				UserSession.getInstance().tradeAccounts = new String[oldAccounts.length + 1][4];
				for (int i = 0; i < oldAccounts.length; i++) {
					UserSession.getInstance().tradeAccounts[i] = oldAccounts[i];
				}
				UserSession.getInstance().tradeAccounts[oldAccounts.length][0] = userType;
				UserSession.getInstance().tradeAccounts[oldAccounts.length][1] = id;
				UserSession.getInstance().tradeAccounts[oldAccounts.length][2] = marketId;
				UserSession.getInstance().tradeAccounts[oldAccounts.length][3] = account;
			}
		}
		// Saves the session after every change.
		UserSession.getInstance().save(62);
	}

	/**
	 * Same count-then-copy filter as filterAccountRows. It keeps other users' rows in order and
	 * can return an empty table.
	 */
	private static String[][] removeAccountRows(String userType, String id) {
		int rCount = 0;
		for (int i = 0; i < UserSession.getInstance().tradeAccounts.length; i++) {
			if (UserSession.getInstance().tradeAccounts[i][0].equals(userType + "") &&
					UserSession.getInstance().tradeAccounts[i][1].equals(id)) {
				rCount++;
			}
		}

		// Slots of width 3 are replaced below by row references, so the kept rows still have four
		// columns.
		String[][] saveAccount = new String[UserSession.getInstance().tradeAccounts.length - rCount][3];
		for (int i = 0, save = 0; i < UserSession.getInstance().tradeAccounts.length; i++) {
			if (UserSession.getInstance().tradeAccounts[i][0].equals(userType + "") &&
					UserSession.getInstance().tradeAccounts[i][1].equals(id)) {
				// rows of this user are dropped
			} else {
				saveAccount[save++] = UserSession.getInstance().tradeAccounts[i];
			}
		}
		return saveAccount;
	}

	@Override
	public boolean OnChildClick(View child) {
		// The header child's tag picks the action: 0 closes the activity, 3 switches the view
		// mode, and 2 opens the account dialog.
		int type = (Integer) child.getTag();
		if (type == 0) {
			finish();
		} else if (type == 3) {
			// Stores 1 minus the current mode value, then reads viewMode back from AppConfig so
			// the icon and the callback use the stored value.
			AppConfig.getInstance().setViewMode(1 - viewMode.getValue());
			viewMode = AppConfig.getInstance().getViewMode();
			if (viewMode == ViewMode.ORIGINAL) {
				header.setRightImage(getResources().getDrawable(R.drawable.card));
			} else {
				header.setRightImage(getResources().getDrawable(R.drawable.list));
			}
			// Only screens that implement ScreenCallback are told about the new mode.
			if (null != currentScreen && currentScreen instanceof ScreenCallback) {
				((ScreenCallback)currentScreen).onScreenSelected(viewMode);
			}
		} else if (type == 2) {
			// The dialog opens only while the inner page is the batch screen or the bond-subscribe
			// screen; otherwise tag 2 does nothing.
			if (currentScreen instanceof ConvertibleBondFragment) {
				ConvertibleBondFragment convertibleBondFragment = (ConvertibleBondFragment) currentScreen;
				if (convertibleBondFragment.getCurrentFragment() instanceof
						NewStockBatchScreen
						|| convertibleBondFragment.getCurrentFragment() instanceof
						ConvertibleBondSubscribeScreen) {
					showAccountDialog();
				}
			} else if (currentScreen instanceof NewStockListFragment) {
				NewStockListFragment listFragment = (NewStockListFragment) currentScreen;
				if (listFragment.getCurrentFragment() instanceof NewStockBatchScreen
						|| listFragment.getCurrentFragment() instanceof ConvertibleBondSubscribeScreen) {
					showAccountDialog();
				}
			}
		}
		// Always returns false, whichever branch ran.
		return false;
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig tc) {
		// Query-style screens, matched by title or category 4660, get the view-mode icon. Its
		// image shows the mode currently stored in AppConfig.
		if (title.equals(getString(R.string.NewStockMenu_RGXX))
				|| category == 4660
				|| title.equals(getString(R.string.ConvertibleBondMenu_PHCX))
				|| title.equals(getString(R.string.ConvertibleBondMenu_ZQCX))) {
			// The style value depends on whether list switching is supported.
			if (com.android.dazhihui.util.AppConfig.isSupportListSwitch()) {
				tc.style = 8232;
			} else {
				tc.style = 40;
			}
			viewMode = AppConfig.getInstance().getViewMode();
			if (viewMode == ViewMode.ORIGINAL) {
				tc.rightImage = getResources().getDrawable(R.drawable.card);
			} else {
				tc.rightImage = getResources().getDrawable(R.drawable.list);
			}
		} else if (title.equals(getString(R.string.one_key_stock))
				|| title.equals(getString(R.string.ConvertibleBondMenu_KZZSG))) {
			tc.style = 2088;
			tc.moreImage = getResources().getDrawable(R.drawable.zhanghu);
		} else {
			tc.style = 40;
		}

		tc.title = title;
		tc.listener = this;
	}

	@Override
	public ScreenFragment createFragment(int functionId) {
		// "type" defaults to -1 and "gotoFlag" to false when the intent has no extras or lacks the
		// keys.
		Bundle bundle = getIntent().getExtras();
		DelegateFragment fragment = null;
		int type = -1;
		boolean gotoFlag = false;
		if (bundle != null) {
			type = getIntent().getExtras().getInt("type", -1);
			gotoFlag = getIntent().getExtras().getBoolean("gotoFlag", false);
		}

		switch (functionId) {
			case 4660:
				fragment = new NewStockListFragment();
				break;
			case 4661:
				fragment = new ConvertibleBondFragment();
				break;
			case 4663:
				// Under this flag value, the filter screen is used, with a category chosen by
				// whether tradeType is 0.
				if (com.android.dazhihui.util.AppConfig.getFlag() == 8635) {
					if (TradeUtils.tradeType == 0) {
						fragment = new NewStockFilterScreen();
						Bundle filter1Bundle = new Bundle();
						filter1Bundle.putInt("category", 12024);
						fragment.setArguments(filter1Bundle);
					} else {
						fragment = new NewStockFilterScreen();
						Bundle filter2Bundle = new Bundle();
						filter2Bundle.putInt("category", 12522);
						fragment.setArguments(filter2Bundle);
					}
				} else {
					fragment = new NewStockQueryFragment();
				}
				break;
			case 4664:
				// Both branches build a filter screen with type 8192; only the category differs by
				// tradeType.
				if (TradeUtils.tradeType == 0) {
					fragment = new NewStockFilterScreen();
					Bundle filterBundle = new Bundle();
					filterBundle.putInt("type", 8192);
					filterBundle.putInt("category", 11148);
					fragment.setArguments(filterBundle);
				} else {
					fragment = new NewStockFilterScreen();
					Bundle filterBundle = new Bundle();
					filterBundle.putInt("type", 8192);
					filterBundle.putInt("category", 12510);
					fragment.setArguments(filterBundle);
				}
				break;
			case 4662:
				fragment = new NewStockWinHistoryScreen();
				break;
			case 5:
				fragment = new NewStockHistoryFragment2();
				Bundle hisBundle = new Bundle();
				hisBundle.putBoolean("gotoFlag", gotoFlag);
				fragment.setArguments(hisBundle);
				break;
			case 2:
				fragment = new PriorityFragment();
				Bundle priorityBundle = new Bundle();
				priorityBundle.putInt("type", type);
				fragment.setArguments(priorityBundle);
				break;
			case 1:
				fragment = new NewStockFilterScreen();
				Bundle typeBundle = new Bundle();
				// Passes this activity's own category on to the fragment.
				typeBundle.putInt("category", category);
				typeBundle.putInt("type", type);
				fragment.setArguments(typeBundle);
				break;
			case 4:
				fragment = new NewStockGiveup();
				Bundle detailBundle = new Bundle();
				detailBundle.putInt("category", category);
				fragment.setArguments(detailBundle);
				break;
			case 8:
				fragment = new ConvertibleBondResaleScreen();
				Bundle resaleBundle = new Bundle();
				resaleBundle.putInt("type", type);
				resaleBundle.putInt("category", category);
				fragment.setArguments(resaleBundle);
				break;
			// An unknown id yields null, and currentScreen is set to null as well.
			default:
				break;
		}
		// Recorded so that OnChildClick, onBackPressed and other methods can inspect the visible
		// fragment.
		currentScreen = fragment;
		return fragment;
	}

	@Override
	public void onBackPressed() {
		// If the apply screen shows its own keyboard, back hides the keyboard and does not leave
		// the activity.
		if (currentScreen instanceof NewStockListFragment) {
			NewStockListFragment listFragment = (NewStockListFragment) currentScreen;
			if (listFragment.getCurrentFragment() instanceof NewStockApplyFragment) {
				NewStockApplyFragment applyNameListFragment = (NewStockApplyFragment)
						listFragment.getCurrentFragment();
				if (applyNameListFragment.isKeyboardVisible()) {
					applyNameListFragment.hideKeyboard();
					return ;
				}
			}
		} else if (currentScreen instanceof ConvertibleBondFragment) {
			ConvertibleBondFragment convertibleBondFragment = (ConvertibleBondFragment) currentScreen;
			if (convertibleBondFragment.getCurrentFragment() instanceof BondSubscribeFragment) {
				BondSubscribeFragment subscribeFragment = (BondSubscribeFragment)
						convertibleBondFragment.getCurrentFragment();
				if (subscribeFragment.isKeyboardVisible()) {
					subscribeFragment.hideKeyboard();
					return ;
				}
			}

		}
		// Reached when no visible keyboard consumed the back press.
		super.onBackPressed();
	}

	@Override
	public void onToggle(boolean b) {
		if (header != null) {
			if (b) {
				viewMode = AppConfig.getInstance().getViewMode();
				if (viewMode == ViewMode.ORIGINAL) {
					header.setRightImage(getResources().getDrawable(R.drawable.card));
				} else if (viewMode == ViewMode.NEW) {
					header.setRightImage(getResources().getDrawable(R.drawable.list));
				}
			} else {
				header.setRightImage(null);
			}
		}
	}
}

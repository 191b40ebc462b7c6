/*
 * Hosts the account diagnosis tabs. A title selector passes an index to showFragment, which hides
 * the current tab and shows a fragment made once per index and reused through its tag. The
 * header's child clicks either close the screen or open a lazily built share dialog. On init it
 * sends a diagnosis request unless TradeUtils.diagnosisLoaded is already set, and a successful
 * reply sets that flag, so later openings skip the request. The fragment manager must be set in
 * initHeader before showFragment can do anything, and a back press first takes a StockDetailHost
 * tab out of mode 1 before it closes the screen.
 */
package com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradePackRequest;
import com.android.dazhihui.network.protocol.TradeResponse;
import com.android.dazhihui.trade.config.TradeConstants;
import com.android.dazhihui.packet.secure.SecurePacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.position.PositionDiagnosisFragment;
import com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.widget.AccountDiagnosisTitleSelector;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.analysis.StockDetailHost;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.ui.widget.DzhHeader;

public class AccountDiagnosisMainScreen extends DelegateBaseActivity implements
		View.OnClickListener, DzhHeader.ChildClickListener, DzhHeader.TitleListener, AccountDiagnosisTitleSelector.OnTitleSelectedListener {
	/**
	 * Found in initViews, then replaced by the header that getTitle receives.
	 */
	private DzhHeader header;
	private FragmentManager fragmentManager;
	/**
	 * handleResponse compares replies against this by reference, so only the reply to the latest
	 * diagnosis request can set the loaded flag.
	 */
	private TradePackRequest diagnosisRequest = null;
	private AccountDiagnosisTitleSelector titleSelector;
	/**
	 * Tab now on screen: showFragment hides it before showing the next one, and onKeyDown inspects
	 * it.
	 */
	private ScreenFragment currentFragment;
	private Dialog shareDialog;
	private LinearLayout shareLayout;
	private LinearLayout wxLayout;
	private LinearLayout wxFriendsLayout;
	private LinearLayout weiboLayout;
	private LinearLayout friendsCircleLayout;
	private TextView cancelView;
	/**
	 * Builds the share dialog on the first header tap with tag 3; the four options and the cancel
	 * text all route their clicks to this activity's onClick.
	 */
	private void initShareDialog() {
		shareDialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
		WindowManager.LayoutParams wl = shareDialog.getWindow().getAttributes();
		wl.gravity = Gravity.CENTER;
		shareDialog.setCancelable(true);
		shareLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.captial_share_layout, null);
		shareDialog.setContentView(shareLayout);
		wxLayout = (LinearLayout) shareLayout.findViewById(R.id.ll_wx);
		wxFriendsLayout = (LinearLayout) shareLayout.findViewById(R.id.ll_wxpyq);
		weiboLayout = (LinearLayout) shareLayout.findViewById(R.id.ll_xlwb);
		friendsCircleLayout = (LinearLayout) shareLayout.findViewById(R.id.ll_gyq);
		cancelView = (TextView) shareLayout.findViewById(R.id.tv_cancel);
		wxLayout.setOnClickListener(this);
		wxFriendsLayout.setOnClickListener(this);
		weiboLayout.setOnClickListener(this);
		friendsCircleLayout.setOnClickListener(this);
		cancelView.setOnClickListener(this);
	}
	@Override
	public void handleResponse(NetRequest aRequest, NetResponse aResponse) {
		super.handleResponse(aRequest, aResponse);
		TradeResponse resp = (TradeResponse) aResponse;
		SecurePacket pack = resp.getPack();
		// A reply is parsed only when connected, and the flag is set only for the diagnosis
		// request on success, so after a failure the flag stays clear and the next init asks
		// again.
		if (SecurePacket.checkConnected(pack, this)) {
			TradePacket in = TradePacket.parse(pack.getPayload());
			if (aRequest == diagnosisRequest) {
				if (in.isSuccess()) {
					TradeUtils.diagnosisLoaded = true;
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
		setContentView(R.layout.accountdigosis_main_layout);
		// initViews must run before initHeader, which uses header; initHeader sets
		// fragmentManager, and without it showFragment(0) would return having shown nothing.
		initViews();
		initHeader();
		setTitleSelectorListener();
		showFragment(0);
		// diagnosisLoaded outlives this activity, so the request is sent on each opening only
		// until one reply succeeds.
		if(!TradeUtils.diagnosisLoaded){
			requestDiagnosis();
		}
	}

	@Override
	public void netException(NetRequest aRequest, Exception e) {
		super.netException(aRequest, e);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held back key is handled here; repeats fall through to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// A StockDetailHost tab in mode 1 is switched to mode 0 and the screen stays open; in
			// every other case the activity finishes.
			if (currentFragment instanceof StockDetailHost
					&& ((StockDetailHost) currentFragment).mode == 1) {
				((StockDetailHost) currentFragment).setMode(0);
			} else {
				finish();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	// 返回这个页面的时候，判断用户是否还处于登录状态，如果不在就结束
	@Override
	public void onResume() {
		super.onResume();
		if (!TradeUtils.isLoggedIn())
			finish();
	}

	/**
	 * Wraps one trade packet carrying the diagnosis type in a one-element SecurePacket array,
	 * registers the request so its reply reaches handleResponse, and keeps it in diagnosisRequest
	 * for matching there.
	 */
	public void requestDiagnosis() {
		TradePacket out = TradeUtils.create("");
		out.put("", TradeConstants.diagnosisType);
		SecurePacket pack = new SecurePacket(out.toBytes());
		SecurePacket[] tPacks = { pack };
		diagnosisRequest = new TradePackRequest(tPacks);
		registRequestListener(diagnosisRequest);
		this.sendRequest(diagnosisRequest,false);
	}

	private void initViews() {
		header = (DzhHeader) findViewById(R.id.main_header);
		titleSelector = (AccountDiagnosisTitleSelector) findViewById(R.id.positionDiagnosisTitleSelector);
	}

	private void setTitleSelectorListener() {
		titleSelector.setPositionDiagnosisTitleSelectorListener(this);
	}

	/**
	 * Reuses the fragment added earlier under the tag equal to its index, for example tag "1" for
	 * index 1, so returning to a tab keeps its instance; otherwise it makes a new one, which
	 * showFragment adds under that tag.
	 */
	private ScreenFragment getFragment(FragmentManager fm, int index) {
		ScreenFragment fragment = (ScreenFragment) fm.findFragmentByTag(index + "");
		if (fragment != null) {
			return fragment;
		} else {
			return createFragment(index);
		}
	}

	/**
	 * Index 1 uses the DiagnosisFragment from the position package and index 2 the one in this
	 * package; any other index gets a plain DelegateFragment.
	 */
	private ScreenFragment createFragment(int index) {
		switch (index) {
			case 0:
				return new PositionDiagnosisFragment();
			case 1:
				return new com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.position.DiagnosisFragment();
			case 2:
				return new DiagnosisFragment();
		}
		return new DelegateFragment();
	}

	private void showFragment(final int index) {
		// The previous tab is captured before currentFragment is overwritten, because it is the
		// one that must be hidden.
		ScreenFragment f = currentFragment;
		// Shows nothing until initHeader has set the manager.
		if (fragmentManager == null) {
			return;
		}
		ScreenFragment fragment = getFragment(fragmentManager, index);
		this.currentFragment = fragment;
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// take the previous screen out and put the selected one (tagged by its index) in its place
		if (f != null) {
			f.beforeHidden();
			transaction.hide(f);
		}
		if (!fragment.isAdded()) {
			transaction.add(R.id.main_content, fragment, index + "");
		} else {
			transaction.show(fragment);
		}
		// show() runs before the commit, so a newly made fragment is not yet added at this point;
		// this package's DiagnosisFragment therefore skips its request in show() and sends it from
		// onCreateView instead.
		if (currentFragment != null) {
			currentFragment.show();
		}
		// Unlike commit(), this does not throw if the activity has already saved its state; the
		// cost is that such a change can be lost on restore.
		transaction.commitAllowingStateLoss();
	}

	private void initHeader() {
		fragmentManager = getSupportFragmentManager();
		header.setup(this, this);
	}

	@Override
	public boolean OnChildClick(View view) {
		// The clicked header child's tag selects the action; tags other than 0 and 3 do nothing,
		// and the click is still reported as handled.
		switch ((Integer) view.getTag()) {
				//关闭
			case 0:
				finish();
				break;
			case 3:
				// The dialog is built once and kept for later taps.
				if (shareDialog == null) {
					initShareDialog();
				}
				shareDialog.show();
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	protected void changeLookFace(LookFace aLook) {
		super.changeLookFace(aLook);
		// Both looks are forwarded to the header; the null check covers the time before initViews
		// or getTitle has set it.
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
		// Sets the header style, empty title texts, and this activity as the header's title
		// listener.
		config.style = 16424;
		config.subTitle = "";
		config.title = "";
		config.listener = this;

	}

	@Override
	public void onTitleSelected(int index) {
		// Selector indices map straight onto createFragment's cases, so 0 shows
		// PositionDiagnosisFragment.
		showFragment(index);
	}

	@Override
	public void getTitle(DzhHeader titleObj) {
		header = titleObj;
	}
}

/*
 * Base page for the app's fragments. Network requests go through a per-fragment RequestAdapter,
 * and the fragment keeps parent and child page links, arguments and the current theme. onResume
 * syncs the theme and, unless the page is hidden, starts the periodic requests. onPause stops
 * them, and onDestroy destroys the adapter and releases any adverts.
 */
package com.android.dazhihui.ui.screen;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.ui.model.IRequestAdapterListener;
import com.android.dazhihui.ui.model.RequestAdapter;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.adv.AdvertHost;
import com.android.dazhihui.ui.widget.adv.AdvertManager;
import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.util.PermissionRequester;

import java.util.List;

/**
 * baseFragment
 */
public abstract class BaseFragment extends Fragment implements ResponseListener,
		IRequestAdapterListener {
	/**
	 * 当前主题
	 */
	public PageTheme currentPage;
	protected int pageIndex;
	/** 上一级fragment */
	protected BaseFragment parentFragment;
	/**
	 * Both links are set by their setters; this class only stores and returns them.
	 */
	protected BaseFragment childFragment;
	protected Bundle args;
	/** 当前界面风格 */
	protected LookFace mLookFace = AppConfig.getInstance().getLookFace();
	protected PermissionRequester permissionUtil;

	/** 请求管理 **/
	protected RequestAdapter requestAdapter = new FragmentRequestAdapter(this);

	/**
	 * Empty by default, as are handleTimeout and netException; subclasses override these to handle
	 * replies to requests sent through sendRequest.
	 */
	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
	}

	@Override
	public void handleTimeout(NetRequest request) {
	}

	/** 切换界面风格（日间 / 夜间） */
	public void changeLookFace(LookFace lookFace) {
		mLookFace = lookFace;
	}

	public BaseFragment getParentPage() {
		return parentFragment;
	}

	public BaseFragment getChildFragment() {
		return childFragment;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public Bundle getArgs() {
		return args;
	}

	/**
	 * 页面可用时同步全局主题
	 */
	public void updateCurrentPage() {
		PageTheme page = AppContext.getInstance().getCurrentTheme();
		// The global theme is applied only when it differs from the cached one and the fragment is
		// attached. currentPage is assigned again afterwards, so the cache stays current even if
		// an override of setCurrentPage does not store it.
		if (page != null && page != currentPage) {
			if (isAdded()) {
				setCurrentPage(page);
				currentPage = page;
			}
		}
	}

	@Override
	public void removeRequest(NetRequest request) {
		requestAdapter.removeRequest(request);
	}

	@Override
	public void netException(NetRequest request, Exception ex) {
	}

	@Override
	public void sendRequest(NetRequest request) {
		requestAdapter.sendRequest(request);
	}

	/**
	 * 停止所有请求
	 */
	public void stopRequests() {
		requestAdapter.stop();
	}

	/**
	 * 清除所有请求
	 */
	public void clearRequests() {
		requestAdapter.clearRequest();
	}

	/**
	 * 发送请求
	 * 
	 * @param request
	 * @param showLoadingTips
	 */
	public void sendRequestWithDialog(NetRequest request,
			boolean showLoadingTips) {
		sendRequest(request);
		// The request is always sent. The loading dialog appears only when asked for and when this
		// fragment's activity is the foreground one that AppContext tracks; the cast needs that
		// activity to be a BaseActivity.
		if (showLoadingTips && getActivity() == AppContext.getInstance().getCurrentActivity()) {
			((BaseActivity) getActivity()).getLoadingDialog().show();
		}

	}

	@Override
	public void registRequestListener(NetRequest request) {
		requestAdapter.registRequestListener(request);
	}

	@Override
	public void setAutoRequest(NetRequest request) {
		requestAdapter.setAutoRequest(request);
	}

	/**
	 * 设置自动请求周期
	 */
	@Override
	public void setAutoRequestPeriod(long milliseconds) {
		requestAdapter.setAutoRequestPeriod(milliseconds);
	}

	/**
	 * 设置父Framgnet
	 * 
	 * @param parentFragment
	 */
	public void setParentFragment(BaseFragment parentFragment) {
		this.parentFragment = parentFragment;
	}

	public void setCurrentPage(PageTheme currentPage) {
		if (currentPage != null && currentPage != this.currentPage) {
			this.currentPage = currentPage;
		}
	}

	/**
	 * Null or empty title and button texts are left off the dialog. l serves the right confirm
	 * button, ll the left cancel button, and l4, when not null, runs on dismiss.
	 */
	public void showDialog(String title, String msg, String rightBtn,
			String leftBtn, ConfirmDialog.ConfirmListener l, ConfirmDialog.ConfirmListener ll, ConfirmDialog.ConfirmListener l4) {
		ConfirmDialog dialog = new ConfirmDialog();
		if (!TextUtils.isEmpty(title)) {
			dialog.setTitle(title);
		}
		dialog.setContentText(msg);
		if (!TextUtils.isEmpty(rightBtn)) {
			dialog.setConfirmButton(rightBtn, l);
		}
		if (!TextUtils.isEmpty(leftBtn)) {
			dialog.setCancelButton(leftBtn, ll);
		}
		if (l4 != null) {
			dialog.setDismissListener(l4);
		}
		dialog.showIn(getActivity());
	}

	/**
	 * Restarts the periodic requests without syncing the theme, unlike resumeAutoRequest.
	 */
	public void reloadRequest() {
		requestAdapter.startAutoRequestPeriod();
	}

	/**
	 * 重新设置自动请求周期
	 */
	public void resumeAutoRequest() {
		updateCurrentPage();
		requestAdapter.startAutoRequestPeriod();
	}

	public void onLoadData() {
	}

	/** 刷新本页数据 */
	public void refresh() {
	}

	/** 加载下一页 */
	public void loadMoreData() {
	}

	/** 本页在容器里被切走（hidden 为 true）或切到（false） */
	public void onFragmentChanged(boolean hidden) {
	}

	/** 本页的广告位；页面销毁时一并释放 */
	private AdvertManager advertManager;

	public void addAdvert(AdvertHost advertHost) {
		// The manager is created with the first advert, so pages without adverts never allocate
		// one.
		if (advertManager == null) {
			advertManager = new AdvertManager();
		}
		advertManager.addSlot(advertHost);
	}

	// 暂停时停止请求
	@Override
	public void onPause() {
		// The requests stop before the superclass pause; onResume restarts them, so they run only
		// while the page is resumed.
		requestAdapter.stop();
		super.onPause();
	}

	public void pauseRequests() {
		stopRequests();
	}

	public void setArgs(Bundle args) {
		this.args = args;
	}

	public View createView() {
		return null;
	}

	// 销毁时释放请求管理
	@Override
	public void onDestroy() {
		// Destroys the request adapter and, if a manager was created, releases every advert slot
		// before the superclass teardown.
		requestAdapter.destory();
		if (advertManager != null) {
			advertManager.releaseAll();
		}
		super.onDestroy();
	}

	public void showToast(String msg) {
		// No toast is shown when the fragment has no activity; showToastById does the same.
		if (getActivity() == null) {
			return;
		}
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	public void showAlert(String msg) {
		ConfirmDialog dialog = new ConfirmDialog();
		dialog.setContentText(msg);
		// A one-button alert whose confirm button has no listener.
		dialog.setConfirmButton(getResources().getString(R.string.confirm), null);
		dialog.showIn(getActivity());
	}

	public void showToastById(int msgId) {
		if (getActivity() == null) {
			return;
		}
		Toast.makeText(getActivity(), getString(msgId), Toast.LENGTH_SHORT).show();
	}

	/**
	 * 页面显示状态变化
	 * 
	 * @param visible
	 */
	public void onVisibilityChanged(boolean visible) {

	}

	@Override
	public void onResume() {
		// Only a fragment that is not hidden starts the auto-requests.
		updateCurrentPage();
		// 如果非隐藏才执行自动请求
		if (!isHidden()) {
			requestAdapter.startAutoRequestPeriod();
		}
		super.onResume();
	}

	/** 事件处理 */
	public void onPageEvent(final int event) {

	}

	public void setChildFragment(BaseFragment childFragment) {
		this.childFragment = childFragment;
	}

	public void onSizeChanged(int w, int h) {
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	// 将可见状态同步给子fragment
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Without a host the child fragment manager can't be reached, so the hint is passed to
		// each non-null child only while attached.
		if (getHost() == null) {
			return;
		}
		List<Fragment> frags = getChildFragmentManager().getFragments();
		if (frags != null) {
			for (Fragment frag : frags) {
				if (frag != null) {
					frag.setUserVisibleHint(isVisibleToUser);
				}
			}
		}
	}
}

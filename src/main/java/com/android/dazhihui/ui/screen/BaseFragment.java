package com.android.dazhihui.ui.screen;

import android.os.Bundle;
import android.support.v4.app.o;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.dazhihui.AppContext;
import com.android.dazhihui.core.AppState;
import com.android.dazhihui.network.packet.NetCallback;
import com.android.dazhihui.network.packet.NetRequest;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.ui.model.IRequestAdapterListener;
import com.android.dazhihui.ui.model.RequestAdapter;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DialogClickListener;
import com.android.dazhihui.R;

import java.util.List;

/**
 * baseFragment
 */
public abstract class BaseFragment extends o implements NetCallback,
		IRequestAdapterListener {
	/**
	 * 当前主题
	 */
	public PageTheme currentPage;
	protected int pageIndex;
	/** 上一级fragment */
	protected BaseFragment parentFragment;
	protected BaseFragment childFragment;
	protected Bundle args;

	/** 请求管理 **/
	protected RequestAdapter requestAdapter = new FragmentRequestAdapter(this);

	@Override
	public void handleResponse(NetRequest request, Response response) {
	}

	@Override
	public void handleTimeout(NetRequest request) {
	}

	public BaseFragment getParentFragment() {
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
		if (page != null && page != currentPage) {
			if (o()) {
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
		// The loading dialog shows only when the host activity is the current foreground one; the
		// request is sent either way.
		if (showLoadingTips && j() == AppState.getInstance().getCurrentActivity()) {
			((BaseActivity) j()).getLoadingDialog().show();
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
	 * Title and buttons are added only when their text is non-empty and the cancel listener only
	 * when non-null; the message is always set.
	 */
	public void showDialog(String title, String msg, String rightBtn,
			String leftBtn, DialogClickListener l, DialogClickListener ll, DialogClickListener l4) {
		ConfirmDialog dialog = new ConfirmDialog();
		if (!TextUtils.isEmpty(title)) {
			dialog.setTitle(title);
		}
		dialog.setContent(msg);
		if (!TextUtils.isEmpty(rightBtn)) {
			dialog.setRightButton(rightBtn, l);
		}
		if (!TextUtils.isEmpty(leftBtn)) {
			dialog.setLeftButton(leftBtn, ll);
		}
		if (l4 != null) {
			dialog.setCancelListener(l4);
		}
		dialog.show(j());
	}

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

	// 暂停时停止请求
	@Override
	public void k_() {
		requestAdapter.stop();
		super.k_();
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
	public void x() {
		requestAdapter.destory();
		super.x();
	}

	public void showToast(String msg) {
		// Returns silently when the fragment has no activity, avoiding a toast with a null
		// context.
		if (j() == null) {
			return;
		}
		Toast.makeText(j(), msg, Toast.LENGTH_SHORT).show();
	}

	public void showAlert(String msg) {
		ConfirmDialog dialog = new ConfirmDialog();
		dialog.setContent(msg);
		dialog.setRightButton(k().getString(R.string.confirm), null);
		dialog.show(j());
	}

	public void showToastById(int msgId) {
		if (j() == null) {
			return;
		}
		Toast.makeText(j(), a(msgId), Toast.LENGTH_SHORT).show();
	}

	/**
	 * 页面显示状态变化
	 * 
	 * @param visible
	 */
	public void onVisibilityChanged(boolean visible) {

	}

	@Override
	public void v() {
		updateCurrentPage();
		// 如果非隐藏才执行自动请求
		if (r()) {
			requestAdapter.startAutoRequestPeriod();
		}
		super.v();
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
	public void b(boolean isVisibleToUser) {
		super.b(isVisibleToUser);
		List<o> frags = m().d();
		if (frags != null) {
			for (o frag : frags) {
				if (frag != null) {
					frag.b(isVisibleToUser);
				}
			}
		}
	}
}

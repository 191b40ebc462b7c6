package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.network.protocol.RawResponse;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.HttpRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.ui.model.stock.NewsTitleVo;
import com.android.dazhihui.ui.model.stock.NewsTitleVo.NewsTitleItem;
import com.android.dazhihui.ui.model.stock.WisdomInvestVo;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.PageTheme;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.MyViewPager;
import com.android.dazhihui.ui.widget.PageLoadTip;
import com.android.dazhihui.ui.widget.TabPageIndicator;
import com.android.dazhihui.ui.widget.adv.FlagListener;
import com.android.dazhihui.ui.widget.adv.FlagStore;
import com.android.dazhihui.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class NewsListRight extends BaseFragment implements DzhHeader.ChildClickListener, DzhHeader.TitleListener{
	
	public static int tabCount = 3;
	MyViewPager viewPager;
	TabPageIndicator tabIndicator;
	private PageLoadTip loadTip;
	private View searchButton;

	DzhHeader header;
	private HttpRequest newsTitleRequest;
	private LinearLayout titleUpGroup;
	NewsTitleVo newsTitleVo;
	List<NewsTitleItem> newsTitleItems= new ArrayList<NewsTitleItem>();
	List<String> navigationNames;
	List<Integer> navigationTypes;
	List<String> linkUrls;

	private FlagListener refreshListener;
    private HttpRequest investListRequest;
	private HttpRequest investUserRequest;

	public NewsListRight() {
		initData();
	}

	/** 将menuflag为3的栏目标记为已读 */
	private void markMenuItemsShown() {
		if (newsTitleVo!=null) {
			List<NewsTitleItem> newsTitleItems = newsTitleVo.getNewsTitleList();
            for (NewsTitleItem item : newsTitleItems) {
				if(item.getMenuflag()==3){
					String group = newsTitleVo.getVersion() + item.getCountid() + item.getNavigationname();
					FlagStore.getInstance().setFlag(11, group);
				}
			}
		}
	}

	/** 展示新闻标题栏,根据同步返回的数据是否为空判定是否展示 */
	private void showNewsTitles() {
		if(newsTitleVo!=null){
			applyNewsTitles();
		}else{
			showLoadTip("数据异常,点击重试!");
		}
	}

	/** 视图创建前待选中的页 */
	int pendingPage = 0;

	private View rootView;

	/** 超出显示范围的角标数量 */
	private int overflowCount=0;
	/** 是否包含类型为5的栏目 */
	private boolean hasSpecialTab=false;
	private int specialTabIndex=0;

	private View.OnClickListener searchClickListener = new SearchClickListener(this);

	/** 注册刷新监听器 */
	private void registerRefreshListener() {
		refreshListener = new FlagRefreshListener(this, 60004);
		FlagStore.getInstance().registerListener(refreshListener);
	}

	private androidx.viewpager.widget.ViewPager.OnPageChangeListener pageChangeListener = new PageChangeListener(this);

    /**
	 * 将新数据向NewsPagerAdapter里传递设置值 适配
	 */
	private void setupViewPager() {
		tabIndicator = (TabPageIndicator) rootView.findViewById(R.id.browser_tab);
		/** 设置Tab显示的个数为5个 */
		tabIndicator.setTabDisplayNumber(5);
		viewPager = (MyViewPager) rootView.findViewById(R.id.browser_pager);
		NewsPagerAdapter adapter = new NewsPagerAdapter(this, getChildFragmentManager());
		viewPager.setAdapter(adapter);

		tabIndicator.setViewPager(viewPager);
		/** 选中的Tab不需要改变文字大小 */
		tabIndicator.setChangeSelectedTextSize(false);
		/** 页面切换监听器  */
		tabIndicator.setOnPageChangeListener(pageChangeListener);
		/** 重复点击监听器 */
		tabIndicator.setOnTabReselectedListener(new TabReselectListener(this));
		/** 上一次选中的 */
		if(pendingPage != viewPager.getCurrentItem()){
			tabIndicator.setCurrentItem(pendingPage);
		}
	}

	private void applyNewsTitles() {
			newsTitleItems = newsTitleVo.getNewsTitleList();
			if (newsTitleItems == null || newsTitleItems.size() == 0) {
				// 兼容思路
				navigationNames = new ArrayList<String>();
				linkUrls = new ArrayList<String>();
				navigationTypes = new ArrayList<Integer>();
				newsTitleItems = new ArrayList<NewsTitleItem>();
				String[] stringArray = getResources().getStringArray(R.array.news_title_name);
				String[] stringArray2 = getResources().getStringArray(R.array.news_title_url);
				int[] intArray = getResources().getIntArray(R.array.news_title_type);
				for (int i = 0; i < stringArray.length; i++) {
					navigationNames.add(stringArray[i]);

					String url = stringArray2[i];
					if (url.indexOf("http://news.example") == -1) {
						url = "http://news.example/" + stringArray2[i];
					}
					linkUrls.add(url);
					navigationTypes.add(intArray[i]);

					NewsTitleItem item = new NewsTitleItem();
					item.setNavigationname(stringArray[i]);
					item.setLinkurl(url);
					item.setNavigationtype(-1);
					newsTitleItems.add(item);
				}
			} else {
				navigationNames = new ArrayList<String>();
				linkUrls = new ArrayList<String>();
				navigationTypes = new ArrayList<Integer>();
				for (int i = 0; i < newsTitleItems.size(); i++) {
					navigationNames.add(newsTitleItems.get(i).getNavigationname());
					linkUrls.add(newsTitleItems.get(i).getLinkurl());
					int type = newsTitleItems.get(i).getNavigationtype();
					navigationTypes.add(type);
					if(type==5) {
						hasSpecialTab = true;
						specialTabIndex = i;
					}
				}
			}

		/** 设置标题栏的数量 */
		tabCount=navigationNames.size() + 1;
		viewPager.getAdapter().notifyDataSetChanged();
		tabIndicator.notifyDataSetChanged();

		/*
			新资讯监控页新闻资讯统计
		 */
		if(newsTitleItems!=null&&newsTitleItems.size()!=0){
			Functions.report("", newsTitleItems.get(viewPager.getCurrentItem()).getCountid());
		}

		updateTabMarkers();
	}

	/** 更新角标 */
	private void updateTabMarkers() {
		/** 通知：根据配置判定 */
		List<NewsTitleItem> newsTitleItems = newsTitleVo.getNewsTitleList();
        for (int i = 0; i < newsTitleItems.size(); i++) {
            NewsTitleItem item = newsTitleItems.get(i);
			String group = newsTitleVo.getVersion() + item.getCountid() + item.getNavigationname();
			int menuflag = item.getMenuflag();
			if(menuflag == 2){
				if (i < tabCount) {
					tabIndicator.setTabBadge(i,2);
				}
			}else if(menuflag == 3){
				if (!FlagStore.isFlagSet(11, group)) {
					if (i < tabCount) {
						tabIndicator.setTabBadge(i,3);
					}else{
						tabIndicator.setTabBadge(tabCount, 1);
						overflowCount++;
					}
				}
			}
		}
	}

	private void showSpecialTabBadge(){
		tabIndicator.setTabBadge(specialTabIndex,1);
		FlagStore.getInstance().setFlag(12
				,String.valueOf(System.currentTimeMillis()));
	}

	private void requestNewsTitles(boolean showTip) {
		newsTitleRequest = new HttpRequest();
		newsTitleRequest.setTag(showTip);
		newsTitleRequest.setUrl(AppConfig.getNewsTitleJsonUrl());
		registRequestListener(newsTitleRequest);
		sendRequest(newsTitleRequest);
	}
    /**
     * 清除未读标志
     */
    final void clearSpecialTabBadge(){
        tabIndicator.clearTabBadge(specialTabIndex);
        FlagStore.getInstance().clearFlag(12);
    }

    /** 投顾用户跟踪数据 */
	public WisdomInvestVo.InvestUser investUser;
    /** 股票池数据 */
	public WisdomInvestVo.InvestList investList;
	/** 请求投顾用户关注的股票数据:0表示用户关注的投顾人的数据;1表示股票池的数据  */
	private void requestWisdomInvest(int index) {
		/** 请求用户与投顾跟踪数据 */
		if (index == 0) {
			investUserRequest = new HttpRequest();
			String userId = UserManager.getInstance().getUserId();
			String url = "http://files.example/cdn/back_jptg/";
			try {
				String cityNameBuf = new String(userId.getBytes("UTF-8"), "UTF-8");
				//对cityNameBuf文本进行加密得到相应的加密字符串
				String md5 = Functions.encodeMd5(cityNameBuf.toLowerCase(Locale.getDefault())).toLowerCase(Locale.getDefault());
				url = "http://files.example/cdn/back_jptg/" + md5.substring(md5.length() - 4, md5.length() - 2) + "/"
						+ md5.substring(md5.length() - 2, md5.length()) + "/" + md5 + ".json";
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			investUserRequest.setUrl(url);
			registRequestListener(investUserRequest);
			sendRequest(investUserRequest);
		} else {
			investListRequest = new HttpRequest();
			investListRequest.setUrl("http://files.example/cdn/back_jptg/tougu.json");
			registRequestListener(investListRequest);
			sendRequest(investListRequest);
		}
	}

	private void showLoadTip(String tip) {
		loadTip.showError(tip,new ReloadListener(this));
	}

	/**
	 * 处理用户关注投顾的数据
     * @param result
	 */
	private void handleInvestUser(String result) {
		//接收json串
		com.google.gson.Gson gson = new com.google.gson.Gson();
        WisdomInvestVo.InvestUser  investUser2 = (WisdomInvestVo.InvestUser) gson.fromJson(result
                , new com.google.gson.reflect.TypeToken<WisdomInvestVo.InvestUser>() {}.getType());
		if(investUser2!=null) {
			if (investUser != null) {
				/** 如果接口返回的数据里新增加了state字段，则右上或有角标 */
				if (investUser2.data.state == null || investUser2.data.state.size() <= 0) {
					requestWisdomInvest(1);
				} else {
					if (investUser.data.state != null && investUser.data.state.size() > 0) {
						if (!investUser2.data.state.get(0).value.equals(investUser.data.state.get(0).value)) {
							/** 有角标*/
							showSpecialTabBadge();
						} else {
							requestWisdomInvest(1);
						}
					} else {
						showSpecialTabBadge();
					}
				}
			}else{
				if (investUser2.data.state != null && investUser2.data.state.size() > 0) {
					showSpecialTabBadge();
				}else{
					requestWisdomInvest(1);
				}
			}
			investUser = investUser2;
			DzhApplication.getInstance().getConfigManager().saveObject("InvestUser--" + UserManager.getInstance().getUserId(), investUser2);
		}
	}

	/**
	 * 处理股票池数据
     * @param result
	 */
	private void handleInvestList(String result) {

		//接收json串
		com.google.gson.Gson gson = new com.google.gson.Gson();
        WisdomInvestVo.InvestList investList2 = (WisdomInvestVo.InvestList) gson.fromJson(result
                , new com.google.gson.reflect.TypeToken<WisdomInvestVo.InvestList>() {}.getType());

		if(investList2!=null&&investList2.data.tougu!=null&&investList2.data.tougu.size()>0) {
			/** 如果接口返回的数据里新增加得话，则右上或有角标 */
			if (investUser.data.tgArr != null && investUser.data.tgArr.size() > 0) {
				List<WisdomInvestVo.ListItem> right = new ArrayList<WisdomInvestVo.ListItem>();
                for (WisdomInvestVo.TouguItem touguItem : investUser.data.tgArr) {
					for (WisdomInvestVo.ListItem data : investList2.data.tougu) {
						if (data.i.equals(touguItem.tgid)) {
							right.add(data);
							break;
						}
					}
				}
				if (right.size() > 0) {
					if (investList == null || investList.data.tougu == null || investList.data.tougu.size() == 0) {
						showSpecialTabBadge();
					} else {
						for (WisdomInvestVo.ListItem listItem : right) {
							/** 是否有股票数据的变化 */
							boolean changeFlag = false;
							/** 找出股票池中有没有相同id的数据，有则比较内容 */
                            WisdomInvestVo.ListItem listItem2 = null;
							for (WisdomInvestVo.ListItem data : investList.data.tougu) {
								if (data.i.equals(listItem.i)) {
									listItem2 = data;
									break;
								}
							}
							if (listItem2 == null || !listItem2.s.equals(listItem.s)) {
								changeFlag = true;
							}
							if (changeFlag) {
								showSpecialTabBadge();
								break;
							}
						}
					}
				}
			}
			investList = investList2;
			DzhApplication.getInstance().getConfigManager().saveObject("InvestList--" + UserManager.getInstance().getUserId(), investList2);
		}
	}

	/**刷新当前fragment*/
	public void refreshCurrentPage(){
		NewsPagerAdapter adapter = (NewsPagerAdapter)viewPager.getAdapter();
		androidx.fragment.app.Fragment fragment = adapter.getCurrentFragment();
		if(fragment!=null && fragment instanceof BaseFragment){
			BaseFragment baseFragment = (BaseFragment)fragment;
			baseFragment.onLoadData();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LayoutInflater viewInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.MarketPageIndicator));
		rootView = viewInflater.inflate(R.layout.layout_news_list, container, false);
		titleUpGroup = (LinearLayout) rootView.findViewById(R.id.title_up_group);
		loadTip = (PageLoadTip) rootView.findViewById(R.id.pageLoadTip);
		searchButton = rootView.findViewById(R.id.search_button);
		searchButton.setOnClickListener(searchClickListener);

		searchButton.setVisibility(View.VISIBLE);
		setupViewPager();
		showNewsTitles();
		registerRefreshListener();
		return rootView;
	}
	public void initData() {
		NewsTitleVo newsTitleVo2 = DzhApplication.getInstance().getConfigManager()
				.readObject("NewsTitleJson", new NewsTitleCallback(this));
		this.newsTitleVo = newsTitleVo2;
		if (newsTitleVo2 == null || !newsTitleVo2.isWithinSixHours()) {
			requestNewsTitles(true);
		} else {
			markMenuItemsShown();

		}
	}

	/**
	 * 配置头标题栏
     * @param context
	 * @param headerConfig
	 */
	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig headerConfig) {
		String str = context.getResources().getString(R.string.zixun);
		headerConfig.style = 10273;
		headerConfig.rightImage = context.getResources().getDrawable(R.drawable.icon_refresh);
		headerConfig.title = str;
		headerConfig.listener = this;
	}

	@Override
	public void setCurrentPage(PageTheme page) {
		super.setCurrentPage(page);
		if (isAdded() && page != null) {

			tabIndicator.refreshTheme();
			switch (page) {
				case WHITE:
					titleUpGroup.setBackgroundColor(0xff294683);
					break;
				case BLACK:
					titleUpGroup.setBackgroundColor(0xff2e3036);
					break;
			}
			if (viewPager != null && viewPager.getAdapter() != null) {
				if (viewPager.getAdapter() instanceof NewsPagerAdapter) {
					androidx.fragment.app.Fragment fragment = ((NewsPagerAdapter) viewPager.getAdapter()).getCurrentFragment();
					if (fragment != null) {
						if (fragment instanceof BrowserFragment && fragment.isVisible()) {
							((BrowserFragment) fragment).setCurrentPage(page);
						}

					}
				}
			}
		}
	}

	@Override
	public void getTitle(DzhHeader header) {
		this.header = header;
	}

	@Override
	public boolean OnChildClick(View view) {
		int id = (Integer) view.getTag();
		switch (id) {
			case 2:
                header.setMoreRefresh(true);
				refreshCurrentPage();
				return true;
			default:
				return false;
		}
	}

	@Override
	public void resumeAutoRequest() {
		if(this.viewPager!=null){
			NewsPagerAdapter adapter = (NewsPagerAdapter) viewPager.getAdapter();
			adapter.resumePages();
		}
		super.resumeAutoRequest();
	}

	@Override
	public void onPageEvent(int pageId) {
		if (viewPager != null) {
			try {
				if (pageId == viewPager.getCurrentItem()) {
					/*
						新资讯监控页新闻资讯统计
					 */
					if(newsTitleItems!=null&&newsTitleItems.size()!=0){
						Functions.report("", newsTitleItems.get(pageId).getCountid());
					}
				}
				tabIndicator.setCurrentItem(pageId);
			} catch (Exception e) {
			}
		} else {
			pendingPage = pageId;
		}
	}



	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
	}

	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		if (request == newsTitleRequest) {
			RawResponse binaryResponse = (RawResponse) response;
			boolean showTip = Boolean.valueOf(String.valueOf(((HttpRequest) request).getTag()));
			String jsonString = new String(binaryResponse.getData());
			try {
				NewsTitleVo newsTitleVo = new NewsTitleVo();
				newsTitleVo.decode(jsonString);
				DzhApplication.getInstance().getConfigManager().saveObject("NewsTitleJson", newsTitleVo);
				this.newsTitleVo = newsTitleVo;
				markMenuItemsShown();
				if (showTip) {
					loadTip.dismiss();
					applyNewsTitles();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (showTip) {
					showLoadTip("数据解析异常,点击重新加载!");
				}
			}
		} else if (request == investListRequest) {
			RawResponse binaryResponse = (RawResponse) response;
			String jsonString = new String(binaryResponse.getData());
			handleInvestList(jsonString);
		} else if (request == investUserRequest) {
			RawResponse binaryResponse = (RawResponse) response;
			String jsonString = new String(binaryResponse.getData());
			handleInvestUser(jsonString);
		}
	}

	@Override
	public void handleTimeout(NetRequest request) {
		Functions.log("newslog", "handleTimeout--->");
		if (request == newsTitleRequest) {
			boolean showTip = Boolean.valueOf(String.valueOf(((HttpRequest) request).getTag()));
			if (showTip) {
				showLoadTip("数据请求超时,点击重试!");
			}
		}
	}

	@Override
	public void netException(NetRequest request, Exception netException) {
		Functions.log("newslog", "netException--->" + netException.getMessage());
		if (request == newsTitleRequest) {
			boolean showTip = Boolean.valueOf(String.valueOf(((HttpRequest) request).getTag()));
			if (showTip) {
				showLoadTip("网络连接异常,请检查网络情况,点击重试!");
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		FlagStore.getInstance().unregisterListener(refreshListener);
	}
}

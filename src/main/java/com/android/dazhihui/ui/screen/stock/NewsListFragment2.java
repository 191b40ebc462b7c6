/*
 * Shows a paged, pull-to-refresh news list whose header is a swiping banner that mixes big-image
 * news from the response with advert items. newInstance stores a title (also the cache key), a
 * cache flag and a mode; the mode picks which NewsRequest page call is made and which responses
 * this fragment accepts. Responses come back through a listener registered in onCreate and removed
 * in onDestroy: page 1 replaces the list data and header, and later pages append to them. Both
 * adapters hold the same NewsPersonalizedVo, so writing its news and header fields feeds both the
 * list and the banner.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.push.NewsRequest;
import com.android.dazhihui.cache.CacheManager;
import com.android.dazhihui.ui.model.stock.AdvertVo;
import com.android.dazhihui.ui.model.stock.NewsPersonalizedVo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.widget.PageLoadTip;
import com.android.dazhihui.ui.widget.adv.AdvertCallback;
import com.android.dazhihui.ui.widget.avatar.ImageLoader;
import com.android.dazhihui.ui.widget.LoadAndRefreshView;
import com.android.dazhihui.ui.widget.flip.CircleFlowIndicator;
import com.android.dazhihui.ui.widget.flip.ViewFlow;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class NewsListFragment2 extends BaseFragment {

    /**
     * Set to true by every requestNews call; onFragmentChanged uses it so that the first time the
     * fragment is shown it fetches page 1.
     */
    private boolean requested = false;

    /**
     * Set from outside through setPendingRefresh. After the first request it is checked the next
     * time the fragment is shown, and it triggers one refresh before being cleared.
     */
    private boolean pendingRefresh = false;

	private String titleName;
	private CacheManager cache;
	private NewsListAdapter newsAdapter;
	private BigImgBannerAdapter bannerAdapter;
	/**
	 * When true, onCreateView fills the list from the cache entry stored under titleName, and each
	 * successful page-1 response is saved back under the same key.
	 */
	private boolean needCache;
	
	private ListView listView;
	private View adBlock;
	
	
	private PageLoadTip pageLoadTip;
	private LayoutInflater inflater;
	/**
	 * Advert banner items built by NewsAdvertListener. The banner adapter keeps this same list as
	 * advertList, so clearing and refilling it here changes what updateBanner merges.
	 */
	public List<NewsPersonalizedVo.BigImgNews> bigImgList = new ArrayList<NewsPersonalizedVo.BigImgNews>();
	
	private LoadAndRefreshView loadAndRefreshView;
	
	/**
	 * Last page requested. When it is 1, the next response replaces the list; higher values
	 * append. A failed load-more steps it back by one.
	 */
	private int page = 1;
	/**
	 * Read from the arguments with a default of 1, and stays 0 when there are no arguments. A
	 * value of 1 requests personalized pages and any other value requests plain news pages.
	 * Responses whose mode differs are ignored.
	 */
	private int mode;
	
	
	@Override
	public void loadMoreData()
	{
		// The page is advanced before the request so the listener sees page > 1 and appends; if
		// the load fails, the listener steps it back so the same page is asked for again.
		page++;
		requestNews(page, false);
	}
	
	
	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		
		cache = DzhApplication.getInstance().getConfigManager();
		// The listener stays registered until onDestroy, and its handling uses views and adapters
		// that onCreateView creates.
		NewsRequest.addListener(newsListener);
		
		if(getArguments() != null)
		{
			titleName= getArguments().getString("titleName");
			needCache= getArguments().getBoolean("isNeedCache");
			mode = getArguments().getInt("mode", 1);
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Kept for setupHeader, which inflates the banner header with it.
		this.inflater =  inflater;
		
		View cnt = this.inflater.inflate(R.layout.news_list_layout, container, false);
		
		

		pageLoadTip =(PageLoadTip) cnt.findViewById(R.id.pageLoadTip);
		
		loadAndRefreshView=(LoadAndRefreshView)cnt.findViewById(R.id.loadAndRefreshView);
		
		loadAndRefreshView.setOnFooterLoadListener(new LoadAndRefreshView.OnFooterLoadListener(){

			@Override
			public void onLoadMore(LoadAndRefreshView v, int id, int num) {
				loadMoreData();
			}
			
		});
		
		loadAndRefreshView.setOnHeaderRefreshListener(new LoadAndRefreshView.OnHeaderRefreshListener(){

			@Override
			public void onRefresh(LoadAndRefreshView v) {
				refresh();
			}
			
		});
		
		loadAndRefreshView.setPullEnabled(true, true);
		
		listView = (ListView) cnt.findViewById(R.id.listView);

		
		
		NewsPersonalizedVo newsVo = null;
		
		// With caching on, cached data fills the list at once and the loading tip appears only
		// when nothing was cached; without caching the tip always shows.
		if(needCache)
		{
			// The anonymous TypeToken subclass carries the generic type for Gson-style
			// deserialization of the cached object.
			newsVo = cache.readObject(titleName, new TypeToken<NewsPersonalizedVo>(){});
			if(newsVo == null)
			{
				pageLoadTip.showLoading();
			}
		}
		else
		{
			pageLoadTip.showLoading();
		}
		
		// A non-null empty object ensures both adapters always have a vo to write into; its null
		// news list counts as zero rows.
		if(newsVo == null)
		{
			newsVo = new NewsPersonalizedVo();
		}
		
		newsAdapter = new NewsListAdapter(getActivity(), titleName, newsVo);

		
		listView.setOnItemClickListener(newsAdapter);
		listView.setDivider(new ColorDrawable(0xffe8e8e8));
		listView.setDividerHeight(1);

		
		// Must run after listView and newsAdapter exist, because setupHeader adds the header view
		// and then attaches newsAdapter to the list.
		setupHeader(newsVo);
		
		return cnt;
	}
	
	/**
	 * Binds each entry of the shared vo's news list to a recycled row, and handles both row clicks
	 * and clicks on the stock buttons inside rows. It reads newsVo.news directly, so every replace
	 * or append by the fragment must be followed by notifyDataSetChanged.
	 */
	public static class NewsListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, View.OnClickListener {
		
	private Context context;
	private NewsPersonalizedVo newsVo;
	private String titleName;
	
		public NewsListAdapter(Context context, String titleName, NewsPersonalizedVo newsVo){
			this.context = context;
			this.newsVo = newsVo;
			this.titleName = titleName;
		}

		@Override
		public int getCount(){
			// A null news list, as in the empty object created when no cache exists, gives zero
			// rows.
			return newsVo.news != null ? newsVo.news.size() : 0;
		}

		@Override
		public Object getItem(int position){
			return null;
		}

		@Override
		public long getItemId(int position){
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			NewsItemHolder holder;

			// View-holder reuse: lookups run once per inflated row, and recycled rows reach their
			// views through the tag.
			if (convertView == null) {
				holder = new NewsItemHolder();
				
				convertView = LayoutInflater.from(context).inflate(R.layout.news_personalized_item, parent, false);

				holder.icon =(ImageView) convertView.findViewById(R.id.img);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.source = (TextView) convertView.findViewById(R.id.source);
				holder.resType = (TextView) convertView.findViewById(R.id.resType);
				holder.comments = (TextView) convertView.findViewById(R.id.pinglun);
				holder.summary = (TextView) convertView.findViewById(R.id.summary);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.topRightInfo = (TextView) convertView.findViewById(R.id.topRightInfo);
				holder.topLeftIcon = (ImageView) convertView.findViewById(R.id.topLeftIco);
				holder.stockContainer = (LinearLayout) convertView.findViewById(R.id.stockContent);
				holder.contentView = convertView.findViewById(R.id.contentView);
				
				convertView.setTag(holder);
			} else {
				holder = (NewsItemHolder) convertView.getTag();
			}
			

			// Here position is a pure data index; the header offset only matters in onItemClick.
			final NewsPersonalizedVo.News news = newsVo.news.get(position);

			//图片（当前均不显示）
			if(TextUtils.isEmpty(news.getImg()))
			{
				holder.icon.setImageBitmap(null);
				holder.icon.setVisibility(View.GONE);
			}
			else
			{
				holder.icon.setVisibility(View.GONE);
			}
			
			//资讯类型
			if(TextUtils.isEmpty(news.getResType()))
			{
				holder.resType.setVisibility(View.GONE);
			}
			else
			{
				holder.resType.setVisibility(View.VISIBLE);
				holder.resType.setText(news.getResType());
			}
			
			
			/*标题*/
			
			//有标题时一行显示标题
			if(!TextUtils.isEmpty(news.getTitle()))
			{
				holder.title.setSingleLine();
				holder.title.setText(news.getTitle());
				
				//摘要
				if(!TextUtils.isEmpty(news.getSummary()))
				{
					holder.summary.setVisibility(View.VISIBLE);
					holder.summary.setText(news.getSummary());
				}
				else
				{
					holder.summary.setVisibility(View.GONE);
				}
			}
			else
			{	//如果只有摘要，那么摘要为列表的标题（最多显示4行）
				holder.title.setSingleLine(false);
				holder.title.setMaxLines(4);
				
				holder.title.setText(news.getSummary());
				holder.summary.setVisibility(View.GONE);
			}
			
			//左上角带置顶icon
			if("1".equals(news.getIsTop()))
			{
				holder.topLeftIcon.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.topLeftIcon.setVisibility(View.GONE);
			}
			
			
			// Rows with a top-right label get a larger top padding (dip15) than rows without one
			// (dip12); dip12 is also reused as each stock button's top margin.
			final int topPadding = context.getResources().getDimensionPixelSize(R.dimen.dip15);
			final int bottomPadding = context.getResources().getDimensionPixelSize(R.dimen.dip12);
			final int topInfoWidth = context.getResources().getDimensionPixelSize(R.dimen.dip14);
			final int leftRightPadding = context.getResources().getDimensionPixelSize(R.dimen.dip10);
			
			if(!TextUtils.isEmpty(news.getTopName()))
			{
				holder.contentView.setPadding(leftRightPadding, topPadding, leftRightPadding, bottomPadding);
				holder.topRightInfo.setVisibility(View.VISIBLE);
				holder.topRightInfo.setText(news.getTopName());
				
				//设置背景颜色
				if(TextUtils.isEmpty(news.getTopColor()))
				{
					holder.topRightInfo.setBackgroundResource(R.drawable.orange_ico);
				}
				else
				{
					if(news.getTopColor().equals("e56a5c"))//红色
					{
						holder.topRightInfo.setBackgroundResource(R.drawable.red_ico);
					}
					else if(news.getTopColor().equals("e88746"))//橙色
					{
						holder.topRightInfo.setBackgroundResource(R.drawable.orange_ico);
					}
					else
					{
						holder.topRightInfo.setBackgroundResource(R.drawable.orange_ico);
					}
				}
				
				// A new listener is created on each bind so it captures this row's news. topType
				// "0" opens article detail, "1" opens the browser with topUrl and titleName, "2"
				// hands topUrl to StockNavigator, and any other value does nothing.
				holder.topRightInfo.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v)
					{
						if("0".equals(news.getTopType()))
						{//文章
							NewsDetailInfo.launchWithAdvType(context, news.getTopUrl(), news.getId(), news.getTopName(), titleName, "", "", "",news.getAdvTypeShare());
						}
						else if("1".equals(news.getTopType()))
						{//网页
							Intent intent=new Intent(context, BrowserActivity.class);
							Bundle b=new Bundle();						
							b.putString("nexturl", news.getTopUrl());						
							b.putString("names", titleName);
							intent.putExtras(b);
							context.startActivity(intent);
						}
						else if("2".equals(news.getTopType()))
						{//直接报价
							StockNavigator.openUrl(news.getTopUrl(), context, null, null);
						}
					}
					
				});
			}
			else
			{
				holder.topRightInfo.setVisibility(View.GONE);
				holder.contentView.setPadding(leftRightPadding, bottomPadding, leftRightPadding, bottomPadding);
			}
			
			// 改变已读和未读新闻的样式
			if (NewsListFragment.isNewsRead(news.getId())) {
				holder.title.setTextColor(context.getResources().getColor(R.color.zixun_title_haslook));
				holder.summary.setTextColor(context.getResources().getColor(R.color.zixun_title_haslook));
				holder.time.setTextColor(context.getResources().getColor(R.color.zixun_title_haslook));
				holder.source.setTextColor(context.getResources().getColor(R.color.zixun_title_haslook));
			} else {
				
				if(TextUtils.isEmpty(news.getFColor()))
				{
					holder.title.setTextColor(0xff000000);
					holder.summary.setTextColor(0xff797979);

				}
				else
				{
					// Unread rows with an fColor parse "#" plus that value, e.g. "e56a5c" gives
					// 0xffe56a5c; if parsing throws, the title falls back to black. In both
					// branches the summary stays grey.
					int color = 0xff000000;;
					try {
						color = Color.parseColor("#" + news.getFColor());
					} catch (Exception e) {

					}
					
					if(TextUtils.isEmpty(news.getTitle()))
					{
						holder.summary.setTextColor(0xff797979);
						holder.title.setTextColor(color);	
					}
					else
					{
						holder.title.setTextColor(color);
						holder.summary.setTextColor(0xff797979);
					}
				
				}
			}
			
			
			// 时间
			String t = Functions.formatNewsTime(news.getOtime());
			holder.time.setText(t);
			// Non-numeric or null comment counts leave 0. Zero or negative hides the label, while
			// e.g. "3" shows 3 with the expert-comment suffix.
			int comments = 0;
			try {
				comments = Integer.parseInt(news.getEComments());
			} catch (Exception e) {
			}
			if (comments <= 0) {
				holder.comments.setVisibility(View.GONE);
			} else {
				holder.comments.setVisibility(View.VISIBLE);			
				holder.comments.setText(comments+"条专家评论");
			}
			//设置source等
			if(TextUtils.isEmpty(news.getSource()))
			{
				holder.source.setVisibility(View.GONE);
			}
			else
			{
				holder.source.setVisibility(View.VISIBLE);
				holder.source.setText(news.getSource());
			}
			
			//如果下面接股票stockcode
			if(news.getStockName()!=null) {
				news.getStockName().clear();
			}
			if (news.getStockName() != null && news.getStockName().size() > 0) {
				// Removes buttons a recycled row carried over from its previous item before new
				// ones are added.
				holder.stockContainer.removeAllViews();
				
				//最多显示4个
				final int size = Math.min(4, news.getStockName().size());
				for (int i = 0; i < size; i++) {
					final NewsPersonalizedVo.Stock stock = news.getStockName().get(i);
					
					TextView btn = new TextView(context);
					btn.setText(stock.getStockname());
					btn.setTextColor(context.getResources().getColorStateList(R.drawable.news_stock_color));
					btn.setBackgroundResource(R.drawable.news_stock_bg);
					
					// The tag carries the Stock so the shared onClick below can tell which stock
					// was tapped.
					btn.setTag(stock);
					
					final int templeftandrightPadding = context.getResources().getDimensionPixelSize(R.dimen.dip0);//删除空隙
					final int templeftandmiddleo = context.getResources().getDimensionPixelSize(R.dimen.dip8);//中间间隔
					final int templeftandmiddle = context.getResources().getDimensionPixelSize(R.dimen.dip9);
					
					btn.setPadding(templeftandmiddle, templeftandrightPadding, templeftandmiddle, templeftandrightPadding);
					btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13F);
					
					btn.setOnClickListener(this);
					
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.rightMargin = templeftandmiddleo;//设置右边的margin
					lp.topMargin = bottomPadding;//设置上边的margin
					
					holder.stockContainer.addView(btn, lp);
				}
			}
			else
			{
				holder.stockContainer.removeAllViews();
			}
			
			return convertView;
		}
		
		/**
		 * Reacts only to views tagged with a Stock. It builds a StockVo from the name and code and
		 * also passes the code in the bundle under "code".
		 */
		@Override
		public void onClick(View v) {
			if (v.getTag() instanceof NewsPersonalizedVo.Stock) {
				final NewsPersonalizedVo.Stock stock = (NewsPersonalizedVo.Stock) v.getTag();
				StockVo vo = new StockVo(stock.getStockname(), stock.getStockcode(), 1, false);
				
				Bundle bundle = new Bundle();
				bundle.putString("code", stock.getStockcode());
				
				StockNavigator.openStock(context, vo, bundle);
			}
		}
		

		/**
		 * Positions include the banner header, so one is subtracted when the list has a header:
		 * the first news row at position 1 maps to index 0. The row is marked read before
		 * navigation so its greyed style shows on return.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			ListView listView= (ListView)parent;
			int index = position;
			if(listView.getHeaderViewsCount() > 0)
			{
				index = position-1;
			}
			final NewsPersonalizedVo.News news =   newsVo.news.get(index);
			
			// 置为已读状态
			if (!NewsListFragment.isNewsRead(news.getId())) {
				NewsListFragment.markNewsRead(news.getId());
				notifyDataSetChanged();
			}
			
			// The countid is turned into text and parsed back to an int for
			// Functions.countStatistics, which also receives the news id.
			String countId = String.valueOf(news.getCountid());
			String newsId = news.getId();
			if((countId != null && !countId.isEmpty()) || (newsId != null && !newsId.isEmpty()))
			{
				int adCountid = 0;
				if(countId != null && !countId.isEmpty())
					adCountid = Integer.parseInt(countId);
				Functions.countStatistics(newsId , adCountid);
			}
			
			// Routing by type: "2" opens the special report screen with the url, "0" opens article
			// detail, and any other value opens the browser with url and titleName.
			if("2".equals(news.getType()))
			{
				//专题制作
				Intent intent=new Intent(context, NewsSpecialReportScreen.class);
				Bundle b=new Bundle();						
				b.putString("url", news.getUrl());
				intent.putExtras(b);
				context.startActivity(intent);
			}
			else if("0".equals(news.getType())){
				//文章
				NewsDetailInfo.launchWithAdvType(context, news.getUrl(), news.getId(), news.getTitle(), titleName, news.getSource(), news.getSummary(), "",news.getAdvTypeShare());
			}
			else
			{
				Intent intent=new Intent(context, BrowserActivity.class);
				Bundle b=new Bundle();						
				b.putString("nexturl", news.getUrl());						
				b.putString("names", titleName);
				intent.putExtras(b);
				context.startActivity(intent);
			}
		}

		/**
		 * Returns the live shared object, and newsListener writes its news and header fields
		 * through this getter.
		 */
		public NewsPersonalizedVo getNewsVo() {
			return newsVo;
		}

		public static class NewsItemHolder
		{
			public ImageView icon;
			public TextView title;
			public TextView summary; 
			public TextView time; 
			public TextView source;
			public TextView resType;
			public TextView comments;
			public TextView topRightInfo;
			public ImageView topLeftIcon;

			public LinearLayout stockContainer;
			
			public View contentView;//文章box
		}

	}
	
	
	/**
	 * Handles every NewsRequest response but ignores those of the other mode. For page 1, a
	 * failure code or a body without news shows a toast when rows already exist, or else a
	 * full-page error whose tap calls refresh. A success replaces news and header, rebuilds the
	 * banner and optionally caches. For later pages, success appends and failure steps page back.
	 */
	private NewsRequest.NewsResponseListener newsListener = new NewsRequest.NewsResponseListener()
	{

		@Override
		public void onResponse(
				String response, int rc, int mode) {
			
			if(NewsListFragment2.this.mode != mode)
			{
				return;
			}
			
			pageLoadTip.dismiss();
			
			if(page == 1)
			{
				loadAndRefreshView.stopRefresh(true);
				
				List<NewsPersonalizedVo.News> tempList;
				// The current rows are captured before any update; they decide between a toast
				// (keep showing old data) and the full-page error.
				tempList = newsAdapter.getNewsVo().news;
				// rc 为 1 表示请求失败
				if (rc == 1) {
					if (tempList != null && tempList.size() != 0) {
						
						showToast("数据加载异常");
					}else{
												
						pageLoadTip.showError("数据加载失败,点击重新加载",new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								refresh();
							}});
						
					}
				} else {

					NewsPersonalizedVo newsPersonnalizedVo = new Gson().fromJson(response, NewsPersonalizedVo.class);
					
					if(newsPersonnalizedVo != null && newsPersonnalizedVo.news != null)
					{
						// The fields are assigned into the existing object rather than swapping
						// it, because both adapters keep that same instance.
						newsAdapter.getNewsVo().news = newsPersonnalizedVo.news;
						newsAdapter.getNewsVo().header = newsPersonnalizedVo.header;
						
						newsAdapter.notifyDataSetChanged();
						
						// Rebuilds the banner from the new header's big images plus the current
						// adverts; passing null data leaves auto-scroll as it is.
						bannerAdapter.updateBanner(null);
						
						if(needCache)
						{
							cache.saveObject(titleName,newsPersonnalizedVo);
						}
					}
					else
					{
						
						if (tempList != null && tempList.size() != 0) {
							
							showToast("数据加载异常");
						} else {
							pageLoadTip.showError("数据加载失败,点击重新加载",new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									refresh();
								}});
						}
					}
				}
			}
			else//加载更多
			{
				// Load-more branch: the footer is reset whether the load succeeded or failed.
				loadAndRefreshView.resetFooter();
				
				if (rc == 1) {
					
						// Stepping back lets the next load-more ask for this same page again.
						page--;	
						showToast("数据加载异常!");		
				} else {

				
					NewsPersonalizedVo newsPersonnalizedVo = new Gson().fromJson(response, NewsPersonalizedVo.class);
					
					if(newsPersonnalizedVo != null && newsPersonnalizedVo.news != null)
					{
						// Appends into the list that the page-1 response stored in the shared
						// object.
						NewsListFragment2.this.newsAdapter.getNewsVo().news.addAll(newsPersonnalizedVo.news);
						NewsListFragment2.this.newsAdapter.notifyDataSetChanged();
						
						String.valueOf(page).equals(newsPersonnalizedVo.header.getTotalpage());
					}
					else
					{
						page--;	
						showToast("数据加载异常!");	
					}
				}
				
			}			

			
		}
		
	};
	
	@Override
	public void refresh()
	{
		// Resetting to 1 makes the listener replace the list instead of appending.
		page = 1;
		requestNews(1, true);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		NewsRequest.removeListener(newsListener);
	}

	public void setPendingRefresh(boolean pendingRefresh) {
		this.pendingRefresh = pendingRefresh;
	}

	/**
	 * Hiding does nothing. On the first show, page 1 is loaded and any pending flag is dropped; on
	 * later shows, a refresh runs only if setPendingRefresh(true) was called since.
	 */
	@Override
	public void onFragmentChanged(boolean hidden) {
		if (!hidden) {
			if (requested == false) {
				pendingRefresh = false;

				page = 1;
				requestNews(1, true);
			} else {
				if (pendingRefresh) {
					pendingRefresh = false;
					refresh();
				}
			}
		}
	}


	/**
	 * Stores the three argument keys that onCreate reads back.
	 */
	public static NewsListFragment2 newInstance(String titleName, boolean cache, int mode) {
		NewsListFragment2 detailFragment = new NewsListFragment2();
		Bundle bundle = new Bundle();
	
		bundle.putString("titleName", titleName);
		bundle.putBoolean("isNeedCache", cache);	
		bundle.putInt("mode", mode);
		
		detailFragment.setArguments(bundle);
		return detailFragment;
	}
	
	/**
	 * Turns advert data into banner items in bigImgList and drives the banner's auto-scroll
	 * through the callback's lifecycle; the adid goes straight to AdvertCallback.
	 */
	public class NewsAdvertListener extends AdvertCallback
	{

		public NewsAdvertListener(int adid) 
		{
			super(adid);
		}

		/**
		 * Always clears bigImgList first, so null data leaves no adverts. Each advert takes its
		 * first match image (or null), text, callurl and countid (empty means 0) and is flagged
		 * isAdvert. A statistics call follows for each item, then the banner is rebuilt with this
		 * data so auto-scroll can start.
		 */
		private void applyAdverts(AdvertVo.AdvertData advertData)
		{
			bigImgList.clear();
			
			if (advertData != null) 
			{
				final ArrayList<AdvertVo.AdvItem> advUrls = advertData.advList;

				if (advUrls != null) 
				{
					for (final AdvertVo.AdvItem advert : advUrls) 
					{						
						NewsPersonalizedVo.BigImgNews bigImgNews = new NewsPersonalizedVo.BigImgNews();
						String[] matchImgs = advert.getMatchImg();
						bigImgNews.setImg(matchImgs == null?null:matchImgs[0]);
						bigImgNews.setTitle(advert.text);
						bigImgNews.isAdvert = true;
						bigImgNews.setUrl(advert.callurl);
						bigImgNews.setCountid(TextUtils.isEmpty(advert.countid)?0:Integer.parseInt(advert.countid));
						bigImgList.add(bigImgNews);
					}
				}
			} 
			
			if(bigImgList != null && bigImgList.size() > 0)
			{
				for(NewsPersonalizedVo.BigImgNews news : bigImgList)
				{
					// One statistics call is made per advert item, using the callback's position
					// and that item's countid.
					Functions.countStatistics(String.valueOf(position),news.getCountid());
				}

			}
			
			bannerAdapter.updateBanner(advertData);
		}
		
		
		@Override
		public void onAdvertShown(AdvertVo.AdvertData advertData) 
		{
			applyAdverts(advertData);
		}
		
		@Override
		public void onAdvertChanged(AdvertVo.AdvertData advertData)
		{
			applyAdverts(advertData);
		}
		
		@Override
		public void pause()
		{		
			bannerAdapter.stopAutoScroll();	
		}
		
		@Override
		public void attach() 
		{
			// Restarts auto-scroll with the callback's stored advert data and counts each banner
			// advert again.
			bannerAdapter.startAutoScroll(advert);
			if(bigImgList != null && bigImgList.size() > 0)
			{
				for(NewsPersonalizedVo.BigImgNews news : bigImgList)
				{
					Functions.countStatistics(String.valueOf(position),news.getCountid());
				}
			}

		}
		
		@Override
		public void detach()
		{
			// Clearing the adverts leaves the banner with only header news images, or hides it
			// when there are none.
			applyAdverts(null);
			
			bannerAdapter.stopAutoScroll();
		}
		
		@Override
		public void release()
		{
			bannerAdapter.stopAutoScroll();
		}
	}
	
	/**
	 * Inflates the banner layout and keeps its block hidden until updateBanner finds items. It
	 * wires the ViewFlow to the adapter and indicator, adds the header before attaching the list
	 * adapter, and registers an advert callback with adid 0. The final updateBanner(null) shows
	 * any cached header images.
	 */
	public void setupHeader(NewsPersonalizedVo newsVo) {

		RelativeLayout relativeLayout =  (RelativeLayout) inflater.inflate(R.layout.hj_ui_ads, null, false);

		ViewFlow viewFlow = (ViewFlow) relativeLayout.findViewById(R.id.vf_ad_news);
		adBlock = relativeLayout.findViewById(R.id.up_block_ad);
		
		adBlock.setVisibility(View.GONE);
				
		bannerAdapter = new BigImgBannerAdapter(getActivity(), viewFlow, newsVo, bigImgList);
		viewFlow.setAdapter(bannerAdapter);
		viewFlow.setFlowIndicator((CircleFlowIndicator) relativeLayout.findViewById(R.id.vf_indic_ad_news));
		viewFlow.setOnItemClickListener(bannerAdapter);
		viewFlow.setFlogTouch(true);
		
		// The header is added before setAdapter below; older Android releases reject addHeaderView
		// after an adapter is set.
		listView.addHeaderView(relativeLayout);

		addAdvert(new NewsAdvertListener(0));
		
		listView.setAdapter(newsAdapter);
		
		bannerAdapter.updateBanner(null);
	}
	
	/**
	 * Marks that a request was made, then picks the request by mode: 1 gives personalized pages
	 * and anything else plain news pages. The result arrives in newsListener.
	 */
	private void requestNews(int page, boolean refresh) {
		requested = true;
		
		if(mode == 1)
			NewsRequest.requestPersonalizedPage(page);
		else
			NewsRequest.requestNewsPage(page);
	}
	/**
	 * Merges the header's big-image news with the advert list into one items list for the
	 * ViewFlow, and routes taps the same way list rows do.
	 */
	public class BigImgBannerAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

		private Context context;
		private NewsPersonalizedVo newsVo;
		
		private List<NewsPersonalizedVo.BigImgNews> items = new ArrayList<NewsPersonalizedVo.BigImgNews>();
		List<NewsPersonalizedVo.BigImgNews> advertList;

		private ViewFlow viewFlow;
		

		/**
		 * Auto-scroll runs only for playstyle "1"; intervals is in seconds, so "5" gives 5000 ms.
		 */
		public void startAutoScroll(AdvertVo.AdvertData advertData){
			
			if (advertData != null) {
				if(advertData.playstyle.equals("1")){
					int sec = Integer.parseInt(advertData.intervals)*1000;
					viewFlow.startAutoFlow(sec);
				}				
			}
		}
		
		public BigImgBannerAdapter(Context context, ViewFlow viewFlow, NewsPersonalizedVo newsVo, List<NewsPersonalizedVo.BigImgNews> advertList){
			this.context = context;
			this.viewFlow = viewFlow;
			this.newsVo = newsVo;
			
			this.advertList = advertList;
		}

		/**
		 * Interleaves by index: for i up to the larger size, it adds news i and then advert i. For
		 * example, 3 news and 1 advert give N0, A0, N1, N2. Adverts are merged only when the
		 * header has a big-image list.
		 */
		public void updateBanner(AdvertVo.AdvertData advertData)
		{
			items.clear();
			
			if(newsVo.header !=null  && newsVo.header.getBigImgNews() != null)
			{
				List<NewsPersonalizedVo.BigImgNews> tmpBigNews = newsVo.header.getBigImgNews();
				
				int count = 0;
				if(tmpBigNews.size() > advertList.size())
				{
					count = tmpBigNews.size();
				}
				else
				{
					count = advertList.size();
				}
				// 新闻大图与广告交替排列
				for(int i = 0; i < count; i++)
				{
					if(tmpBigNews.size() > i)
						items.add(tmpBigNews.get(i));
					if(advertList.size() > i)
						items.add(advertList.get(i));
				}
			}
			
			// A non-empty banner jumps back to its first item and shows the block; an empty one
			// hides the whole block.
			if(items.size() > 0)
			{
				viewFlow.setSelection(0);
				adBlock.setVisibility(View.VISIBLE);
			}
			else
			{
				adBlock.setVisibility(View.GONE);
			}
			
			notifyDataSetChanged();
			
			if(advertData != null){
				startAutoScroll(advertData);
			}
			
		}
		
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

			BannerItemHolder holder;

			if (convertView == null) {
				holder = new BannerItemHolder();

				convertView = LayoutInflater.from(context).inflate(R.layout.news_kuaixun_head_image_item, parent, false);
				holder.image = (ImageView) convertView.findViewById(R.id.headImage);
				holder.text = (TextView) convertView.findViewById(R.id.headText);
				convertView.setTag(holder);
			} else {
				holder = (BannerItemHolder) convertView.getTag();
			}
			
			// A negative position returns the view without binding any data.
			if(position < 0)
				return convertView;

			final NewsPersonalizedVo.BigImgNews news = items.get(position);
			
			ImageLoader.getInstance(context).display(news.getImg(), holder.image);
			
			holder.text.setText(news.getTitle());
			
			return convertView;
		}
		
		public class BannerItemHolder
		{
			public ImageView image;
			public TextView text;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// Position indexes items directly, since the ViewFlow has no header offset.
			final NewsPersonalizedVo.BigImgNews news = items.get(position);
			
			String countId = String.valueOf(news.getCountid());
			String newsId = news.getId();
			// Same statistics and type routing as a list row click, but using the banner item's
			// fields.
			if(!TextUtils.isEmpty(countId) || !TextUtils.isEmpty(newsId))
			{
				int adCountid = 0;
				if(!TextUtils.isEmpty(countId))
					adCountid = Integer.parseInt(countId);
				Functions.countStatistics(newsId ,adCountid);
			}
			
			
			if("2".equals(news.getType()))
			{
				//专题制作
				Intent intent=new Intent(context, NewsSpecialReportScreen.class);
				Bundle b=new Bundle();						
				b.putString("url", news.getUrl());
				intent.putExtras(b);
				context.startActivity(intent);
			}
			else if("0".equals(news.getType())){
				//文章
				NewsDetailInfo.launchWithAdvType(context, news.getUrl(), news.getId(), news.getTitle(), titleName, news.getSource(), news.getSummary(), "",news.getAdvTypeShare());
			}
			else
			{
				Intent intent=new Intent(context, BrowserActivity.class);
				Bundle b=new Bundle();						
				b.putString("nexturl", news.getUrl());						
				b.putString("names", titleName);
				intent.putExtras(b);
				context.startActivity(intent);
			}
			
		}
		
		/**
		 * Called by the advert callback on pause, detach and release.
		 */
		public void stopAutoScroll(){
			viewFlow.stopAutoFlow();
		}
		
	}	
	
	
}

/*
 * Binds news, stock and advert data to rows of Android list views and carousel pages through a set
 * of adapters. Each adapter keeps the context and data object passed to its constructor. It
 * inflates a row layout once, stores the row's child views in a holder set as the view tag, and
 * rebinds that holder on every getView call. Read state comes from NewsListFragment, so titles of
 * read articles turn grey. KxNewsAdapter also mixes advert rows with news rows, handles their
 * clicks and closes adverts. The two carousel adapters build their pages only in refresh, where
 * they interleave headline items with advert items and drive a ViewFlow's auto-scroll.
 */
package com.android.dazhihui.ui.model.stock.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.SharedPrefsHelper;
import com.android.dazhihui.data.advert.AdvertRepository;
import com.android.dazhihui.ui.model.stock.AdvertVo.AdvItem;
import com.android.dazhihui.ui.model.stock.AdvertVo.AdvertData;
import com.android.dazhihui.ui.model.stock.JpNewsVo;
import com.android.dazhihui.ui.model.stock.JsonNewsItem;
import com.android.dazhihui.ui.model.stock.KxNewsVo;
import com.android.dazhihui.ui.model.stock.KxNewsVo.KxItem;
import com.android.dazhihui.ui.model.stock.NewsVo;
import com.android.dazhihui.ui.model.stock.NewsXgfxVo;
import com.android.dazhihui.ui.model.stock.StockNewItem;
import com.android.dazhihui.ui.model.stock.StockNewsVo;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.NewsDetailInfo;
import com.android.dazhihui.ui.screen.stock.NewsListFragment;
import com.android.dazhihui.ui.screen.stock.NewsSpecialReportScreen;
import com.android.dazhihui.ui.widget.AutoLineTextView;
import com.android.dazhihui.ui.widget.NewsStockView;
import com.android.dazhihui.ui.widget.avatar.ImageLoader;
import com.android.dazhihui.ui.widget.avatar.ImageLoader.LoadCallback;
import com.android.dazhihui.ui.widget.flip.ViewFlow;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no state of its own; it only groups the static nested adapters and the shared getTypeName
 * lookup.
 */
public class NewsAdapter {
	/**
	 * Shows a list of JsonNewsItem rows, each with a title of up to two lines and a suffix line
	 * with stock name, type label and time.
	 */
	public static class SelfStockAdapter extends BaseAdapter {

		Context context;
		private ArrayList<JsonNewsItem> mineStockNewsList;

		public SelfStockAdapter(Context context,
				ArrayList<JsonNewsItem> mineStockNewsList) {
			super();
			this.mineStockNewsList = mineStockNewsList;
			this.context = context;

		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the view shows no rows instead of failing.
			return mineStockNewsList != null ? mineStockNewsList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// A position at or past the end yields null instead of throwing.
			return mineStockNewsList != null && mineStockNewsList.size() > position ? mineStockNewsList
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Caches the two child views of ui_news_item so findViewById runs only when a row is first
		 * inflated.
		 */
		class Holder {
			TextView news_title;
			AutoLineTextView mTitle;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.ui_news_item, null);
				holder.news_title = (TextView) convertView
						.findViewById(R.id.news_title);
				holder.mTitle = (AutoLineTextView) convertView
						.findViewById(R.id.tv_title);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// If the list holds no item at this position, the new or recycled view is returned
			// without binding.
			if (mineStockNewsList.size() <= position) {
				return convertView;
			}
			JsonNewsItem info = mineStockNewsList.get(position);
			String stock = info.getStockname();
			holder.news_title.setVisibility(View.VISIBLE);
			// Single-line mode and max lines are set on every bind because a recycled row keeps
			// whatever settings its last bind gave it.
			holder.news_title.setSingleLine(false);
			holder.news_title.setMaxLines(2);
			holder.news_title.setText(info.getTitle());
			// Both branches set a colour, so a recycled row never keeps the previous item's read
			// or unread colour.
			if (NewsListFragment.isNewsRead(info.getId())) {
				holder.news_title.setTextColor(context.getResources()
						.getColor(R.color.zixun_title_haslook));
			} else {
				holder.news_title.setTextColor(context.getResources().getColor(
						R.color.zixun_title));
			}
			holder.mTitle.maxLines = 2;
			// The type field is a numeric string: "2" parses to 2, which getTypeName maps to its
			// label. A code outside 0 to 6 gives null, and a non-numeric type throws
			// NumberFormatException.
			String type = getTypeName(Integer.parseInt(info.getType()));
			if (type != null) {
				type = "[" + type + "]";
			}
			// The suffix is the stock name, three spaces, the bracketed type label, three spaces,
			// then the formatted time.
			String suffixContent = stock + "   " + type + "   "
					+ Functions.formatNewsTime(info.getOtime());
			// Hands the suffix to the AutoLineTextView together with the font12 pixel size and the
			// zixun_time colour; maxLines was set to 2 just above.
			holder.mTitle.setSuffix(suffixContent, context.getResources()
					.getDimensionPixelSize(R.dimen.font12), context
					.getResources().getColor(R.color.zixun_time));
			return convertView;
		}
	}

	/**
	 * Maps news type codes 0 to 6 to fixed labels. Any other code leaves the result null, and the
	 * caller adds brackets only when it is non-null.
	 */
	private static String getTypeName(int newsType) {
		String type = null;
		switch (newsType) {
		case 0:
			type = "个股资讯";
			break;
		case 1:
			type = "信息地雷";
			break;
		case 2:
			type = "研究报告";
			break;
		case 3:
			type = "公司新闻";
			break;
		case 4:
			type = "公司公告";
			break;
		case 5:
			type = "舆情";
			break;
		case 6:
			type = "通信社新闻";
			break;
		}
		return type;
	}

	/**
	 * Binds a JpNewsVo data list to ui_json_news_item rows. Each row has a title, an optional
	 * summary, an optional left image, a tag or origin line, a read count and up to three stock
	 * tags.
	 */
	public static class MyStockInfoAdapter extends BaseAdapter {
		JpNewsVo mDataVo;
		Context context;

		public MyStockInfoAdapter(Context context, JpNewsVo mItems) {
			this.mDataVo = mItems;
			this.context = context;
		}

		@Override
		public int getCount() {
			// Reads the list straight from mDataVo, so the value object and its list must both be
			// non-null whenever the ListView asks.
			return mDataVo.getDataList().size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for every position; row data is reached through getmDataVo instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class Holder {
			TextView newsTitle;
			TextView news_summary;
			TextView news_biaozhi;
			TextView news_time;
			View divider;
			TextView news_yuedu;
			ImageView newsLeftImg;
			LinearLayout ll_stock;
			NewsStockView stock1;
			NewsStockView stock2;
			NewsStockView stock3;
			LinearLayout layout_img;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.ui_json_news_item, null);
				holder.layout_img = (LinearLayout) convertView
						.findViewById(R.id.ll_iv);
				holder.newsLeftImg = (ImageView) convertView
						.findViewById(R.id.newsLeftImg);
				holder.newsTitle = (TextView) convertView
						.findViewById(R.id.news_title);
				holder.news_summary = (TextView) convertView
						.findViewById(R.id.news_summary);
				holder.news_biaozhi = (TextView) convertView
						.findViewById(R.id.news_biaozhi);
				holder.news_time = (TextView) convertView
						.findViewById(R.id.news_time);
				holder.divider = convertView.findViewById(R.id.divider);
				holder.news_yuedu = (TextView) convertView
						.findViewById(R.id.news_yuedu);
				holder.ll_stock = (LinearLayout) convertView
						.findViewById(R.id.ll_stock);
				holder.stock1 = (NewsStockView) convertView
						.findViewById(R.id.stock1);
				holder.stock2 = (NewsStockView) convertView
						.findViewById(R.id.stock2);
				holder.stock3 = (NewsStockView) convertView
						.findViewById(R.id.stock3);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			NewsVo item = mDataVo.getDataList().get(position);
			String summary = item.getContent();

			holder.newsTitle.setVisibility(View.VISIBLE);
			holder.newsTitle.setText(item.getTitle());
			// The title gets two lines by default; the summary branch below lowers this to one.
			holder.newsTitle.setMaxLines(2);
			if (NewsListFragment.isNewsRead(item.getId())) {
				holder.newsTitle.setTextColor(context.getResources().getColor(
						R.color.zixun_title_haslook));
			} else {
				holder.newsTitle.setTextColor(context.getResources().getColor(
						R.color.zixun_title));
			}

			// A null or empty summary hides the summary view.
			if (summary != null && !summary.isEmpty()) {
				holder.news_summary.setVisibility(View.VISIBLE);
				holder.news_summary.setText(summary);
				holder.newsTitle.setMaxLines(1);
			} else {
				holder.news_summary.setVisibility(View.GONE);
			}

			String imgUrl = item.getImgUrl();
			// Without an image URL the bitmap is cleared as well as hidden, so a recycled row
			// drops the previous article's picture.
			if (imgUrl != null && !imgUrl.isEmpty()) {
				holder.layout_img.setVisibility(View.VISIBLE);
				holder.newsLeftImg.setVisibility(View.VISIBLE);
				ImageLoader.getInstance(context).displayWithResource(imgUrl, holder.newsLeftImg,
						R.drawable.news_default_img);
			} else {
				holder.layout_img.setVisibility(View.GONE);
				holder.newsLeftImg.setImageBitmap(null);
				holder.newsLeftImg.setVisibility(View.GONE);
			}

			String datetime = Functions.formatNewsTime(item.getTime());

			// The time is set first; the else branch below overwrites it when the item has no
			// resource-type tag.
			holder.news_time.setText(datetime);
			// A non-empty resType is shown as a tag. Otherwise the tag is hidden and the origin is
			// appended to the time after six spaces, so time t and origin o read t + "      " + o.
			if(!TextUtils.isEmpty(item.getResType())){
				holder.news_biaozhi.setVisibility(View.VISIBLE);
				holder.news_biaozhi.setText(item.getResType());
			}  else {
				holder.news_biaozhi.setVisibility(View.GONE);
				holder.news_time.setText(datetime+"      "+item.getOrigins());
			}

			// A view count that is empty or exactly "0" hides both the count and its divider; any
			// other count is shown followed by the read suffix.
			if (!TextUtils.isEmpty(item.getViews())
					&& !item.getViews().equals("0")) {
				holder.news_yuedu.setVisibility(View.VISIBLE);
				holder.divider.setVisibility(View.VISIBLE);
				holder.news_yuedu.setText(item.getViews() + "阅读");
			} else {
				holder.news_yuedu.setVisibility(View.GONE);
				holder.divider.setVisibility(View.GONE);
			}

			// 设置股票信息
			int count = item.stock == null ? 0 : item.stock.size();
			// The stock strip is made visible first and hidden again only when there are no
			// stocks. Counts of 1 to 3 fill the slots in order and pass null to the unused slots,
			// so recycled rows lose their old stocks.
			holder.ll_stock.setVisibility(View.VISIBLE);
			if (count == 0) {
				holder.ll_stock.setVisibility(View.GONE);
				holder.stock1.setNewsStock(null);
				holder.stock2.setNewsStock(null);
				holder.stock3.setNewsStock(null);
			} else if (count == 1) {
				holder.stock1.setNewsStock(item.stock.get(0));
				holder.stock2.setNewsStock(null);
				holder.stock3.setNewsStock(null);
			} else if (count == 2) {
				holder.stock1.setNewsStock(item.stock.get(0));
				holder.stock2.setNewsStock(item.stock.get(1));
				holder.stock3.setNewsStock(null);
			} else if (count == 3) {
				holder.stock1.setNewsStock(item.stock.get(0));
				holder.stock2.setNewsStock(item.stock.get(1));
				holder.stock3.setNewsStock(item.stock.get(2));
			}

			return convertView;
		}

		/**
		 * Returns the JpNewsVo passed to the constructor itself.
		 */
		public JpNewsVo getmDataVo() {
			return mDataVo;
		}
	}

	/**
	 * Binds a KxNewsVo list that mixes news rows and advert rows, each with its own layout and
	 * holder, and handles row clicks as the OnItemClickListener. It caches read state per news id.
	 * Depending on the advert's closetype, it removes advert items from kxNewsVo.data when they
	 * are clicked or closed.
	 */
	public static class KxNewsAdapter extends BaseAdapter implements
			OnItemClickListener {

		private Context context;
		private KxNewsVo kxNewsVo;
		/**
		 * Placeholder bitmap, decoded once from news_def_ico in the constructor and passed to
		 * every image load as the loading image.
		 */
		private Bitmap loadiingBitmap;
		/**
		 * Passed on as the screen title when a news item opens in NewsDetailInfo or
		 * BrowserActivity.
		 */
		private String titleName;// 标题栏的名称

		/** 大图广告 **/
		public static final int TYPE_IMAGE_BIG = 1;
		/** 小图广告 **/
		public static final int TYPE_IMAGE_SMALL = 2;

		/**
		 * Reports whether a row click has happened; onItemClick sets the flag to true and only
		 * setClickItemPause sets it back.
		 */
		public boolean isClickItemPause() {
			return clickItemPause;
		}

		public void setClickItemPause(boolean clickItemPause) {
			this.clickItemPause = clickItemPause;
		}

		private boolean clickItemPause = false;

		/**
		 * Remembers the result of NewsListFragment.isNewsRead per item id. An entry is added on
		 * first bind and set to true on click; clearLooked empties the map so the next bind asks
		 * again.
		 */
		private HashMap<String, Boolean> haveLookedMap = new HashMap<String, Boolean>();

		public KxNewsAdapter(Context context, String titleName,
				KxNewsVo kxNewsVo) {
			this.context = context;
			this.kxNewsVo = kxNewsVo;
			this.titleName = titleName;
			loadiingBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.news_def_ico);
		}

		/**
		 * Holds the views of ui_news_kx_item: a right-hand image box, a three-image strip, title,
		 * summary, time, tag, read count, stock strip and a blank spacer.
		 */
		public static class Holder {
			public ImageView image;
			public TextView news_title;// 新闻标题
			public TextView news_time;// 时间
			public TextView news_yuedu;// 阅读
			public TextView news_biaozhi;// 标识
			public TextView news_summary; // 摘要
			public TextView news_comment;// 新闻评论数
			public View ll_stock;
			public View divider;
			public NewsStockView stock1;
			public NewsStockView stock2;
			public NewsStockView stock3;
			public View ll_iv;
			public View blank;
			// 3张图片
			public View ll_center_iv;
			public ImageView iv_zx0;
			public ImageView iv_zx1;
			public ImageView iv_zx2;
		}

		/**
		 * Holds the views of ui_news_kx_ad_item; each advert layout branch in setAdItem shows one
		 * of the right image, the big image or the three-image strip and hides the others.
		 */
		public static class AdHolder {
			public ImageView rightImage;// 右侧图片
			public TextView news_title;// 标题
			// 三张广告图
			public View ll_ads;
			public ImageView iv_ad1;
			public ImageView iv_ad2;
			public ImageView iv_ad3;
			// 图片较大广告
			public ImageView iv_big;

			public ImageView close_ad;// 关闭广告

			public View ll_iv;// 图片框
		}

		/**
		 * Inflates a news row against parent without attaching it, so the row gets the parent's
		 * layout parameters. The Holder tag is also what getView uses to tell the two row kinds
		 * apart.
		 */
		private View findZiXunComponent(ViewGroup parent) {
			Holder holder = new Holder();
			View view = LayoutInflater.from(context).inflate(
					R.layout.ui_news_kx_item, parent, false);
			holder.image = (ImageView) view.findViewById(R.id.newsLeftImg);
			holder.news_title = (TextView) view.findViewById(R.id.news_title);
			holder.news_time = (TextView) view.findViewById(R.id.news_time);
			holder.news_yuedu = (TextView) view.findViewById(R.id.news_yuedu);
			holder.news_biaozhi = (TextView) view
					.findViewById(R.id.news_biaozhi);
			holder.news_summary = (TextView) view
					.findViewById(R.id.news_summary);
			holder.news_comment = (TextView) view
					.findViewById(R.id.news_comment);
			holder.ll_stock = view.findViewById(R.id.ll_stock);
			holder.divider = view.findViewById(R.id.divider);
			holder.stock1 = (NewsStockView) view.findViewById(R.id.stock1);
			holder.stock2 = (NewsStockView) view.findViewById(R.id.stock2);
			holder.stock3 = (NewsStockView) view.findViewById(R.id.stock3);
			holder.blank = view.findViewById(R.id.blank);
			holder.ll_iv = view.findViewById(R.id.ll_iv);

			holder.ll_center_iv = view.findViewById(R.id.ll_center_iv);
			holder.iv_zx0 = (ImageView) view.findViewById(R.id.iv_zx0);
			holder.iv_zx1 = (ImageView) view.findViewById(R.id.iv_zx1);
			holder.iv_zx2 = (ImageView) view.findViewById(R.id.iv_zx2);
			view.setTag(holder);
			return view;
		}

		/**
		 * Counterpart of findZiXunComponent for advert rows; it tags the view with an AdHolder.
		 */
		private View findAdComponent(ViewGroup parent) {
			AdHolder adHolder = new AdHolder();
			View view = LayoutInflater.from(context).inflate(
					R.layout.ui_news_kx_ad_item, parent, false);
			adHolder.rightImage = (ImageView) view.findViewById(R.id.rightImg);
			adHolder.news_title = (TextView) view.findViewById(R.id.news_title);
			adHolder.ll_ads = view.findViewById(R.id.ll_ads);
			adHolder.iv_ad1 = (ImageView) view.findViewById(R.id.iv_ad1);
			adHolder.iv_ad2 = (ImageView) view.findViewById(R.id.iv_ad2);
			adHolder.iv_ad3 = (ImageView) view.findViewById(R.id.iv_ad3);
			adHolder.iv_big = (ImageView) view.findViewById(R.id.iv_big);
			adHolder.close_ad = (ImageView) view.findViewById(R.id.close_ad);
			adHolder.ll_iv = view.findViewById(R.id.ll_iv);
			view.setTag(adHolder);
			return view;
		}

		@Override
		public int getCount() {
			// A null data list counts as empty.
			if (kxNewsVo.data != null) {
				return kxNewsVo.data.size();
			}
			return 0;
		}

		@Override
		public KxItem getItem(int position) {
			// A negative position or a null list yields null, and onItemClick then ignores the
			// click.
			if (kxNewsVo.data == null || position < 0) {
				return null;
			}
			return kxNewsVo.data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * The recycled convertView may be a row of the other kind. Its tag class is therefore
		 * checked, and a fresh view is inflated on a mismatch instead of casting the wrong holder.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			if (isAd(position)) {
				if (view == null) {
					view = findAdComponent(parent);
				}
				if (view.getTag() instanceof Holder) {
					view = findAdComponent(parent);
				}
				setAdItem(position, view);

			} else {
				if (view == null) {
					view = findZiXunComponent(parent);
				}
				if (view.getTag() instanceof AdHolder) {
					view = findZiXunComponent(parent);
				}

				setZixunItem(position, view);

			}

			return view;
		}

		/**
		 * Binds a news row. It first picks the three-image, single-image or text-only layout, then
		 * sets the title, read colour, time, tag, read count and stocks.
		 */
		private void setZixunItem(int position, View view) {
			Holder holder = (Holder) view.getTag();

			KxItem item = kxNewsVo.data.get(position);

			// The summary is hidden and the title set to two lines up front; only the text-only
			// branch with a summary changes them.
			holder.news_summary.setVisibility(View.GONE);
			holder.news_title.setMaxLines(2);

			// Three images means the main img plus exactly two non-empty imgList entries. For
			// example, img "a" with imgList ["b","c"] fills iv_zx0 to iv_zx2 with a, b and c. An
			// imgList of one or three entries falls back to the single-image layout.
			boolean hasThreeImages = (item.imgList != null
					&& item.imgList.size() == 2
					&& !TextUtils.isEmpty(item.img)
					&& item.imgList.get(0) != null
					&& !TextUtils.isEmpty(item.imgList.get(0).imgurl)
					&& item.imgList.get(1) != null && !TextUtils
						.isEmpty(item.imgList.get(1).imgurl));

			if (hasThreeImages) {

				holder.ll_center_iv.setVisibility(View.VISIBLE);
				holder.ll_iv.setVisibility(View.GONE);

				ImageLoader.getInstance(context).loadBitmap(item.img, holder.iv_zx0, loadiingBitmap,null,0,0);
				ImageLoader.getInstance(context)
						.loadBitmap(item.imgList.get(0).imgurl, holder.iv_zx1,
								loadiingBitmap,null,0,0);

				ImageLoader.getInstance(context)
						.loadBitmap(item.imgList.get(1).imgurl, holder.iv_zx2,
								loadiingBitmap,null,0,0);

			} else {
				holder.ll_center_iv.setVisibility(View.GONE);
				// Without img, the image and its box are hidden and the bitmap cleared; the
				// summary then shows if present, with the title cut to one line.
				if (TextUtils.isEmpty(item.img)) {
					holder.image.setImageBitmap(null);
					holder.image.setVisibility(View.GONE);
					holder.ll_iv.setVisibility(View.GONE);

					if (!TextUtils.isEmpty(item.summary)) {
						holder.news_summary.setVisibility(View.VISIBLE);
						holder.news_summary.setText(item.summary);
						holder.news_title.setMaxLines(1);
					} else {
						holder.news_summary.setVisibility(View.GONE);
					}

				} else {
					holder.image.setVisibility(View.VISIBLE);
					holder.ll_iv.setVisibility(View.VISIBLE);
					// The image box is sized before the load starts, so the placeholder already
					// fills the final slot.
					resetZixunImageParams(holder);
					ImageLoader.getInstance(context).loadBitmap(item.img, holder.image,
							loadiingBitmap,null,0,0);
				}

			}

			holder.news_title.setText(item.title);

			// Uses the cached read flag when there is one. Otherwise it asks NewsListFragment once
			// and stores the answer, so later binds of the same id skip the lookup.
			Boolean b = haveLookedMap.get(item.id);

			if (b == null) {
				b = NewsListFragment.isNewsRead(item.id);
				haveLookedMap.put(item.id, b);
			}

			if (b) {
				holder.news_title.setTextColor(context.getResources().getColor(
						R.color.zixun_title_haslook));
				holder.news_summary.setTextColor(context.getResources()
						.getColor(R.color.zixun_title_haslook));
			} else {
				// Unread colours here are fixed hex values rather than colour resources.
				holder.news_title.setTextColor(Color.parseColor("#333333"));
				holder.news_summary.setTextColor(Color.parseColor("#777777"));
			}

			String datetime = Functions.formatNewsTime(item.otime);
			holder.news_time.setText(datetime);

			if (!TextUtils.isEmpty(item.resType)) {
				holder.news_biaozhi.setVisibility(View.VISIBLE);
				holder.news_biaozhi.setText(item.resType);
				// A resType equal to this fixed label gets red text on the red sign background;
				// any other tag is blue on the blue background.
				if (item.resType.equals("专题")) {
					holder.news_biaozhi.setTextColor(context.getResources()
							.getColor(R.color.red));
					holder.news_biaozhi
							.setBackgroundResource(R.drawable.news_kx_sign_red_bg);
				} else {
					holder.news_biaozhi.setTextColor(0xff3f83cf);
					holder.news_biaozhi
							.setBackgroundResource(R.drawable.news_kx_sign_blue_bg);
				}

			} else {
				holder.news_biaozhi.setVisibility(View.GONE);
			}

			// An empty or "0" read count hides both the count and its divider.
			if (!TextUtils.isEmpty(item.views) && !item.views.equals("0")) {

				holder.news_yuedu.setVisibility(View.VISIBLE);
				holder.divider.setVisibility(View.VISIBLE);
				holder.news_yuedu.setText(item.views + "阅读");
			} else {
				holder.news_yuedu.setVisibility(View.GONE);
				holder.divider.setVisibility(View.GONE);
			}
			setStockView(holder, item);

		}

		/**
		 * Fills up to three stock slots and clears the unused ones. The blank spacer is shown only
		 * when there are no stocks, taking the place of the hidden strip.
		 */
		private void setStockView(Holder holder, KxItem item) {
			// 设置股票信息
			int count = item.stock == null ? 0 : item.stock.size();
			holder.ll_stock.setVisibility(View.VISIBLE);
			if (count == 0) {
				holder.ll_stock.setVisibility(View.GONE);
				holder.stock1.setNewsStock(null);
				holder.stock2.setNewsStock(null);
				holder.stock3.setNewsStock(null);
			} else if (count == 1) {
				holder.stock1.setNewsStock(item.stock.get(0));
				holder.stock2.setNewsStock(null);
				holder.stock3.setNewsStock(null);
			} else if (count == 2) {
				holder.stock1.setNewsStock(item.stock.get(0));
				holder.stock2.setNewsStock(item.stock.get(1));
				holder.stock3.setNewsStock(null);
			} else if (count == 3) {
				holder.stock1.setNewsStock(item.stock.get(0));
				holder.stock2.setNewsStock(item.stock.get(1));
				holder.stock3.setNewsStock(item.stock.get(2));
			}

			if (count == 0) {
				holder.blank.setVisibility(View.VISIBLE);

			} else {
				holder.blank.setVisibility(View.GONE);
			}

		}

		/**
		 * Reads the isAdvert flag of the item at position; a position outside kxNewsVo.data throws
		 * IndexOutOfBoundsException.
		 */
		private boolean isAd(int position) {

			KxItem kxItem = kxNewsVo.data.get(position);
			return kxItem.isAdvert;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long itemId) {
			// Set on every click before any check, including clicks that end up doing nothing.
			clickItemPause = true;
			// The item is looked up through parent.getAdapter(), so a wrapping adapter gets to
			// resolve the raw position. A null item ends the click.
			KxItem item = (KxItem) parent.getAdapter().getItem(position);
			if (item == null) {
				return;
			}
			// An advert click acts only when advList is non-empty, and it uses only the first
			// AdvItem.
			if (item.isAdvert) {
				if (item.advertData != null && item.advertData.advList != null
						&& item.advertData.advList.size() != 0) {
					AdvItem advItem = item.advertData.advList.get(0);
					if (advItem == null) {
						return;
					}
					// Records the click statistic before opening the advert's callurl with its
					// countid.
					Functions.statAdvertClick(item.advertData, advItem);
					StockNavigator.openUrl(advItem.callurl, context, advItem.countid,
							null);
					// closetype is parsed from a string. "5" marks the service id closed only in
					// AdvertRepository's in-memory closedMap, while "4" or "6" persist it through
					// SharedPrefsHelper. In those three cases the item leaves the list and the
					// list redraws. Any other value, or a non-numeric closetype caught below,
					// leaves the item in place.
					try {
						AdvertData adver = item.advertData;
						int closetype = Integer.parseInt(adver.closetype);
						// The service id is vs followed by pcode; for example, vs "a" and pcode
						// "160" give "a160".
						String serviceId = adver.vs + adver.pcode;
						if (closetype == 5) {
							AdvertRepository.getInstance().closedMap.put(serviceId, true);
							kxNewsVo.data.remove(item);
							this.notifyDataSetChanged();
						} else if (closetype == 4 || closetype == 6) {
							SharedPrefsHelper.getInstance().markAdvertClosed(
									serviceId);
							kxNewsVo.data.remove(item);
							this.notifyDataSetChanged();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} else {
				// The first click on an unread article marks it read, updates the cache and
				// redraws so its title greys; an already read article skips the redraw.
				if (!NewsListFragment.isNewsRead(item.id)) {
					NewsListFragment.markNewsRead(item.id);
					haveLookedMap.put(item.id, true);
					this.notifyDataSetChanged();
				}

				// countid is an int field (0 when absent), so c is never null and parses back.
				Object s = item.countid;
				String c = String.valueOf(s);
				String id = item.id;
				// The empty branch skips statistics only when both the countid text and the id are
				// empty. Otherwise the click is recorded with the parsed countid, or 0 when its
				// text is empty.
				if ((c == null || c.isEmpty()) && (id == null || id.isEmpty())) {

				} else {
					Functions.statNewsClick(id, (c == null || c.isEmpty()) ? 0 : Integer
							.parseInt(c));
				}
				// Type "2" opens NewsSpecialReportScreen with the url under key "url". Otherwise a
				// url ending in ".json" opens NewsDetailInfo with title, source, summary and share
				// type. Any other url opens BrowserActivity with the url under "nexturl" and
				// titleName under "names".
				if("2".equals(item.type)){//专题类型
					Intent intent = new Intent(context,NewsSpecialReportScreen.class);
					Bundle bundle = new Bundle();
					bundle.putString("url", item.url);//url
					intent.putExtras(bundle);
					context.startActivity(intent);
				} else  {
					// endsWith is called on item.url directly, so non-special news items need a
					// non-null url.
					if (item.url.endsWith(".json")) {
						NewsDetailInfo.launchWithAdvType(context, item.url, id,
								item.title, titleName, item.source,
								item.summary, "", item.advTypeShare);
					} else {
						Intent intent = new Intent(context, BrowserActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("nexturl", item.url);
						bundle.putString("names",titleName);
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				}
			}
		}

		/**
		 * Binds an advert row from item.advertData and its first AdvItem. advertData, a numeric
		 * pcode and a non-empty advList are required, because pcode is parsed and advList.get(0)
		 * is read without checks.
		 */
		private void setAdItem(int position, View view) {
			KxItem item = kxNewsVo.data.get(position);
			AdHolder holder = (AdHolder) view.getTag();
			int pcode = Integer.parseInt(item.advertData.pcode);
			boolean ssp = item.advertData.ssp;
			if (TextUtils.isEmpty(item.title)) {
				holder.news_title.setVisibility(View.GONE);

			} else {
				holder.news_title.setVisibility(View.VISIBLE);
				holder.news_title.setText(item.title);

			}

			AdvItem advItem = item.advertData.advList.get(0);
			try {
				// colour is a hex string without the leading "#"; a missing or unparsable value
				// falls back to #333333.
				int c = Color.parseColor("#" + advItem.colour);
				holder.news_title.setTextColor(c);

			} catch (Exception e) {
				holder.news_title.setTextColor(Color.parseColor("#333333"));
			}
			// Whatever colour was set above, the read state then sets the final title colour.
			if (NewsListFragment.isNewsRead(item.id)) {
				holder.news_title.setTextColor(context.getResources().getColor(
						R.color.zixun_title_haslook));
			} else {
				holder.news_title.setTextColor(context.getResources().getColor(
						R.color.zixun_title));
			}

			// Branches are tested in order: small image, then big image, then three images. A row
			// matching both small and big conditions gets the small layout; for example, imageType
			// TYPE_IMAGE_BIG with pcode 160 is small, because that branch is checked first.
			if (item.imageType == TYPE_IMAGE_SMALL || pcode == 160
					|| pcode == 163 || pcode == 173) {
				// 小图
				holder.ll_ads.setVisibility(View.GONE);
				holder.iv_big.setVisibility(View.GONE);
				if (TextUtils.isEmpty(item.img)) {
					holder.rightImage.setVisibility(View.GONE);
					holder.ll_iv.setVisibility(View.GONE);
				} else {
					holder.rightImage.setVisibility(View.VISIBLE);
					holder.ll_iv.setVisibility(View.VISIBLE);
					restAdRightImage(holder);
					ImageLoader.getInstance(context).loadBitmap(item.img, holder.rightImage,
							loadiingBitmap,null,0,0);
				}

			} else if (item.imageType == TYPE_IMAGE_BIG || pcode == 161
					|| pcode == 164 || pcode == 174) {
				// 1张大图

				holder.rightImage.setVisibility(View.GONE);
				holder.ll_iv.setVisibility(View.GONE);
				holder.ll_ads.setVisibility(View.GONE);
				if (TextUtils.isEmpty(item.img)) {
					holder.iv_big.setVisibility(View.GONE);
				} else {
					holder.iv_big.setVisibility(View.VISIBLE);
					// Sizes the big image to the available screen width at a 640:220 ratio before
					// the load starts.
					resetAdBigImage(holder, 640, 220);
					ImageLoader.getInstance(context).loadBitmap(item.img, holder.iv_big,
							loadiingBitmap,null,0,0);
				}

			} else if (pcode == 159 || pcode == 162 || pcode == 172) {
				// 3张图
				holder.rightImage.setVisibility(View.GONE);
				holder.ll_iv.setVisibility(View.GONE);
				holder.ll_ads.setVisibility(View.VISIBLE);
				holder.iv_big.setVisibility(View.GONE);
				// The three-image layout reads imgs[0] to imgs[2], so imgs must hold at least
				// three entries.
				ImageLoader.getInstance(context).loadBitmap(item.imgs[0], holder.iv_ad1,
						loadiingBitmap,null,0,0);
				ImageLoader.getInstance(context).loadBitmap(item.imgs[1], holder.iv_ad2,
						loadiingBitmap,null,0,0);
				ImageLoader.getInstance(context).loadBitmap(item.imgs[2], holder.iv_ad3,
						loadiingBitmap,null,0,0);
			}
			String closetype = item.advertData.closetype;
			// Only closetype "1", "2" or "3" shows the close button. Each bind attaches a new
			// listener carrying the current item, so a recycled row never closes an old advert.
			if (!TextUtils.isEmpty(closetype)
					&& (closetype.equals("1") || closetype.equals("2") || closetype
							.equals("3"))) {
				holder.close_ad.setVisibility(View.VISIBLE);
				holder.close_ad
						.setOnClickListener(new AdCloseClickListener(item));
			} else {
				holder.close_ad.setVisibility(View.GONE);
			}

			// An impression is reported on every bind, so scrolling a row back into view counts it
			// again.
			Functions.statAdvertShow(item.advertData);
		}

		/**
		 * When the close button is tapped, removes its advert from the list, tells
		 * NewsListFragment the closed pcode, redraws, and records the closure by service id.
		 */
		private class AdCloseClickListener implements OnClickListener {

			private final KxItem kxItem;

			public AdCloseClickListener(KxItem kxItem) {
				this.kxItem = kxItem;
			}

			@Override
			public void onClick(View v) {
				// List.remove(Object) takes out the first entry equal to kxItem.
				kxNewsVo.data.remove(kxItem);

				try {
					// A non-numeric pcode is caught here, so the redraw below still runs.
					NewsListFragment.closeAdvert(Integer.parseInt(kxItem.advertData.pcode));
				} catch (Exception e) {
					e.printStackTrace();
				}
				KxNewsAdapter.this.notifyDataSetChanged();
				try {
					AdvertData adver = kxItem.advertData;
					int closetype = Integer.parseInt(adver.closetype);
					String serviceId = adver.vs + adver.pcode;

					// closetype 2 or 5 records the closure only in memory through
					// AdvertRepository.closedMap; any other parsed value persists it. For example,
					// closetype "3" with vs "a" and pcode "160" calls markAdvertClosed("a160").
					if (closetype == 2 || closetype == 5) {
						AdvertRepository.getInstance().closedMap.put(serviceId, true);
					} else {
						SharedPrefsHelper.getInstance().markAdvertClosed(
								serviceId);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Drops all cached read flags so the next bind rereads them from NewsListFragment.
		 */
		public void clearLooked() {
			haveLookedMap.clear();
		}

		public KxNewsVo getKxNewsVo() {
			return kxNewsVo;
		}

		/**
		 * 重置大图的大小
		 */
		private void resetAdBigImage(AdHolder holder, int w, int h) {
			// The available width is the screen width minus 30dp, and the height keeps the w:h
			// ratio. A 1080px screen at density 3 gives 1080 − 90 = 990, and 990 × 220 / 640 = 340
			// after integer division.
			int screenWidth = KxNewsAdapter.this.context.getResources()
					.getDisplayMetrics().widthPixels
					- Functions.dipToPx(KxNewsAdapter.this.context, 30.0F);
			// A zero width or height would divide by zero below, so sizing is skipped.
			if (w * h == 0) {
				return;
			}
			int needHeight = screenWidth * h / w;

			LinearLayout.LayoutParams lp = null;
			// The cast requires iv_big's params to be LinearLayout params. New params get a 10dp
			// bottom margin and FIT_XY; existing params are only rewritten when the size differs,
			// which avoids a needless layout request.
			lp = (LinearLayout.LayoutParams) holder.iv_big.getLayoutParams();
			if (lp == null) {
				lp = new LinearLayout.LayoutParams(screenWidth, needHeight);
				lp.bottomMargin = Functions.dipToPx(KxNewsAdapter.this.context, 10.0F);
				holder.iv_big.setScaleType(ScaleType.FIT_XY);
				holder.iv_big.setLayoutParams(lp);
			} else {
				if (lp.height != needHeight || lp.width != screenWidth) {
					lp.height = needHeight;
					lp.width = screenWidth;
					holder.iv_big.setLayoutParams(lp);
				}
			}
		}

		/**
		 * The right advert image is a third of the screen width less 34dp, at a 228:150 ratio. A
		 * 1080px screen at density 3 gives (1080 − 102) / 3 = 326 wide and 326 × 150 / 228 = 214
		 * high.
		 */
		private void restAdRightImage(AdHolder holder) {
			LinearLayout.LayoutParams lp = null;
			lp = (LinearLayout.LayoutParams) holder.rightImage.getLayoutParams();
			int screenWidth = KxNewsAdapter.this.context.getResources()
					.getDisplayMetrics().widthPixels
					- Functions.dipToPx(KxNewsAdapter.this.context, 34.0F);
			int needWidth = screenWidth / 3;
			int needHeight = needWidth * 150 / 228;
			if (lp == null) {
				lp = new LinearLayout.LayoutParams(needWidth, needHeight);
				holder.rightImage.setScaleType(ScaleType.CENTER_CROP);
				holder.rightImage.setLayoutParams(lp);
			} else {
				if (lp.height != needHeight || lp.width != needWidth) {
					lp.height = needHeight;
					lp.width = needWidth;
					holder.rightImage.setLayoutParams(lp);
				}
			}
		}

		/**
		 * Same sizing as restAdRightImage, applied to a news row's image: a third of the screen
		 * less 34dp at 228:150, with CENTER_CROP set when params are first created.
		 */
		private void resetZixunImageParams(Holder holder) {
			LinearLayout.LayoutParams lp = null;
			lp = (LinearLayout.LayoutParams) holder.image.getLayoutParams();
			int screenWidth = KxNewsAdapter.this.context.getResources()
					.getDisplayMetrics().widthPixels
					- Functions.dipToPx(KxNewsAdapter.this.context, 34.0F);
			int needWidth = screenWidth / 3;
			int needHeight = needWidth * 150 / 228;
			if (lp == null) {
				lp = new LinearLayout.LayoutParams(needWidth, needHeight);
				holder.image.setScaleType(ScaleType.CENTER_CROP);
				holder.image.setLayoutParams(lp);
			} else {
				if (lp.height != needHeight || lp.width != needWidth) {
					lp.height = needHeight;
					lp.width = needWidth;
					holder.image.setLayoutParams(lp);
				}
			}
		}
	}

	/**
	 * Shows one row per NewsXgfxVo, with its name and two date fields taken from the item's
	 * getters.
	 */
	public static class NewStockAdapter extends BaseAdapter {

		Context context;
		private List<NewsXgfxVo> xgfaList;

		public NewStockAdapter(Context context, List<NewsXgfxVo> xgfaList) {
			super();
			this.context = context;
			this.xgfaList = xgfaList;

		}

		class Holder {
			private TextView stockName;
			private TextView sgr;
			private TextView ssr;
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return xgfaList == null ? 0 : xgfaList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.new_stock_item, null);
				holder.stockName = (TextView) convertView
						.findViewById(R.id.stockName);
				holder.sgr = (TextView) convertView.findViewById(R.id.sgr);
				holder.ssr = (TextView) convertView.findViewById(R.id.ssr);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			NewsXgfxVo info = xgfaList.get(position);
			holder.stockName.setText(info.getGpmc());
			holder.sgr.setText(info.getOipsdate());
			holder.ssr.setText(info.getLdate());

			return convertView;
		}

		/**
		 * getItem returns null and getItemId returns 0 for every row; the data is reached through
		 * getXgfaList.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public List<NewsXgfxVo> getXgfaList() {
			return xgfaList;
		}

	}

	/**
	 * Binds StockNewsVo news into ui_news_item rows in a black or white theme chosen through
	 * changeLookFace. Each row shows a title, summary, optional image and a bottom line with type
	 * label and time.
	 */
	public static class StockNewsAdapter extends BaseAdapter {
		private Context context;
		private StockNewsVo mStockNewsVo;
		
		class Holder {
			ImageView newsLeftImg;
			AutoLineTextView newsBottom;
			TextView newsTitle;
			TextView news_summary;
		}

		/**
		 * The black theme is the starting face.
		 */
		private LookFace mLookFace = LookFace.BLACK;
		
		public StockNewsAdapter(Context context, StockNewsVo mStockNewsVo) {
			super();
			this.context = context;
			this.mStockNewsVo = mStockNewsVo;
		}

		@Override
		public int getCount() {
			// A null StockNewsVo counts as empty; otherwise getNews() must be non-null.
			return mStockNewsVo==null?0: mStockNewsVo.getNews().size();
		}

		@Override
		public Object getItem(int position) {
			// Unlike getCount, this does not allow a null mStockNewsVo.
			return mStockNewsVo.getNews().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Null is ignored; any other face is stored, and every visible row is rebound so colours
		 * and backgrounds switch.
		 */
		public void changeLookFace(LookFace mLookFace) {
			if (mLookFace != null) {
				this.mLookFace = mLookFace;
				notifyDataSetChanged();
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			Holder holder = null;
			if (view == null) {
				holder = new Holder();
				view = LayoutInflater.from(context).inflate(
						R.layout.ui_news_item, null);
				// New rows start with the black background. The background is set again below on
				// every bind for the current theme, since a recycled row may carry the other one.
				view.setBackgroundResource(R.drawable.theme_black_item_stock_news_bg);
				holder.newsLeftImg = (ImageView) view
						.findViewById(R.id.newsLeftImg);
				holder.newsTitle = (TextView) view
						.findViewById(R.id.news_title);
				holder.news_summary = (TextView) view
						.findViewById(R.id.news_summary);
				holder.newsBottom = (AutoLineTextView) view
						.findViewById(R.id.tv_title);
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}
			if (mLookFace == LookFace.WHITE) {
				view.setBackgroundResource(R.drawable.theme_white_item_stock_news_bg);
			} else {
				view.setBackgroundResource(R.drawable.theme_black_item_stock_news_bg);
			}
			StockNewItem item= mStockNewsVo.getNews().get(position);
			String content=item.getSummary();
			holder.newsTitle.setVisibility(View.VISIBLE);
			holder.newsTitle.setText(item.getTitle());

			// 设置颜色
			if (mLookFace == LookFace.WHITE) {
				if (NewsListFragment.isNewsRead(item.getId())) {
					holder.newsTitle.setTextColor(context.getResources()
							.getColor(R.color.zixun_title_haslook));
					holder.news_summary.setTextColor(context.getResources()
							.getColor(R.color.zixun_title_haslook));
				} else {
					holder.newsTitle.setTextColor(context.getResources()
							.getColor(R.color.zixun_title));
					holder.news_summary.setTextColor(context.getResources()
							.getColor(R.color.zixun_summary));
				}
			} else {
				if (NewsListFragment.isNewsRead(item.getId())) {
					holder.newsTitle.setTextColor(0xffb4bdce);
					holder.news_summary.setTextColor(0xffb4bdce);
				} else {
					holder.newsTitle.setTextColor(0xffffffff);
					holder.news_summary.setTextColor(0xff808080);
				}
			}
			if (content != null && !content.isEmpty()) {
				holder.news_summary.setVisibility(View.VISIBLE);
				holder.news_summary.setText(content);
			} else {
				holder.news_summary.setVisibility(View.GONE);
			}

			String imgUrl = item.getImg();
			if (imgUrl != null && !imgUrl.isEmpty()) {
				holder.newsLeftImg.setVisibility(View.VISIBLE);
				ImageLoader.getInstance(context).displayWithResource(imgUrl, holder.newsLeftImg,
						R.drawable.news_default_img);
			} else {
				holder.newsLeftImg.setImageBitmap(null);
				holder.newsLeftImg.setVisibility(View.GONE);
			}
			// otime is raw text; below it is formatted either as a date or as a time, depending on
			// the item type.
			String datetime = item.getOtime();
			AutoLineTextView newsBottom=holder.newsBottom;
			newsBottom.maxLines = 2;
			newsBottom.setStrokeEnabled(false);
			// The label comes from the types map with its first and last characters removed, so
			// "[ABC]" becomes "ABC"; a missing label becomes an empty string.
			String sg=mStockNewsVo.getTypes().get(item.getType());
			if (sg != null) {
				sg = sg.substring(1, sg.length() - 1);
			} else {
				sg = "";
			}
			// Type 2 shows source, label and formatted date, separated by six and then five
			// spaces. Other types show the label, five spaces and the formatted time.
			if(item.getType() == 2){
				datetime = Functions.formatNewsDate(datetime);
				datetime = item.getSource()+ "      " + sg+ "     "+datetime;
			}
			else
				datetime = sg+ "     "+Functions.formatNewsTime(datetime);
			newsBottom.setSuffix(datetime,
					context.getResources()
							.getDimensionPixelSize(R.dimen.font12),
					context.getResources().getColor(R.color.zixun_time));

			return view;

		}

		/**
		 * An opaque value that the adapter stores and returns without reading.
		 */
		private Object mExtralData;

		public void setExtraData(Object extraData) {
			mExtralData = extraData;
		}

		public Object getExtraData() {
			return mExtralData;
		}

		public StockNewsVo getmStockNewsVo() {
			return mStockNewsVo;
		}

	}

	/**
	 * Feeds a ViewFlow carousel with KxItem pages, which refresh builds by interleaving the
	 * header's bigImgNews with avdList113. When any page carries imgpx dimensions, every
	 * registered image view gets one shared height from that ratio and bitmaps are cached weakly
	 * by URL. Otherwise each image's own bounds set its view's height after it loads.
	 */
	public static class KxAdsAdapter extends BaseAdapter {
		private Context context;
		private KxNewsVo mDataVo;
		private ViewFlow mViewFlow;
		/**
		 * Advert items supplied by the caller; the list is read again on each refresh.
		 */
		List<KxItem> avdList113;
		private List<KxItem> adsList = new ArrayList<KxItem>();
		/**
		 * Every ImageView ever passed to resetViewParams, so that one height can be applied to all
		 * pages at once.
		 */
		private ArrayList<ImageView> list = new ArrayList<ImageView>();
		/**
		 * Static, so every instance shares the URL-to-bitmap cache. Weak references let the
		 * garbage collector reclaim a bitmap, after which it is decoded again from the loaded
		 * bytes.
		 */
		private static final Map<String, WeakReference<Bitmap>> map = new HashMap<String, WeakReference<Bitmap>>();

		public KxAdsAdapter(Context context, ViewFlow mViewFlow,
				KxNewsVo mItems, List<KxItem> mList2) {
			super();
			this.context = context;
			this.mViewFlow = mViewFlow;
			this.mDataVo = mItems;
			this.avdList113 = mList2;
		}

		@Override
		public int getCount() {
			// Counts only adsList, which stays empty until refresh is called.
			return adsList.size();
		}
		public class HeaderNews {
			public ImageView imageView;
			public TextView textView;
		}

		@Override
		public Object getItem(int position) {
			return adsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			HeaderNews holder = null;
			if (view == null) {
				holder = new HeaderNews();
				view = LayoutInflater.from(context).inflate(
						R.layout.news_kuaixun_head_image_item, parent, false);
				holder.imageView = (ImageView) view
						.findViewById(R.id.headImage);
				holder.textView = (TextView) view.findViewById(R.id.headText);
				view.setTag(holder);
			} else {
				holder = (HeaderNews) view.getTag();
			}
			// A negative position returns the view without binding.
			if (position < 0) {
				return view;
			}
			KxItem newsVo = adsList.get(position);

			// The result depends on all pages, not on this one, so every page uses the same
			// loading path.
			boolean allEmpty = allEmpty();
			if (!allEmpty) {
				// 按图片尺寸调整高度，位图按地址缓存
				resetViewParams(holder.imageView, newsVo.imgpx);
				// target is captured as final so the anonymous callback can set the bitmap on it
				// when loading finishes.
				final ImageView target = holder.imageView;
				final String url = newsVo.img;
				ImageLoader.getInstance(context).load(url, new LoadCallback() {

					@Override
					public void loadOver(String imgUrl, byte[] imageData) {
						Bitmap bmp = null;

						// With a non-empty imgUrl, a cached bitmap that is still alive is reused;
						// otherwise the bytes are decoded and cached. With an empty imgUrl, the
						// bytes are decoded without caching. If neither yields a bitmap,
						// setImageBitmap(null) clears the view.
						if (!TextUtils.isEmpty(imgUrl)) {
							WeakReference<Bitmap> w = map.get(imgUrl);
							if (w != null) {
								bmp = w.get();
							}
							if (bmp == null && imageData != null) {
								bmp = BitmapFactory.decodeByteArray(imageData, 0,
										imageData.length);
								if (bmp != null) {
									map.put(imgUrl,
											new WeakReference<Bitmap>(bmp));
								}
							}
						} else if (imageData != null) {
							bmp = BitmapFactory.decodeByteArray(imageData, 0,
									imageData.length);
						}
						target.setImageBitmap(bmp);

					}
				});

			} else {
				// With no imgpx anywhere, the loader gets no placeholder and an
				// AdImageLoadListener that sets the height once the bytes arrive.
				ImageLoader.getInstance(context).loadBitmap(newsVo.img, holder.imageView, null,
						new AdImageLoadListener(holder.imageView), 0, 0);
			}
			holder.textView.setText(newsVo.title);
			return view;
		}

		/**
		 * Sets an image view's height to match the loaded picture's aspect ratio at the view's
		 * current width.
		 */
		private class AdImageLoadListener implements LoadCallback {

			private ImageView imageView;

			public AdImageLoadListener(ImageView imageView) {
				this.imageView = imageView;
			}

			@Override
			public void loadOver(String imgUrl, byte[] imageData) {
				if (imageView != null && imageData != null) {
					BitmapFactory.Options mOp = new BitmapFactory.Options();
					// inJustDecodeBounds fills only outWidth and outHeight, so the picture's size
					// is read without allocating its pixels.
					mOp.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(imageData, 0, imageData.length, mOp);
					int ow = mOp.outWidth;
					int oh = mOp.outHeight;
					// A zero dimension would divide by zero below, so the view is left as it is.
					if (oh * ow == 0) {
						return;
					}
					// For example, a 640×320 picture in a view 1080 wide gives 1080 × 320 / 640 =
					// 540. A view not yet laid out has width 0 and gets height 0.
					int needHeight = imageView.getWidth() * oh / ow;

					ViewGroup.LayoutParams lp = null;
					lp = imageView.getLayoutParams();
					// New params are full-width RelativeLayout params; existing params change only
					// when the height differs.
					if (lp == null) {
						lp = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								needHeight);
						imageView.setLayoutParams(lp);
					} else {
						if (lp.height != needHeight) {
							lp.height = needHeight;
							imageView.setLayoutParams(lp);
						}
					}
				}
			}
		}

		public KxNewsVo getmDataVo() {
			return mDataVo;
		}

		/**
		 * Rebuilds the pages by alternating header and advert items up to the length of the longer
		 * list. For example, bigImgNews [A,B,C] with avdList113 [X] gives A, X, B, C. It then
		 * jumps to the first page when there is one, redraws, and starts auto flow when advertData
		 * is given. mDataVo.header and both lists must be non-null.
		 */
		public void refresh(AdvertData advertData) {
			adsList.clear();
			List<KxItem> bigImgNews = mDataVo.header.bigImgNews;
			int count = bigImgNews.size() > avdList113.size() ? bigImgNews
					.size() : avdList113.size();
			for (int i = 0; i < count; i++) {
				if (bigImgNews.size() > i) {
					adsList.add(bigImgNews.get(i));
				}

				if (avdList113.size() > i) {
					adsList.add(avdList113.get(i));
				}
			}

			if (adsList.size() > 0) {
				mViewFlow.setSelection(0);
			}
			notifyDataSetChanged();
			if (advertData != null)
				carouselAdvert(advertData);
		}

		/**
		 * Stops ViewFlow auto-scrolling; refresh restarts it only when given advert data.
		 */
		public void stopCarousel() {
			mViewFlow.stopAutoFlow();
		}

		/**
		 * A null advert does nothing. Only playstyle "1" starts auto flow, with intervals given in
		 * seconds, so "5" gives 5000 ms. Other playstyles leave the current auto-flow state
		 * unchanged.
		 */
		public void carouselAdvert(AdvertData adver) {
			if (adver == null) {

			} else {
				if (adver.playstyle.equals("1")) {
					int millisecond = Integer.parseInt(adver.intervals) * 1000;
					mViewFlow.startAutoFlow(millisecond);
				}
			}
		}

		/**
		 * True when adsList is empty or none of its items has imgpx.
		 */
		private boolean allEmpty() {
			boolean empty = true;
			for (KxItem item : adsList) {
				if (item.imgpx != null) {
					empty = false;
					break;
				}
			}
			return empty;
		}

		/**
		 * Registers the view, then parses imgpx as width and height strings. Sizing is skipped
		 * when a number is unparsable (it stays 0) or when the view has no width yet. Otherwise vw
		 * × h / w is applied to every registered view; for example, imgpx {"640","320"} at width
		 * 1080 gives 540.
		 */
		private void resetViewParams(ImageView view, String[] img) {
			if (!list.contains(view)) {
				list.add(view);
			}
			if (img == null) {
				return;
			}
			String[] imgpx = img;
			int w = 0;
			int h = 0;
			try {
				w = Integer.parseInt(imgpx[0]);
				h = Integer.parseInt(imgpx[1]);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			int vw = view.getWidth();
			if (w == 0 || h == 0 || vw == 0) {
				return;
			}
			int vh = vw * h / w;
			for (int i = 0; i < list.size(); i++) {
				ImageView v = list.get(i);
				LayoutParams lp = v.getLayoutParams();
				if (lp == null) {
					lp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, vh);
					v.setLayoutParams(lp);
				} else if (lp.height != vh) {
					lp.height = vh;
					v.setLayoutParams(lp);
				}
			}
		}
	}

	/**
	 * The same carousel as KxAdsAdapter, built from JpNewsVo head items and NewsVo adverts, but
	 * with no image sizing: each image goes straight through ImageLoader.display.
	 */
	public static class AdsAdapter extends BaseAdapter {
		private Context context;
		private JpNewsVo mDataVo;
		private ViewFlow mViewFlow;
		List<NewsVo> avdList113;
		private List<NewsVo> adsList = new ArrayList<NewsVo>();

		public AdsAdapter(Context context, ViewFlow mViewFlow,
				JpNewsVo mItems, List<NewsVo> mList2) {
			super();
			this.context = context;
			this.mViewFlow = mViewFlow;
			this.mDataVo = mItems;
			this.avdList113 = mList2;
		}

		@Override
		public int getCount() {
			return adsList.size();
		}

		@Override
		public Object getItem(int position) {
			return adsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public class HeaderNews {
			public ImageView imageView;
			public TextView textView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			HeaderNews holder = null;
			if (view == null) {
				holder = new HeaderNews();
				view = LayoutInflater.from(context).inflate(
						R.layout.news_kuaixun_head_image_item, parent, false);
				holder.imageView = (ImageView) view
						.findViewById(R.id.headImage);
				holder.textView = (TextView) view.findViewById(R.id.headText);
				view.setTag(holder);
			} else {
				holder = (HeaderNews) view.getTag();
			}
			NewsVo item = adsList.get(position);
			ImageLoader.getInstance(context).display(item.getImgUrl(), holder.imageView);
			holder.textView.setText(item.getTitle());
			return view;
		}

		public JpNewsVo getmDataVo() {
			return mDataVo;
		}

		/**
		 * Interleaves getHeadList() with avdList113 as KxAdsAdapter.refresh does; for example,
		 * head [A,B] with adverts [X,Y,Z] gives A, X, B, Y, Z.
		 */
		public void refresh(AdvertData advertData) {
			adsList.clear();
			List<NewsVo> headList = mDataVo.getHeadList();
			int count = headList.size() > avdList113.size() ? headList.size()
					: avdList113.size();
			for (int ac = 0; ac < count; ac++) {
				if (headList.size() > ac) {
					adsList.add(headList.get(ac));
				}

				if (avdList113.size() > ac) {
					adsList.add(avdList113.get(ac));
				}
			}

			if (adsList.size() > 0) {
				mViewFlow.setSelection(0);
			}
			notifyDataSetChanged();
			if (advertData != null)
				carouselAdvert(advertData);
		}

		public void stopCarousel() {
			mViewFlow.stopAutoFlow();
		}

		/**
		 * Same rule as KxAdsAdapter.carouselAdvert: only playstyle "1" starts auto flow, at
		 * intervals seconds × 1000 ms.
		 */
		public void carouselAdvert(AdvertData adver) {
			if (adver == null) {

			} else {
				if (adver.playstyle.equals("1")) {
					int millisecond = Integer.parseInt(adver.intervals) * 1000;
					mViewFlow.startAutoFlow(millisecond);
				}
			}
		}
	}
}

/*
 * Builds the market home screen: a tab strip over a ViewPager whose pages are child fragments
 * chosen from a market menu. loadMarketMenu reads a cached menu, and if that menu is missing, from
 * another day or carries a nonzero error, it requests a new one over HTTP and shows a fixed
 * four-page default set in the meantime. The response, timeout and network-error callbacks all
 * rebuild the pages through updateTabs. updateTabs replaces the fragments and titles arrays, which
 * MarketPagerAdapter reads directly, so the adapter, indicator and pager are notified after every
 * swap. Swipes, header tabs and onPageEvent all move through currentIndex, and selectPage shows
 * the chosen page while hiding or stopping the rest.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.CompoundButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.RawResponse;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.HttpRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.model.stock.MarketMenuVo;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.stock.market.HsMarketFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketBaseScreen;
import com.android.dazhihui.ui.screen.stock.market.MarketHsFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketIndexFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketListFragment;
import com.android.dazhihui.ui.screen.stock.market.PlateMarketFragment;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.MyViewPager;
import com.android.dazhihui.ui.widget.TabPageIndicator;
import com.android.dazhihui.ui.widget.adv.FlagStore;
import com.android.dazhihui.R.drawable;
import com.android.dazhihui.R.id;
import com.android.dazhihui.R.layout;
import com.android.dazhihui.R.style;

import com.android.dazhihui.ui.screen.ScreenFragment;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class MarketHomeFragment extends BaseFragment implements ResponseListener, DzhHeader.ChildClickListener, DzhHeader.TitleListener, NetworkManager.ConnectionListener {
   private FragmentManager fragmentManager;
   private DzhHeader externalHeader;
   private HttpRequest menuRequest;
   private DzhHeader header;
   /**
    * Package-private so the nested listeners can reach it.
    */
   TabPageIndicator tabIndicator;
   private MyViewPager viewPager;
   private MarketPagerAdapter pagerAdapter;
   /**
    * The current pages, indexed like titles and, for a server menu, like menuItems; updateTabs
    * replaces the whole array rather than editing it.
    */
   BaseFragment[] fragments;
   MarketMenuVo menuVo;
   List<MarketMenuVo.MenuItem> menuItems;
   private View searchButton;
   String[] titles;
   private View.OnClickListener searchClickListener;
   /**
    * Page to show next. It may hold the 2457 sentinel, or an index stored by onPageEvent before
    * the pager exists that updateTabs applies later.
    */
   private int currentIndex;
   /**
    * Page used by onPageEvent for a negative index: 0 for the default set, or the menu item with
    * type "1" and id 1.
    */
   private int defaultIndex;
   /**
    * Set from the arguments in onCreate; when true the cached and server menus are skipped and
    * only the default pages are built.
    */
   private boolean ignoreServer;
   private Handler handler;

   public MarketHomeFragment() {
      this.titles = new String[]{"自选", "板块", "沪深", "股指", "全球", "其他"};
      this.searchClickListener = new SearchButtonClickListener(this);
      this.currentIndex = 0;
      this.defaultIndex = 0;
      this.ignoreServer = false;
      this.handler = new MenuHandler(this);
   }

   /**
    * Switches without animation to the first MarketIndexFragment page. If there is none, it opens
    * MarketListScreenActivity with a MarketVo for the index list. The while(true) scans the array
    * once and always breaks after that single pass.
    */
   private void openIndexPage() {
      if(this.viewPager != null && this.fragments != null && this.getActivity() != null) {
         boolean found = false;
         int i = 0;

         while(true) {
            if(i < this.fragments.length) {
               if(this.fragments[i] == null || !(this.fragments[i] instanceof MarketIndexFragment)) {
                  ++i;
                  continue;
               }

               this.currentIndex = i;
               found = true;
               this.viewPager.setCurrentItem(this.currentIndex, false);
            }

            // Reached with found false only when the scan ran past the end of the array.
            if(!found) {
               Bundle bundle = new Bundle();
               bundle.putParcelable("market_vo", new MarketVo("股指", false, false, -100));
               Intent intent = new Intent(this.getActivity(), MarketListScreenActivity.class);
               intent.putExtras(bundle);
               this.startActivity(intent);
            }
            break;
         }
      }

   }

   /**
    * Rebuilds every page from menuVo, or from the fixed defaults. No transaction is attempted once
    * the child manager is destroyed or the activity is gone or finishing.
    */
   private void updateTabs(Bundle bundle, boolean useDefault) {
      if((this.fragmentManager == null || !this.fragmentManager.isDestroyed()) && this.getActivity() != null && !this.getActivity().isFinishing()) {
         if(this.fragments != null && this.fragmentManager != null && this.pagerAdapter != null) {
            // This must run before fragments is reassigned: removeAllFragments reads the old array
            // through the adapter and removes those pages from the child manager.
            this.pagerAdapter.removeAllFragments();
         }

         // The default set is used when the menu is absent, has a nonzero error or has no indexdb
         // list, or when a caller forces it. loadMarketMenu forces it while a request is still in
         // flight.
         if(this.menuVo == null || this.menuVo.header == null || this.menuVo.data == null || !"0".equals(this.menuVo.header.error) || this.menuVo.data.indexdb == null || useDefault || this.ignoreServer) {
            this.titles = new String[]{"综合", "沪深", "板块", "指数"};
            // The 2457 sentinel is kept, and any other out-of-range index is reset. For example, a
            // currentIndex of 5 against 4 titles becomes 0.
            if(this.currentIndex != 2457 && (this.currentIndex < 0 || this.currentIndex >= this.titles.length)) {
               this.currentIndex = 0;
            }
            this.defaultIndex = 0;
            this.fragments = new BaseFragment[this.titles.length];
            this.fragments[0] = new MarketHsFragment();
            this.fragments[1] = new HsMarketFragment();
            this.fragments[2] = new PlateMarketFragment();
            this.fragments[3] = new MarketIndexFragment();
         } else {
            // Each title comes from its menu item. An item with type "1" and id 1 becomes both the
            // current and the default page, and if several match, the last one wins. If none
            // matches, currentIndex keeps its old value, and the range check before setCurrentItem
            // below handles it.
            this.menuItems = this.menuVo.data.indexdb;
            int size = this.menuItems.size();
            this.titles = new String[size];

            for(int i = 0; i < size; ++i) {
               this.titles[i] = this.menuItems.get(i).getName();
               if("1".equals(this.menuItems.get(i).getType()) && 1 == this.menuItems.get(i).getId()) {
                  this.currentIndex = i;
                  this.defaultIndex = this.currentIndex;
               }
            }

            this.fragments = new BaseFragment[this.titles.length];

            // The array is new, so every slot is null here. Each slot is built by MarketManager
            // from its menu item, and a null item gets a MarketListFragment made with a null item.
            for(int i = 0; i < this.fragments.length; ++i) {
               if(this.fragments[i] == null) {
                  if(this.menuItems != null && this.menuItems.size() > 0 && i < this.menuItems.size() && this.menuItems.get(i) != null) {
                     MarketMenuVo.MenuItem item = this.menuItems.get(i);
                     this.fragments[i] = MarketManager.get().createFragmentByMarketType(item);
                  } else {
                     Functions.log("GUH", "Market Config Menu ERROR");
                     this.fragments[i] = MarketListFragment.newInstance((MarketMenuVo.MenuItem) null);
                  }
               }
            }
         }

         // The header received through getTitle is passed on to pages. A NewsListFragment gets it
         // through setHeader, and other pages that are ChildClickListeners get it through
         // getTitle.
         if(this.externalHeader != null && this.fragments != null) {
            for(int i = 0; i < this.fragments.length; ++i) {
               if(this.fragments[i] != null && this.fragments[i] instanceof NewsListFragment) {
                  ((NewsListFragment)this.fragments[i]).setHeader(this.externalHeader);
               } else if(this.fragments[i] != null && this.fragments[i] instanceof DzhHeader.ChildClickListener) {
                  ((DzhHeader.ChildClickListener)this.fragments[i]).getTitle(this.externalHeader);
               }
            }
         }

         // The listeners are attached again on every rebuild, once the adapter exists after
         // onActivityCreated.
         if(this.pagerAdapter != null) {
            this.tabIndicator.setOnTabReselectedListener(new MarketTabReselectedListener(this));
            this.tabIndicator.setOnPageChangeListener(new MarketPageChangeListener(this));
         }

         // getItemPosition returns POSITION_NONE, so this call makes the pager drop every page and
         // instantiate it again from the new array.
         if(this.pagerAdapter != null) {
            this.pagerAdapter.notifyDataSetChanged();
         }

         this.viewPager.requestLayout();
         this.viewPager.postInvalidate();
         if(this.tabIndicator != null) {
            this.tabIndicator.notifyDataSetChanged();
         }

         // Menu flag "2" always shows badge 2. Flag "3" shows badge 3 until FlagStore flag 15
         // holds the key made of header.vs, countid and name. selectPage writes that same key when
         // the page is opened, so the badge is cleared from then on.
         if(this.menuItems != null && this.tabIndicator != null) {
            for(int i = 0; i < this.menuItems.size(); ++i) {
               if("2".equals(this.menuItems.get(i).getMenuflag())) {
                  this.tabIndicator.setTabBadge(i, 2);
               } else if("3".equals(this.menuItems.get(i).getMenuflag())) {
                  if(!FlagStore.isFlagSet(15, this.menuVo.header.vs + this.menuItems.get(i).getCountid() + this.menuItems.get(i).getName())) {
                     this.tabIndicator.setTabBadge(i, 3);
                  } else {
                     this.tabIndicator.clearTabBadge(i);
                  }
               }
            }
         }

         // Moves the pager only when it is not already on the target page; an out-of-range index
         // other than the sentinel is left alone.
         if(this.currentIndex != this.viewPager.getCurrentItem() && this.fragments != null) {
            if(this.currentIndex >= 0 && this.currentIndex < this.fragments.length) {
               this.viewPager.setCurrentItem(this.currentIndex, false);
            } else if(2457 == this.currentIndex) {
               // 2457 requests the index page
               this.openIndexPage();
            }
         }
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Inflates with the MarketPageIndicator theme so the tab indicator in market_layout takes
      // that style.
      inflater = inflater.cloneInContext(new ContextThemeWrapper(this.getActivity(), style.MarketPageIndicator));
      View view = inflater.inflate(layout.market_layout, container, false);
      this.header = (DzhHeader)view.findViewById(id.main_header);
      this.viewPager = (MyViewPager)view.findViewById(id.market_pager);
      this.searchButton = view.findViewById(id.search_button);
      this.searchButton.setOnClickListener(this.searchClickListener);
      this.searchButton.setVisibility(View.VISIBLE);
      this.tabIndicator = (TabPageIndicator)view.findViewById(id.market_tab);
      this.tabIndicator.setTabDisplayNumber(5);
      this.header.setOnHeaderButtonClickListener(this);
      return view;
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // The instance is retained across configuration changes, so fragments survives and the menu
      // is not loaded a second time.
      this.setRetainInstance(true);
      this.fragmentManager = this.getChildFragmentManager();
      this.header.setup(this.getActivity(), this);
      this.pagerAdapter = new MarketPagerAdapter(this, this.fragmentManager);
      this.viewPager.setAdapter(this.pagerAdapter);
      this.tabIndicator.setViewPagerScrollSmooth(false);
      this.tabIndicator.setViewPager(this.viewPager);
      // fragments is null only the first time the activity is created for this instance.
      if(this.fragments == null) {
         this.loadMarketMenu(savedInstanceState);
      }

      // MenuHandler receives message 0 5.5 seconds later.
      this.handler.sendEmptyMessageDelayed(0, 5500L);
   }

   @Override
   public void onSaveInstanceState(Bundle bundle) {
      super.onSaveInstanceState(bundle);
   }

   @Override
   public void refresh() {
      // Only the page the pager is showing reloads, and only while this fragment is visible.
      if(this.isVisible() && this.viewPager != null && this.fragments != null) {
         int currentItem = this.viewPager.getCurrentItem();
         this.fragments[currentItem].onLoadData();
      }

   }

   @Override
   public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
      config.style = 272417;
      config.title = "星辰";
      config.rightImage = context.getResources().getDrawable(drawable.icon_refresh);
      config.background = context.getResources().getDrawable(drawable.decision_bg);
      // The header's segment tabs route through onPageEvent by index.
      config.tabListener = new MarketTabCheckedListener(this);
   }

   @Override
   public void stopRequests() {
      super.stopRequests();
      // Cascades to every page, not just the visible one.
      if(this.viewPager != null && this.fragments != null) {
         for(int i = 0; i < this.fragments.length; ++i) {
            if(this.fragments[i] != null) {
               this.fragments[i].stopRequests();
            }
         }
      }

   }

   @Override
   public void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      // onCreate runs before onActivityCreated, so the flag is set before loadMarketMenu reads it.
      Bundle arguments = this.getArguments();
      if(arguments != null) {
         this.ignoreServer = arguments.getBoolean("BUNDLE_KEY_MARKET_IGNORE_SERVER", false);
      }

   }

   @Override
   public void getTitle(DzhHeader header) {
      // Stored only; pages receive it the next time updateTabs runs.
      this.externalHeader = header;
   }

   @Override
   public boolean OnChildClick(View view) {
      // The view tag must be an Integer or the cast throws. Tag 3 opens search, and the click is
      // reported as handled in every case.
      switch(((Integer)view.getTag()).intValue()) {
      case 3:
         this.startActivity(new Intent(this.getActivity(), SearchStockScreen.class));
         break;
      default:
         break;
      }

      return true;
   }

   @Override
   public void resumeAutoRequest() {
      super.resumeAutoRequest();
      // Only the current page resumes automatic requests.
      if(this.viewPager != null && this.fragments != null) {
         int currentItem = this.viewPager.getCurrentItem();
         this.fragments[currentItem].resumeAutoRequest();
      }

   }

   @Override
   public void handleResponse(NetRequest request, NetResponse response) {
      // Ignores any request other than the menu request, and any response after the fragment is
      // detached.
      if(this.getActivity() != null && request == this.menuRequest) {
         RawResponse binaryResponse = (RawResponse)response;
         String json = new String(binaryResponse.getData());

         try {
            // The response body is read as JSON in the platform default charset and parsed with
            // Gson.
            MarketMenuVo vo = new com.google.gson.Gson().fromJson(json, MarketMenuVo.class);
            if(vo != null) {
               // The cached copy is stamped with the time it was received.
               vo.time = System.currentTimeMillis();
            }
            // A valid menu goes to ConfigManager and is saved under "MarketMenu", the same key
            // loadMarketMenu reads back. On an invalid response menuVo is kept as it was, so a
            // cached menu that was only stale still replaces the defaults.
            if(vo != null && vo.header != null && "0".equals(vo.header.error)) {
               ConfigManager.getInstance().setMarketMenu(vo);
               DzhApplication.getInstance().getConfigManager().saveObject("MarketMenu", vo);
               this.menuVo = ConfigManager.getInstance().getMarketMenu();
               this.updateTabs((Bundle)null, false);
            } else {
               this.updateTabs((Bundle)null, false);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   @Override
   public void handleTimeout(NetRequest request) {
      super.handleTimeout(request);
      // Same as an invalid response: the pages are rebuilt from the cached menuVo if it is valid,
      // or else from the defaults.
      if(this.menuRequest == request) {
         this.updateTabs((Bundle)null, false);
      }

   }

   @Override
   public void netException(NetRequest request, Exception exception) {
      super.netException(request, exception);
      // Handled the same way as a timeout.
      if(this.menuRequest == request) {
         this.updateTabs((Bundle)null, false);
      }

   }

   /**
    * Reloads the current page by type: SelfStockHomeFragment refreshes its data, a
    * MarketBaseScreen refreshes its screen, and any other page runs onLoadData.
    */
   @Override
   public void onLoadData() {
      super.onLoadData();
      if(this.viewPager != null && this.pagerAdapter != null && this.fragments != null) {
         int currentItem = this.viewPager.getCurrentItem();
         if(currentItem >= 0 && currentItem < this.fragments.length) {
            BaseFragment fragment = this.fragments[currentItem];
            if(fragment instanceof SelfStockHomeFragment) {
               ((SelfStockHomeFragment)fragment).refreshData();
            } else if(fragment instanceof MarketBaseScreen) {
               ((MarketBaseScreen)fragment).refreshScreen(false);
            } else if(fragment instanceof BaseFragment) {
               fragment.onLoadData();
            }

         }
      }
   }

   /**
    * With no pager or pages yet, the index is only stored, and updateTabs applies it after the
    * build. Once built, 2457 opens the index page, an in-range index switches to it, a negative
    * index goes to defaultIndex, and any larger index is ignored.
    */
   @Override
   public void onPageEvent(int index) {
      if(this.viewPager != null && this.fragments != null) {
         if(2457 == index) {
            this.openIndexPage();
         } else if(index >= 0 && index < this.fragments.length) {
            this.currentIndex = index;
            this.viewPager.setCurrentItem(this.currentIndex, false);
         } else if(index < 0) {
            this.currentIndex = this.defaultIndex;
            this.viewPager.setCurrentItem(this.currentIndex, false);
         }
      } else {
         this.currentIndex = index;
      }

   }

   public void loadMarketMenu(Bundle bundle) {
      if(this.ignoreServer) {
         this.updateTabs((Bundle)null, true);
      } else {
         // The cached menu is read back using MarketMenuTypeToken and shared with ConfigManager
         // even when it is null.
         MarketMenuVo vo = DzhApplication.getInstance().getConfigManager().readObject("MarketMenu", new MarketMenuTypeToken(this));
         ConfigManager.getInstance().setMarketMenu(vo);
         this.menuVo = vo;
         // Requests a new menu when the cache is missing, not from today or has a nonzero error,
         // and shows the default pages until a callback rebuilds them.
         if(vo == null || !vo.isSameDay() || vo.header == null || !"0".equals(vo.header.error)) {
            this.menuRequest = new HttpRequest();
            this.menuRequest.setUrl(AppConfig.getMarketMenuUrl());
            this.registRequestListener(this.menuRequest);
            this.sendRequest(this.menuRequest);
            this.updateTabs((Bundle)null, true);
         } else {
            this.updateTabs((Bundle)null, false);
         }

      }
   }

   @Override
   public void onResume() {
      super.onResume();
      // Registers for connection events; onDestroyView removes the registration.
      NetworkManager.getInstance().addConnectionListener(this);
      if(this.isVisible() && this.viewPager != null && this.fragments != null) {
         int currentItem = this.viewPager.getCurrentItem();
         // Reloads the current page on resume, except for a BrowserFragment.
         if(this.fragments[currentItem] != null && !(this.fragments[currentItem] instanceof BrowserFragment)) {
            this.fragments[currentItem].onLoadData();
         }
      }

   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      NetworkManager.getInstance().removeConnectionListener(this);
   }

   /** 连上行情服务器：显示着时刷新当前页。 */
   @Override
   public void onConnected() {
      if(this.isVisible() && this.viewPager != null && this.fragments != null) {
         this.fragments[this.viewPager.getCurrentItem()].refresh();
      }
   }

   /**
    * 换到第 position 页：标签跟上，"3" 红点看过即消（FlagStore 记下），当前页显示（行情页 show，其它页
    * onLoadData），其余的页停止请求。MarketFundFragment 的页签同此。
    */
   static void selectPage(TabPageIndicator indicator, BaseFragment[] pages, List<MarketMenuVo.MenuItem> items, MarketMenuVo vo, int position) {
      indicator.setCurrentItem(position);
      // The position is checked against items, which come from the server menu. Storing the flag
      // makes later rebuilds of updateTabs clear this badge as well.
      if(vo != null && vo.header != null && items != null && position < items.size() && "3".equals(items.get(position).getMenuflag())) {
         FlagStore.getInstance().setFlag(15, vo.header.vs + items.get(position).getCountid() + items.get(position).getName());
         indicator.clearTabBadge(position);
      }
      // A ScreenFragment that is not selected gets beforeHidden, and any other unselected page
      // stops its requests.
      for(int i = 0; i < pages.length; ++i) {
         if(pages[i] == null) {
            continue;
         }
         if(i != position) {
            if(pages[i] instanceof ScreenFragment) {
               ((ScreenFragment)pages[i]).beforeHidden();
            } else {
               pages[i].stopRequests();
            }
         } else if(pages[i] instanceof ScreenFragment) {
            ((ScreenFragment)pages[i]).show();
         } else {
            pages[i].onLoadData();
         }
      }
   }

   /** 行情页签的页面与标题；切走的页只隐藏，回来时再显示。 */
   static class MarketPagerAdapter extends FragmentPagerAdapter {
      /**
       * Pages and titles are read through this reference so the adapter always sees the arrays
       * that updateTabs last assigned.
       */
      private final MarketHomeFragment home;
      private final FragmentManager manager;

      MarketPagerAdapter(MarketHomeFragment home, FragmentManager manager) {
         super(manager);
         this.home = home;
         this.manager = manager;
      }

      BaseFragment[] pages() {
         return this.home.fragments;
      }

      String[] titles() {
         return this.home.titles;
      }

      @Override
      public int getCount() {
         return this.pages() == null ? 0 : this.pages().length;
      }

      @Override
      public Fragment getItem(int position) {
         // Returns the fragment already built in the array instead of creating a new one.
         return this.pages()[position];
      }

      @Override
      public CharSequence getPageTitle(int position) {
         return this.titles()[position];
      }

      @Override
      public int getItemPosition(Object object) {
         // Every page counts as changed, so notifyDataSetChanged rebuilds them all.
         return POSITION_NONE;
      }

      @Override
      public Object instantiateItem(ViewGroup container, int position) {
         // destroyItem hides pages rather than detaching them, so a page the pager brings back may
         // still be hidden and has to be shown.
         Fragment fragment = (Fragment)super.instantiateItem(container, position);
         if(fragment.isHidden()) {
            this.manager.beginTransaction().show(fragment).commitAllowingStateLoss();
         }
         return fragment;
      }

      @Override
      public void destroyItem(ViewGroup container, int position, Object object) {
         // Hides the page instead of calling super, so the fragment stays added to the child
         // manager.
         this.manager.beginTransaction().hide((Fragment)object).commitAllowingStateLoss();
      }

      /** 换页签前把旧的页全部移除。 */
      public void removeAllFragments() {
         BaseFragment[] pages = this.pages();
         if(pages == null) {
            return;
         }
         FragmentTransaction transaction = this.manager.beginTransaction();
         for(BaseFragment page : pages) {
            if(page != null) {
               transaction.remove(page);
            }
         }
         transaction.commitAllowingStateLoss();
         // Runs the removals now so they are finished before the pager adds the new pages.
         this.manager.executePendingTransactions();
      }
   }

   static class SearchButtonClickListener implements View.OnClickListener {
      private final MarketHomeFragment home;

      SearchButtonClickListener(MarketHomeFragment home) {
         this.home = home;
      }

      @Override
      public void onClick(View v) {
         // Opens the same search screen as header child tag 3.
         this.home.startActivity(new Intent(this.home.getActivity(), SearchStockScreen.class));
      }
   }

   /** 消息 0（页面建好 5.5 秒后）：记一次行情页的访问。 */
   static class MenuHandler extends Handler {
      MenuHandler(MarketHomeFragment home) {
      }

      @Override
      public void handleMessage(Message msg) {
         MarketManager.get().sendMarketType();
      }
   }

   /** 再点当前页签：刷新那一页。 */
   static class MarketTabReselectedListener implements TabPageIndicator.OnTabReselectedListener {
      private final MarketHomeFragment home;

      MarketTabReselectedListener(MarketHomeFragment home) {
         this.home = home;
      }

      @Override
      public void onTabReselected(int position) {
         // Guards against a position past the end of the current array or an empty slot.
         if(this.home.fragments != null && position < this.home.fragments.length && this.home.fragments[position] != null) {
            this.home.fragments[position].refresh();
         }
      }
   }

   static class MarketPageChangeListener implements ViewPager.OnPageChangeListener {
      private final MarketHomeFragment home;

      MarketPageChangeListener(MarketHomeFragment home) {
         this.home = home;
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
         // Tracking the swipe keeps the current page across later rebuilds.
         this.home.currentIndex = position;
         selectPage(this.home.tabIndicator, this.home.fragments, this.home.menuItems, this.home.menuVo, position);
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
   }

   /** 标题栏的分段标签：换到同序号的页。 */
   static class MarketTabCheckedListener implements DzhHeader.CheckedChangeListener {
      private final MarketHomeFragment home;

      MarketTabCheckedListener(MarketHomeFragment home) {
         this.home = home;
      }

      @Override
      public void onCheckedChanged(CompoundButton button, int index, boolean checked) {
         // Unchecked events are ignored; only the newly checked tab moves the pager.
         if(checked) {
            this.home.onPageEvent(index);
         }
      }
   }

   /**
    * Subclassing TypeToken gives readObject the MarketMenuVo type at runtime.
    */
   static class MarketMenuTypeToken extends TypeToken<MarketMenuVo> {
      MarketMenuTypeToken(MarketHomeFragment home) {
      }
   }
}

/*
 * Builds a side-drawer screen out of a two-page ViewPager and a left menu container. Page 1 is the
 * full-width home fragment from the FragmentProvider. Page 0 is an EdgeFragment that takes 80% of
 * the pager width, and the menu fragment goes into left_stub, whose right margin leaves the
 * rightmost 20% of the frame free. The frame intercepts every touch and routes each gesture by the
 * zone found on ACTION_DOWN: to the pager on the home page, to a fake drag of the pager on the
 * home strip, or to the menu container. The hosting activity must be a MainScreen, and setObserver
 * must supply fragments before the pager builds its pages.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.MotionEventCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.util.Functions;

//navi侧滑
public class SlideableFrame extends FrameLayout {
    /**
     * Touch zones returned by getTouchZone on ACTION_DOWN and kept in touchZone until the next
     * ACTION_DOWN.
     */
    private static final int NOT_CONSUME = -1;
    private static final int LEFT_MENU_VIEW = 2;
    private static final int RIGHT_HOME_CONTENT = 1;
    private static final int VIEW_PAGER_CONTENT = 0;
    /**
     * Page index of the home fragment: the pager starts here, and a tap on the home strip returns
     * here.
     */
    private static final int DEFAULT_ITEM = 1;
    private OnLeftMenuListener leftMenuListener;
    /**
     * viewWidth and menuMargin are recomputed on each layout, and getTouchZone compares touch x
     * against them.
     */
    private int viewWidth;
    private int menuMargin;
    private int touchZone;
    private CustomViewPager viewPager;
    private FragmentSlideAdapter adapter;
    /**
     * Fake-drag state for one gesture on the home strip: lastX gives each move's delta, downEvent
     * is a private copy of the down event, and isClick stays true while the finger stays within 5
     * px of it.
     */
    private float lastX;
    private MotionEvent downEvent;
    private boolean isClick = true;
    private FragmentProvider observer;
    private MainScreen mainScreen;
    private FrameLayout leftStub;
    /**
     * Left fragment currently attached to left_stub; updateFragment detaches it before attaching
     * the next one.
     */
    Fragment currentFragment;
    private FragmentManager fragmentManager;

    public SlideableFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only a FragmentActivity passes this check, and the cast that follows also requires a
        // MainScreen, whose fragment manager hosts both the pager pages and the menu fragment.
        if (context instanceof FragmentActivity) {
            mainScreen = (MainScreen) context;
            fragmentManager = mainScreen.getSupportFragmentManager();
        } else {
            throw new RuntimeException("the Activity of SlideableFrame must be a FragmentActivity");
        }
        LayoutInflater.from(context).inflate(R.layout.frame_slideable, this);
    }

    private void initViewPager() {
        viewPager = findViewById(R.id.front_curtain);
        leftStub = findViewById(R.id.left_stub);
        adapter = new FragmentSlideAdapter(fragmentManager);
        viewPager.setAdapter(adapter);
        // Opens on the home fragment rather than on the edge page.
        viewPager.setCurrentItem(DEFAULT_ITEM);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs when this frame's own XML inflation ends, after the constructor has added the
        // frame_slideable children, so the lookups in initViewPager find them.
        initViewPager();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        viewWidth = right - left;
        // The menu gets the left 80% of the width through the stub's right margin. For a 1080 px
        // wide frame, menuMargin is 216 and the stub is 864 px wide, which matches the 0.8 page
        // width of the edge page. The margin is set before super.onLayout so this pass already
        // uses it.
        menuMargin = (int) (viewWidth * 0.2f);
        LayoutParams layoutParams = (LayoutParams) leftStub.getLayoutParams();
        layoutParams.rightMargin = menuMargin;
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every event, including those aimed at children, is taken here and routed by
        // onTouchEvent, so children receive only what it dispatches to them.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The zone is fixed on ACTION_DOWN and reused for every later event of the gesture, so
            // a gesture never switches target midway.
            touchZone = getTouchZone(event.getX(), event.getY());
        }
        switch (touchZone) {
            case VIEW_PAGER_CONTENT:
                try {
                    // On the home page the pager handles the event itself, so a normal swipe pages
                    // over to the menu. Exceptions from the pager are printed and swallowed.
                    viewPager.dispatchTouchEvent(event);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case RIGHT_HOME_CONTENT:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // beginFakeDrag lets the frame move the pager by hand. The down event is
                        // copied with obtain so it stays valid for the click test in later events.
                        if (viewPager.beginFakeDrag()) {
                            lastX = event.getX();
                            isClick = true;
                            downEvent = MotionEvent.obtain(event);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The drag delta uses the pointer at the action index, while the click
                        // test compares raw x and y with the stored down event. Moving more than 5
                        // px on either axis ends the click for the rest of the gesture.
                        int pointerIndex = MotionEventCompat.getActionIndex(event);
                        float currentX = MotionEventCompat.getX(event, pointerIndex);
                        float dx = currentX - lastX;
                        lastX = currentX;
                        viewPager.fakeDragBy(dx);
                        if (isClick) {
                            isClick = Math.abs(event.getX() - downEvent.getX()) <= 5
                                    && Math.abs(event.getY() - downEvent.getY()) <= 5;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // endFakeDrag lets the pager settle on a page. A gesture that stayed a
                        // click jumps back to the home page and tells the listener the menu is
                        // closed. The copied down event is recycled here.
                        viewPager.endFakeDrag();
                        if (isClick) {
                            viewPager.setCurrentItem(DEFAULT_ITEM);
                            if (leftMenuListener != null) {
                                leftMenuListener.onLeftMenuToggled(false);
                            }
                        }
                        downEvent.recycle();
                        break;
                }
                break;
            case LEFT_MENU_VIEW:
                // Touches on the menu area go straight to the left container.
                leftStub.dispatchTouchEvent(event);
                break;
        }
        return true;
    }

    public void setCurrentItem(int item) {
        // Requests above the adapter count are ignored, and accepted ones also record event 20220.
        if (item > adapter.getCount()) {
            return;
        }
        viewPager.setCurrentItem(item);
        Functions.recordEvent("", 20220);
    }

    public void setLeftMenuShowListener(OnLeftMenuListener onLeftMenuShowListener) {
        this.leftMenuListener = onLeftMenuShowListener;
    }

    public void setObserver(FragmentProvider provider) {
        // Stores the provider used by the adapter and by updateFragment; when it has no left
        // fragment yet, nothing is attached to the menu container.
        this.observer = provider;
        if (observer.getLeftFragment() == null) {
            return;
        }
        updateFragment();
    }

    /**
     * Works like a fragment pager adapter with one pending transaction: instantiateItem and
     * destroyItem add, attach or detach fragments in it, and finishUpdate commits it.
     */
    class FragmentSlideAdapter extends PagerAdapter {
        private FragmentTransaction transaction = null;
        private Fragment currentPrimary = null;
        private int pageCount = 2;
        private final FragmentManager fragmentManager;

        public FragmentSlideAdapter(FragmentManager fm) {
            this.fragmentManager = fm;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (transaction == null) {
                transaction = fragmentManager.beginTransaction();
            }

            final long itemId = getItemId(position);
            String name = makeFragmentName(container.getId(), itemId, position);
            Fragment fragment = getItem(position);
            // A fragment already in the manager is re-attached, and a new one is added with a tag
            // from makeFragmentName.
            if (fragment.isAdded()) {
                transaction.attach(fragment);
            } else {
                transaction.add(container.getId(), fragment, makeFragmentName(container.getId(), itemId, position));
            }
            // Pages other than the current primary start with their menu and user-visible hint
            // turned off; setPrimaryItem turns them on for the selected page.
            if (fragment != currentPrimary) {
                fragment.setMenuVisibility(false);
                fragment.setUserVisibleHint(false);
            }
            return fragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            Fragment fragment = (Fragment) object;
            if (fragment != currentPrimary) {
                if (currentPrimary != null) {
                    currentPrimary.setMenuVisibility(false);
                    currentPrimary.setUserVisibleHint(false);
                }
                if (fragment != null) {
                    fragment.setMenuVisibility(true);
                    fragment.setUserVisibleHint(true);
                }
                currentPrimary = fragment;
            }
        }

        @Override
        public float getPageWidth(int position) {
            // Page 1 is full width, and every other page (the edge page 0) takes 80% of the pager.
            switch (position) {
                case 1:
                    return super.getPageWidth(position);
                default:
                    return 0.8f;
            }
        }

        public Fragment getItem(int position) {
            // Page 1 always asks the provider for the home fragment, and any other position gets a
            // new EdgeFragment carrying its position.
            switch (position) {
                case DEFAULT_ITEM:
                    return observer.getRightFragment();
                default:
                    return new EdgeFragment(position, SlideableFrame.this);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (transaction == null) {
                transaction = fragmentManager.beginTransaction();
            }
            // Pages leaving the pager are detached rather than removed, so they stay in the
            // manager and instantiateItem can re-attach them.
            transaction.detach((Fragment) object);
        }

        @Override
        public void startUpdate(ViewGroup container) {

        }

        @Override
        public void finishUpdate(ViewGroup container) {
            if (transaction != null) {
                // The transaction is committed with state loss allowed and then executed at once,
                // so the fragment views exist when the pager calls isViewFromObject.
                transaction.commitAllowingStateLoss();
                transaction = null;
                fragmentManager.executePendingTransactions();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return ((Fragment) object).getView() == view;
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved or restored; the pager rebuilds its pages through getItem.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        private String makeFragmentName(int viewId, long id, int position) {
            // The home page is tagged with its fragment's simple class name. Other pages use the
            // "android:switcher:<viewId>:<id>" form; for example, view id 100 and page 0 give
            // "android:switcher:100:0".
            if (position == 1) {
                return SlideableFrame.this.observer.getRightFragment().getClass().getSimpleName();
            } else {
                return "android:switcher:" + viewId + ":" + id;
            }
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemPosition(Object object) {
            // Edge pages keep their place on notifyDataSetChanged. The home page returns
            // POSITION_NONE, so it is destroyed and built again, which picks up the provider's
            // current right fragment.
            if (object instanceof EdgeFragment) {
                return POSITION_UNCHANGED;
            }
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }

    private int getTouchZone(float x, float y) {
        // Example: on a 1080 px frame with page 0 selected, a down at x 900 is past 864 and falls
        // in the home strip, while a down at x 500 goes to the menu. With page 1 selected, the
        // pager takes every event.
        int currentItem = viewPager.getCurrentItem();
        if (currentItem == DEFAULT_ITEM) {
            return VIEW_PAGER_CONTENT;
        }
        if (currentItem == 0 && x > viewWidth - menuMargin) {
            return RIGHT_HOME_CONTENT;
        }
        if (currentItem == 0) {
            return LEFT_MENU_VIEW;
        }
        return NOT_CONSUME;
    }

    /**
     * 提供左侧菜单和右侧主页的Fragment
     */
    public interface FragmentProvider {
        Fragment getLeftFragment();
        Fragment getRightFragment();
    }

    public interface OnLeftMenuListener {
        void onLeftMenuToggled(boolean shown);
    }

    public void setScrollable(boolean scrollable) {
        // viewPager is null until initViewPager runs, so earlier calls are ignored.
        if (viewPager != null) {
            viewPager.setScrollable(scrollable);
        }
    }

    /**
     * Edge page content: an inflated layout whose slide_edge view is placed and shaded according
     * to the page position.
     */
    public static class EdgeFragment extends Fragment {
        private int position;

        /** Used by the fragment manager when it restores the page; the position comes back from the arguments. */
        public EdgeFragment() {
        }

        public EdgeFragment(int position, SlideableFrame frame) {
            this.position = position;
            Bundle args = new Bundle();
            args.putInt("position", position);
            setArguments(args);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The position is read back from the arguments, so a fragment rebuilt by the manager
            // through the no-argument constructor gets it too.
            this.position = getArguments().getInt("position");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.frame_ux_invisible, container, false);
            View slideEdge = root.findViewById(R.id.slide_edge);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) slideEdge.getLayoutParams();
            // Positions above 0 put the edge on the left with the right-side drawable. Page 0 puts
            // it on the right, the side that borders page 1.
            if (position > 0) {
                layoutParams.gravity = Gravity.LEFT;
                slideEdge.setBackgroundResource(R.drawable.frame_home_slide_mask_projection_right);
            } else {
                layoutParams.gravity = Gravity.RIGHT;
                slideEdge.setBackgroundResource(R.drawable.frame_home_slide_mask_projection);
            }
            return root;
        }
    }

    public void updateFragment() {
        // Swaps the fragment in left_stub. The previous one is detached; if a fragment already
        // exists in the manager under the provider's class simple name, that one is re-attached
        // instead of the provider's instance, and only when none exists is the provider's fragment
        // added under that tag. The commit is asynchronous and allows state loss.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (currentFragment != null) {
            transaction.detach(currentFragment);
        }
        String name = observer.getLeftFragment().getClass().getSimpleName();
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            transaction.attach(fragment);
        } else {
            fragment = observer.getLeftFragment();
            transaction.add(R.id.left_stub, fragment, fragment.getClass().getSimpleName());
        }
        currentFragment = fragment;
        transaction.commitAllowingStateLoss();
    }
}

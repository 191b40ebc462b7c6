package com.android.dazhihui;

import static com.android.dazhihui.StartApp.find;
import static com.android.dazhihui.StartApp.follow;
import static com.android.dazhihui.StartApp.launch;
import static com.android.dazhihui.StartApp.topView;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.ui.screen.stock.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import stubs.quote.StubServers;

import java.util.concurrent.TimeUnit;

/**
 * The way in by touch on a phone of 360 by 740 dp: the consent dialog, each tab of the main screen
 * and a screen one touch from each. Every control a screen shows has a size, lies on the screen (or
 * in a list or scroller that holds it) and takes a touch on its middle; each step is such a touch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest {

    @Test
    public void everyControlOnTheWayInIsShownAndTakesATouch() throws Exception {
        StubServers servers = QuoteStartTest.startOnDispatchPort();
        try {
            DzhDatabase.getInstance().deleteDzhValue("YSXY_VERSION");
            Activity consent = follow(launch());
            View dialog = topView(consent);
            checkControls("the consent dialog", dialog);
            tap(dialog.findViewById(R.id.check_ll));
            tap(find(dialog, "同意"));
            MainScreen main = (MainScreen) follow(consent);
            View front = main.findViewById(R.id.front_curtain);
            int[] tabs = {R.id.bottom_menu_button1, R.id.bottom_menu_button2, R.id.bottom_menu_button3,
                    R.id.bottom_menu_button4, R.id.bottom_menu_button5};
            String[] firstTouch = {"券商板块", "浦发银行", "沪指早盘", "登录", "点击登录"};
            for (int i = 0; i < tabs.length; i++) {
                tap(main.findViewById(tabs[i]));
                checkControls(((TextView) main.findViewById(tabs[i])).getText() + " tab", front);
                tap(find(front, firstTouch[i]));
                Activity opened = follow(main);
                assertNotSame(firstTouch[i], main, opened);
                checkControls(opened.getClass().getSimpleName(), opened.getWindow().getDecorView());
                opened.finish();
            }
        } finally {
            servers.stop();
        }
    }

    /** Fails on a shown control (clickable or editable) that is 0 px, off the screen or covered. */
    static void checkControls(String screen, View root) {
        StringBuilder faults = new StringBuilder();
        check(root, new int[] {0, 0, root.getRootView().getWidth(), root.getRootView().getHeight()}, false, faults);
        if (faults.length() > 0) {
            fail("on " + screen + ":" + faults);
        }
    }

    /**
     * Checks a view and those inside it against the area it shows in: the screen, or the part of a
     * list, scroller or pager that holds it, where a control out of sight is reached by scrolling.
     */
    private static void check(View view, int[] area, boolean scrolled, StringBuilder faults) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        int right = at[0] + view.getWidth();
        int bottom = at[1] + view.getHeight();
        boolean inside = at[0] >= area[0] && at[1] >= area[1] && right <= area[2] && bottom <= area[3];
        if (view.isClickable() || view instanceof EditText) {
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                if (hasContent(view)) {
                    faults.append("\n0 px: ").append(name(view));
                }
            } else if (!inside && !scrolled) {
                faults.append("\noff the screen: ").append(name(view));
            } else if (inside && !reached(view)) {
                faults.append("\ncovered: ").append(name(view));
            }
        }
        boolean seen = at[0] < area[2] && at[1] < area[3] && right > area[0] && bottom > area[1];
        if (!(view instanceof ViewGroup) || scrolled && !seen) {
            return;
        }
        if (view instanceof ScrollView || view instanceof HorizontalScrollView || view instanceof AbsListView
                || view instanceof RecyclerView || view instanceof ViewPager) {
            area = new int[] {Math.max(at[0], area[0]), Math.max(at[1], area[1]),
                    Math.min(right, area[2]), Math.min(bottom, area[3])};
            scrolled = true;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            check(group.getChildAt(i), area, scrolled, faults);
        }
    }

    /** An empty text or picture is 0 px till the code fills it; an input box or a word is not. */
    private static boolean hasContent(View view) {
        if (view instanceof TextView) {
            return view instanceof EditText || ((TextView) view).length() > 0;
        }
        if (view instanceof ImageView) {
            return ((ImageView) view).getDrawable() != null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (((ViewGroup) view).getChildAt(i).getVisibility() == View.VISIBLE) {
                    return true;
                }
            }
            return false;
        }
        return view.getBackground() != null;
    }

    private static String name(View view) {
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return view.getClass().getSimpleName() + " " + id + text + " at " + at[0] + "," + at[1] + " "
                + view.getWidth() + "x" + view.getHeight();
    }

    /** Whether a touch on the middle of the view reaches it (or a view inside it or holding it). */
    private static boolean reached(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        View hit = hit(view.getRootView(), at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
        return hit != null && (hit == view || holds(view, hit) || holds(hit, view));
    }

    private static boolean holds(View outer, View view) {
        for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            if (parent == outer) {
                return true;
            }
        }
        return false;
    }

    /** The topmost clickable view under a point, as a touch finds it: later children lie on top. */
    private static View hit(View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1]
                || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View hit = hit(group.getChildAt(i), x, y);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return view.isClickable() || view instanceof AbsListView ? view : null;
    }

    /** Taps the middle of a shown control with a touch on its window. */
    static void tap(View view) {
        assertTrue("not shown: " + (view == null ? "null" : name(view)), view != null && view.isShown()
                && view.getWidth() > 0 && view.getHeight() > 0);
        assertTrue("covered: " + name(view), reached(view));
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // a list row takes its click once the pressed state has shown
        ShadowLooper.idleMainLooper(ViewConfiguration.getPressedStateDuration() + 1, TimeUnit.MILLISECONDS);
    }
}

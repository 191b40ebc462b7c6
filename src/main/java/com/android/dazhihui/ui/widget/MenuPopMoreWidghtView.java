/*
 * A drop-down panel that shows a list of sub-menu items over a translucent background. Tapping the
 * retract icon or the background calls the OnRetractListener. retract then slides the list up by
 * its own height while the background fades out, and when the slide ends the whole view is set to
 * GONE. The animation listeners maintain the shown and animating flags that retract checks.
 * setShowAll must be called before setData for the expanded flag to reach the adapter.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.MarketSubMenuConfigVo;
import com.android.dazhihui.ui.screen.LookFace;

import java.util.List;

public class MenuPopMoreWidghtView extends RelativeLayout implements View.OnClickListener {
    private ListView listView;

    private RelativeLayout background;

    private PopMoreMenuAdapter adapter;

    private TranslateAnimation slideInAnim;

    private TranslateAnimation slideOutAnim;

    private AlphaAnimation fadeInAnim;

    private AlphaAnimation fadeOutAnim;

    /**
     * True from the start to the end of either slide animation.
     */
    private boolean animating = false;

    /**
     * Set by the animation listeners: true when slide-in ends and while slide-out runs, false once
     * slide-out ends.
     */
    private boolean shown = false;

    private LookFace theme = AppConfig.getInstance().getLookFace();

    private Context context;

    private ImageView retractImage;

    private OnRetractListener clickListener;

    /**
     * Reaches the adapter only on the next setData call; setShowAll alone does not refresh the
     * list.
     */
    private boolean showAll = false;

    public MenuPopMoreWidghtView(Context context) {
        this(context, null);
    }

    public MenuPopMoreWidghtView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuPopMoreWidghtView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
        initAnimations();
    }

    private void initAnimations() {
        // Moves the list upward from its place by one full own height over 200 ms.
        slideOutAnim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF,
                0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
        slideOutAnim.setDuration(200);
        slideOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
                shown = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Without fill-after the list would snap back when the animation ends, so the
                // whole view is hidden at that moment.
                setVisibility(GONE);
                animating = false;
                shown = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Takes the same 200 ms as the slide, so the background finishes fading just as the view
        // goes GONE.
        fadeOutAnim = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnim.setDuration(200);

        // The reverse of the slide-out: the list enters from one own height above, and fill-after
        // keeps it in place when done.
        slideInAnim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF,
                0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        slideInAnim.setDuration(200);
        slideInAnim.setFillAfter(true);
        slideInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                shown = false;
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                shown = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        fadeInAnim = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnim.setDuration(200);
        fadeInAnim.setFillAfter(true);
    }

    private void initViews() {
        // Inflated with this view as parent, so the layout's children become this view's children
        // and findViewById on it finds them.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_menu_pop_widght, this);
        listView = (ListView) findViewById(R.id.listView);
        retractImage = (ImageView) this.findViewById(R.id.img_retract);
        retractImage.setOnClickListener(this);

        background = (RelativeLayout) findViewById(R.id.rl_bg);
        // Tapping the dimmed area outside the list retracts the menu as well.
        background.setOnClickListener(this);
        initAdapter();
    }

    private void initAdapter() {
        adapter = new PopMoreMenuAdapter(context);
        listView.setAdapter(adapter);
    }

    public void setData(List<MarketSubMenuConfigVo.TopSubMenuItem> list) {
        // A null list is ignored; the expanded flag is set before the items, so the new items are
        // shown with it.
        if (null != list && null != adapter) {
            adapter.setExpanded(showAll);
            adapter.setItems(list);
        }
    }

    public void setShowAll(boolean isShowAll) {
        showAll = isShowAll;
    }

    /**
     * Nothing happens unless the menu is shown or visible and no animation is running.
     */
    public void retract() {
        if (!shown && getVisibility() != VISIBLE) {
            return;
        }
        if (animating) {
            return;
        }
        // The list and background animations start together; only the slide-out listener updates
        // the flags and hides the view.
        listView.startAnimation(slideOutAnim);
        background.startAnimation(fadeOutAnim);
    }


    public void setTheme(LookFace face) {
        theme = face;
        // The adapter is told to rebind first. The background is a darker translucent black in the
        // BLACK theme and a lighter one otherwise, with a matching retract icon and list colour.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (theme == LookFace.BLACK) {
            background.setBackgroundColor(Color.parseColor("#B3000000"));
            if (retractImage != null) {
                retractImage.setImageResource(R.drawable.icon_self_stock_retract_black);
            }
            if (listView != null) {
                listView.setBackgroundColor(context.getResources().getColor(
                        R.color.theme_black_header_bg));
            }
        } else {
            background.setBackgroundColor(Color.parseColor("#4d000000"));
            if (retractImage != null) {
                retractImage.setImageResource(R.drawable.icon_self_stock_retract_white);
            }
            if (listView != null) {
                listView.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The listener runs before retract, even when retract then does nothing because the menu
        // is hidden or animating.
        if (id == R.id.img_retract || id == R.id.rl_bg) {
            if (clickListener != null) {
                clickListener.onRetract();
            }
            retract();
        }
    }

    public interface OnRetractListener {
        void onRetract();
    }

    public void setClickListener(OnRetractListener listener) {
        this.clickListener = listener;
    }

    /**
     * Builds every row fresh from the adapter with no recycled view, measures it with unspecified
     * size (0, 0) and sums the heights; dividers and padding are not counted. For example, four 48
     * px rows give 192.
     */
    public int measureListHeight(ListView listView) {
        if (listView == null) {
            return 0;
        }
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return 0;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            if (listItem != null) {
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
        }
        return totalHeight;
    }

    public void setContentHeight(int height) {
        // Only shrinks the list: with 192 px of rows, 150 sets the list to 150, while 300 leaves
        // its params as they are. The cast needs the list's parent to be a RelativeLayout.
        if (height < measureListHeight(listView)) {
            LayoutParams params = (LayoutParams) listView.getLayoutParams();
            params.height = height;
            listView.setLayoutParams(params);
        }
    }
}

/*
 * Shows a list of ShortThreadVo records as a vertical marquee in which every page holds two
 * records, and shows an empty-state text when no page can be built. Each constructor runs init,
 * which inflates the layout and caches the marquee and the empty view. Callers push data through
 * setmShortThreadVos, which calls refresh. refresh rebuilds the shared pages list from
 * shortThreadVos, rebinds the marquee through setupMarquee and restarts it, so the marquee always
 * reads this same pages list object. Tapping any page opens ShortThreadListActivity.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ShortThreadSettings;
import com.android.dazhihui.ui.model.stock.ShortThreadVo;
import com.android.dazhihui.ui.screen.stock.ShortThreadListActivity;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

//留线home页
public class ShortThreadHomeView extends RelativeLayout {
    private TextView emptyView;
    /**
     * Typed by page: each marquee item is a two-element list built in refresh.
     */
    private VerticalMarqueeLayout<List<ShortThreadVo>> marqueeLayout;
    /**
     * Source records as last given to setmShortThreadVos; may be null, which refresh treats like
     * an empty list.
     */
    List<ShortThreadVo> shortThreadVos = new ArrayList<>();
    private Context context;
    /**
     * Pages derived from shortThreadVos; refresh clears and refills this list in place, and
     * setupMarquee hands it to the marquee.
     */
    List<List<ShortThreadVo>> pages = new ArrayList<>();


    public ShortThreadHomeView(Context context) {
        super(context);
        init(context);
    }

    public ShortThreadHomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShortThreadHomeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void afterInit() {

    }


    /**
     * Must run after the layout has been added in init, because refresh and setFirstShow read the
     * marqueeLayout and emptyView fields filled here.
     */
    private void findViews() {
        LinearLayout shortThreadHomeLl = findViewById(R.id.short_thread_home_ll);
        marqueeLayout = findViewById(R.id.vmLayout);
        View div = findViewById(R.id.div);

        ImageView rightIv = findViewById(R.id.right_iv);
        emptyView = findViewById(R.id.empty_tv);
    }

    /**
     * Rebinds the marquee from scratch: data, item builder, click listener, then initViews to
     * rebuild its item views. refresh calls it between stopMarquee and startMarquee, so every data
     * change goes through the same path.
     */
    private void setupMarquee() {

        VerticalMarqueeLayout<List<ShortThreadVo>> marqueeLayout = this.marqueeLayout;
        marqueeLayout.setData(pages, R.layout.short_thread_home_mv_item);
        marqueeLayout.setItemBuilder(Objects.requireNonNull(this.marqueeLayout).new ItemBuilder() {
            @Override
            public void onBindItem(View view, List<ShortThreadVo> list) {
                // Each page carries exactly two records because refresh only adds full pairs, so
                // the fixed indexes 0 and 1 below match the first and second rows of the item
                // layout.
                TextView shortThreadItemTimeTv1 = view.findViewById(R.id.short_thread_item_time_first);
                TextView shortThreadItemNameTv1 = view.findViewById(R.id.short_thread_item_name_first);
                TextView shortThreadItemTypeTv1 = view.findViewById(R.id.short_thread_item_type_first);
                TextView shortThreadItemAmountTv1 = view.findViewById(R.id.short_thread_item_amount_first);

                TextView shortThreadItemTimeTv2 = view.findViewById(R.id.short_thread_item_time_second);
                TextView shortThreadItemNameTv2 = view.findViewById(R.id.short_thread_item_name_second);
                TextView shortThreadItemTypeTv2 = view.findViewById(R.id.short_thread_item_type_second);
                TextView shortThreadItemAmountTv2 = view.findViewById(R.id.short_thread_item_amount_second);

                shortThreadItemTimeTv1.setText(list.get(0).time);
                shortThreadItemNameTv1.setText(list.get(0).name);
                // Label, formatted value and color all come from ShortThreadSettings, keyed by the
                // record's type; the color also depends on the current look face, and the whole
                // row is drawn in that one color.
                shortThreadItemTypeTv1.setText(ShortThreadSettings.getInstance().getLabel(list.get(0).type));
                shortThreadItemAmountTv1.setText(
                        ShortThreadSettings.getInstance().formatValue(list.get(0).vol, list.get(0).type));
                int color = ShortThreadSettings.getInstance().getColor(list.get(0).type, AppConfig.getInstance().getLookFace());
                shortThreadItemTimeTv1.setTextColor(color);
                shortThreadItemNameTv1.setTextColor(color);
                shortThreadItemTypeTv1.setTextColor(color);
                shortThreadItemAmountTv1.setTextColor(color);

                shortThreadItemTimeTv2.setText(list.get(1).time);
                shortThreadItemNameTv2.setText(list.get(1).name);
                shortThreadItemTypeTv2.setText(ShortThreadSettings.getInstance().getLabel(list.get(1).type));
                shortThreadItemAmountTv2.setText(
                        ShortThreadSettings.getInstance().formatValue(list.get(1).vol, list.get(1).type));
                int color1 = ShortThreadSettings.getInstance().getColor(list.get(1).type, AppConfig.getInstance().getLookFace());
                shortThreadItemTimeTv2.setTextColor(color1);
                shortThreadItemNameTv2.setTextColor(color1);
                shortThreadItemTypeTv2.setTextColor(color1);
                shortThreadItemAmountTv2.setTextColor(color1);


                // Each of the eight text views gets a fifth of the screen width by integer
                // division. For example, a 1080 px wide screen gives 216 px per column, so the
                // four columns of a row take 864 px. Views without layout params keep their size.
                ViewGroup.LayoutParams lp = shortThreadItemTimeTv1.getLayoutParams();
                if (lp != null) {
                    lp.width = AppConfig.getInstance().getScreenWidth() / 5;
                }
                ViewGroup.LayoutParams lp2 = shortThreadItemNameTv1.getLayoutParams();
                if (lp2 != null) {
                    lp2.width = AppConfig.getInstance().getScreenWidth() / 5;
                }
                ViewGroup.LayoutParams lp3 = shortThreadItemTypeTv1.getLayoutParams();
                if (lp3 != null) {
                    lp3.width = AppConfig.getInstance().getScreenWidth() / 5;
                }
                ViewGroup.LayoutParams lp4 = shortThreadItemAmountTv1.getLayoutParams();
                if (lp4 != null) {
                    lp4.width = AppConfig.getInstance().getScreenWidth() / 5;
                }

                ViewGroup.LayoutParams lp5 = shortThreadItemTimeTv2.getLayoutParams();
                if (lp5 != null) {
                    lp5.width = AppConfig.getInstance().getScreenWidth() / 5;
                }
                ViewGroup.LayoutParams lp6 = shortThreadItemNameTv2.getLayoutParams();
                if (lp6 != null) {
                    lp6.width = AppConfig.getInstance().getScreenWidth() / 5;
                }
                ViewGroup.LayoutParams lp7 = shortThreadItemTypeTv2.getLayoutParams();
                if (lp7 != null) {
                    lp7.width = AppConfig.getInstance().getScreenWidth() / 5;
                }
                ViewGroup.LayoutParams lp8 = shortThreadItemAmountTv2.getLayoutParams();
                if (lp8 != null) {
                    lp8.width = AppConfig.getInstance().getScreenWidth() / 5;
                }
            }
        });
        marqueeLayout.setOnItemClickListener(new VerticalMarqueeLayout.OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                // The page index is ignored: every tap records event 20375 and opens the full list
                // screen, using the context saved in init.
                Functions.recordEvent("", 20375);
                Intent intent = new Intent();
                intent.setClass(context, ShortThreadListActivity.class);
                context.startActivity(intent);
            }
        });
        marqueeLayout.initViews();
    }

    public void setFirstShow(boolean firstShow) {
        // The null check covers calls made before findViews has run.
        if (marqueeLayout != null) {
            marqueeLayout.setFirstShow(firstShow);
        }
    }

    /**
     * Replaces the records and redraws at once. The list is kept by reference, so later changes to
     * it appear only on the next refresh.
     */
    public void setmShortThreadVos(List<ShortThreadVo> shortThreadVos) {
        this.shortThreadVos = shortThreadVos;
        refresh();
    }

    private void init(Context context) {
        this.context = context;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Inflated without a parent and then added with match_parent width and wrap_content
        // height, so these params, not the layout root's own, decide this child's size.
        View view = LayoutInflater.from(this.context).inflate(R.layout.short_thread_home_view, null);
        this.addView(view, layoutParams);
        findViews();
        afterInit();
    }

    public void refresh() {
        // Pages are rebuilt from scratch each time, and the marquee is stopped before setupMarquee
        // hands it the refilled list.
        pages.clear();
        if (shortThreadVos != null) {
            // From hour 9 up to but not including 15, every full pair becomes a page: 5 records
            // give pages [0,1] and [2,3], and record 4 is dropped because it has no partner. At
            // other hours only the first pair is shown, so 5 records give the single page [0,1],
            // and fewer than 2 records give none.
            if (Functions.getCurrentHour() >= 9 && Functions.getCurrentHour() < 15) {
                for (int n1 = 0; n1 < shortThreadVos.size(); n1 += 2) {
                    if (n1 + 1 < shortThreadVos.size()) {
                        List<ShortThreadVo> list = new ArrayList<>();
                        list.add(shortThreadVos.get(n1));
                        list.add(shortThreadVos.get(n1 + 1));
                        pages.add(list);
                    } else {
                        break;
                    }
                }
            } else {
                if (shortThreadVos.size() >= 2) {
                    List<ShortThreadVo> list = new ArrayList<>();
                    list.add(shortThreadVos.get(0));
                    list.add(shortThreadVos.get(1));
                    pages.add(list);
                }
            }
        }
        marqueeLayout.stopMarquee();
        setupMarquee();
        marqueeLayout.startMarquee();
        // The empty text is visible exactly when no page was built, which includes a null list and
        // a single record.
        if (pages.size() > 0) {
            emptyView.setVisibility(GONE);
        } else {
            emptyView.setVisibility(VISIBLE);
        }
    }
}

/*
 * Title bar with a clickable title row, an optional row of subtitle columns, and a horizontal
 * RecyclerView of tabs. It inflates common_top_title_layout into itself and takes the initial
 * title from the cl_title attribute. Tab selection is kept in the adapter's selectedPosition; a
 * click is reported to OnTabClickListener with this view's id before the tab is scrolled toward
 * the center and all rows are rebound. changeLookFace recolors the title row, rebinds the tabs and
 * recolors the subtitle texts for the current theme.
 */
package com.android.dazhihui.ui.widget.stockchart.bond;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.dazhihui.R;
import com.android.dazhihui.AppConfig;
import com.android.dazhihui.adapter.BaseRecyclerAdapter;
import com.android.dazhihui.common.indicator.IndicatorItem;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.CenterLayoutManager;
import com.android.dazhihui.util.Functions;

import java.util.List;

public class CommonTopTitleLableLayout extends LinearLayout {
  private View rootView;
  private String title;
  private RelativeLayout stockLabel;
  private LinearLayout stockMore;
  private TextView stockTvMore;
  private TextView stockLabelTitle;
  private RecyclerView rvTab;
  private ImageView stockRightArrow;
  /**
   * Subtitle row, created by the first setSubtitleData call with data and reused afterwards.
   */
  private LinearLayout titleLinearLayout;
  private LinearLayout llContentRoot;
  private Context context;
  private LinearLayout llRootView;
  private IndicatorAdapter indicatorAdapter;
  private CenterLayoutManager centerLayoutManager;

  /**
   * While this is null, tab clicks do nothing, not even a selection change.
   */
  private OnTabClickListener onTabClickListener;

  public CommonTopTitleLableLayout(Context context) {
    super(context);
    init(context, null);
  }

  public CommonTopTitleLableLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public CommonTopTitleLableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  /**
   * The attribute title is read before inflation so initView can show it. initView applies the
   * theme before initTab creates the adapter, which is why changeLookFace checks the adapter for
   * null.
   */
  private void init(Context context, AttributeSet attrs) {
    this.context = context;
    TypedArray typedArray =
        context.obtainStyledAttributes(attrs, R.styleable.CommonTopTitleLableLayout);
    title = typedArray.getString(R.styleable.CommonTopTitleLableLayout_cl_title);
    typedArray.recycle();
    rootView = LayoutInflater.from(context).inflate(R.layout.common_top_title_layout, this, true);
    this.initView(this.rootView);
    initTab(context);
  }

  /** 初始化tab */
  private void initTab(Context context) {
    // Horizontal, not reversed; the layout manager is also used to scroll a clicked tab.
    centerLayoutManager = new CenterLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
    rvTab.setLayoutManager(centerLayoutManager);
    indicatorAdapter = new IndicatorAdapter(rvTab);
    rvTab.setAdapter(indicatorAdapter);
  }

  private void initView(View view) {
    this.llRootView = (LinearLayout) view.findViewById(R.id.ll_root);
    this.stockLabel = (RelativeLayout) view.findViewById(R.id.stock_label);
    this.stockMore = (LinearLayout) view.findViewById(R.id.stock_more);
    this.stockTvMore = (TextView) view.findViewById(R.id.stock_tv_more);
    this.stockRightArrow = (ImageView) view.findViewById(R.id.stock_right_arrow);
    this.stockLabelTitle = (TextView) view.findViewById(R.id.stock_label_title);
    this.rvTab = (RecyclerView) view.findViewById(R.id.rv_tab);
    this.llContentRoot = (LinearLayout) view.findViewById(R.id.ll_content_title_root);
    if (!TextUtils.isEmpty(this.title)) {
      this.stockLabelTitle.setText(this.title);
    }

    // Reports this layout's own id so one listener can tell several bars apart.
    stockLabel.setOnClickListener(
        v -> {
          if (onTabClickListener != null) {
            onTabClickListener.onTopTitleClick(getId());
          }
        });
    this.changeLookFace();
  }

  public void changeLookFace() {
    LookFace lookFace = AppConfig.getInstance().getLookFace();
    // The theme is not applied when the look face is null, the root view is missing or there is no
    // context.
    if (lookFace == null || this.rootView == null || this.context == null) {
      return;
    }
    // Any theme other than WHITE gets the dark colors here.
    if (lookFace == LookFace.WHITE) {
      this.stockLabel.setBackgroundColor(this.context.getResources().getColor(R.color.white));
      this.llRootView.setBackgroundColor(this.context.getResources().getColor(R.color.white));
      this.stockLabelTitle.setTextColor(this.context.getResources().getColor(R.color.text_color));
      this.stockMore.setBackgroundResource(R.drawable.shape_hs_new_diagnose_market_bg);
      this.stockTvMore.setTextColor(getResources().getColor(R.color.text_color));
      this.stockRightArrow.setImageResource(R.drawable.icon_hs_new_right_arrow);

    } else {
      this.stockLabel.setBackgroundColor(
          this.context.getResources().getColor(R.color.theme_black_selected_bg));
      this.llRootView.setBackgroundColor(
          this.context.getResources().getColor(R.color.theme_black_selected_bg));
      this.stockLabelTitle.setTextColor(
          this.context.getResources().getColor(R.color.theme_black_market_list_label_name));

      this.stockMore.setBackgroundResource(R.drawable.shape_hs_new_diagnose_market_black_bg);
      this.stockTvMore.setTextColor(getResources().getColor(R.color.theme_black_highlight_text));
      this.stockRightArrow.setImageResource(
          R.drawable.icon_hs_new_right_arrow_black);
    }
    // Rebinding lets convert pick up the new theme colors.
    if (indicatorAdapter != null) {
      indicatorAdapter.notifyDataSetChanged();
    }
    // Subtitle text follows a separate check: every theme other than BLACK gets gray99.
    if (this.titleLinearLayout != null) {
      int size = this.titleLinearLayout.getChildCount();
      for (int i = 0; i < size; i++) {
        View view = this.titleLinearLayout.getChildAt(i);
        if (view instanceof TextView) {
          ((TextView) view)
              .setTextColor(
                  this.context
                      .getResources()
                      .getColor(
                          AppConfig.getInstance().getLookFace() == LookFace.BLACK
                              ? R.color.monitor_text_1_black
                              : R.color.gray99));
        }
      }
    }
  }

  /**
   * Returns the displayed text, which reflects setTitle rather than the attribute.
   */
  public String getTitle() {
    return stockLabelTitle.getText().toString();
  }

  /**
   * Only records the index and does not notify the adapter, so the highlight moves on the next
   * bind.
   */
  public void setDefSelected(int position) {
    if (indicatorAdapter != null) {
      indicatorAdapter.setSelectedPosition(position);
    }
  }

  /**
   * 设置监听器
   */
  public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
    this.onTabClickListener = onTabClickListener;
  }

  /**
   * 设置是否只保留tab
   *
   * @param hide true 隐藏标题栏和副标题区域 false 不做改变
   */
  public void setSingleBottomTab(boolean hide) {
    // Passing false does nothing; views that are already hidden are not shown again.
    if (hide) {
      stockLabel.setVisibility(View.GONE);
      llContentRoot.setVisibility(View.GONE);
    }
  }

  public void setStickTag() {
    // Replaces any tag already set on this view.
    setTag("sticky");
  }

  public <T extends IndicatorItem> void setSubtitleData(List<T> data) {
    // An index of -1 means no column gets a special weight, so all columns share the width
    // equally.
    setSubtitleData(data, -1, -1.0f);
  }

  public <T extends IndicatorItem> void setTabData(List<T> data) {
    // Safe to call after construction, since the adapter is created in init.
    indicatorAdapter.setNewData(data);
  }

  public void setTitle(String title) {
    stockLabelTitle.setText(title);
  }

  /**
   * Null data leaves the row untouched, while an empty list leaves an empty row. Columns have zero
   * width and split the row by weight; with three items, an index of 1 and a weight of 2, the
   * widths are in the ratio 1:2:1.
   */
  public <T extends IndicatorItem> void setSubtitleData(List<T> data, int itemIndex, float weight) {
    if (data != null) {
      if (titleLinearLayout == null) {
        titleLinearLayout = new LinearLayout(context);

        LinearLayout.LayoutParams layoutParams =
            new LinearLayout.LayoutParams(-1, -2);
        titleLinearLayout.setLayoutParams(layoutParams);
        titleLinearLayout.setOrientation(0);
      }
      titleLinearLayout.removeAllViews();
      int paddingSmall = Functions.dpToPx(context, (float) 8);
      int paddingBig = Functions.dpToPx(context, (float) 15);
      for (int i = 0; i < data.size(); ++i) {
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams params;
        if (itemIndex != -1 && i == itemIndex) {
          params = new LinearLayout.LayoutParams(0, -1, weight);
        } else {
          params = new LinearLayout.LayoutParams(0, -1, 1.0f);
        }

        textView.setLayoutParams(params);
        textView.setTextColor(
            context
                .getResources()
                .getColor(
                    AppConfig.getInstance().getLookFace() == LookFace.BLACK
                        ? R.color.monitor_text_1_black
                        : R.color.gray99));
        textView.setText(data.get(i).getTitle());
        // Unit 2 is scaled pixels, so the size follows the user's font scale.
        textView.setTextSize(2, (float) 12);
        // The first column is left-aligned with extra left padding, the last is right-aligned with
        // extra right padding, and middle ones are centered. A single item takes the first branch.
        if (i == 0) {
          textView.setPadding(paddingBig, paddingSmall, paddingSmall, paddingSmall);
          textView.setGravity(3 | (int) Gravity.CENTER_VERTICAL);
        } else if (i == data.size() - 1) {
          textView.setPadding(paddingSmall, paddingSmall, paddingBig, paddingSmall);
          textView.setGravity(5 | (int) Gravity.CENTER_VERTICAL);
        } else {
          textView.setPadding(paddingSmall, paddingSmall, paddingSmall, paddingSmall);
          textView.setGravity(17);
        }

        titleLinearLayout.addView(textView);
      }

      // The row replaces whatever the content area held before.
      llContentRoot.removeAllViews();
      llContentRoot.addView(titleLinearLayout);
    }
  }

  public class IndicatorAdapter<D extends IndicatorItem>
      extends BaseRecyclerAdapter<D, IndicatorAdapterViewHolder> {

    private RecyclerView holderView;
    /**
     * Index of the highlighted tab; starts at the first tab.
     */
    public int selectedPosition = 0;

    public IndicatorAdapter(RecyclerView holderView) {
      super(R.layout.market_index_indicator_textview);
      this.holderView = holderView;
    }

    public void setSelectedPosition(int selectedPosition) {
      this.selectedPosition = selectedPosition;
    }

    @Override
    protected void convert(IndicatorAdapterViewHolder helper, D item) {
      helper.tabTv.setText(item.getTitle());
      int position = helper.getLayoutPosition();
      LookFace lookFace = AppConfig.getInstance().getLookFace();

      // The selected tab is bold blue in both themes with a theme background; the others are
      // normal weight in a theme gray.
      if (selectedPosition == position) {
        helper.tabTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        if (lookFace == LookFace.WHITE) {
          helper.tabTv.setTextColor(Color.parseColor("#286DF7"));
          helper.tabTv.setBackgroundResource(R.drawable.shape_ushk_indicator_text_bg);
        } else {
          helper.tabTv.setTextColor(Color.parseColor("#286DF7"));
          helper.tabTv.setBackgroundResource(R.drawable.shape_ushk_indicator_text_selected_black_bg);
        }
      } else {
        helper.tabTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        if (lookFace == LookFace.WHITE) {
          helper.tabTv.setTextColor(Color.parseColor("#999999"));
          helper.tabTv.setBackgroundResource(R.drawable.shape_ushk_indicator_text_selected_bg);
        } else {
          helper.tabTv.setTextColor(Color.parseColor("#697689"));
          helper.tabTv.setBackgroundResource(R.drawable.shape_ushk_indicator_text_black_bg);
        }
      }

      helper.tabTv.setOnClickListener(
          view -> {
            // The position is read at click time, and clicking the already selected tab does
            // nothing. The listener receives the previous selection before it is replaced.
            int current = helper.getLayoutPosition();
            if (current != selectedPosition) {
              if (onTabClickListener != null) {
                onTabClickListener.onTabSelect(current, selectedPosition, getId(), item);
                centerLayoutManager.smoothScrollToPosition(
                    holderView, new RecyclerView.State(), position);
                selectedPosition = current;
                notifyDataSetChanged();
              }
            }
          });
    }
  }

  /**
   * The id passed to these callbacks is this layout's view id.
   */
  public static interface OnTabClickListener<D extends IndicatorItem> {

    /**
     * @param current 当前点击
     * @param last 上一个选中
     * @param id 组件ID
     */
    void onTabSelect(int current, int last, int id, D item);

    void onTopTitleClick(int id);
  }
}

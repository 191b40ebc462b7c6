/*
 * Draws the header row of the list shown by SelfStockHomeFragment and turns taps on it into
 * sort-mode changes on that fragment. Sixteen columns sit in a horizontal scroll strip beside an
 * edit entry, a cancel-sort entry and a more-minute entry. Each column is a clickable cell with a
 * label, an up arrow and a down arrow. The fragment owns the current SortMode: a column tap reads
 * it, stores the next mode back, calls show() on the fragment and then updateSortState(), which
 * repaints every arrow and label from that mode. Taps do nothing until setHomeViewFragment
 * supplies the fragment, and applyTheme recolours the header before it reapplies the highlight.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.adapter.HomeViewAdapter.SortMode;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.SelfStockEditScreen;
import com.android.dazhihui.ui.screen.stock.SelfStockHomeFragment;
import com.android.dazhihui.ui.screen.stock.SelfStockMoreMinuteActivity;
import com.android.dazhihui.ui.screen.stock.selfgroup.SelfGroupManager;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.TintUtil;

import static com.android.dazhihui.ui.model.stock.adapter.HomeViewAdapter.SortMode.*;

/**
 * Registers itself as the one click listener for every clickable child, so onClick tells them
 * apart by view ID. The view keeps no sort state of its own. The mode is always read back from the
 * fragment, so updateSortState can be called at any time to bring the header in line with it.
 */
public class SelfStockSortMenuLayout extends RelativeLayout implements View.OnClickListener {
    /**
     * Arrow images built once in setupViews from two right-pointing drawables. The plain up and
     * down pair shows on idle columns. The pressed pair shows only on the one arrow that matches
     * the active sort mode.
     */
    private Bitmap arrowBitmapDown;
    private Bitmap arrowBitmapPressedDown;
    private Bitmap arrowBitmapPressedUp;
    private Bitmap arrowBitmapUp;
    /**
     * Cancel-sort entry. updateSortState shows it for every sorted mode it handles and hides it
     * for SORT_MODE_NONE, and a tap on it clears the sort.
     */
    private View cancelSortLayout;
    private ImageView cancelSortImage;
    /**
     * Pixel width given to each sort column cell, written in setupViews and again in
     * updateColumnWidths.
     */
    private int columnWidth;
    /**
     * Constructor context, used for system services, drawable tinting and starting activities from
     * onClick.
     */
    private Context context;
    private ImageView editSelfstockImage;
    private View editSelfstockLayout;
    private ImageView leftArrow;
    private LayoutInflater inflater;
    private TextView editSelfstockText;
    private TextView moreText;
    /**
     * Owner of the sort mode. It stays null until setHomeViewFragment is called, and while it is
     * null onClick, updateSortState and resetSort all return without doing anything.
     */
    private SelfStockHomeFragment homeViewFragment;
    private View divider;
    /**
     * Highlight colour, read once in setupViews. It tints the cancel icon and colours the label of
     * the column being sorted. applyTheme never changes it, so both themes use the same highlight.
     */
    private int lineColor;
    /**
     * Plain label colour for all columns and for the more and edit texts. It starts as the
     * black-theme value and is replaced whenever applyTheme handles a face.
     */
    private int nameColor;
    /**
     * Horizontal scroller that holds the column strip; getListHeaderScrollView hands it out.
     */
    private MyHorizontalScrollView listHeaderScrollView;
    /**
     * Tap target for the more-minute entry, which opens SelfStockMoreMinuteActivity.
     */
    private LinearLayout layMoreMin;

    /**
     * Scroll hint arrows at the edges of the strip; only setArrowVisibility changes them.
     */
    private ImageView rightArrow;

    /**
     * Each column prefix below owns four views: a label, a clickable cell, an up arrow and a down
     * arrow. Adding a column means touching initViews, setupViews, setArrowBitmaps,
     * setHeaderButtonBg, setHeaderTextColor, updateColumnWidths, updateSortState and onClick, and
     * SortMode needs a matching ASC and DESC pair for it.
     */
    private TextView zxSortText;
    private TextView zfSortText;
    private TextView zdeSortText;
    private TextView cjlSortText;
    private TextView cjeSortText;
    private TextView zgSortText;
    private TextView zdSortText;
    private TextView zhenfuSortText;
    private TextView zsSortText;
    private TextView hsSortText;
    private TextView lbSortText;
    private TextView wbSortText;
    private TextView sySortText;
    private TextView sjSortText;
    private TextView zszSortText;
    private TextView ltszSortText;
    /**
     * Clickable cells. Their IDs select the branch in onClick, and their widths are forced to
     * columnWidth.
     */
    private View zxSortLayout;
    private View zfSortLayout;
    private View zdeSortLayout;
    private View cjlSortLayout;
    private View cjeSortLayout;
    private View zgSortLayout;
    private View zdSortLayout;
    private View zhenfuSortLayout;
    private View zsSortLayout;
    private View hsSortLayout;
    private View lbSortLayout;
    private View wbSortLayout;
    private View sySortLayout;
    private View sjSortLayout;
    private View zszSortLayout;
    private View ltszSortLayout;
    /**
     * Up arrows. Each shows arrowBitmapPressedUp only while its column's ASC mode is active, and
     * the plain up image otherwise.
     */
    private ImageView zxAscArrow;
    private ImageView zfAscArrow;
    private ImageView zdeAscArrow;
    private ImageView cjlAscArrow;
    private ImageView cjeAscArrow;
    private ImageView zgAscArrow;
    private ImageView zdAscArrow;
    private ImageView zhenfuAscArrow;
    private ImageView zsAscArrow;
    private ImageView hsAscArrow;
    private ImageView lbAscArrow;
    private ImageView wbAscArrow;
    private ImageView syAscArrow;
    private ImageView sjAscArrow;
    private ImageView zszAscArrow;
    private ImageView ltszAscArrow;
    /**
     * Down arrows. Each shows arrowBitmapPressedDown only while its column's DESC mode is active,
     * and the plain down image otherwise.
     */
    private ImageView zxDescArrow;
    private ImageView zfDescArrow;
    private ImageView zdeDescArrow;
    private ImageView cjlDescArrow;
    private ImageView cjeDescArrow;
    private ImageView zgDescArrow;
    private ImageView zdDescArrow;
    private ImageView zhenfuDescArrow;
    private ImageView zsDescArrow;
    private ImageView hsDescArrow;
    private ImageView lbDescArrow;
    private ImageView wbDescArrow;
    private ImageView syDescArrow;
    private ImageView sjDescArrow;
    private ImageView zszDescArrow;
    private ImageView ltszDescArrow;
    /**
     * Icon of the more-minute entry, swapped for a per-theme drawable in applyTheme.
     */
    private ImageView moreMinuteImage;

    /**
     * Constructor used when the view is inflated from XML. It passes a default style of 0 to the
     * three-argument form, where all setup happens.
     */
    public SelfStockSortMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initViews must run before setupViews, because setup dereferences every view that initViews
     * looks up. A layout that lacks any of those IDs leaves a field null, and construction then
     * fails here with a NullPointerException.
     */
    public SelfStockSortMenuLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
        setupViews();
    }

    /**
     * Inflates the header's child layout straight into this view and caches every child that is
     * touched later, so no other method needs findViewById.
     */
    private void initViews(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Passing this as the root attaches the inflated children to this RelativeLayout, which is
        // why the findViewById calls below can find them.
        inflater.inflate(R.layout.selfstock_sort_menu_layout, this);
        // The divider only gets its background in applyTheme; until then it keeps whatever the
        // layout gives it.
        this.divider = findViewById(R.id.divider);
        this.cancelSortLayout = findViewById(R.id.cancel_sort);
        this.moreText = (TextView) findViewById(R.id.tvMore);
        this.editSelfstockText = (TextView) findViewById(R.id.edit_selfstock_text);

        this.moreMinuteImage = (ImageView) findViewById(R.id.more_minte);
        this.layMoreMin = (LinearLayout) findViewById(R.id.layMoreMin);
        this.cancelSortImage = (ImageView) findViewById(R.id.cancel_sort_image);
        this.editSelfstockImage = (ImageView) findViewById(R.id.edit_selfstock_image);
        this.editSelfstockLayout = findViewById(R.id.edit_selfstock);
        // These casts depend on the element types in the layout; a changed type throws
        // ClassCastException during construction.
        this.listHeaderScrollView = (MyHorizontalScrollView) findViewById(R.id.list_header_scroll);
        this.leftArrow = (ImageView) findViewById(R.id.left_iv);
        this.rightArrow = (ImageView) findViewById(R.id.right_iv);
        this.zxSortLayout = findViewById(R.id.zx_sort);
        this.zfSortLayout = findViewById(R.id.zf_sort);
        this.zdeSortLayout = findViewById(R.id.zde_sort);
        this.cjlSortLayout = findViewById(R.id.cjl_sort);
        this.cjeSortLayout = findViewById(R.id.cje_sort);
        this.zgSortLayout = findViewById(R.id.zg_sort);
        this.zdSortLayout = findViewById(R.id.zd_sort);
        this.zhenfuSortLayout = findViewById(R.id.zhenfu_sort);
        this.zsSortLayout = findViewById(R.id.zs_sort);
        this.hsSortLayout = findViewById(R.id.hs_sort);
        this.lbSortLayout = findViewById(R.id.lb_sort);
        this.wbSortLayout = findViewById(R.id.wb_sort);
        this.sySortLayout = findViewById(R.id.sy_sort);
        this.sjSortLayout = findViewById(R.id.sj_sort);
        this.zszSortLayout = findViewById(R.id.zsz_sort);
        this.ltszSortLayout = findViewById(R.id.ltsz_sort);
        this.zxSortText = (TextView) findViewById(R.id.zx_sort_text);
        this.zfSortText = (TextView) findViewById(R.id.zf_sort_text);
        this.zdeSortText = (TextView) findViewById(R.id.zde_sort_text);
        this.cjlSortText = (TextView) findViewById(R.id.cjl_sort_text);
        this.cjeSortText = (TextView) findViewById(R.id.cje_sort_text);
        this.zgSortText = (TextView) findViewById(R.id.zg_sort_text);
        this.zdSortText = (TextView) findViewById(R.id.zd_sort_text);
        this.zhenfuSortText = (TextView) findViewById(R.id.zhenfu_sort_text);
        this.zsSortText = (TextView) findViewById(R.id.zs_sort_text);
        this.hsSortText = (TextView) findViewById(R.id.hs_sort_text);
        this.lbSortText = (TextView) findViewById(R.id.lb_sort_text);
        this.wbSortText = (TextView) findViewById(R.id.wb_sort_text);
        this.sySortText = (TextView) findViewById(R.id.sy_sort_text);
        this.sjSortText = (TextView) findViewById(R.id.sj_sort_text);
        this.zszSortText = (TextView) findViewById(R.id.zsz_sort_text);
        this.ltszSortText = (TextView) findViewById(R.id.ltsz_sort_text);
        this.zxAscArrow = (ImageView) findViewById(R.id.zx_sort_asc);
        this.zfAscArrow = (ImageView) findViewById(R.id.zf_sort_asc);
        this.zdeAscArrow = (ImageView) findViewById(R.id.zde_sort_asc);
        this.cjlAscArrow = (ImageView) findViewById(R.id.cjl_sort_asc);
        this.cjeAscArrow = (ImageView) findViewById(R.id.cje_sort_asc);
        this.zgAscArrow = (ImageView) findViewById(R.id.zg_sort_asc);
        this.zdAscArrow = (ImageView) findViewById(R.id.zd_sort_asc);
        this.zhenfuAscArrow = (ImageView) findViewById(R.id.zhenfu_sort_asc);
        this.zsAscArrow = (ImageView) findViewById(R.id.zs_sort_asc);
        this.hsAscArrow = (ImageView) findViewById(R.id.hs_sort_asc);
        this.lbAscArrow = (ImageView) findViewById(R.id.lb_sort_asc);
        this.wbAscArrow = (ImageView) findViewById(R.id.wb_sort_asc);
        this.syAscArrow = (ImageView) findViewById(R.id.sy_sort_asc);
        this.sjAscArrow = (ImageView) findViewById(R.id.sj_sort_asc);
        this.zszAscArrow = (ImageView) findViewById(R.id.zsz_sort_asc);
        this.ltszAscArrow = (ImageView) findViewById(R.id.ltsz_sort_asc);
        this.zxDescArrow = (ImageView) findViewById(R.id.zx_sort_desc);
        this.zfDescArrow = (ImageView) findViewById(R.id.zf_sort_desc);
        this.zdeDescArrow = (ImageView) findViewById(R.id.zde_sort_desc);
        this.cjlDescArrow = (ImageView) findViewById(R.id.cjl_sort_desc);
        this.cjeDescArrow = (ImageView) findViewById(R.id.cje_sort_desc);
        this.zgDescArrow = (ImageView) findViewById(R.id.zg_sort_desc);
        this.zdDescArrow = (ImageView) findViewById(R.id.zd_sort_desc);
        this.zhenfuDescArrow = (ImageView) findViewById(R.id.zhenfu_sort_desc);
        this.zsDescArrow = (ImageView) findViewById(R.id.zs_sort_desc);
        this.hsDescArrow = (ImageView) findViewById(R.id.hs_sort_desc);
        this.lbDescArrow = (ImageView) findViewById(R.id.lb_sort_desc);
        this.wbDescArrow = (ImageView) findViewById(R.id.wb_sort_desc);
        this.syDescArrow = (ImageView) findViewById(R.id.sy_sort_desc);
        this.sjDescArrow = (ImageView) findViewById(R.id.sj_sort_desc);
        this.zszDescArrow = (ImageView) findViewById(R.id.zsz_sort_desc);
        this.ltszDescArrow = (ImageView) findViewById(R.id.ltsz_sort_desc);


    }

    /**
     * Computes the column width, builds the four arrow bitmaps, wires the click listeners and sets
     * the starting colours. It runs once, from the constructor, after initViews.
     */
    private void setupViews() {
        // Worked example for the width below: a 1080 px screen and a 360 px left column give (1080
        // - 360) / 2 = 360 px per column. Integer division drops an odd pixel, so a 1081 px screen
        // also gives 360.
        int width = AppConfig.getInstance().getScreenWidth();
        // AppConfig reports 0 when it holds no screen width yet, so the default display width is
        // used instead.
        if (width == 0) {
            // The "window" service key returns the WindowManager, whose default display supplies
            // the fallback width.
            width = ((WindowManager) this.context.getSystemService("window")).getDefaultDisplay().getWidth();
        }
        // Two sort columns share the width left of the stock name column.
        this.columnWidth = (width - getResources().getDimensionPixelOffset(R.dimen.home_view_self_list_left_view_width)) / 2;
        // Rotated copies of the right arrow: 90 degrees points down, -90 degrees points up.
        Bitmap arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tbl_arrow_right);
        // Each bitmap gets a new Matrix holding only its own rotation, so no rotation carries over
        // from one image to the next.
        Matrix matrix = new Matrix();
        matrix.postRotate(90.0f);
        // Cropping at 0,0 with the full width and height keeps the whole source. With the matrix,
        // the result takes the rotated bounds, so a 20 by 10 source becomes a 10 by 20 bitmap. The
        // true flag filters the resampled pixels.
        this.arrowBitmapDown = Bitmap.createBitmap(arrowBitmap, 0, 0, arrowBitmap.getWidth(), arrowBitmap.getHeight(), matrix, true);
        Matrix matrix2 = new Matrix();
        matrix2.postRotate(-90.0f);
        this.arrowBitmapUp = Bitmap.createBitmap(arrowBitmap, 0, 0, arrowBitmap.getWidth(), arrowBitmap.getHeight(), matrix2, true);
        // Second source for the highlighted arrows, rotated the same two ways as the plain one.
        Bitmap arrowBitmapPressed = BitmapFactory.decodeResource(getResources(), R.drawable.tbl_arrow_right_press);
        Matrix matrix3 = new Matrix();
        matrix3.postRotate(90.0f);
        this.arrowBitmapPressedDown = Bitmap.createBitmap(arrowBitmapPressed, 0, 0, arrowBitmapPressed.getWidth(), arrowBitmapPressed.getHeight(), matrix3, true);
        Matrix matrix4 = new Matrix();
        matrix4.postRotate(-90.0f);
        this.arrowBitmapPressedUp = Bitmap.createBitmap(arrowBitmapPressed, 0, 0, arrowBitmapPressed.getWidth(), arrowBitmapPressed.getHeight(), matrix4, true);
        // All three entries share onClick, which routes on view ID.
        this.layMoreMin.setOnClickListener(this);
        this.editSelfstockLayout.setOnClickListener(this);
        this.cancelSortLayout.setOnClickListener(this);
        // Must come after the bitmap creation above; before that point the arrow fields are still
        // null.
        setArrowBitmaps();
        // Registers the sixteen column cells. A cell left out here would never reach onClick.
        this.zxSortLayout.setOnClickListener(this);
        this.zfSortLayout.setOnClickListener(this);
        this.zdeSortLayout.setOnClickListener(this);
        this.cjlSortLayout.setOnClickListener(this);
        this.cjeSortLayout.setOnClickListener(this);
        this.zgSortLayout.setOnClickListener(this);
        this.zdSortLayout.setOnClickListener(this);
        this.zhenfuSortLayout.setOnClickListener(this);
        this.zsSortLayout.setOnClickListener(this);
        this.hsSortLayout.setOnClickListener(this);
        this.lbSortLayout.setOnClickListener(this);
        this.wbSortLayout.setOnClickListener(this);
        this.sySortLayout.setOnClickListener(this);
        this.sjSortLayout.setOnClickListener(this);
        this.zszSortLayout.setOnClickListener(this);
        this.ltszSortLayout.setOnClickListener(this);
        // Starting colours. nameColor assumes the black theme until applyTheme runs.
        this.nameColor = getResources().getColor(R.color.theme_black_stock_name);
        this.lineColor = getResources().getColor(R.color.theme_white_self_stock_line);
        // The cancel icon is tinted with the highlight colour here, once, and no theme branch
        // tints it again.
        this.cancelSortImage.setImageDrawable(TintUtil.tintDrawable(this.context, R.drawable.selfstock_cancel_sort, this.lineColor));
        // The widths go into the existing LayoutParams before the view is first laid out, so the
        // first layout pass already uses them.
        this.zxSortLayout.getLayoutParams().width = this.columnWidth;
        this.zfSortLayout.getLayoutParams().width = this.columnWidth;
        this.zdeSortLayout.getLayoutParams().width = this.columnWidth;
        this.cjlSortLayout.getLayoutParams().width = this.columnWidth;
        this.cjeSortLayout.getLayoutParams().width = this.columnWidth;
        this.zgSortLayout.getLayoutParams().width = this.columnWidth;
        this.zdSortLayout.getLayoutParams().width = this.columnWidth;
        this.zhenfuSortLayout.getLayoutParams().width = this.columnWidth;
        this.zsSortLayout.getLayoutParams().width = this.columnWidth;
        this.hsSortLayout.getLayoutParams().width = this.columnWidth;
        this.lbSortLayout.getLayoutParams().width = this.columnWidth;
        this.wbSortLayout.getLayoutParams().width = this.columnWidth;
        this.sySortLayout.getLayoutParams().width = this.columnWidth;
        this.sjSortLayout.getLayoutParams().width = this.columnWidth;
        this.zszSortLayout.getLayoutParams().width = this.columnWidth;
        this.ltszSortLayout.getLayoutParams().width = this.columnWidth;
    }

    /**
     * Resets every arrow to its plain image. updateSortState calls this before marking the one
     * active arrow, which is how the previously pressed arrow is cleared when the mode moves to
     * another column or to none.
     */
    private void setArrowBitmaps() {
        this.zxAscArrow.setImageBitmap(this.arrowBitmapUp);
        this.zfAscArrow.setImageBitmap(this.arrowBitmapUp);
        this.zdeAscArrow.setImageBitmap(this.arrowBitmapUp);
        this.cjlAscArrow.setImageBitmap(this.arrowBitmapUp);
        this.cjeAscArrow.setImageBitmap(this.arrowBitmapUp);
        this.zgAscArrow.setImageBitmap(this.arrowBitmapUp);
        this.zdAscArrow.setImageBitmap(this.arrowBitmapUp);
        this.zhenfuAscArrow.setImageBitmap(this.arrowBitmapUp);
        this.zsAscArrow.setImageBitmap(this.arrowBitmapUp);
        this.hsAscArrow.setImageBitmap(this.arrowBitmapUp);
        this.lbAscArrow.setImageBitmap(this.arrowBitmapUp);
        this.wbAscArrow.setImageBitmap(this.arrowBitmapUp);
        this.syAscArrow.setImageBitmap(this.arrowBitmapUp);
        this.sjAscArrow.setImageBitmap(this.arrowBitmapUp);
        this.zszAscArrow.setImageBitmap(this.arrowBitmapUp);
        this.ltszAscArrow.setImageBitmap(this.arrowBitmapUp);

        // Every down slot gets the plain down image here; the pressed one is only set afterwards
        // by updateSortState.
        this.zxDescArrow.setImageBitmap(this.arrowBitmapDown);
        this.zfDescArrow.setImageBitmap(this.arrowBitmapDown);
        this.zdeDescArrow.setImageBitmap(this.arrowBitmapDown);
        this.cjlDescArrow.setImageBitmap(this.arrowBitmapDown);
        this.cjeDescArrow.setImageBitmap(this.arrowBitmapDown);
        this.zgDescArrow.setImageBitmap(this.arrowBitmapDown);
        this.zdDescArrow.setImageBitmap(this.arrowBitmapDown);
        this.zhenfuDescArrow.setImageBitmap(this.arrowBitmapDown);
        this.zsDescArrow.setImageBitmap(this.arrowBitmapDown);
        this.hsDescArrow.setImageBitmap(this.arrowBitmapDown);
        this.lbDescArrow.setImageBitmap(this.arrowBitmapDown);
        this.wbDescArrow.setImageBitmap(this.arrowBitmapDown);
        this.syDescArrow.setImageBitmap(this.arrowBitmapDown);
        this.sjDescArrow.setImageBitmap(this.arrowBitmapDown);
        this.zszDescArrow.setImageBitmap(this.arrowBitmapDown);
        this.ltszDescArrow.setImageBitmap(this.arrowBitmapDown);
    }

    /**
     * Applies one background drawable resource to all sixteen column cells; applyTheme passes the
     * theme's selection background.
     */
    private void setHeaderButtonBg(int i) {
        this.zxSortLayout.setBackgroundResource(i);
        this.zfSortLayout.setBackgroundResource(i);
        this.zdeSortLayout.setBackgroundResource(i);
        this.cjlSortLayout.setBackgroundResource(i);
        this.cjeSortLayout.setBackgroundResource(i);
        this.zgSortLayout.setBackgroundResource(i);
        this.zdSortLayout.setBackgroundResource(i);
        this.zhenfuSortLayout.setBackgroundResource(i);
        this.zsSortLayout.setBackgroundResource(i);
        this.hsSortLayout.setBackgroundResource(i);
        this.lbSortLayout.setBackgroundResource(i);
        this.wbSortLayout.setBackgroundResource(i);
        this.sySortLayout.setBackgroundResource(i);
        this.sjSortLayout.setBackgroundResource(i);
        this.zszSortLayout.setBackgroundResource(i);
        this.ltszSortLayout.setBackgroundResource(i);
    }

    /**
     * Gives every column label the same colour. updateSortState calls this with nameColor and then
     * recolours only the active label. Calling it on its own removes the highlight until
     * updateSortState runs again.
     */
    private void setHeaderTextColor(int i) {
        this.zxSortText.setTextColor(i);
        this.zfSortText.setTextColor(i);
        this.zdeSortText.setTextColor(i);
        this.cjlSortText.setTextColor(i);
        this.cjeSortText.setTextColor(i);
        this.zgSortText.setTextColor(i);
        this.zdSortText.setTextColor(i);
        this.zhenfuSortText.setTextColor(i);
        this.zsSortText.setTextColor(i);
        this.hsSortText.setTextColor(i);
        this.lbSortText.setTextColor(i);
        this.wbSortText.setTextColor(i);
        this.sySortText.setTextColor(i);
        this.sjSortText.setTextColor(i);
        this.zszSortText.setTextColor(i);
        this.ltszSortText.setTextColor(i);
    }

    /**
     * Recomputes columnWidth with the same formula and fallback as setupViews and applies it to
     * every column cell. Only the LayoutParams fields change and requestLayout is not called here,
     * so the new widths take effect on the next layout pass of these cells.
     */
    public void updateColumnWidths() {
        int width = AppConfig.getInstance().getScreenWidth();
        if (width == 0) {
            width = ((WindowManager) this.context.getSystemService("window")).getDefaultDisplay().getWidth();
        }
        this.columnWidth = (width - getResources().getDimensionPixelOffset(R.dimen.home_view_self_list_left_view_width)) / 2;
        this.zxSortLayout.getLayoutParams().width = this.columnWidth;
        this.zfSortLayout.getLayoutParams().width = this.columnWidth;
        this.zdeSortLayout.getLayoutParams().width = this.columnWidth;
        this.cjlSortLayout.getLayoutParams().width = this.columnWidth;
        this.cjeSortLayout.getLayoutParams().width = this.columnWidth;
        this.zgSortLayout.getLayoutParams().width = this.columnWidth;
        this.zdSortLayout.getLayoutParams().width = this.columnWidth;
        this.zhenfuSortLayout.getLayoutParams().width = this.columnWidth;
        this.zsSortLayout.getLayoutParams().width = this.columnWidth;
        this.hsSortLayout.getLayoutParams().width = this.columnWidth;
        this.lbSortLayout.getLayoutParams().width = this.columnWidth;
        this.wbSortLayout.getLayoutParams().width = this.columnWidth;
        this.sySortLayout.getLayoutParams().width = this.columnWidth;
        this.sjSortLayout.getLayoutParams().width = this.columnWidth;
        this.zszSortLayout.getLayoutParams().width = this.columnWidth;
        this.ltszSortLayout.getLayoutParams().width = this.columnWidth;
    }

    /**
     * Repaints the header from the fragment's current SortMode. Every sorted case takes the same
     * steps: hide the edit entry, show cancel, reset all arrows and labels, then put the pressed
     * arrow and the highlight colour on one column. A mode with no case here, or a null fragment,
     * leaves the header as it was.
     */
    public void updateSortState() {
        if (this.homeViewFragment != null) {
            switch (this.homeViewFragment.getSortMode()) {
                // With no sort the cancel button is hidden and the edit entry shows unless
                // SelfGroupManager asks for it to stay hidden.
                case SORT_MODE_NONE:
                    // Example: with no sort and isCapitalGroupSelected() true, edit and cancel are
                    // both gone. With it false, edit shows and cancel is gone.
                    if (SelfGroupManager.getInstance().isCapitalGroupSelected()) {
                        this.editSelfstockLayout.setVisibility(View.GONE);
                    } else {
                        this.editSelfstockLayout.setVisibility(View.VISIBLE);
                    }
                    // Cancel is hidden here because there is no sort to clear.
                    this.cancelSortLayout.setVisibility(View.GONE);
                    // Clearing the arrows and labels here is what removes the last highlight after
                    // a sort is cancelled.
                    setArrowBitmaps();
                    setHeaderTextColor(this.nameColor);
                    return;
                // Any sort hides the edit entry, whatever SelfGroupManager reports, and shows
                // cancel so the sort can be cleared.
                case SORT_MODE_ZX_ASC:
                    this.editSelfstockLayout.setVisibility(View.GONE);
                    this.cancelSortLayout.setVisibility(View.VISIBLE);
                    // The reset must come before the highlight below. If the order were swapped,
                    // the reset would overwrite the pressed arrow and label colour that were just
                    // set.
                    setArrowBitmaps();
                    setHeaderTextColor(this.nameColor);
                    // The pressed up arrow marks ascending; the down arrow of the same column
                    // stays plain.
                    this.zxAscArrow.setImageBitmap(this.arrowBitmapPressedUp);
                    this.zxSortText.setTextColor(this.lineColor);
                    return;
                case SORT_MODE_ZX_DESC:
                    this.editSelfstockLayout.setVisibility(View.GONE);
                    this.cancelSortLayout.setVisibility(View.VISIBLE);
                    setArrowBitmaps();
                    setHeaderTextColor(this.nameColor);
                    // Descending uses the pressed down arrow and leaves this column's up arrow
                    // plain.
                    this.zxDescArrow.setImageBitmap(this.arrowBitmapPressedDown);
                    this.zxSortText.setTextColor(this.lineColor);
                    return;
                // An ASC case and its DESC case differ only in the arrow and bitmap set. The label
                // gets the same highlight either way, so the arrow is the only visible cue for
                // direction.
                case SORT_MODE_ZF_ASC:
                    this.editSelfstockLayout.setVisibility(View.GONE);
                    this.cancelSortLayout.setVisibility(View.VISIBLE);
                    setArrowBitmaps();
                    setHeaderTextColor(this.nameColor);
                    this.zfAscArrow.setImageBitmap(this.arrowBitmapPressedUp);
                    this.zfSortText.setTextColor(this.lineColor);
                    return;
                case SORT_MODE_ZF_DESC:
                    this.editSelfstockLayout.setVisibility(View.GONE);
                    this.cancelSortLayout.setVisibility(View.VISIBLE);
                    setArrowBitmaps();
                    setHeaderTextColor(this.nameColor);
                    this.zfDescArrow.setImageBitmap(this.arrowBitmapPressedDown);
                    this.zfSortText.setTextColor(this.lineColor);
                    return;
                // Cases run column by column, ASC then DESC, and each names its own arrow and
                // label. A case copied for a new column must change all three names, or the wrong
                // column lights up.
                case SORT_MODE_ZDE_ASC:
                    this.editSelfstockLayout.setVisibility(View.GONE);
                    this.cancelSortLayout.setVisibility(View.VISIBLE);
                    setArrowBitmaps();
                    setHeaderTextColor(this.nameColor);
                    this.zdeAscArrow.setImageBitmap(this.arrowBitmapPressedUp);
                    this.zdeSortText.setTextColor(this.lineColor);
                    return;
                case SORT_MODE_ZDE_DESC:
                    this.editSelfstockLayout.setVisibility(View.GONE);
                    this.cancelSortLayout.setVisibility(View.VISIBLE);
                    setArrowBitmaps();
                    setHeaderTextColor(this.nameColor);
                    this.zdeDescArrow.setImageBitmap(this.arrowBitmapPressedDown);
                    this.zdeSortText.setTextColor(this.lineColor);
                    return;
                case SORT_MODE_CJL_ASC:
                    this.editSelfstockLayout.setVisibility(View.GONE);
                    this.cancelSortLayout.setVisibility(View.VISIBLE);
                    setArrowBitmaps();
                    setHeaderTextColor(this.nameColor);
                    this.cjlAscArrow.setImageBitmap(this.arrowBitmapPressedUp);
                    this.cjlSortText.setTextColor(this.lineColor);
                    return;
                case SORT_MODE_CJL_DESC:
                    this.editSelfstockLayout.setVisibility(View.GONE);
                    this.cancelSortLayout.setVisibility(View.VISIBLE);
                    setArrowBitmaps();
                    setHeaderTextColor(this.nameColor);
                    this.cjlDescArrow.setImageBitmap(this.arrowBitmapPressedDown);
                    this.cjlSortText.setTextColor(this.lineColor);
                    return;
                case SORT_MODE_CJE_ASC:
                    this.editSelfstockLayout.setVisibility(View.GONE);
                    this.cancelSortLayout.setVisibility(View.VISIBLE);
                    setArrowBitmaps();
                    setHeaderTextColor(this.nameColor);
                    this.cjeAscArrow.setImageBitmap(this.arrowBitmapPressedUp);
                    this.cjeSortText.setTextColor(this.lineColor);
                    return;
                case SORT_MODE_CJE_DESC:
                    this.editSelfstockLayout.setVisibility(View.GONE);
                    this.cancelSortLayout.setVisibility(View.VISIBLE);
                    setArrowBitmaps();
                    setHeaderTextColor(this.nameColor);
                    this.cjeDescArrow.setImageBitmap(this.arrowBitmapPressedDown);
                    this.cjeSortText.setTextColor(this.lineColor);
                    return;
                case SORT_MODE_ZG_ASC:
                    this.editSelfstockLayout.setVisibility(View.GONE);
                    this.cancelSortLayout.setVisibility(View.VISIBLE);
                    setArrowBitmaps();
                    setHeaderTextColor(this.nameColor);
                    this.zgAscArrow.setImageBitmap(this.arrowBitmapPressedUp);
                    this.zgSortText.setTextColor(this.lineColor);
                    return;
                case SORT_MODE_ZG_DESC:
                    this.editSelfstockLayout.setVisibility(View.GONE);
                    this.cancelSortLayout.setVisibility(View.VISIBLE);
                    setArrowBitmaps();
                    setHeaderTextColor(this.nameColor);
                    this.zgDescArrow.setImageBitmap(this.arrowBitmapPressedDown);
                    this.zgSortText.setTextColor(this.lineColor);
                    return;
                case SORT_MODE_ZD_ASC:
                    this.editSelfstockLayout.setVisibility(View.GONE);
                    this.cancelSortLayout.setVisibility(View.VISIBLE);
                    setArrowBitmaps();
                    setHeaderTextColor(this.nameColor);
                    this.zdAscArrow.setImageBitmap(this.arrowBitmapPressedUp);
                    this.zdSortText.setTextColor(this.lineColor);
                    return;
                case SORT_MODE_ZD_DESC:
                    this.editSelfstockLayout.setVisibility(View.GONE);
                    this.cancelSortLayout.setVisibility(View.VISIBLE);
                    setArrowBitmaps();
                    setHeaderTextColor(this.nameColor);
                    this.zdDescArrow.setImageBitmap(this.arrowBitmapPressedDown);
                    this.zdSortText.setTextColor(this.lineColor);
                    return;
                case SORT_MODE_ZHENFU_ASC:
                    this.editSelfstockLayout.setVisibility(View.GONE);
                    this.cancelSortLayout.setVisibility(View.VISIBLE);
                    setArrowBitmaps();
                    setHeaderTextColor(this.nameColor);
                    this.zhenfuAscArrow.setImageBitmap(this.arrowBitmapPressedUp);
                    this.zhenfuSortText.setTextColor(this.lineColor);
                    return;
                case SORT_MODE_ZHENFU_DESC:
                    this.editSelfstockLayout.setVisibility(View.GONE);
                    this.cancelSortLayout.setVisibility(View.VISIBLE);
                    setArrowBitmaps();
                    setHeaderTextColor(this.nameColor);
                    this.zhenfuDescArrow.setImageBitmap(this.arrowBitmapPressedDown);
                    this.zhenfuSortText.setTextColor(this.lineColor);
                    return;
                case SORT_MODE_ZS_ASC:
                    this.editSelfstockLayout.setVisibility(View.GONE);
                    this.cancelSortLayout.setVisibility(View.VISIBLE);
                    setArrowBitmaps();
                    setHeaderTextColor(this.nameColor);
                    this.zsAscArrow.setImageBitmap(this.arrowBitmapPressedUp);
                    this.zsSortText.setTextColor(this.lineColor);
                    return;
                case SORT_MODE_ZS_DESC:
                    this.editSelfstockLayout.setVisibility(View.GONE);
                    this.cancelSortLayout.setVisibility(View.VISIBLE);
                    setArrowBitmaps();
                    setHeaderTextColor(this.nameColor);
                    this.zsDescArrow.setImageBitmap(this.arrowBitmapPressedDown);
                    this.zsSortText.setTextColor(this.lineColor);
                    return;

                // The remaining columns follow the same pattern, each case returning as soon as
                // its one column is marked.
                case SORT_MODE_HS_ASC:
                    this.editSelfstockLayout.setVisibility(View.GONE);
                    this.cancelSortLayout.setVisibility(View.VISIBLE);
                    setArrowBitmaps();
                    setHeaderTextColor(this.nameColor);
                    this.hsAscArrow.setImageBitmap(this.arrowBitmapPressedUp);
                    this.hsSortText.setTextColor(this.lineColor);
                    return;
                case SORT_MODE_HS_DESC:
                    this.editSelfstockLayout.setVisibility(View.GONE);
                    this.cancelSortLayout.setVisibility(View.VISIBLE);
                    setArrowBitmaps();
                    setHeaderTextColor(this.nameColor);
                    this.hsDescArrow.setImageBitmap(this.arrowBitmapPressedDown);
                    this.hsSortText.setTextColor(this.lineColor);
                    return;
                case SORT_MODE_LB_ASC:
                    this.editSelfstockLayout.setVisibility(View.GONE);
                    this.cancelSortLayout.setVisibility(View.VISIBLE);
                    setArrowBitmaps();
                    setHeaderTextColor(this.nameColor);
                    this.lbAscArrow.setImageBitmap(this.arrowBitmapPressedUp);
                    this.lbSortText.setTextColor(this.lineColor);
                    return;
                case SORT_MODE_LB_DESC:
                    this.editSelfstockLayout.setVisibility(View.GONE);
                    this.cancelSortLayout.setVisibility(View.VISIBLE);
                    setArrowBitmaps();
                    setHeaderTextColor(this.nameColor);
                    this.lbDescArrow.setImageBitmap(this.arrowBitmapPressedDown);
                    this.lbSortText.setTextColor(this.lineColor);
                    return;
                case SORT_MODE_WB_ASC:
                    this.editSelfstockLayout.setVisibility(View.GONE);
                    this.cancelSortLayout.setVisibility(View.VISIBLE);
                    setArrowBitmaps();
                    setHeaderTextColor(this.nameColor);
                    this.wbAscArrow.setImageBitmap(this.arrowBitmapPressedUp);
                    this.wbSortText.setTextColor(this.lineColor);
                    return;
                case SORT_MODE_WB_DESC:
                    this.editSelfstockLayout.setVisibility(View.GONE);
                    this.cancelSortLayout.setVisibility(View.VISIBLE);
                    setArrowBitmaps();
                    setHeaderTextColor(this.nameColor);
                    this.wbDescArrow.setImageBitmap(this.arrowBitmapPressedDown);
                    this.wbSortText.setTextColor(this.lineColor);
                    return;


                case SORT_MODE_SY_ASC:
                    this.editSelfstockLayout.setVisibility(View.GONE);
                    this.cancelSortLayout.setVisibility(View.VISIBLE);
                    setArrowBitmaps();
                    setHeaderTextColor(this.nameColor);
                    this.syAscArrow.setImageBitmap(this.arrowBitmapPressedUp);
                    this.sySortText.setTextColor(this.lineColor);
                    return;
                case SORT_MODE_SY_DESC:
                    this.editSelfstockLayout.setVisibility(View.GONE);
                    this.cancelSortLayout.setVisibility(View.VISIBLE);
                    setArrowBitmaps();
                    setHeaderTextColor(this.nameColor);
                    this.syDescArrow.setImageBitmap(this.arrowBitmapPressedDown);
                    this.sySortText.setTextColor(this.lineColor);
                    return;
                case SORT_MODE_SJ_ASC:
                    this.editSelfstockLayout.setVisibility(View.GONE);
                    this.cancelSortLayout.setVisibility(View.VISIBLE);
                    setArrowBitmaps();
                    setHeaderTextColor(this.nameColor);
                    this.sjAscArrow.setImageBitmap(this.arrowBitmapPressedUp);
                    this.sjSortText.setTextColor(this.lineColor);
                    return;
                case SORT_MODE_SJ_DESC:
                    this.editSelfstockLayout.setVisibility(View.GONE);
                    this.cancelSortLayout.setVisibility(View.VISIBLE);
                    setArrowBitmaps();
                    setHeaderTextColor(this.nameColor);
                    this.sjDescArrow.setImageBitmap(this.arrowBitmapPressedDown);
                    this.sjSortText.setTextColor(this.lineColor);
                    return;
                case SORT_MODE_ZSZ_ASC:
                    this.editSelfstockLayout.setVisibility(View.GONE);
                    this.cancelSortLayout.setVisibility(View.VISIBLE);
                    setArrowBitmaps();
                    setHeaderTextColor(this.nameColor);
                    this.zszAscArrow.setImageBitmap(this.arrowBitmapPressedUp);
                    this.zszSortText.setTextColor(this.lineColor);
                    return;
                case SORT_MODE_ZSZ_DESC:
                    this.editSelfstockLayout.setVisibility(View.GONE);
                    this.cancelSortLayout.setVisibility(View.VISIBLE);
                    setArrowBitmaps();
                    setHeaderTextColor(this.nameColor);
                    this.zszDescArrow.setImageBitmap(this.arrowBitmapPressedDown);
                    this.zszSortText.setTextColor(this.lineColor);
                    return;
                case SORT_MODE_LTSZ_ASC:
                    this.editSelfstockLayout.setVisibility(View.GONE);
                    this.cancelSortLayout.setVisibility(View.VISIBLE);
                    setArrowBitmaps();
                    setHeaderTextColor(this.nameColor);
                    this.ltszAscArrow.setImageBitmap(this.arrowBitmapPressedUp);
                    this.ltszSortText.setTextColor(this.lineColor);
                    return;
                // Last handled mode. Every case returns, so nothing runs after the switch.
                case SORT_MODE_LTSZ_DESC:
                    this.editSelfstockLayout.setVisibility(View.GONE);
                    this.cancelSortLayout.setVisibility(View.VISIBLE);
                    setArrowBitmaps();
                    setHeaderTextColor(this.nameColor);
                    this.ltszDescArrow.setImageBitmap(this.arrowBitmapPressedDown);
                    this.ltszSortText.setTextColor(this.lineColor);
                    return;
            }
        }
    }

    /**
     * Exposes the edit entry view. updateSortState still rewrites its visibility on every sort
     * change, so a caller's own setVisibility may be undone.
     */
    public View getEditSelfstock() {
        return this.editSelfstockLayout;
    }

    /**
     * Returns the horizontal scroller found in initViews; this class sets no listener on it.
     */
    public MyHorizontalScrollView getListHeaderScrollView() {
        return this.listHeaderScrollView;
    }

    /**
     * Routes taps by view ID. A column tap cycles that column's mode: from any other mode to DESC,
     * from DESC to ASC, and from ASC back to NONE. Example: with mode ZF_ASC, a tap on zx gives
     * ZX_DESC, a second tap gives ZX_ASC, and a third gives SORT_MODE_NONE. Each column branch
     * then calls show() on the fragment and updateSortState().
     */
    @Override
    public void onClick(View v) {
        // Taps are dropped while no fragment is attached. This includes the edit and more-minute
        // entries, although their branches never use the fragment.
        if (v != null && this.homeViewFragment != null) {
            // Read once before branching, so every comparison below sees the mode as it was before
            // this tap.
            SortMode sortMode = this.homeViewFragment.getSortMode();
            int id = v.getId();
            // Cancel sets SORT_MODE_NONE directly, whichever column is active.
            if (id == R.id.cancel_sort) {
                this.homeViewFragment.setSortMode(SORT_MODE_NONE);
                this.homeViewFragment.show();
                updateSortState();
            } else if (id == R.id.edit_selfstock) {
                Functions.reportEvent("", 1177);
                DzhApplication.getInstance().notifyRouterStatus(3004);
                this.context.startActivity(new Intent(this.context, SelfStockEditScreen.class));
            } else if (id == R.id.zx_sort) {
                // A fresh tap starts at DESC, so the first tap on a column sorts it descending.
                if (sortMode == SORT_MODE_ZX_DESC) {
                    this.homeViewFragment.setSortMode(SORT_MODE_ZX_ASC);
                } else if (sortMode == SORT_MODE_ZX_ASC) {
                    this.homeViewFragment.setSortMode(SORT_MODE_NONE);
                } else {
                    this.homeViewFragment.setSortMode(SORT_MODE_ZX_DESC);
                }
                // show() runs before updateSortState, so the fragment acts on the new mode before
                // the header is repainted from it.
                this.homeViewFragment.show();
                updateSortState();
            } else if (id == R.id.zf_sort) {
                if (sortMode == SORT_MODE_ZF_DESC) {
                    this.homeViewFragment.setSortMode(SORT_MODE_ZF_ASC);
                } else if (sortMode == SORT_MODE_ZF_ASC) {
                    this.homeViewFragment.setSortMode(SORT_MODE_NONE);
                } else {
                    this.homeViewFragment.setSortMode(SORT_MODE_ZF_DESC);
                }
                this.homeViewFragment.show();
                updateSortState();
            } else if (id == R.id.zde_sort) {
                if (sortMode == SORT_MODE_ZDE_DESC) {
                    this.homeViewFragment.setSortMode(SORT_MODE_ZDE_ASC);
                } else if (sortMode == SORT_MODE_ZDE_ASC) {
                    this.homeViewFragment.setSortMode(SORT_MODE_NONE);
                } else {
                    this.homeViewFragment.setSortMode(SORT_MODE_ZDE_DESC);
                }
                this.homeViewFragment.show();
                updateSortState();
            } else if (id == R.id.cjl_sort) {
                if (sortMode == SORT_MODE_CJL_DESC) {
                    this.homeViewFragment.setSortMode(SORT_MODE_CJL_ASC);
                } else if (sortMode == SORT_MODE_CJL_ASC) {
                    this.homeViewFragment.setSortMode(SORT_MODE_NONE);
                } else {
                    this.homeViewFragment.setSortMode(SORT_MODE_CJL_DESC);
                }
                this.homeViewFragment.show();
                updateSortState();
            } else if (id == R.id.cje_sort) {
                if (sortMode == SORT_MODE_CJE_DESC) {
                    this.homeViewFragment.setSortMode(SORT_MODE_CJE_ASC);
                } else if (sortMode == SORT_MODE_CJE_ASC) {
                    this.homeViewFragment.setSortMode(SORT_MODE_NONE);
                } else {
                    this.homeViewFragment.setSortMode(SORT_MODE_CJE_DESC);
                }
                this.homeViewFragment.show();
                updateSortState();
            } else if (id == R.id.zg_sort) {
                if (sortMode == SORT_MODE_ZG_DESC) {
                    this.homeViewFragment.setSortMode(SORT_MODE_ZG_ASC);
                } else if (sortMode == SORT_MODE_ZG_ASC) {
                    this.homeViewFragment.setSortMode(SORT_MODE_NONE);
                } else {
                    this.homeViewFragment.setSortMode(SORT_MODE_ZG_DESC);
                }
                this.homeViewFragment.show();
                updateSortState();
            } else if (id == R.id.layMoreMin) {
                Functions.reportEvent("", 20381);
                Intent intent = new Intent(this.context, SelfStockMoreMinuteActivity.class);
                this.context.startActivity(intent);
            } else if (id == R.id.zd_sort) {
                if (sortMode == SORT_MODE_ZD_DESC) {
                    this.homeViewFragment.setSortMode(SORT_MODE_ZD_ASC);
                } else if (sortMode == SORT_MODE_ZD_ASC) {
                    this.homeViewFragment.setSortMode(SORT_MODE_NONE);
                } else {
                    this.homeViewFragment.setSortMode(SORT_MODE_ZD_DESC);
                }
                this.homeViewFragment.show();
                updateSortState();
            } else if (id == R.id.zhenfu_sort) {
                if (sortMode == SORT_MODE_ZHENFU_DESC) {
                    this.homeViewFragment.setSortMode(SORT_MODE_ZHENFU_ASC);
                } else if (sortMode == SORT_MODE_ZHENFU_ASC) {
                    this.homeViewFragment.setSortMode(SORT_MODE_NONE);
                } else {
                    this.homeViewFragment.setSortMode(SORT_MODE_ZHENFU_DESC);
                }
                this.homeViewFragment.show();
                updateSortState();
            } else if (id ==R.id.zs_sort) {
                if (sortMode == SORT_MODE_ZS_DESC) {
                    this.homeViewFragment.setSortMode(SORT_MODE_ZS_ASC);
                } else if (sortMode == SORT_MODE_ZS_ASC) {
                    this.homeViewFragment.setSortMode(SORT_MODE_NONE);
                } else {
                    this.homeViewFragment.setSortMode(SORT_MODE_ZS_DESC);
                }
                this.homeViewFragment.show();
                updateSortState();

            } else if (id == R.id.hs_sort) {
                if (sortMode == SORT_MODE_HS_DESC) {
                    this.homeViewFragment.setSortMode(SORT_MODE_HS_ASC);
                } else if (sortMode == SORT_MODE_HS_ASC) {
                    this.homeViewFragment.setSortMode(SORT_MODE_NONE);
                } else {
                    this.homeViewFragment.setSortMode(SORT_MODE_HS_DESC);
                }
                this.homeViewFragment.show();
                updateSortState();

            } else if (id == R.id.lb_sort) {
                if (sortMode == SORT_MODE_LB_DESC) {
                    this.homeViewFragment.setSortMode(SORT_MODE_LB_ASC);
                } else if (sortMode == SORT_MODE_LB_ASC) {
                    this.homeViewFragment.setSortMode(SORT_MODE_NONE);
                } else {
                    this.homeViewFragment.setSortMode(SORT_MODE_LB_DESC);
                }
                this.homeViewFragment.show();
                updateSortState();
            } else if (id == R.id.wb_sort) {
                if (sortMode == SORT_MODE_WB_DESC) {
                    this.homeViewFragment.setSortMode(SORT_MODE_WB_ASC);
                } else if (sortMode == SORT_MODE_WB_ASC) {
                    this.homeViewFragment.setSortMode(SORT_MODE_NONE);
                } else {
                    this.homeViewFragment.setSortMode(SORT_MODE_WB_DESC);
                }
                this.homeViewFragment.show();
                updateSortState();

            } else if (id == R.id.sy_sort) {
                if (sortMode == SORT_MODE_SY_DESC) {
                    this.homeViewFragment.setSortMode(SORT_MODE_SY_ASC);
                } else if (sortMode == SORT_MODE_SY_ASC) {
                    this.homeViewFragment.setSortMode(SORT_MODE_NONE);
                } else {
                    this.homeViewFragment.setSortMode(SORT_MODE_SY_DESC);
                }
                this.homeViewFragment.show();
                updateSortState();
            } else if (id == R.id.sj_sort) {
                if (sortMode == SORT_MODE_SJ_DESC) {
                    this.homeViewFragment.setSortMode(SORT_MODE_SJ_ASC);
                } else if (sortMode == SORT_MODE_SJ_ASC) {
                    this.homeViewFragment.setSortMode(SORT_MODE_NONE);
                } else {
                    this.homeViewFragment.setSortMode(SORT_MODE_SJ_DESC);
                }
                this.homeViewFragment.show();

                updateSortState();
            } else if (id == R.id.zsz_sort) {
                if (sortMode == SORT_MODE_ZSZ_DESC) {
                    this.homeViewFragment.setSortMode(SORT_MODE_ZSZ_ASC);
                } else if (sortMode == SORT_MODE_ZSZ_ASC) {
                    this.homeViewFragment.setSortMode(SORT_MODE_NONE);
                } else {
                    this.homeViewFragment.setSortMode(SORT_MODE_ZSZ_DESC);
                }
                this.homeViewFragment.show();

                updateSortState();
            } else if (id == R.id.ltsz_sort) {
                if (sortMode == SORT_MODE_LTSZ_DESC) {
                    this.homeViewFragment.setSortMode(SORT_MODE_LTSZ_ASC);
                } else if (sortMode == SORT_MODE_LTSZ_ASC) {
                    this.homeViewFragment.setSortMode(SORT_MODE_NONE);
                } else {
                    this.homeViewFragment.setSortMode(SORT_MODE_LTSZ_DESC);
                }
                this.homeViewFragment.show();
                updateSortState();
            }
        }
    }

    /**
     * Only defers to the superclass. The children were already inflated and looked up in the
     * constructor, so nothing is left to find here.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Stores the fragment that owns the sort mode; until this runs, taps and updates are ignored.
     * It does not repaint, so the header shows the fragment's current mode only after the next
     * updateSortState, applyTheme, resetSort or column tap.
     */
    public void setHomeViewFragment(SelfStockHomeFragment homeViewFragment) {
        this.homeViewFragment = homeViewFragment;
    }

    // 0: both scroll hints visible, 1: left hidden, 2: right hidden.
    public void setArrowVisibility(int status) {
        // INVISIBLE keeps a hidden arrow's space, so the header does not shift. Any status other
        // than 0, 1 or 2 leaves both arrows as they are.
        switch (status) {
            case 0:
                this.leftArrow.setVisibility(View.VISIBLE);
                this.rightArrow.setVisibility(View.VISIBLE);
                return;
            case 1:
                this.leftArrow.setVisibility(View.INVISIBLE);
                this.rightArrow.setVisibility(View.VISIBLE);
                return;
            case 2:
                this.leftArrow.setVisibility(View.VISIBLE);
                this.rightArrow.setVisibility(View.INVISIBLE);
                return;
            default:
                return;
        }
    }

    /**
     * Recolours the header for BLACK or WHITE. A null face, another LookFace value or a null
     * divider leaves it untouched. Both branches set nameColor first, push it to the texts, reset
     * the column backgrounds and then call updateSortState.
     */
    public void applyTheme(LookFace face) {
        if (face != null) {
            switch (face) {
                case BLACK:
                    if (this.divider != null) {
                        // The black theme uses a drawable for the divider, while the white theme
                        // uses a plain colour.
                        this.divider.setBackgroundResource(R.drawable.theme_black_gridview_divider_bg);
                        this.nameColor = getResources().getColor(R.color.theme_black_stock_name);
                        this.moreText.setTextColor(this.nameColor);
                        this.editSelfstockText.setTextColor(this.nameColor);
                        // Here the edit icon is tinted with the name colour; the white branch
                        // clears the tint so the drawable keeps its own colours.
                        this.editSelfstockImage.setImageDrawable(TintUtil.tintDrawable(this.context, R.drawable.selfstock_menu_edit_image, this.nameColor));
                        this.editSelfstockLayout.setBackgroundResource(R.drawable.theme_black_gridview_selected_bg);
                        this.cancelSortLayout.setBackgroundResource(R.drawable.theme_black_gridview_selected_bg);

                        this.moreMinuteImage.setImageResource(R.drawable.more_minte_black);
                        setHeaderTextColor(this.nameColor);
                        setHeaderButtonBg(R.drawable.theme_black_gridview_selected_bg);
                        // Needed because setHeaderTextColor just overwrote the active column's
                        // highlight. With no fragment attached it does nothing, and every label
                        // stays plain.
                        updateSortState();
                        return;
                    }
                    return;
                case WHITE:
                    if (this.divider != null) {
                        // White theme: the same steps as BLACK, with white resources.
                        this.divider.setBackgroundColor(getResources().getColor(R.color.theme_white_market_list_head_divider));
                        this.nameColor = getResources().getColor(R.color.theme_white_stock_name);
                        this.moreText.setTextColor(this.nameColor);
                        this.editSelfstockText.setTextColor(this.nameColor);
                        this.editSelfstockImage.setImageDrawable(TintUtil.clearDrawableTint(this.context, R.drawable.selfstock_menu_edit_image));
                        this.editSelfstockLayout.setBackgroundResource(R.drawable.theme_white_gridview_selected_bg);
                        this.cancelSortLayout.setBackgroundResource(R.drawable.theme_white_gridview_selected_bg);

                        this.moreMinuteImage.setImageResource(R.drawable.more_minte_white);
                        setHeaderTextColor(this.nameColor);
                        setHeaderButtonBg(R.drawable.theme_white_gridview_selected_bg);
                        updateSortState();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Clears the sort from code exactly as the cancel entry does: it sets SORT_MODE_NONE,
     * refreshes the fragment and repaints. It does nothing without a fragment.
     */
    public void resetSort() {
        if (this.homeViewFragment != null) {
            this.homeViewFragment.setSortMode(SORT_MODE_NONE);
            this.homeViewFragment.show();
            updateSortState();
        }
    }
}

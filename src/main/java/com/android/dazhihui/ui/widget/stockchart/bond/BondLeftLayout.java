/*
 * Lays out the left half of the bond chart as a vertical stack: price view, time axis, seek bar
 * row, and a volume view with a panel-switch button on top of it. A single MoveManager holds the
 * horizontal position. The seek bar drives it through onProgressChanged, and it reports back
 * through onProgressChange. setContainer must run before the mode, type, look-face and click
 * paths, because they read bondContainer. Mode and type changes are passed on to the three child
 * views and reset the position whenever the value actually changes.
 */
package com.android.dazhihui.ui.widget.stockchart.bond;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.android.dazhihui.R;
import com.android.dazhihui.AppConfig;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.bond.BondVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.stockchart.StockChartContainer;
import com.android.dazhihui.ui.widget.stockchart.bond.left.MoveManager;
import com.android.dazhihui.ui.widget.stockchart.bond.left.TouchHolder;
import com.android.dazhihui.util.InteractionType;
import com.android.dazhihui.util.QueryScope;

/** Left part of the bond chart: price, time axis, seek bar and volume views; implements {@link MoveManager.ProgressListener}.*/
public class BondLeftLayout extends BondTouchLayout implements IBondView<BondContainer>, MoveManager.ProgressListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Shared horizontal position state. It is built with this layout as its ProgressListener, and
     * setContainer hands the same instance to the price and volume views so they read one scroll
     * offset.
     */
    private final MoveManager moveManager = new MoveManager(this);
    private BondContainer bondContainer;
    public BondMoveView<BondContainer> moveView;
    public BondTimeView timeView;
    public BondPriceView<BondContainer> bondPriceView;
    public BondVolumeView<BondContainer> bondVolumeView;
    public ImageView switchButton;
    private BondSeekLayout seekLayout;
    private SeekBar seekBar;
    private BondPriceView.BondPriceViewSize size;
    /**
     * Last mode and deal type applied. Both start null, so the first onChangeMode or onChangeType
     * call always counts as a change and resets the position.
     */
    private QueryScope mModeType;
    private InteractionType mDealType;
    public BondLeftLayout(Context context) {
        super(context);
        init();
    }

    public BondLeftLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BondLeftLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void change(QueryScope mode, InteractionType type) {
        // The seek bar row is hidden only for mode DEAL with type ALL or MATCH. Every other
        // combination, including a null type, shows it.
        boolean canScroll = type==InteractionType.ALL||type==InteractionType.MATCH;
        if(mode==QueryScope.DEAL&&canScroll){
            seekLayout.setVisibility(GONE);
        }else{
            seekLayout.setVisibility(VISIBLE);
        }
        postInvalidate();
    }

    private void init() {
        Context context = getContext();
        timeView = new BondTimeView(context);

        setOrientation(VERTICAL);
        size = new BondPriceView.BondPriceViewSize(context);

        bondPriceView = new BondPriceView<>(context);
        // Heights -1 and -2 are MATCH_PARENT and WRAP_CONTENT. After the wrap-content time and
        // seek rows are measured, the rest is split 3:1 by weight between price and volume. For
        // example, 400px left over gives 300px for price and 100px for volume.
        addView(bondPriceView,new LinearLayout.LayoutParams(-1, 0,3));
        bondPriceView.setOnLongClickListener(this);
        addView(timeView, new LinearLayout.LayoutParams(-1, -2));
        bondPriceView.setBondTimeView(timeView);

        seekLayout = new BondSeekLayout(context);
        seekBar = seekLayout.getSeekbar();
        seekBar.setOnSeekBarChangeListener(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        lp.leftMargin = getResources().getDimensionPixelOffset(R.dimen.dip5);
        addView(seekLayout,lp);


        FrameLayout frameLayout = new FrameLayout(context);
        addView(frameLayout,new LinearLayout.LayoutParams(-1, 0, 1));

        bondVolumeView = new BondVolumeView<>(context);
        frameLayout.addView(bondVolumeView, new FrameLayout.LayoutParams(-1,-1));
        Resources resources = context.getResources();

        switchButton = new ImageView(context);
        switchButton.setImageResource(R.drawable.white_mode_right);
        switchButton.setPadding(resources.getDimensionPixelOffset(R.dimen.dip10),0,0,0);
        FrameLayout.LayoutParams switchLP =
                new FrameLayout.LayoutParams(resources.getDimensionPixelOffset(R.dimen.dip26), -1);
        // The button is 26dip wide and full height, pinned to the right edge over the volume view.
        // Its 10dip left padding pushes the icon toward the edge.
        switchLP.gravity = Gravity.RIGHT | Gravity.CENTER;
        frameLayout.addView(switchButton,switchLP);
    }

    /**
     * Puts the move state back to its start and zeroes the seek bar so both agree after a mode or
     * type switch.
     */
    private void resetScaleOnTypeChanged() {
        moveManager.reset();
        seekBar.setProgress(0);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if(direction>0){
            // Right scrolling is possible while content is left past the view edge. For example, a
            // desired width of 1000, scrollX 200 and width 600 leave 200, so this returns true. A
            // direction of 0 returns false.
            float canMoveDistance = moveManager.getDesireWidth() - moveManager.getScrollX() - getWidth();
            return canMoveDistance>0;
        }else if(direction<0){
            float startedMoveDistance = moveManager.getScrollX();
            return startedMoveDistance>0;
        }
        return false;
    }

    @Override
    public void changeLookFace(LookFace face) {
        bondPriceView.changeLookFace(face);
        bondVolumeView.changeLookFace(face);
        seekLayout.changeLookFace(face);
        // The icon reflects the right panel state and the theme: "right" images while the right
        // layout is visible, "left" images when it is not. This requires bondContainer to be set.
        if(bondContainer.getRightLayout().getVisibility()==VISIBLE){
            if(face==LookFace.BLACK){
                switchButton.setImageResource(R.drawable.minute_mode_right);
            }else{
                switchButton.setImageResource(R.drawable.white_mode_right);
            }
        }else{
            if(face==LookFace.BLACK){
                switchButton.setImageResource(R.drawable.minute_mode_left);
            }else{
                switchButton.setImageResource(R.drawable.white_mode_left);
            }
        }
    }

    /**
     * Called from onChangeStock so a new stock starts at the initial position with the seek bar at
     * 0.
     */
    public void clear() {
        moveManager.reset();
        seekBar.setProgress(0);
    }

    @Override
    public LookFace getDisplayLookFace() {
        // Before a container is attached, the app-wide look face is used instead.
        if(bondContainer!=null){
            return bondContainer.getDisplayLookFace();
        }else{
            return AppConfig.getInstance().getLookFace();
        }
    }

    public MoveManager getMoveData() {
        return moveManager;
    }

    @Override
    public Activity getViewAttachedActivity() {
        if(bondContainer!=null){
            return bondContainer.getViewAttachedActivity();
        }
        return null;
    }

    public void invalidateChildView() {
        bondPriceView.invalidate();
        bondVolumeView.invalidate();
        timeView.invalidate();
    }

    @Override
    public void onChangeMode(QueryScope mTabMode) {
        // Compared before mode is overwritten, so re-sending the same mode keeps the current
        // scroll position.
        if (this.mModeType != mTabMode) {
            resetScaleOnTypeChanged();
        }
        this.mModeType = mTabMode;
        timeView.onChangeMode(mTabMode);
        bondPriceView.onChangeMode(mTabMode);
        bondVolumeView.onChangeMode(mTabMode);
        // The deal type comes from the container rather than mDealType, so bondContainer must
        // already be set.
        change(mTabMode,bondContainer.getDealType());
    }

    @Override
    public void onChangeStock(StockVo currentStock) {
        timeView.onChangeStock(currentStock);
        bondPriceView.onChangeStock(currentStock);
        bondVolumeView.onChangeStock(currentStock);
        clear();
    }

    @Override
    public void onChangeType(InteractionType currentDealSubModel) {
        if (this.mDealType != currentDealSubModel) {
            resetScaleOnTypeChanged();
        }
        this.mDealType = currentDealSubModel;
        timeView.onChangeType(currentDealSubModel);
        bondPriceView.onChangeType(currentDealSubModel);
        bondVolumeView.onChangeType(currentDealSubModel);
        change(bondContainer.getMode(),currentDealSubModel);
    }

    @Override
    public void onChangeType(QueryScope mode, InteractionType type) {
        // Both handlers run in turn, so change() is applied twice, each time pairing the new value
        // with the container's current other value.
        onChangeMode(mode);
        onChangeType(type);
    }

    @Override
    public void onProgressChange(int progress) {
        seekBar.setProgress(progress);
    }

    @Override
    public void onDataChanged() {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean byUser) {
        // Progress is pushed only when it differs from moveManager's own. A value set on the seek
        // bar through onProgressChange that already matches is therefore not written back or
        // redrawn again.
        if(progress != moveManager.getProgress()) {
            moveManager.setProgress(progress);
            invalidateChildView();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The move area excludes the price view's radius on both sides. For example, a width of
        // 1080 with radius 10 passes 1060.
        moveManager.onSizeChange(getWidth()-size.radius*2);
    }

    public void setBondMoveView(BondMoveView<BondContainer> moveView) {
        this.moveView = moveView;
    }

    public void updateAndInvalidate(){
        BondContainer container = getContainer();
        BondVo vo = container.getBondData();
        if(vo!=null){
            // Deal data is recomputed from the current mode, type and position before the views
            // redraw. With no bond data the views are still told to refresh.
            vo.updateDealData(container.getMode(),container.getDealType(),moveManager);
        }
        bondPriceView.onDataChanged();
        bondVolumeView.onDataChanged();
        timeView.onDataChanged();
    }

    @Override
    public BondContainer getContainer() {
        return bondContainer;
    }

    @Override
    public void setContainer(BondContainer container) {
        this.bondContainer = container;
        // One TouchHolder is shared by the price and volume views, so touch handling on either one
        // goes through the same holder as this layout.
        TouchHolder touchHolder = new TouchHolder(this);
        setBondTouchHolder(touchHolder);
        bondPriceView.setBondContainer(container,touchHolder,moveManager);
        bondVolumeView.setBondContainer(container,touchHolder,moveManager);
        seekLayout.setBondContainer(container);

        // Tapping the price view switches tabs only when a holder exists. DEAL goes to BOND_QUOTE.
        // QUOTE goes to BOND_DEAL in landscape and to KLINE_CHART otherwise. Any other mode does
        // nothing.
        bondPriceView.setOnClickListener(v -> {
            BondContainer b = bondContainer;
            StockChartContainer mHolder = b.mHolder;
            if(mHolder!=null) {
                QueryScope tabMode = b.getMode();
                if (tabMode == QueryScope.DEAL) {
                    mHolder.switchTab(StockChartContainer.ChartTab.BOND_QUOTE);
                } else if (tabMode == QueryScope.QUOTE) {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        mHolder.switchTab(StockChartContainer.ChartTab.BOND_DEAL);
                    } else {
                        mHolder.switchTab(StockChartContainer.ChartTab.KLINE_CHART);
                    }
                }
            }
        });
        switchButton.setOnClickListener(v -> {
            bondContainer.switchRightLayout();
        });
    }
}

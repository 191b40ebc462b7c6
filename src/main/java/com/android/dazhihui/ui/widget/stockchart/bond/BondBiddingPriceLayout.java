/*
 * Inflates the 应价曲线 panel and wires its price, time, move, detail and seek views around one shared
 * MoveManager. The seek bar and the manager keep their progress in step. Changes reported by the
 * manager move the seek bar, and seek bar changes update the manager and redraw the price and time
 * views. setContainer must be called before the move, time and price views have their container
 * and move data.
 */
package com.android.dazhihui.ui.widget.stockchart.bond;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.stockchart.bond.left.MoveManager;

/**
 * 应价曲线布局
 */

public class BondBiddingPriceLayout extends FrameLayout implements MoveManager.ProgressListener, SeekBar.OnSeekBarChangeListener {

    private TextView label;
    private BondSeekLayout seekLayout;
    private BondPriceView<BondBiddingContainer> priceView;
    private BondMoveView<BondBiddingContainer> moveView;
    private BondPriceView.BondPriceViewSize size;
    private MoveManager moveManager;
    private BondBiddingMoveDetailView<BondBiddingContainer> detailView;
    private BondTimeView timeView;
    /**
     * Built in init from the shared MoveManager and this layout. It is given to the touch layout
     * there and to priceView in setContainer.
     */
    private BiddingTouchHolder touchHolder;


    public BondBiddingPriceLayout(Context context) {
        super(context);
        init();
    }

    public BondBiddingPriceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BondBiddingPriceLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        size = new BondPriceView.BondPriceViewSize(getContext());
        LayoutInflater.from(getContext()).inflate(R.layout.layout_bond_bidding_price, this);
        label = (TextView) findViewById(R.id.label);
        label.setText("应价曲线");
        BondTouchLayout moveLayout = findViewById(R.id.move_layout);
        priceView = findViewById(R.id.price_view);
        timeView = findViewById(R.id.time_view);
        seekLayout = findViewById(R.id.seek_layout);
        seekLayout.getSeekbar().setOnSeekBarChangeListener(this);
        moveView = findViewById(R.id.move_view);
        detailView = findViewById(R.id.detail_view);
        moveManager = new MoveManager(this);
        moveLayout.setBondTouchHolder(touchHolder = new BiddingTouchHolder(moveManager, this));
        priceView.setOnLongClickListener(moveLayout);
        priceView.setBondTimeView(timeView);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Width the manager works over: the view width minus two dip3 margins and two price-view
        // radii. For example, 1080 px with a 9 px dip3 and a 12 px radius gives 1080 − 18 − 24 =
        // 1038.
        float v = getWidth() - getResources().getDimensionPixelSize(R.dimen.dip3) * 2 - size.radius * 2f;
        moveManager.onSizeChange(v);
    }

    public void setContainer(BondBiddingContainer container) {
        // moveView receives the shared manager before its container.
        moveView.setMoveData(moveManager);
        moveView.setContainer(container);
        timeView.setContainer(container);
        priceView.setBondContainer(container, touchHolder, moveManager);
    }

    public void changeLookFace(LookFace lookFace) {
        priceView.changeLookFace(lookFace);
        seekLayout.changeLookFace(lookFace);
        moveView.changeLookFace(lookFace);
        detailView.changeLookFace(lookFace);
        timeView.changeLookFace(lookFace);
        // Any theme other than WHITE gets the dark-theme label color.
        if (lookFace == LookFace.WHITE) {
            label.setTextColor(getResources().getColor(R.color.theme_white_black_1));
        } else {
            label.setTextColor(getResources().getColor(R.color.theme_black_white_1));
        }
    }


    public void invalidateChildView() {
        priceView.invalidate();
        timeView.invalidate();
    }

    @Override
    public void onProgressChange(int progress) {
        // Setting the progress fires onProgressChanged below. It finds the value equal to the
        // manager's, so it neither writes it back nor redraws.
        seekLayout.getSeekbar().setProgress(progress);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int progress1 = moveManager.getProgress();
        // Only a differing value reaches the manager, which stops the two progress sources from
        // feeding each other; a real change also redraws the price and time views.
        if (progress != progress1) {
            moveManager.setProgress(progress);
            invalidateChildView();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public MoveManager getMoveManager() {
        return moveManager;
    }

    public BondBiddingMoveDetailView<BondBiddingContainer> getDetailView() {
        return detailView;
    }

    public TextView getLabel() {
        return label;
    }

    public BondMoveView getMoveView() {
        return moveView;
    }

    public BondPriceView<BondBiddingContainer> getPriceView() {
        return priceView;
    }

    public BondSeekLayout getSeekLayout() {
        return seekLayout;
    }
}

/*
 * Draws a convertible bond's volume chart inside a container view, rebuilding its drawer whenever
 * the container's mode, deal type, stock or data changes. Only the DEAL mode gets a drawer. MATCH
 * and ALL types use a plain VolumeDrawer, and other types use a MovableVolumeDrawer tied to
 * moveManager. Other modes draw only what the base view draws. Every callback does nothing until a
 * container is set.
 */
package com.android.dazhihui.ui.widget.stockchart.bond;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.bond.BondVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.stockchart.bond.left.MovableVolumeDrawer;
import com.android.dazhihui.ui.widget.stockchart.bond.left.VolumeDrawer;
import com.android.dazhihui.util.InteractionType;
import com.android.dazhihui.util.QueryScope;

/**
 * 可转债成交量view
 */
public class BondVolumeView<C extends ViewGroup & IBondContainer<C>>
    extends BaseBondTouchView<C> {
  /**
   * Color set shared by the drawers; rebuilt when the theme changes.
   */
  private BondVolumeColor volumeColor;
  private VolumeDrawer dealDrawer;

  public BondVolumeView(Context context) {
    super(context);
  }

  public BondVolumeView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public BondVolumeView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Creates a new drawer on every call rather than updating the old one. Bond data is attached
   * only when the container has any; without a container nothing changes.
   */
  private void change(QueryScope mode, InteractionType type) {
    if (container == null) return;
    if (volumeColor == null) volumeColor = new BondVolumeColor(getDisplayLookFace());
    if (mode == QueryScope.DEAL)
      if (type == InteractionType.MATCH || type == InteractionType.ALL)
        dealDrawer = new VolumeDrawer(getContext(), volumeColor);
      else {
        MovableVolumeDrawer movableVolumeDrawer =
            new MovableVolumeDrawer(getContext(), volumeColor);
        movableVolumeDrawer.setMoveData(moveManager);
        dealDrawer = movableVolumeDrawer;
      }
    else dealDrawer = null;
    BondVo bondVo = container.getBondData();
    if (bondVo != null && dealDrawer != null) dealDrawer.setBondVo(bondVo);
  }

  @Override
  public void changeLookFace(LookFace look) {
    if (container == null) return;
    // Colors are rebuilt only once they have been created, and the view is redrawn.
    if (volumeColor != null) {
      volumeColor = new BondVolumeColor(getDisplayLookFace());
      invalidate();
    }
  }

  @Override
  protected void init(Context context) {
    super.init(context);
    volumeColor = new BondVolumeColor(getDisplayLookFace());
    dealDrawer = new VolumeDrawer(getContext(), volumeColor);
    bottomLine = true;
    rightLine = true;
    leftLine = true;
  }

  @Override
  public void onChangeMode(QueryScope mode) {
    if (container == null) return;
    change(mode, container.getDealType());
    postInvalidate();
  }

  @Override
  public void onChangeStock(StockVo stockVo) {
    if (container == null) return;
    // Unlike the other callbacks, this one does not request a redraw.
    change(container.getMode(), container.getDealType());
  }

  @Override
  public void onChangeType(InteractionType type) {
    if (container == null) return;
    change(container.getMode(), type);
    postInvalidate();
  }

  @Override
  public void onDataChanged() {
    if (container == null) return;
    BondVo bondVo = container.getBondData();
    // With no bond data yet, the current drawer and display are left unchanged.
    if (bondVo != null) {
      change(container.getMode(), container.getDealType());
      invalidate();
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // The paint is created lazily. The drawer's bounds are reset on each draw, so size changes
    // need no other handling.
    if (paint == null) paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    if (dealDrawer != null) {
      // Uses getHeight(), the view's own height, independent of where the view sits in its parent.
      dealDrawer.set(0, 0, getWidth(), getHeight());
      dealDrawer.onDraw(canvas, paint);
    }
  }
}

/*
 * Draws a one-line tappable strip for the linked record of the container's current stock. It shows
 * the name in a neutral color, then the price and change percent colored by the sign of
 * getZhangFu, and a right-pointing chevron near the right edge. The container owner calls
 * refreshVisibility after data changes: the strip is shown only when the linked record reports
 * isValid, and onDraw and onClick re-check that condition before acting. Paint and dimensions are
 * created lazily on the first draw, onMeasure fixes the height, and applyTheme sets the colors and
 * background.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.Stock3329Vo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.linkage.StockBondLinkageScreen;
import com.android.dazhihui.util.CanvasTextUtil;

public class BondLinkageView extends View implements View.OnClickListener {
  /**
   * Source of the data model that is read on every draw, click and visibility refresh; it is set
   * once at construction.
   */
  private final StockChartContainer container;
  private final BondLinkageColors colors = new BondLinkageColors();
  private Paint paint;
  private BondLinkageDimens dimens;

  public BondLinkageView(Context context, StockChartContainer chartContainer) {
    super(context);
    container = chartContainer;
    // A failure to switch to a software layer is only printed, so construction always continues
    // with the default layer.
    try {
      setLayerType(LAYER_TYPE_SOFTWARE, null);
    } catch (Exception e) {
      e.printStackTrace();
    }
    applyTheme(AppConfig.getInstance().getLookFace());
    setOnClickListener(this);
  }

  /**
   * Creates the paint and the dimension set together on first use, so dimens is non-null whenever
   * paint is; onDraw calls this before reading any dimension.
   */
  private void ensurePaint() {
    if (paint == null) {
      paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      dimens = new BondLinkageDimens(getContext());
    }
  }

  public void refreshVisibility() {
    final StockVo vo = container.getDataModel();
    Stock3329Vo stock3329 = vo != null ? vo.getStock3329Vo() : null;
    boolean showLinkage = stock3329 != null && stock3329.isValid();
    if (showLinkage) {
      setVisibility(VISIBLE);
      postInvalidate();
    } else {
      setVisibility(GONE);
      requestLayout();
    }
  }

  /**
   * Opens the linkage screen with its two code arguments ordered by Stock3329Vo.isBond. When vo
   * counts as a bond, vo's own code goes first and the record's getStockCode second; otherwise the
   * record's getBondCode goes first and vo's code second.
   */
  @Override public void onClick(View view) {
    StockVo vo = container.getDataModel();
    if (vo != null) {
      Stock3329Vo stock3329 = vo.getStock3329Vo();
      if (stock3329.isValid()) {
        if (Stock3329Vo.isBond(vo)) {
          StockBondLinkageScreen.start(getContext(), vo.getCode(), vo.getStock3329Vo().getStockCode());
        } else {
          StockBondLinkageScreen.start(getContext(), vo.getStock3329Vo().getBondCode(), vo.getCode());
        }
      }
    }
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    StockVo vo = container.getDataModel();
    if (vo == null) return;
    Stock3329Vo stock3329 = vo.getStock3329Vo();
    if (!stock3329.isValid()) return;
    ensurePaint();
    String name = stock3329.getName();
    String code = stock3329.getPrice();
    String percent = stock3329.getZhangFuPercent();
    paint.setTextSize(dimens.textSize);
    paint.setStyle(Paint.Style.FILL_AND_STROKE);
    paint.setStrokeWidth(0.0f);
    paint.setTextAlign(Paint.Align.LEFT);
    // Each text is vertically centered from its own bounds. With a 60 px view and bounds top -20,
    // bottom 4, the height is 24 and the baseline is (60 - 24) / 2 + 20 = 38, which puts the
    // glyphs between 18 and 42.
    float baseX;
    int left = (int) dimens.leftPadding;
    paint.setColor(colors.flatColor);
    Rect rect = CanvasTextUtil.measureTextBounds(paint, name);
    baseX = (getHeight() - rect.height()) / 2.0f - rect.top;
    canvas.drawText(name, left, baseX, paint);
    // The next text starts after the measured width plus a gap: with leftPadding 27, name width
    // 100 and nameGap 45, the price starts at x 172.
    left = (int) (left + (rect.width() + dimens.nameGap));

    // The price and the percent share one color, picked from the sign of the change.
    paint.setColor(colorFor(stock3329.getZhangFu()));
    rect = CanvasTextUtil.measureTextBounds(paint, code);
    baseX = (getHeight() - rect.height()) / 2.0f - rect.top;
    canvas.drawText(code, left, baseX, paint);
    left = (int) (left + (rect.width() + dimens.priceGap));

    rect = CanvasTextUtil.measureTextBounds(paint, percent);
    baseX = (getHeight() - rect.height()) / 2.0f - rect.top;
    canvas.drawText(percent, left, baseX, paint);

    paint.setTextAlign(Paint.Align.RIGHT);
    int rightX = (int) (getWidth() - dimens.rightPadding);
    paint.setStrokeWidth(dimens.strokeWidth);
    paint.setColor(colors.flatColor);
    float offsetX = rightX;
    // The chevron is two strokes from a tip at (rightX, middle) back to a point arrowLength px to
    // the left, spread up and down by half of arrowHalfHeight each.
    float arrowMiddleY = getHeight() / 2.0f;
    float arrowLeftX = offsetX - dimens.arrowLength;
    canvas.drawLine(offsetX, arrowMiddleY, arrowLeftX, arrowMiddleY - dimens.arrowHalfHeight / 2.0f,
        paint);
    canvas.drawLine(offsetX, arrowMiddleY, arrowLeftX, arrowMiddleY + dimens.arrowHalfHeight / 2.0f,
        paint);

    paint.setTextAlign(Paint.Align.RIGHT);
    paint.setStrokeWidth(0.0f);
    final String more = "";
    // The trailing text is right-aligned so that it ends arrowGap px left of the chevron's open
    // end.
    rightX = (int) (offsetX - (dimens.arrowLength + dimens.arrowGap));
    rect = CanvasTextUtil.measureTextBounds(paint, more);
    baseX = (getHeight() - rect.height()) / 2.0f - rect.top;
    canvas.drawText(more, rightX, baseX, paint);
  }

  /**
   * Height is forced to the dip30 pixel size while keeping the parent's height mode; width is
   * measured as given.
   */
  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec,
        MeasureSpec.makeMeasureSpec(getResources().getDimensionPixelSize(R.dimen.dip30),
            MeasureSpec.getMode(heightMeasureSpec)));
  }

  public void applyTheme(LookFace style) {
    colors.applyTheme(style);
    if (style == LookFace.WHITE) {
      setBackgroundResource(R.color.white);
    } else {
      setBackgroundResource(R.color.black_style_black3);
    }
  }

  /**
   * Maps the change sign to a color: 0 is flat, any negative value such as -3 is down, and any
   * positive value is up.
   */
  private int colorFor(int dir) {
    if (dir == 0) {
      return colors.flatColor;
    } else if (dir < 0) {
      return colors.downColor;
    } else {
      return colors.upColor;
    }
  }

  private static class BondLinkageColors {
    int upColor = 0xffef3939;
    int downColor = 0xff1eac4e;
    int flatColor = 0xff999999;

    BondLinkageColors() {
    }

    void applyTheme(LookFace theme) {
      if (theme == LookFace.WHITE) {
        upColor = 0xffef3939;
        downColor = 0xff1eac4e;
        flatColor = 0xff999999;
      } else {
        upColor = 0xffef3939;
        downColor = 0xff1eac4e;
        flatColor = 0xff999999;
      }
    }
  }

  /**
   * Pixel sizes resolved from resources once, inside ensurePaint.
   */
  private static class BondLinkageDimens {
    float textSize;
    float leftPadding;
    float nameGap;
    float priceGap;
    float rightPadding;
    float arrowHalfHeight;
    float arrowLength;
    float strokeWidth;
    float arrowGap;

    BondLinkageDimens(Context context) {
      Resources resources = context.getResources();
      textSize = resources.getDimension(R.dimen.font13);
      leftPadding = resources.getDimension(R.dimen.dip9);
      nameGap = resources.getDimension(R.dimen.dip15);
      priceGap = resources.getDimension(R.dimen.dip10);
      rightPadding = resources.getDimension(R.dimen.dip12);
      arrowGap = resources.getDimension(R.dimen.dip5);
      arrowHalfHeight = resources.getDimension(R.dimen.dip9);
      arrowLength = resources.getDimension(R.dimen.dip6);
      strokeWidth = resources.getDimension(R.dimen.dip1);
    }
  }
}

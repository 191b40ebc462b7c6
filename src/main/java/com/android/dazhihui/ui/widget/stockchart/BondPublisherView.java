/*
 * Draws a tappable strip showing the publisher name from the current stock's Bond3360 detail item,
 * left-aligned, with a right-pointing chevron at the right edge. refreshVisibility shows the strip
 * only when Functions.isBondStock accepts the data model and the publisher name is non-empty.
 * onDraw shrinks the text to fit the width before drawing, and onClick passes the stock code and
 * publisher code to BondListScreen.openLinkedBonds. applyTheme swaps between two color sets and
 * background resources, and onMeasure fixes the height.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.bond.Bond3360;
import com.android.dazhihui.ui.model.stock.bond.BondDetailItem;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.BondListScreen;
import com.android.dazhihui.util.Functions;

public class BondPublisherView extends View implements View.OnClickListener {
  private final StockChartContainer container;
  /**
   * Two preset color sets; applyTheme points colors at one of them, and the light set is the
   * default until the constructor applies the current theme.
   */
  private final BondPublisherColors lightColors = new BondPublisherColors();
  private final BondPublisherColors darkColors = new BondPublisherColors(-9734521, -9734521);
  private BondPublisherColors colors;
  private BondPublisherDimens dimens;
  private Paint paint;
  private Rect textBounds;

  public BondPublisherView(Context context, StockChartContainer container) {
    super(context);
    colors = lightColors;
    this.container = container;
    // Dimensions are resolved here so they exist before the first draw, and they are resolved
    // again in ensurePaint.
    dimens = new BondPublisherDimens(getResources());
    try {
      setLayerType(LAYER_TYPE_SOFTWARE, paint);
    } catch (Exception e) {
      e.printStackTrace();
    }
    setOnClickListener(this);
    applyTheme(AppConfig.getInstance().getLookFace());
  }

  private void ensurePaint() {
    if (paint == null) {
      paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      textBounds = new Rect();
      dimens = new BondPublisherDimens(getResources());
    }
  }

  public void applyTheme(LookFace style) {
    if (style == LookFace.WHITE) {
      setBackgroundResource(R.color.white);
      colors = lightColors;
    } else {
      setBackgroundResource(R.color.black_style_black3);
      colors = darkColors;
    }
  }

  /**
   * Does nothing unless a data model, its Bond3360 and that bond's detail item all exist, and
   * navigates only while the container's holder has an activity.
   */
  @Override public void onClick(View view) {
    StockVo vo = container != null ? container.getDataModel() : null;
    if (vo == null) return;
    Bond3360 bond = vo.getBondVo().getBond3360();
    BondDetailItem item = bond != null ? bond.item : null;
    if (item == null) return;
    String code = vo.getCode();
    int publisherCode = item.publisherCode;
    if (container.getHolder() != null && container.getHolder().getActivity() != null) {
      BondListScreen.openLinkedBonds(getContext(), code, publisherCode);
    }
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    StockVo vo = container.getDataModel();
    if (vo == null) return;
    Bond3360 bond = vo.getBondVo().getBond3360();
    String name = null;

    // A missing bond or item leaves the name empty, so the strip still draws the chevron.
    BondDetailItem item = bond != null ? bond.item : null;
    if (item != null) {
      name = item.publisherName;
    }

    ensurePaint();
    if (TextUtils.isEmpty(name)) {
      name = "";
    }
    String more = "";

    paint.setColor(colors.textColor);
    paint.setStyle(Paint.Style.FILL_AND_STROKE);
    paint.setTextAlign(Paint.Align.LEFT);
    paint.setTextSize(dimens.textSize);

    // The name starts leftPadding px from the left edge, and fitTextSize measures from the same x.
    float leftX = dimens.leftPadding;

    // Shrink the text size so the name and the arrow fit the width.
    fitTextSize(leftX, name, more);
    final float height = getHeight();

    // Draw name
    paint.setStrokeWidth(0.0f);
    paint.getTextBounds(name, 0, name.length(), textBounds);
    // The baseline centers the name by its bounds: with height 60, top -20 and bottom 4, y = (60 -
    // 24) / 2 + 20 = 38. The trailing text below reuses this baseline.
    float y = (height - textBounds.height()) / 2.0f - textBounds.top;
    canvas.drawText(name, leftX, y, paint);

    // Draw arrow
    paint.setTextAlign(Paint.Align.RIGHT);
    // The chevron tip sits rightPadding px in from the right edge, and both strokes reach
    // arrowLength px left and half of arrowHalfHeight up or down.
    float rightX = getWidth();
    float offsetX = rightX - dimens.rightPadding;
    paint.setStrokeWidth(dimens.strokeWidth);
    paint.setColor(colors.textColor);
    float arrowMiddleY = getHeight() / 2.0f;
    canvas.drawLine(offsetX, arrowMiddleY,
        (offsetX - dimens.arrowLength), (arrowMiddleY - dimens.arrowHalfHeight / 2.0f), paint);
    canvas.drawLine(offsetX, arrowMiddleY,
        (offsetX - dimens.arrowLength), (arrowMiddleY + dimens.arrowHalfHeight / 2.0f), paint);
    paint.setStrokeWidth(0.0f);
    // Moves left past the chevron plus one gap; the trailing text is right-aligned so it ends
    // there.
    offsetX -= dimens.arrowLength + dimens.textGap;

    final String nameMore = "";
    paint.getTextBounds(nameMore, 0, 4, textBounds);
    canvas.drawText(nameMore, offsetX, y, paint);
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec,
        MeasureSpec.makeMeasureSpec(getResources().getDimensionPixelSize(R.dimen.dip30),
            MeasureSpec.getMode(heightMeasureSpec)));
  }

  /**
   * Called after the data model changes; it either shows and redraws the strip, or hides it and
   * requests a new layout.
   */
  public void refreshVisibility() {
    StockVo vo = container.getDataModel();
    Bond3360 bond = vo != null ? vo.getBondVo().getBond3360() : null;
    BondDetailItem item = bond != null ? bond.item : null;
    String bondPublisherName = null;
    if (item != null) {
      bondPublisherName = item.publisherName;
    }
    if (Functions.isBondStock(vo) && !TextUtils.isEmpty(bondPublisherName)) {
      setVisibility(VISIBLE);
      postInvalidate();
    } else {
      setVisibility(GONE);
      requestLayout();
    }
  }

  /**
   * Starts from the base size and lowers it 1 px at a time while the combined width overruns the
   * view: the name, two gaps, the trailing text, one more gap, the chevron and rightPadding. It
   * stops once the size is no more than half the base, so with a base of 36 it never goes below
   * 18. The paint is left at the returned size, which the name drawing then uses.
   */
  private float fitTextSize(float leftX, String name, String more) {
    float textSize = dimens.textSize;
    while (true) {
      paint.setTextSize(textSize);
      float nameRight = leftX + paint.measureText(name);
      float moreLeft = nameRight + dimens.textGap * 2 + paint.measureText(more);
      float rightPos = moreLeft + dimens.textGap + dimens.arrowLength + dimens.rightPadding;
      if (rightPos > getWidth()) {
        textSize -= 1.0f;
        paint.setTextSize(textSize);
        if (textSize > dimens.textSize / 2.0f) {
          continue;
        }
      }
      break;
    }
    return textSize;
  }

  /**
   * Pixel sizes from resources; textGap serves both as the spacing in fitTextSize and as the gap
   * left of the chevron.
   */
  private static class BondPublisherDimens {
    float textSize;
    float strokeWidth;
    float textGap;
    float leftPadding;
    float arrowHalfHeight;
    float arrowLength;
    float rightPadding;

    private BondPublisherDimens(Resources resources) {
      textSize = resources.getDimension(R.dimen.font12);
      strokeWidth = resources.getDimension(R.dimen.dip1);
      leftPadding = resources.getDimension(R.dimen.dip9);
      rightPadding = resources.getDimension(R.dimen.dip15);
      arrowHalfHeight = resources.getDimension(R.dimen.dip9);
      arrowLength = resources.getDimension(R.dimen.dip6);
      textGap = resources.getDimension(R.dimen.dip10);
    }
  }

  private static class BondPublisherColors {
    int textColor = 0xff999999;

    BondPublisherColors() {
    }

    BondPublisherColors(int textColor, int todo) {
      this.textColor = textColor;
    }
  }
}

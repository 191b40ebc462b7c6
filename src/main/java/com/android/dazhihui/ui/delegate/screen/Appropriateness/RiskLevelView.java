/*
 * Draws a risk gauge: a 280-degree gradient ring open at the bottom, level names placed around it,
 * a row of small dots just inside, and a needle pointing at the current level, with the result and
 * score text in the middle. setLevels computes the centre percentage of each level. It then
 * animates the shared position field from 0 to the chosen level, storing each frame's value and
 * invalidating. onDraw runs drawDial first, which caches size, radius and centre on the first
 * frame that has a width. drawResult then reads that cached geometry, and it draws nothing until
 * the cache exists. Percentages 0–100 map to angles at 2.8 degrees per percent, with 50 at the
 * top.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;

import java.math.BigDecimal;

public class RiskLevelView extends View
{
  private ValueAnimator animator;
  private Path arrowPath;
  private int arrowOffset;
  private int arrowColor;
  private int arrowSize;
  private int bgColor;
  private int centerDotRadius;
  private int centerX;
  private int centerY;
  private String level;
  private String[] levels;
  /**
   * Centre of each level's equal slice as a percentage, same length and order as levels.
   */
  private float[] levelPositions;
  private int outerLeftColor;
  private int outerMiddleColor;
  private int outerRightColor;
  private Paint paint;
  /**
   * Needle value as a percentage; written by each animation frame and read by drawResult to
   * compute the needle angle.
   */
  private float position;
  private int radius;
  private int scaleColor;
  private int scaleTextColor;
  private int scaleTextSize;
  private String score;
  private int scoreTextSize;
  private int smallTextSize;
  private int spacing;
  private int strokeWidth;
  private int whiteColor;
  private int dotRadius;
  private int paddingLeft;
  private int paddingTop;
  private int paddingRight;
  private int paddingBottom;
  /**
   * viewHeight and viewWidth double as the "geometry cached" flag: both stay zero until drawDial
   * first runs with a non-zero width.
   */
  private int viewHeight;
  private int viewWidth;

  public RiskLevelView(Context context)
  {
    super(context);
    this.paint = new Paint();
    initStyle();
  }

  public RiskLevelView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.paint = new Paint();
    initStyle();
  }

  private void drawDial(Canvas canvas)
  {
    // Before layout there is nothing to measure; drawResult also checks viewWidth, so neither
    // method draws anything yet.
    if (getWidth() == 0) {
        return;

    }if (viewWidth == 0) {
      // Runs only while viewWidth is still zero, so these values are read once and reused by every
      // later frame.
      viewHeight =  getHeight();
      viewWidth = getWidth();
      paddingLeft = getPaddingLeft();
      paddingRight = getPaddingRight();
      paddingTop = getPaddingTop();
      paddingBottom = getPaddingBottom();
      // The radius comes from the smaller content side, less a full stroke width on each side.
      // Example: 400x300 with no padding and a 30 px stroke takes the height branch: (300-60)/2 =
      // 120.
      if (viewHeight - paddingTop - paddingBottom <= viewWidth - paddingLeft - paddingRight) {
        this.radius = (viewHeight - paddingTop - paddingBottom - this.strokeWidth * 2) / 2;
      } else {
        this.radius = (viewWidth - paddingLeft - paddingRight - this.strokeWidth * 2) / 2;
      }
      // The centre sits one radius above the content bottom, so the ring's open part faces down.
      // In the 400x300 example the centre is (200, 180).
      this.centerX = (viewWidth - paddingLeft - paddingRight) / 2;
      this.centerY = (viewHeight - paddingTop - paddingBottom - this.radius);
    }
    this.paint.setAntiAlias(true);
    this.paint.setStyle(Paint.Style.STROKE);
    this.paint.setStrokeWidth(this.strokeWidth);
    // The bounds follow the stroke's centre line, so the stroke extends half its width on either
    // side of the radius.
    RectF arcRect = new RectF(this.centerX - this.radius, this.centerY - this.radius, this.centerX + this.radius, this.centerY + this.radius);
    // 280-degree gradient ring with an 80-degree gap at the bottom
    canvas.rotate(50.0F, this.centerX, this.centerY);
    // With alpha 0, this arc leaves nothing visible over the 80-degree gap.
    this.paint.setAlpha(0);
    canvas.drawArc(arcRect, 0.0F, 80.0F, false, this.paint);
    this.paint.setAlpha(255);
    // The shader is applied in the rotated frame. The stop 0.223 of 360 is about 80 degrees, so
    // the left colour begins where the visible arc begins. The middle colour lands at 288 degrees
    // and the right colour at the ring's end.
    this.paint.setShader(new SweepGradient(this.centerX, this.centerY, new int[] { outerLeftColor, outerMiddleColor, outerRightColor }, new float[] { 0.223F, 0.8F, 1.0F }));
    // Angles count clockwise from 3 o'clock. With the 50-degree rotation, the arc runs from 130 to
    // 410 (that is, 50) degrees on screen: from lower left, over the top, to lower right.
    canvas.drawArc(arcRect, 80.0F, 280.0F, false, this.paint);
    this.paint.setShader(null);
    canvas.rotate(-50.0F, this.centerX, this.centerY);
    // After undoing the 50, a further -140 moves the top point to 130 degrees, the ring's start,
    // where the next circle rounds the cap.
    canvas.rotate(-140.0F, this.centerX, this.centerY);
    this.paint.setStrokeWidth(getResources().getDimension(R.dimen.dip1));
    this.paint.setStyle(Paint.Style.FILL);
    this.paint.setTextAlign(Paint.Align.CENTER);
    this.paint.setColor(outerLeftColor);
    canvas.drawCircle(this.centerX, this.centerY - this.radius, this.strokeWidth / 2, this.paint);
    // An extra -80 moves the top point to 50 degrees, the ring's end, for the right-colour cap.
    canvas.rotate(-80.0F, this.centerX, this.centerY);
    this.paint.setColor(outerRightColor);
    canvas.drawCircle(this.centerX, this.centerY - this.radius, this.strokeWidth / 2, this.paint);
    // The rotations now total -360, so the canvas is back at its original orientation. The early
    // return below relies on this.
    canvas.rotate(-140.0F, this.centerX, this.centerY);
    canvas.save();
    canvas.restore();
    // Labels, dots and the needle need setLevels to have run.
    if ((this.levels == null) || (this.levels.length == 0)) {
        return;
    }
    int labelHeight = DrawUtils.getTextHeight("100", this.scaleTextSize);
    // degrees of the dial per percent
    float degreesPerPercent = Functions.divide("280", "100").floatValue();
    float lastRotation = 0.0F;
    this.paint.setTextSize(this.scaleTextSize);
    this.paint.setColor(this.scaleTextColor);
    // Start at the dial's left end. Each step rotates by the gap between consecutive positions, so
    // the total rotation for level j is -140 + 2.8 * levelPositions[j]. Example with 5 levels (10,
    // 30, 50, 70, 90): the first step is 28, reaching -112, then 56 per step, reaching -56, 0, 56
    // and 112.
    canvas.rotate(-140.0F, this.centerX, this.centerY);
    int j = 0;
    while (j < this.levelPositions.length)
    {
      if (j == this.levelPositions.length - 1)
      {
        lastRotation = Functions.multiply(degreesPerPercent + "", this.levelPositions[j] + "").floatValue();
      }
      float rotation;
      if (j == 0) {
        rotation = Functions.multiply(degreesPerPercent + "", this.levelPositions[j] + "").floatValue();
      } else {
        rotation = Functions.multiply(degreesPerPercent + "", (this.levelPositions[j] - this.levelPositions[(j - 1)]) + "").floatValue();
      }
      canvas.rotate(rotation, this.centerX, this.centerY);
      this.paint.setTextAlign(Paint.Align.CENTER);
      // Each label's baseline sits one spacing plus one text height inside the ring's inner edge.
      canvas.drawText(this.levels[j], this.centerX, this.centerY - this.radius + this.strokeWidth / 2 + this.spacing + labelHeight, this.paint);
      j++;
    }
    // The per-level deltas sum to lastRotation, so these two turns return the canvas to its
    // original orientation.
    canvas.rotate(140.0F, this.centerX, this.centerY);
    canvas.rotate(-lastRotation, this.centerX, this.centerY);
    this.paint.setColor(this.scaleColor);
    // The dot row sits one more spacing below the labels; this first dot is at the top.
    canvas.drawCircle(this.centerX, labelHeight + (this.centerY - this.radius + this.strokeWidth / 2) + this.spacing * 2 + this.dotRadius, this.dotRadius, this.paint);
    j = 0;
    // Runs 29 times, rotating -5 before each dot, so dots go from 5 to 145 degrees left of the top
    // and the canvas ends at -145.
    while (j <= 140)
    {
      canvas.rotate(-5.0F, this.centerX, this.centerY);
      j += 5;
      canvas.drawCircle(this.centerX, labelHeight + (this.centerY - this.radius + this.strokeWidth / 2) + this.spacing * 2 + this.dotRadius, this.dotRadius, this.paint);
    }
    // Adding 140 leaves -5, so the next loop's first +5 step draws on the top position again, then
    // continues to 140 degrees right.
    canvas.rotate(140.0F, this.centerX, this.centerY);
    j = 0;
    while (j <= 140)
    {
      canvas.rotate(5.0F, this.centerX, this.centerY);
      j += 5;
      canvas.drawCircle(this.centerX, labelHeight + (this.centerY - this.radius + this.strokeWidth / 2) + this.spacing * 2 + this.dotRadius, this.dotRadius, this.paint);
    }
    // Turns the canvas back to its original orientation after the second loop ends at +140.
    canvas.rotate(-140.0F, this.centerX, this.centerY);

    canvas.save();
    canvas.restore();
  }

  /**
   * Animates from 0 to target over one second; each frame copies the animated value into position
   * and redraws, so the needle sweeps up from the dial's left end.
   */
  private void setAnimator(float target)
  {
    this.animator = ValueAnimator.ofFloat(new float[] { 0.0F, target });
    this.animator.setDuration(1000L);
    this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
    {
      @Override
      public void onAnimationUpdate(ValueAnimator animation)
      {
        RiskLevelView.this.setMyPostion(new BigDecimal(RiskLevelView.this.animator.getAnimatedValue().toString()).floatValue());
      }
    });
    this.animator.start();
  }

  private void setMyPostion(float value)
  {
    this.position = value;
    invalidate();
  }

  /**
   * Loads sizes and colours from resources; both constructors call this after creating the paint.
   */
  private void initStyle()
  {
    this.arrowPath = new Path();
    this.strokeWidth = getResources().getDimensionPixelOffset(R.dimen.dip15);
    this.arrowSize = getResources().getDimensionPixelOffset(R.dimen.dip5);
    getResources().getColor(R.color.bule_color);
    getResources().getColor(R.color.red);
    this.whiteColor = getResources().getColor(R.color.white);
    this.scaleColor = getResources().getColor(R.color.scale_color);
    this.scaleTextColor = getResources().getColor(R.color.scale_text_color);
    this.outerLeftColor = getResources().getColor(R.color.outer_ring_left);
    this.outerMiddleColor = getResources().getColor(R.color.outer_ring_middle);
    this.outerRightColor = getResources().getColor(R.color.outer_ring_right);
    this.dotRadius = getResources().getDimensionPixelOffset(R.dimen.dip1);
    this.spacing = getResources().getDimensionPixelOffset(R.dimen.dip6);
    this.arrowColor = getResources().getColor(R.color.level_view_arrow);
    this.arrowOffset = getResources().getDimensionPixelOffset(R.dimen.dip18);
    this.centerDotRadius = getResources().getDimensionPixelOffset(R.dimen.dip2);
    this.bgColor = getResources().getColor(R.color.level_view_bg);
    this.scaleTextSize = getResources().getDimensionPixelSize(R.dimen.font_smaller);
    this.scoreTextSize = getResources().getDimensionPixelSize(R.dimen.font_28sp);
    this.smallTextSize = getResources().getDimensionPixelSize(R.dimen.font_smaller);
  }

  /**
   * The order matters: drawDial caches the geometry drawResult uses and leaves the canvas
   * unrotated.
   */
  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    drawDial(canvas);
    drawResult(canvas);
  }

  /**
   * levelNames and currentLevel must be non-null, because currentLevel.equals runs on every name.
   */
  public void setLevels(String[] levelNames, String currentLevel)
  {
    this.position = 0.0F;
    this.level = currentLevel;
    this.levels = levelNames;
    this.levelPositions = new float[levelNames.length];
    // step is 100 divided by the number of levels; each level gets the centre of its slice.
    // Example with 4 levels: step 25, positions 12.5, 37.5, 62.5, 87.5.
    float step = Functions.divide("100", levelNames.length + "").floatValue();
    for (int i = 0;;)
    {
      // Reached once every position is filled. A match can never leave position at 0, since the
      // smallest centre is step/2.
      if (i >= levelNames.length)
      {
        // no exact match: fall back to comparing the first two characters
        if (this.position == 0.0F)
        {
          i = 0;
          String levelPrefix;
          String namePrefix;
          for (;;)
          {
            if (i >= levelNames.length)
            {
              // With no prefix match either, the needle animates to 0, the dial's left end.
              setAnimator(this.position);
              return;
            }
            // A string shorter than two characters is compared whole. The first prefix match
            // breaks the loop, whereas among exact matches above the last one wins.
            if (this.level.length() < 2) {
                levelPrefix = this.level;
            } else {
                levelPrefix = this.level.substring(0, 2);
            }
            if (levelNames[i].length() < 2) {
                namePrefix = levelNames[i];
            } else {
                namePrefix = levelNames[i].substring(0, 2);
            }
            if (levelPrefix.equals(namePrefix)) {
              break;
            }
            i += 1;
          }
          this.position = this.levelPositions[i];
        }
        setAnimator(this.position);
        return;
      }
      float offset = (float)i * step;
      this.levelPositions[i] = (offset + step / 2.0F);
      if (this.level.equals(levelNames[i])) {
        this.position = this.levelPositions[i];
      }
      i += 1;
    }
  }

  /**
   * Changes only the centre text; the needle keeps its position.
   */
  public void setMyLevel(String level)
  {
    this.level = level;
    invalidate();
  }

  public void setMyScore(String score)
  {
    this.score = score;
    invalidate();
  }

  /**
   * Draws nothing until drawDial has cached the geometry.
   */
  private void drawResult(Canvas canvas) {
    if (getWidth() == 0 || viewWidth == 0) {
      return;
    } else {
      paint.setTextSize(smallTextSize);
      paint.setColor(whiteColor);
      int level_score_Height = DrawUtils.getTextHeight(this.level, this.scoreTextSize);
      if ((level != null) && (level.length() > 0))
      {
        // The title sits half the level text's height plus one spacing above the centre.
        canvas.drawText("测评结果", centerX, centerY - (level_score_Height / 2) - spacing, paint);
        // The size is reset every frame, so the shrink below always starts again from the full
        // size.
        scoreTextSize = getResources().getDimensionPixelSize(R.dimen.font_28sp);

        // shrink the level text until it fits inside the ring
        int maxTextWidth = 2 * (radius - strokeWidth / 2 - DrawUtils.getTextHeight("100", scaleTextSize) - spacing * 3 - dotRadius * 2 - arrowOffset - arrowSize);
        // Steps down 1 px at a time, never below 1, until the level text is narrower than the
        // space inside the ring less the labels, three spacings, the dot row and the needle.
        while (scoreTextSize > 1 && DrawUtils.getTextWidthAtSize(level, scoreTextSize) >= maxTextWidth) {
          this.scoreTextSize -= 1;
        }
        paint.setTextSize(scoreTextSize);
        level_score_Height = DrawUtils.getTextHeight(this.level, this.scoreTextSize);
        // Baseline at centre plus half the text height centres the level text on the dial centre.
        canvas.drawText(this.level, centerX, centerY + level_score_Height / 2, this.paint);
      }
      if ((this.score != null) && (this.score.length() > 0))
      {
        this.paint.setTextSize(this.smallTextSize);
        int scoreHeight = DrawUtils.getTextHeight(this.level, this.smallTextSize);
        // The score line goes one spacing plus its own height below the level text.
        canvas.drawText("测评分数：" + this.score, this.centerX, this.centerY + level_score_Height / 2 + scoreHeight + this.spacing, this.paint);
      }
      if ((this.levels == null) || (this.levels.length == 0)) {
        return;
      }
      int scaleTextHeight = DrawUtils.getTextHeight("100", this.scaleTextSize);
      // angle = position/100 * 280 - 140, truncated to an int. Examples: 50 gives 0 (top), 10
      // gives -112, 0 gives -140.
      int angle = (int)Functions.multiply(Functions.divide(this.position + "", "100").toString(), "280").floatValue() - 140;
      this.paint.setColor(this.arrowColor);
      canvas.rotate(angle, this.centerX, this.centerY);
      // Drawn pointing up in the rotated frame: a circle of arrowSize at the needle's base, and a
      // triangle whose apex reaches the inside of the dot row, arrowOffset - arrowSize further
      // out.
      canvas.drawCircle(this.centerX, scaleTextHeight + (this.centerY - this.radius + this.strokeWidth / 2) + this.spacing * 3 + this.dotRadius * 2 + this.arrowOffset - this.arrowSize, this.arrowSize, this.paint);
      this.arrowPath.moveTo(this.centerX - this.arrowSize, scaleTextHeight + (this.centerY - this.radius + this.strokeWidth / 2) + this.spacing * 3 + this.dotRadius * 2 + this.arrowOffset - this.arrowSize);
      this.arrowPath.lineTo(this.centerX, scaleTextHeight + (this.centerY - this.radius + this.strokeWidth / 2) + this.spacing * 3 + this.dotRadius * 2);
      this.arrowPath.lineTo(this.centerX + this.arrowSize, scaleTextHeight + (this.centerY - this.radius + this.strokeWidth / 2) + this.spacing * 3 + this.dotRadius * 2 + this.arrowOffset - this.arrowSize);
      this.arrowPath.lineTo(this.centerX - this.arrowSize, scaleTextHeight + (this.centerY - this.radius + this.strokeWidth / 2) + this.spacing * 3 + this.dotRadius * 2 + this.arrowOffset - this.arrowSize);
      canvas.drawPath(this.arrowPath, this.paint);
      this.paint.setColor(this.bgColor);
      // A background-coloured dot over the base circle gives the needle a hollow hub.
      canvas.drawCircle(this.centerX, scaleTextHeight + (this.centerY - this.radius + this.strokeWidth / 2) + this.spacing * 3 + this.dotRadius * 2 + this.arrowOffset - this.arrowSize, this.centerDotRadius, this.paint);
      // Undoes the needle rotation so the canvas ends in its original orientation.
      canvas.rotate(-angle, this.centerX, this.centerY);
    }
  }
}

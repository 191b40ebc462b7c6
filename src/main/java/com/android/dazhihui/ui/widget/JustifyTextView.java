/*
 * Draws a TextView's text itself, line by line from its text layout, and stretches lines other
 * than the last to the view width unless they end in a newline. onDraw measures each line and
 * either draws it plainly or passes it to drawJustifiedLine, which places characters one at a time
 * with equal extra spacing. The baseline and viewWidth fields are set by onDraw and read by
 * drawJustifiedLine, so that method only works when onDraw calls it.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class JustifyTextView extends TextView {
   /**
    * Baseline y of the line being drawn; it starts at the text size and grows by one line height
    * per line.
    */
   private int baseline;
   private int viewWidth;

   public JustifyTextView(Context context) {
      super(context);
   }

   public JustifyTextView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public JustifyTextView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }

   /**
    * Spreads the leftover width, view width minus lineWidth, evenly after each character;
    * lineWidth is measured over the whole line, indent included.
    */
   private void drawJustifiedLine(Canvas canvas, int lineStart, String line, float lineWidth) {
      boolean indented = this.hasIndent(lineStart, line);
      float x = 0.0F;
      String text;
      if(indented) {
         canvas.drawText(" ", 0.0F, (float)this.baseline, this.getPaint());
         x = 0.0F + StaticLayout.getDesiredWidth(" ", this.getPaint());
         // Only the space drawn above is dropped here; the second space and the rest of the
         // line follow it.
         text = line.substring(1);
      } else {
         text = line;
      }

      int gapCount = text.length() - 1;
      int index = 0;
      // a leading pair of ideographic spaces is drawn as one block
      if(text.length() > 2 && text.charAt(0) == '\u3000' && text.charAt(1) == '\u3000') {
         index = 2;
         String prefix = text.substring(0, 2);
         float prefixWidth = StaticLayout.getDesiredWidth(prefix, this.getPaint());
         canvas.drawText(prefix, x, (float)this.baseline, this.getPaint());
         x += prefixWidth;
      }

      float extraSpace = ((float)this.viewWidth - lineWidth) / (float)gapCount;

      while(index < text.length()) {
         String character = String.valueOf(text.charAt(index));
         float charWidth = StaticLayout.getDesiredWidth(character, this.getPaint());
         canvas.drawText(character, x, (float)this.baseline, this.getPaint());
         x += charWidth + extraSpace;
         ++index;
      }

   }

   /**
    * True for a line of more than three characters that starts with two spaces; lineStart is not
    * read.
    */
   private boolean hasIndent(int lineStart, String line) {
      boolean result;
      if(line.length() > 3 && line.charAt(0) == 32 && line.charAt(1) == 32) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   /**
    * A line qualifies when it is non-empty and does not end in a newline, so the end of a
    * paragraph keeps its natural spacing.
    */
   private boolean isJustifiable(String line) {
      boolean result;
      if(line != null && line.length() != 0 && line.charAt(line.length() - 1) != 10) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   @Override
   protected void onDraw(Canvas canvas) {
      Layout layout = this.getLayout();
      if(layout == null) {
         super.onDraw(canvas);
      } else {
         TextPaint paint = this.getPaint();
         paint.setColor(this.getCurrentTextColor());
         paint.drawableState = this.getDrawableState();
         this.viewWidth = this.getMeasuredWidth();
         String content = this.getText().toString();
         this.baseline = 0;
         // The first baseline sits one text size below the top; padding is not added.
         this.baseline = (int)((float)this.baseline + this.getTextSize());
         Paint.FontMetrics fontMetrics = paint.getFontMetrics();
         int textHeight = (int)Math.ceil((double)(fontMetrics.descent - fontMetrics.ascent));
         // Example: a descent-to-ascent span of 20 px, multiplier 1.2 and add 4 give 28 px between
         // baselines.
         int lineHeight = (int)((float)textHeight * layout.getSpacingMultiplier() + layout.getSpacingAdd());

         for(int lineIndex = 0; lineIndex < layout.getLineCount(); ++lineIndex) {
            int lineStart = layout.getLineStart(lineIndex);
            int lineEnd = layout.getLineEnd(lineIndex);
            float lineWidth = StaticLayout.getDesiredWidth(content, lineStart, lineEnd, this.getPaint());
            String line = content.substring(lineStart, lineEnd);
            // The layout's final line is drawn plainly at x 0, as is any line that ends in a
            // newline.
            if(lineIndex < layout.getLineCount() - 1) {
               if(this.isJustifiable(line)) {
                  this.drawJustifiedLine(canvas, lineStart, line, lineWidth);
               } else {
                  canvas.drawText(line, 0.0F, (float)this.baseline, paint);
               }
            } else {
               canvas.drawText(line, 0.0F, (float)this.baseline, paint);
            }

            this.baseline += lineHeight;
         }
      }

   }
}

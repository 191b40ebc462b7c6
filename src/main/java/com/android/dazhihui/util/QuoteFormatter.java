/*
 * Static helpers that turn raw quote numbers into display strings and ARGB color ints, and draw
 * short text onto a Canvas. The numbers are mostly fixed-point ints with an implied number of
 * decimals. Many string methods end in formatDecimal, which inserts the decimal point. The
 * percentage methods first call calcChangeRate to get a change in hundredths of a percent. Color
 * methods pick from fixed palettes by the sign of a change, and some also by the current LookFace
 * from AppConfig. The drawing methods write text size, and sometimes color, into the shared
 * DrawUtils.textPaint, and drawTextFitted also passes its shrunk size through a static array, so
 * these settings carry over between calls.
 */
package com.android.dazhihui.util;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;

import java.text.DecimalFormat;

public class QuoteFormatter {
   /**
    * Computed once, when the class is first loaded, as 14 pixels per 480 pixels of screen width
    * with integer division: a width of 1080 gives 15120 / 480 = 31. Both fields use the same
    * formula.
    */
   public static int baseTextSize = AppConfig.getInstance().getScreenWidth() * 14 / 480;
   public static int baseTextSizeAlt = AppConfig.getInstance().getScreenWidth() * 14 / 480;

   // Change of value against base in units of 0.01%, rounded half away from zero.
   public static int calcChangeRate(int value, int base) {
      int rate;
      // A zero value or base yields 0, so a zero base never reaches the division and a zero value
      // never shows as a -100% change.
      if(value != 0 && base != 0) {
         // scaled is the change in millionths of base, that is, units of 0.0001%: value 1050
         // against base 1000 gives 50 * 1000000 / 1000 = 50000.
         long scaled = (value - base) * 1000000L / base;
         int rounding;
         if(scaled >= 0L) {
            rounding = 50;
         } else {
            rounding = -50;
         }

         // Long division truncates toward zero, so adding 50 with the sign of scaled rounds half
         // away from zero when two digits are dropped: 50000 gives 50050 / 100 = 500 (5.00%), and
         // -12350 gives -12400 / 100 = -124.
         rate = (int)((scaled + (long)rounding) / 100L);
      } else {
         rate = 0;
      }

      return rate;
   }

   /**
    * Same computation as calcChangeRate for long inputs; the result is still cast to int in units
    * of 0.01%, and a zero value or base still yields 0.
    */
   public static int calcChangeRateLong(long value, long base) {
      int rate;
      if(value != 0L && base != 0L) {
         long scaled = (value - base) * 1000000L / base;
         int rounding;
         if(scaled >= 0L) {
            rounding = 50;
         } else {
            rounding = -50;
         }

         rate = (int)((scaled + (long)rounding) / 100L);
      } else {
         rate = 0;
      }

      return rate;
   }

   /**
    * Chooses by the sign of change. Only the zero color depends on the look face, with one value
    * for WHITE and another for every other face; the positive and negative colors are the same in
    * both.
    */
   private static int changeColor(long change) {
      int color;
      if(AppConfig.getInstance().getLookFace() == LookFace.WHITE) {
         if(change == 0L) {
            color = -14540254;
         } else if(change > 0L) {
            color = -1099463;
         } else {
            color = -14767026;
         }
      } else if(change == 0L) {
         color = -5588527;
      } else if(change > 0L) {
         color = -1099463;
      } else {
         color = -14767026;
      }

      return color;
   }

   /**
    * Unlike changeColor, a zero in either argument, not only a zero change, selects the neutral
    * color, and that neutral color depends on whether the look face is BLACK. Nonzero changes use
    * the same pair of colors as signColor.
    */
   public static int changeColorBySign(int value, int change) {
      int color;
      if(value != 0 && change != 0) {
         if(change > 0) {
            color = -1099463;
         } else {
            color = -11753174;
         }
      } else if(AppConfig.getInstance().getLookFace() == LookFace.BLACK) {
         color = -3552292;
      } else {
         color = -11184811;
      }

      return color;
   }

   public static int changeColorBySignLong(long value, long change) {
      int color;
      if(value != 0L && change != 0L) {
         if(change > 0L) {
            color = -1099463;
         } else {
            color = -11753174;
         }
      } else if(AppConfig.getInstance().getLookFace() == LookFace.BLACK) {
         color = -3552292;
      } else {
         color = -11184811;
      }

      return color;
   }

   public static int changeColorFromInt(int change) {
      return changeColor((long)change);
   }

   /**
    * Fixed three-way palette by sign, independent of the look face; diffRateColor feeds it a
    * difference.
    */
   public static int colorTint(int change) {
      int color;
      if(change == 0) {
         color = -13421773;
      } else if(change > 0) {
         color = -1900544;
      } else {
         color = -13070532;
      }

      return color;
   }

   // Pads the integer parts of both decimal strings to the same length and colors by their order.
   public static int compareDecimalStringsColor(String first, String second) {
      if(first != null && second != null) {
         int firstDot = first.indexOf(".");
         int secondDot = second.indexOf(".");
         if(firstDot == -1) {
            firstDot = first.length();
         }

         if(secondDot == -1) {
            secondDot = second.length();
         }

         // max is the longer integer-part length. Prefixing zeros until both integer parts reach
         // it lets String.compareTo order digit strings by value, so "9.5" becomes "09.5" and
         // compares below "10.25".
         int max = Math.max(firstDot, secondDot);
         for(; firstDot < max; firstDot++) {
            first = "0" + first;
         }

         for(; secondDot < max; secondDot++) {
            second = "0" + second;
         }

         // signedColor uses only the sign of the compareTo result.
         return signedColor(first.compareTo(second));
      }

      // A null on either side gives the same color as equal strings.
      return signedColor(0);
   }

   /**
    * Joins the three numbers as decimal text, padding any part below 10 with one leading zero, and
    * parses the result: year 12, month 3 and day 4 give "120304", so 120304.
    */
   public static int dateToInt(int year, int month, int day) {
      try {
         StringBuffer buffer = new StringBuffer();
         Object part;
         if(year < 10) {
            part = "0" + year;
         } else {
            part = Integer.valueOf(year);
         }

         buffer = buffer.append(part);
         if(month < 10) {
            part = "0" + month;
         } else {
            part = Integer.valueOf(month);
         }

         buffer = buffer.append(part);
         if(day < 10) {
            part = "0" + day;
         } else {
            part = Integer.valueOf(day);
         }

         return Integer.parseInt(buffer.append(part).toString());
      } catch (Exception e) {
         // Any parse failure returns 0, for example a negative month, which is below 10 and
         // becomes "0-5", or text too long for an int.
         return 0;
      }
   }

   // The top two bits hold a shift in units of four bits applied to the lower 30 bits.
   public static long decodeShiftedLong(int packed) {
      int shift = packed >>> 30 & 3;
      if(shift == 0) {
         // A zero shift means both top bits are clear, so the int is non-negative and already
         // equals the value.
         return packed;
      }

      // The 30-bit mantissa is shifted left by 4, 8 or 12 bits: 0x40000010 has shift 1 and
      // mantissa 16, giving 16 << 4 = 256.
      return (long)(packed & 1073741823) << shift * 4;
   }

   // Like decodeShiftedLong, with bit 29 marking a negative mantissa.
   public static long decodeSignedLong(int packed) {
      int high = packed >>> 30;
      int shift = high & 3;
      if(shift == 0) {
         if((packed >>> 29 & 1) == 0) {
            return packed;
         }

         // Reached with bit 29 set and high equal to 0, so (high | 12) << 28 sets bits 30 and 31,
         // sign-extending the 30-bit mantissa into a negative int. Negating twice returns that
         // same value, so 0x3FFFFFFF decodes to -1.
         return (~(packed | (high | 12) << 28) + 1 & ~0) * -1;
      }

      long mantissa = 1073741823 & packed;
      // The int 12 << 28 widens to a long with all upper bits set, so OR-ing it sign-extends the
      // mantissa in the same way before the shift: 0x7FFFFFFF has shift 1 and mantissa -1, giving
      // -1 << 4 = -16.
      return ((packed >>> 29 & 1) != 0 ? (~(mantissa | 12 << 28) + 1L & ~0L) * -1L : mantissa) << shift * 4;
   }

   /**
    * The diff color methods share one step: the difference value - base, or 0 when either operand
    * is 0, is passed to a sign-based palette; this one uses signedColor.
    */
   public static int diffColor(int value, int base) {
      if(value != 0 && base != 0) {
         value -= base;
      } else {
         value = 0;
      }

      return signedColor(value);
   }

   /**
    * Takes int operands and widens the difference for changeColor, so the zero color follows the
    * look face.
    */
   public static int diffColorLong(int value, int base) {
      if(value != 0 && base != 0) {
         value -= base;
      } else {
         value = 0;
      }

      return changeColor((long)value);
   }

   /**
    * Long counterpart of diffColorLong, also colored through changeColor.
    */
   public static int diffColorLongAlt(long value, long base) {
      if(value != 0L && base != 0L) {
         value -= base;
      } else {
         value = 0L;
      }

      return changeColor(value);
   }

   /**
    * Colors the difference with the volumeColorInt palette.
    */
   public static int diffColorRaw(int value, int base) {
      if(value != 0 && base != 0) {
         value -= base;
      } else {
         value = 0;
      }

      return volumeColorInt(value);
   }

   /**
    * Colors the difference with colorTint.
    */
   public static int diffRateColor(int value, int base) {
      if(value != 0 && base != 0) {
         value -= base;
      } else {
         value = 0;
      }

      return colorTint(value);
   }

   /**
    * Colors the difference with signColorInt, which has the same three colors as signedColor.
    */
   public static int diffVolumeColor(int value, int base) {
      if(value != 0 && base != 0) {
         value -= base;
      } else {
         value = 0;
      }

      return signColorInt(value);
   }

   /**
    * Long operands, colored through the volumeColor palette.
    */
   public static int diffVolumeColorLong(long value, long base) {
      if(value != 0L && base != 0L) {
         value -= base;
      } else {
         value = 0L;
      }

      return volumeColor(value);
   }

   public static void drawAlignedText(Canvas canvas, String text, int x, int y, int textSize, int flags) {
      // Width is estimated as half the text size per character, not measured. The flags are: 8 for
      // right, 1 for center, 32 to move up a full line, 2 to move up half a line.
      // A null text is replaced by "--" before its width is estimated.
      if(text == null) {
         text = "--";
      }

      // For "12.34" at size 20 the width is 5 * 20 / 2 = 50. The center flag moves x left by 25,
      // and the right flag, which takes precedence, moves it left by 50.
      int width = text.length() * textSize / 2;
      if((flags & 8) == 0) {
         if((flags & 1) != 0) {
            x -= width / 2;
         }
      } else {
         x -= width;
      }

      if((flags & 32) != 0) {
         y -= textSize;
      } else if((flags & 2) != 0) {
         y -= textSize / 2;
      }

      // Only the size is set here, so the text is drawn in whatever color the shared paint already
      // holds, and the new size stays on the paint for later draws.
      DrawUtils.textPaint.setTextSize((float)textSize);
      DrawUtils.drawSubText(text, x, y, Paint.Align.LEFT, canvas);
   }

   /**
    * Sets the color on the shared paint before drawing, then applies the same flags as
    * drawAlignedText to shift x and y.
    */
   public static void drawTextAligned(Canvas canvas, String text, int x, int y, int color, int textSize, int flags) {
      DrawUtils.textPaint.setColor(color);
      // The width comes from DrawUtils.getSmallTextWidth on the original text, before null is
      // replaced by "--" and before the text size below is applied.
      int width = DrawUtils.getSmallTextWidth(text);
      if((flags & 8) == 0) {
         if((flags & 1) != 0) {
            x -= width / 2;
         }
      } else {
         x -= width;
      }

      if((flags & 32) != 0) {
         y -= textSize;
      } else if((flags & 2) != 0) {
         y -= textSize / 2;
      }

      String shown = text;
      if(text == null) {
         shown = "--";
      }

      DrawUtils.textPaint.setTextSize((float)textSize);
      DrawUtils.drawSubText(shown, x, y, Paint.Align.LEFT, canvas);
   }

   /**
    * Instead of shifting x, the horizontal flags become a Paint.Align passed to drawSubText, with
    * 8 (right) checked before 1 (center). The vertical flags move y as in drawAlignedText.
    */
   public static void drawTextAlignedSimple(Canvas canvas, String text, int x, int y, int flags, int textSize) {
      Paint.Align align;
      if((flags & 8) != 0) {
         align = Paint.Align.RIGHT;
      } else if((flags & 1) != 0) {
         align = Paint.Align.CENTER;
      } else {
         align = Paint.Align.LEFT;
      }

      if((flags & 32) != 0) {
         y -= textSize;
      } else if((flags & 2) != 0) {
         y -= textSize / 2;
      }

      DrawUtils.textPaint.setTextSize((float)textSize);
      String shown = text;
      if(text == null) {
         shown = "--";
      }

      // A null text is drawn as "--", while the literal string "null" is drawn as empty text.
      if(shown.equals("null")) {
         text = "";
      } else {
         text = shown;
      }

      DrawUtils.drawSubText(text, x, y, align, canvas);
   }

   // Shrinks the text size until the text fits in 90% of maxWidth.
   public static void drawTextFitted(Canvas canvas, String text, int x, int y, int flags, int textSize, int maxWidth) {
      DrawUtils.textPaint.setTextSize((float)textSize);

      // Each pass lowers the size by one and records it in textSizeHolder until the measured width
      // falls below 0.9 * maxWidth. With maxWidth 100, a text measuring 95 at size 20 is shrunk at
      // least to 19, and further while it still measures 90 or more. The text is measured before
      // any null replacement.
      for(int fittedSize = textSize; DrawUtils.textPaint.measureText(text) >= (float)maxWidth * 0.9F; DrawUtils.textPaint.setTextSize((float)fittedSize)) {
         --fittedSize;
         textSizeHolder[0] = fittedSize;
      }

      // If the loop never ran, the paint still holds textSize; otherwise the last size written in
      // the loop is read back from textSizeHolder.
      int fittedSize = DrawUtils.textPaint.getTextSize() == (float)textSize ? textSize : textSizeHolder[0];
      Paint.Align align = Paint.Align.LEFT;
      if((flags & 8) != 0) {
         align = Paint.Align.RIGHT;
      } else if((flags & 1) != 0) {
         align = Paint.Align.CENTER;
      }

      if((flags & 32) != 0) {
         y -= textSize;
      } else if((flags & 2) == 0) {
         // With no vertical flag, y moves down by half the size reduction: 20 shrunk to 16 adds 2.
         // The upward moves for flags 32 and 2 use the original textSize, not the fitted one.
         y += (textSize - fittedSize) / 2;
      } else {
         y -= textSize / 2;
      }

      String shown = text;
      if(text == null) {
         shown = "--";
      }

      if(shown.equals("null")) {
         text = "";
      } else {
         text = shown;
      }

      DrawUtils.drawSubText(text, x, y, align, canvas);
   }

   /**
    * One-element static holder shared by every call of drawTextFitted; it only carries the loop's
    * last size to the line after the loop.
    */
   private static final int[] textSizeHolder = new int[1];

   /**
    * The char codes 84 and 67 are 'T' and 'C'. For those types, the test first != second || first
    * == 0 is the exact opposite of the first == second && second != 0 test in formatMarketCategory
    * and formatMatchedValue, so for a given pair at most one side shows a number. Here second is
    * shown, or fallback when second is 0, and a 0 still prints as "--".
    */
   public static String formatCharCategoryAlt(char type, int first, int second, int decimals, int fallback) {
      String text;
      if((type == 84 || type == 67) && (first != second || first == 0)) {
         if(second == 0) {
            text = formatPlainNumber(fallback, decimals);
         } else {
            text = formatPlainNumber(second, decimals);
         }
      } else {
         text = "--";
      }

      return text;
   }

   /**
    * 66 and 67 are 'B' and 'C'. For those types the int is printed as is, with 0 shown as "0"
    * rather than "--".
    */
   public static String formatCharInt(char type, int value) {
      String text;
      if(type == 66 || type == 67) {
         text = "" + value;
      } else {
         text = "--";
      }

      return text;
   }

   /**
    * Same mapping as formatCharInt.
    */
   public static String formatCharIntB(char type, int value) {
      String text;
      if(type == 66 || type == 67) {
         text = "" + value;
      } else {
         text = "--";
      }

      return text;
   }

   /**
    * For 'B' or 'C' the value goes through formatPlainNumber, so 0 prints as "--" and other values
    * get decimals digits after the point.
    */
   public static String formatCharValue(char type, int value, int decimals) {
      String text;
      if(type == 66 || type == 67) {
         text = formatPlainNumber(value, decimals);
      } else {
         text = "--";
      }

      return text;
   }

   /**
    * Builds year-month-day hour:minute:second, padding every part except the year to two digits:
    * (12, 3, 4, 5, 6, 7) gives "12-03-04 05:06:07". The hour carries the separating space in its
    * own builder.
    */
   public static String formatDateTime(int year, int month, int day, int hour, int minute, int second) {
      try {
         StringBuffer buffer = new StringBuffer().append(year).append("-")
               .append(month < 10 ? (Object)("0" + month) : (Object)Integer.valueOf(month)).append("-")
               .append(day < 10 ? (Object)("0" + day) : (Object)Integer.valueOf(day));
         StringBuilder hourText = new StringBuilder();
         if(hour < 10) {
            hourText.append(" 0");
         } else {
            hourText.append(" ");
         }

         return buffer.append(hourText.append(hour).toString()).append(":")
               .append(minute < 10 ? (Object)("0" + minute) : (Object)Integer.valueOf(minute)).append(":")
               .append(second < 10 ? (Object)("0" + second) : (Object)Integer.valueOf(second)).toString();
      } catch (Exception e) {
         // Any exception yields an empty string.
         return "";
      }
   }

   /**
    * Treats value as a fixed-point number with decimals digits after the point and inserts the
    * point into its decimal digits.
    */
   public static String formatDecimal(int value, int decimals) {
      String digits;
      // Left-pads the digits with zeros until they are longer than decimals, so at least one digit
      // stays before the point: 5 with 2 decimals becomes "005" and then "0.05".
      for(digits = String.valueOf(Math.abs(value)); digits.length() <= decimals; digits = "0" + digits) {
         ;
      }

      String text = digits;
      if(value < 0) {
         text = "-" + digits;
      }

      if(decimals <= 0) {
         return text;
      } else {
         int length = text.length();
         // The split happens after the sign is added and counts decimals from the right: -1234
         // with 2 decimals gives "-12" and "34", so "-12.34".
         digits = text.substring(0, text.length() - decimals);
         return digits + "." + text.substring(length - decimals);
      }
   }

   /**
    * Shows the difference only when both operands are nonzero. A nonzero pair with equal values
    * still prints a zero, such as "0.00" with 2 decimals.
    */
   public static String formatDiff(int value, int base, int decimals) {
      return value != 0 && base != 0?"" + formatDecimal(value - base, decimals):"--";
   }

   /**
    * Unlike formatDiff, the operands are not checked; only a zero difference gives "--".
    */
   public static String formatDiffStrict(int value, int base, int decimals) {
      int diff = value - base;
      String text;
      if(diff == 0) {
         text = "--";
      } else {
         text = "" + formatDecimal(diff, decimals);
      }

      return text;
   }

   /**
    * decimals 1 and 2 get one or two fixed fraction digits; any other count, including 3, gets
    * none. DecimalFormat rounds half to even by default, so 2.5 with 0 decimals gives "2".
    */
   public static String formatDouble(double value, int decimals) {
      DecimalFormat format = new DecimalFormat();
      if(decimals == 1) {
         format.applyPattern("0.0");
      } else if(decimals == 2) {
         format.applyPattern("0.00");
      } else {
         format.applyPattern("0");
      }

      return format.format(value);
   }

   /**
    * Same layout as formatDecimal, except that 0 shows as "--".
    */
   public static String formatFixedDecimal(int value, int decimals) {
      String text;
      if(value == 0) {
         text = "--";
      } else {
         String digits;
         for(digits = String.valueOf(Math.abs(value)); digits.length() <= decimals; digits = "0" + digits) {
            ;
         }

         text = digits;
         if(value < 0) {
            // Math.abs(Integer.MIN_VALUE) is still negative, so its digits already start with "-",
            // and adding another sign is skipped.
            if(value != Integer.MIN_VALUE) {
               text = "-" + digits;
            }
         }

         if(decimals > 0) {
            text = text.substring(0, text.length() - decimals) + "." + text.substring(text.length() - decimals);
         }
      }

      return text;
   }

   /**
    * Zero gets a literal string whose digit count depends only on decimals: 1 gives "0.0", 2 gives
    * "0.00", and every other count, including 0 or 4, gives "0.000". Nonzero values go through
    * formatDecimal with decimals as given.
    */
   public static String formatFixedDigits(int value, int decimals) {
      String text;
      if(decimals == 1) {
         if(value == 0) {
            text = "0.0";
         } else {
            text = formatDecimal(value, decimals);
         }
      } else if(decimals == 2) {
         if(value == 0) {
            text = "0.00";
         } else {
            text = formatDecimal(value, decimals);
         }
      } else if(value == 0) {
         text = "0.000";
      } else {
         text = formatDecimal(value, decimals);
      }

      return text;
   }

   /**
    * Long counterpart of formatDecimal. Zero keeps its padded digits, so 0 with 2 decimals gives
    * "0.00".
    */
   public static String formatFixedLong(long value, int decimals) {
      String digits;
      for(digits = String.valueOf(Math.abs(value)); digits.length() <= decimals; digits = "0" + digits) {
         ;
      }

      String text = digits;
      if(value < 0L) {
         text = "-" + digits;
      }

      if(decimals <= 0) {
         digits = text;
      } else {
         digits = text.substring(0, text.length() - decimals) + "." + text.substring(text.length() - decimals);
      }

      return digits;
   }

   /**
    * Same as formatFixedLong, except that 0 shows as "--".
    */
   public static String formatFixedLongOrDash(long value, int decimals) {
      return value == 0L ? "--" : formatFixedLong(value, decimals);
   }

   /**
    * Counts 3 and 1 have their own patterns, and every other count, including 0, gives two
    * fraction digits. The leading # signs add no grouping.
    */
   public static String formatFloat(float value, int decimals) {
      String pattern;
      if(decimals == 3) {
         pattern = "###0.000";
      } else if(decimals == 1) {
         pattern = "###0.0";
      } else {
         pattern = "###0.00";
      }

      return String.valueOf((new DecimalFormat(pattern)).format((double)value));
   }

   /**
    * When scaled, the string is multiplied by 100 through Functions.multiply, and the long result
    * is formatted by FormatModeManager.formatLongValue. Otherwise the input is returned unchanged,
    * null included.
    */
   public static String formatFromString(String value, boolean scaled) {
      String text;
      if(scaled) {
         text = FormatModeManager.formatLongValue(Functions.multiply(value, "100").longValue());
      } else {
         text = value;
      }

      return text;
   }

   /**
    * Zero shows as "--", every other value as plain decimal text.
    */
   public static String formatIntOrDash(int value) {
      String text;
      if(value == 0) {
         text = "--";
      } else {
         text = String.valueOf(value);
      }

      return text;
   }

   /**
    * Bands by magnitude. Below 10^4, negatives included, the value is a rounded whole number. From
    * 10^4 to 10^6 it is divided by 10^4 with two decimals, to 10^7 with one, and to 10^8 with
    * none, each followed by the first suffix. From 10^8 it is divided by 10^8 with two, one or no
    * decimals as the digit count is under 11, exactly 11, or more, followed by the second suffix.
    * 1234567 lies in the one-decimal band: 123.4567 becomes "123.5".
    */
   public static String formatLargeAmount(long value) {
      String digits = String.valueOf(value);
      String text;
      if(value < 10000L) {
         text = formatDouble((double)value, 0);
      } else if(value >= 10000L && value < 1000000L) {
         text = formatDouble((double)value / 10000.0D, 2) + "万";
      } else if(value >= 1000000L && value < 10000000L) {
         text = formatDouble((double)value / 10000.0D, 1) + "万";
      } else if(value >= 10000000L && value < 100000000L) {
         text = formatDouble((double)value / 10000.0D, 0) + "万";
      } else if(value >= 100000000L && digits.length() < 11) {
         text = formatDouble((double)value / 1.0E8D, 2) + "亿";
      } else if(digits.length() >= 11 && digits.length() < 12) {
         text = formatDouble((double)value / 1.0E8D, 1) + "亿";
      } else {
         text = formatDouble((double)value / 1.0E8D, 0) + "亿";
      }

      return text;
   }

   /**
    * Uses the same bands as formatLargeAmount on a float.
    */
   public static String formatLargeFloat(float value) {
      // Float.toString gives scientific notation from 10^7 up, so for the bands from 10^8 digits
      // holds text like "1.5E10", and its length, not the number of digits, picks the branch.
      String digits = String.valueOf(value);
      String text;
      if(value < 10000.0F) {
         text = formatDouble((double)value, 0);
      } else if(value >= 10000.0F && value < 1000000.0F) {
         text = formatDouble((double)value / 10000.0D, 2) + "万";
      } else if(value >= 1000000.0F && value < 1.0E7F) {
         text = formatDouble((double)value / 10000.0D, 1) + "万";
      } else if(value >= 1.0E7F && value < 1.0E8F) {
         text = formatDouble((double)value / 10000.0D, 0) + "万";
      } else if(value >= 1.0E8F && digits.length() < 11) {
         text = formatDouble((double)value / 1.0E8D, 2) + "亿";
      } else if(digits.length() >= 11 && digits.length() < 12) {
         text = formatDouble((double)value / 1.0E8D, 1) + "亿";
      } else {
         text = formatDouble((double)value / 1.0E8D, 0) + "亿";
      }

      return text;
   }

   /**
    * Maps layer codes 1, 2 and 3 to fixed labels; any other code gives "--".
    */
   public static String formatLayerName(int layer) {
      if(layer == 1) {
         return "\u57fa\u7840\u5c42";
      }

      if(layer == 2) {
         return "\u521b\u65b0\u5c42";
      }

      if(layer == 3) {
         return "\u7cbe\u9009\u5c42";
      }

      return "--";
   }

   /**
    * Bit 9 is tested before bit 10, so a value with both set gets the bit 9 label; with neither
    * set, the third label is returned.
    */
   public static String formatListingStatus(int flags) {
      if((flags >>> 9 & 1) != 0) {
         return "\u9996\u65e5\u6302\u724c";
      }

      if((flags >>> 10 & 1) != 0) {
         return "\u65b0\u589e\u80a1\u7968\u6302\u724c";
      }

      return "\u6b63\u5e38\u72b6\u6001";
   }

   /**
    * Long counterpart of formatIntOrDash.
    */
   public static String formatLongOrDash(long value) {
      String text;
      if(value == 0L) {
         text = "--";
      } else {
         text = String.valueOf(value);
      }

      return text;
   }

   /**
    * For 'T' or 'C' with equal nonzero first and second, formats value through
    * NumberFormatter.formatNumber, or fallback when value is 0; all other inputs give "--".
    */
   public static String formatMarketCategory(char type, int first, int second, int value, int fallback) {
      String text;
      if((type == 84 || type == 67) && first == second && second != 0) {
         if(value == 0) {
            text = NumberFormatter.formatNumber(fallback);
         } else {
            text = NumberFormatter.formatNumber(value);
         }
      } else {
         text = "--";
      }

      return text;
   }

   /**
    * Same logic as formatMarketCategory.
    */
   public static String formatMarketCategoryB(char type, int first, int second, int value, int fallback) {
      String text;
      if((type == 84 || type == 67) && first == second && second != 0) {
         if(value == 0) {
            text = NumberFormatter.formatNumber(fallback);
         } else {
            text = NumberFormatter.formatNumber(value);
         }
      } else {
         text = "--";
      }

      return text;
   }

   /**
    * 'B' and 'C' show value and 'M' (char code 77) shows marketValue, both through
    * formatPlainNumber; any other type gives "--".
    */
   public static String formatMarketCharValue(char type, int marketValue, int value, int decimals) {
      String text;
      if(type != 66 && type != 67) {
         if(type == 77) {
            text = formatPlainNumber(marketValue, decimals);
         } else {
            text = "--";
         }
      } else {
         text = formatPlainNumber(value, decimals);
      }

      return text;
   }

   /**
    * Same logic as formatMarketCharValue.
    */
   public static String formatMarketCharValueB(char type, int marketValue, int value, int decimals) {
      String text;
      if(type != 66 && type != 67) {
         if(type == 77) {
            text = formatPlainNumber(marketValue, decimals);
         } else {
            text = "--";
         }
      } else {
         text = formatPlainNumber(value, decimals);
      }

      return text;
   }

   /**
    * For 'T' or 'C' with equal nonzero first and second, shows that shared value through
    * formatPlainNumber; other inputs give "--".
    */
   public static String formatMatchedValue(char type, int first, int second, int decimals) {
      String text;
      if((type == 84 || type == 67) && second == first && second != 0) {
         text = formatPlainNumber(second, decimals);
      } else {
         text = "--";
      }

      return text;
   }

   /**
    * The sign picks between two prefixes, and a negative amount is negated so
    * Functions.formatAmount is given its magnitude. Zero gives a fixed string instead of calling
    * it.
    */
   public static String formatNetInflow(long amount) {
      String text;
      if(amount > 0L) {
         text = "资金净流入" + Functions.formatAmount(amount);
      } else if(amount < 0L) {
         text = "资金净流出" + Functions.formatAmount(amount * -1L);
      } else {
         text = "资金净流入0万";
      }

      return text;
   }

   /**
    * Same structure as formatNetInflow, with longer prefixes.
    */
   public static String formatNetInflowAmount(long amount) {
      String text;
      if(amount > 0L) {
         text = "资金净流入金额" + Functions.formatAmount(amount);
      } else if(amount < 0L) {
         text = "资金净流出金额" + Functions.formatAmount(amount * -1L);
      } else {
         text = "资金净流入金额0万";
      }

      return text;
   }

   /**
    * Returns a single "-" when either operand is 0 or the difference is 0; otherwise it returns
    * the difference through formatDecimal.
    */
   public static String formatNonZeroDiff(int value, int base, int decimals) {
      if(value != 0 && base != 0) {
         int diff = value - base;
         if(diff != 0) {
            return "" + formatDecimal(diff, decimals);
         }
      }

      return "-";
   }

   /**
    * calcChangeRate yields hundredths of a percent, so two decimals give percent: 1050 against
    * 1000 is 500, shown as "+5.00%". Equal nonzero values give "0.00%" with no sign.
    */
   public static String formatPercentChange(int value, int base) {
      return value != 0 && base != 0?formatSignedInt(calcChangeRate(value, base), 2) + "%":"--";
   }

   /**
    * change is a difference, so base is added back before the rate is taken: change 50 with base
    * 1000 measures 1050 against 1000 and gives "5.00%". A change of -base makes that value 0,
    * which calcChangeRateLong maps to 0, so the result is "0.00%".
    */
   public static String formatPercentLong(long change, long base) {
      String text;
      if(base == 0L) {
         text = "--";
      } else {
         text = formatDecimal(calcChangeRateLong(change + base, base), 2) + "%";
      }

      return text;
   }

   /**
    * Zero gives "-", Integer.MIN_VALUE keeps the empty initial string, and other values are read
    * as hundredths of a percent: 123 gives "1.23%".
    */
   public static String formatPercentOrDash(int value) {
      String text = "";
      if(value == 0) {
         text = "-";
      } else if(value != Integer.MIN_VALUE) {
         text = formatDecimal(value, 2) + "%";
      }

      return text;
   }

   /**
    * Zero is shown as "--"; other values go through formatDecimal.
    */
   public static String formatPlainNumber(int value, int decimals) {
      String text;
      if(value == 0) {
         text = "--";
      } else {
         text = formatDecimal(value, decimals);
      }

      return text;
   }

   /**
    * value is a change already in hundredths of a percent, so measuring 10000 + value against
    * 10000 returns it unchanged: 123 gives (12300 + 50) / 100 = 123 and prints "1.23", with no
    * percent sign.
    */
   public static String formatRateOrDash(int value) {
      String text;
      if(value == 0) {
         text = "--";
      } else {
         text = "" + formatDecimal(calcChangeRate(value + 10000, 10000), 2);
      }

      return text;
   }

   /**
    * A marker of "--" passes through as "--"; otherwise zero gives "0.00" and other values are
    * formatted as in formatRateOrDash. marker must not be null, since equals is called on it.
    */
   public static String formatRateString(int value, String marker) {
      String result = "0.00";
      String text;
      if(marker.equals("--")) {
         text = "--";
      } else {
         if(value == 0) {
            text = "0.00";
         } else {
            text = "" + formatDecimal(calcChangeRate(value + 10000, 10000), 2);
         }

         result = text;
      }

      return marker.equals("--") ? text : result;
   }

   /**
    * Either operand being 0 gives "--"; otherwise change is added back to base. Change 25 on base
    * 500 gives 50000 millionths, rate 500, so the result is "5.00%".
    */
   public static String formatRateWithBase(int change, int base) {
      String text;
      if(base != 0 && change != 0) {
         text = formatDecimal(calcChangeRate(change + base, base), 2) + "%";
      } else {
         text = "--";
      }

      return text;
   }

   /**
    * Here value is the new level, not a change, measured directly against base; the result has two
    * decimals and no percent sign.
    */
   public static String formatRatio(int value, int base) {
      return value != 0 && base != 0?"" + formatDecimal(calcChangeRate(value, base), 2):"--";
   }

   /**
    * Long counterpart of formatRatio.
    */
   public static String formatRatioLong(long value, long base) {
      return value != 0L && base != 0L?"" + formatDecimal(calcChangeRateLong(value, base), 2):"--";
   }

   /**
    * Same as formatRatio, with a percent sign appended.
    */
   public static String formatRatioPercent(int value, int base) {
      String text;
      if(value != 0 && base != 0) {
         text = formatDecimal(calcChangeRate(value, base), 2) + "%";
      } else {
         text = "--";
      }

      return text;
   }

   /**
    * Long counterpart of formatRatioPercent.
    */
   public static String formatRatioPercentLong(long value, long base) {
      return value != 0L && base != 0L?formatDecimal(calcChangeRateLong(value, base), 2) + "%":"--";
   }

   /**
    * Only a zero base gives "--"; a zero change gives "0.00%", unlike formatRateWithBase.
    */
   public static String formatRatioPercentPlus(int change, int base) {
      String text;
      if(base == 0) {
         text = "--";
      } else {
         text = formatDecimal(calcChangeRate(change + base, base), 2) + "%";
      }

      return text;
   }

   /**
    * A zero divisor falls back to 100, so by default the result is value counted in hundreds,
    * rounded.
    */
   public static String formatRoundedHundreds(int value, int divisor) {
      if(divisor == 0) {
         divisor = 100;
      }

      String text;
      if(value == 0) {
         text = "-";
      } else {
         int roundUp;
         // Rounds half up for positive values: 250 / 100 has remainder 50, and 100 >= 100 adds
         // one, giving "3". For negative values the remainder is negative, so they are truncated
         // toward zero: -250 gives "-2".
         if(value % divisor * 2 >= divisor) {
            roundUp = 1;
         } else {
            roundUp = 0;
         }

         text = "" + (value / divisor + roundUp);
      }

      return text;
   }

   public static String formatScaledWithPrecision(long value, int scale, int precision) {
      String digits;
      // Pads as formatDecimal does, so at least one digit remains before the point.
      for(digits = String.valueOf(Math.abs(value)); digits.length() <= scale; digits = "0" + digits) {
         ;
      }

      String text = digits;
      if(value < 0L) {
         text = "-" + digits;
      }

      // A zero value is returned without a decimal point. Other values are cut to
      // precision digits, not rounded: 12345 with scale 3 and precision 2 gives "12.34".
      if(value == 0L) {
         return text;
      }

      int pointIndex = text.length() - scale;
      // end is capped at the text length, so a precision above scale adds no digits. A precision
      // of 0 leaves a trailing point: 12345 with scale 3 gives "12.".
      int end = Math.min(text.length(), text.length() - scale + precision);
      return text.substring(0, pointIndex) + "." + text.substring(pointIndex, end);
   }

   /**
    * Same as formatScaledWithPrecision, except that 0 gives "--" rather than the padded digits,
    * such as "000" for scale 2.
    */
   public static String formatScaledWithPrecisionB(long value, int scale, int precision) {
      String text;
      if(value == 0L) {
         text = "--";
      } else {
         text = formatScaledWithPrecision(value, scale, precision);
      }

      return text;
   }

   /**
    * Like formatDecimal, but with an explicit sign: positive values get "+" and zero gets none.
    * 500 with 2 decimals gives "+5.00", -5 gives "-0.05", and 0 gives "0.00".
    */
   public static String formatSignedInt(int value, int decimals) {
      String digits;
      for(digits = String.valueOf(Math.abs(value)); digits.length() <= decimals; digits = "0" + digits) {
         ;
      }

      String text = digits;
      if(value < 0) {
         text = "-" + digits;
      } else if(value > 0) {
         text = "+" + digits;
      }

      if(decimals <= 0) {
         digits = text;
      } else {
         int length = text.length();
         digits = text.substring(0, text.length() - decimals);
         digits = digits + "." + text.substring(length - decimals);
      }

      return digits;
   }

   /**
    * Signed difference value - base, or "--" when either operand is 0.
    */
   public static String formatSignedIntScaled(int value, int base, int decimals) {
      String text;
      if(value != 0 && base != 0) {
         text = "" + formatSignedInt(value - base, decimals);
      } else {
         text = "--";
      }

      return text;
   }

   /**
    * Maps the trade type letters 'B', 'C', 'M', 'O' and 'T' to labels, and any other letter to
    * "--".
    */
   public static String formatTradeMode(char type) {
      if(type == 'B') {
         return "\u96c6\u5408\u7ade\u4ef7+\u8fde\u7eed\u7ade\u4ef7";
      }

      if(type == 'C') {
         // The labels for 'C', 'M' and 'T' depend on isSupportNewThreeMarketAfterRuleChange from
         // com.android.dazhihui.util.AppConfig. Because the import of
         // com.android.dazhihui.AppConfig shadows that same-package name, it has to be written out
         // in full.
         return com.android.dazhihui.util.AppConfig.isSupportNewThreeMarketAfterRuleChange() ? "\u96c6\u5408\u7ade\u4ef7\u4ea4\u6613" : "\u96c6\u5408\u7ade\u4ef7";
      }

      if(type == 'M') {
         return com.android.dazhihui.util.AppConfig.isSupportNewThreeMarketAfterRuleChange() ? "\u505a\u5e02\u4ea4\u6613" : "\u505a\u5e02\u8f6c\u8ba9";
      }

      if(type == 'O') {
         return "\u5176\u4ed6\u7c7b\u578b";
      }

      if(type == 'T') {
         return com.android.dazhihui.util.AppConfig.isSupportNewThreeMarketAfterRuleChange() ? "\u5927\u5b97\u4ea4\u6613" : "\u534f\u8bae\u8f6c\u8ba9";
      }

      return "--";
   }

   // Bit 0 marks a suspension; bit 8 tells whether orders are still accepted.
   public static String formatTradeStatus(int flags) {
      // The label for the unsuspended state also follows the rule-change switch; bit 8 only
      // matters once bit 0 is set.
      if((flags & 1) == 0) {
         return com.android.dazhihui.util.AppConfig.isSupportNewThreeMarketAfterRuleChange() ? "\u6b63\u5e38\u4ea4\u6613" : "\u6b63\u5e38\u8f6c\u8ba9";
      }

      return (flags >>> 8 & 1) == 0 ? "\u505c\u724c\uff0c\u63a5\u53d7\u7533\u62a5" : "\u505c\u724c\uff0c\u4e0d\u63a5\u53d7\u7533\u62a5";
   }

   /**
    * Same condition as formatCharCategoryAlt, but it prefers first and uses fallback when first is
    * 0. Since first == 0 alone satisfies the condition, a zero first always reaches fallback for
    * 'T' or 'C'.
    */
   public static String formatTradeType(char type, int first, int second, int decimals, int fallback) {
      String text;
      if((type == 84 || type == 67) && (first != second || first == 0)) {
         if(first == 0) {
            text = formatPlainNumber(fallback, decimals);
         } else {
            text = formatPlainNumber(first, decimals);
         }
      } else {
         text = "--";
      }

      return text;
   }

   /**
    * When scaled, value * 1L widens to long before the multiplication, so value times unit is
    * computed in long arithmetic, and a zero unit counts as 1. Otherwise formatRoundedHundreds
    * rounds value by unit, where a zero unit means 100.
    */
   public static String formatVolumeOrRaw(int value, int unit, boolean scaled, boolean unused) {
      String text;
      if(scaled) {
         int multiplier;
         if(unit == 0) {
            multiplier = 1;
         } else {
            multiplier = unit;
         }

         text = FormatModeManager.formatLongValue(value * 1L * multiplier);
      } else {
         text = formatRoundedHundreds(value, unit);
      }

      return text;
   }

   /**
    * Divides by 10 and rounds up only when the remainder exceeds 5, so 15 gives 1 and 16 gives 2.
    * Negative remainders never exceed 5, so -16 gives -1.
    */
   public static long roundByTenth(long value) {
      long remainder = value % 10L;
      long quotient = value / 10L;
      return remainder > 5L ? quotient + 1L : quotient;
   }

   /**
    * Zero uses a neutral color that depends on whether the look face is BLACK; the positive and
    * negative colors are the same as in changeColorBySign and zeroAwareColor.
    */
   public static int signColor(long change) {
      int color;
      if(change == 0L) {
         if(AppConfig.getInstance().getLookFace() == LookFace.BLACK) {
            color = -3552292;
         } else {
            color = -11184811;
         }
      } else if(change > 0L) {
         color = -1099463;
      } else {
         color = -11753174;
      }

      return color;
   }

   /**
    * Fixed palette with no look-face check; signedColor and signedColorLong return the same three
    * colors.
    */
   public static int signColorInt(int change) {
      int color;
      if(change == 0) {
         color = -8616044;
      } else if(change > 0) {
         color = -1099463;
      } else {
         color = -11753174;
      }

      return color;
   }

   public static int signedColor(int change) {
      int color;
      if(change == 0) {
         color = -8616044;
      } else if(change > 0) {
         color = -1099463;
      } else {
         color = -11753174;
      }

      return color;
   }

   public static int signedColorLong(long change) {
      int color;
      if(change == 0L) {
         color = -8616044;
      } else if(change > 0L) {
         color = -1099463;
      } else {
         color = -11753174;
      }

      return color;
   }

   /**
    * Formats the same text as formatRateOrDash and parses it back, so 123 gives 1.23F; zero
    * returns 0 without formatting.
    */
   public static float parseRatePercent(int value) {
      return value == 0?0.0F:Float.valueOf(formatDecimal(calcChangeRate(value + 10000, 10000), 2)).floatValue();
   }

   /**
    * Separate fixed palette, shared with volumeColorInt, with its own zero, positive and negative
    * colors.
    */
   public static int volumeColor(long change) {
      int color;
      if(change == 0L) {
         color = -6776680;
      } else if(change > 0L) {
         color = -2293760;
      } else {
         color = -15878144;
      }

      return color;
   }

   public static int volumeColorInt(int change) {
      int color;
      if(change == 0) {
         color = -6776680;
      } else if(change > 0) {
         color = -2293760;
      } else {
         color = -15878144;
      }

      return color;
   }

   /**
    * Int counterpart of signColor, with the same look-face-dependent zero color.
    */
   public static int zeroAwareColor(int change) {
      int color;
      if(change == 0) {
         if(AppConfig.getInstance().getLookFace() == LookFace.BLACK) {
            color = -3552292;
         } else {
            color = -11184811;
         }
      } else if(change > 0) {
         color = -1099463;
      } else {
         color = -11753174;
      }

      return color;
   }
}

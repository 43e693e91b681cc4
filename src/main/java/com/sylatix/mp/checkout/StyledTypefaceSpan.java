package com.sylatix.mp.checkout;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * A span that sets the typeface of the text it's attached to while preserving text style like
 * {@link android.graphics.Typeface#BOLD}, {@link android.graphics.Typeface#ITALIC},
 * {@link android.graphics.Typeface#BOLD_ITALIC}.
 * */
final class StyledTypefaceSpan extends MetricAffectingSpan {

  /**
   * Both draw and measure updates go through applyStyle, so the text is measured with the same
   * typeface, fake bold and skew that it is drawn with.
   */
  private final Typeface typeface;

  public StyledTypefaceSpan(Typeface typeface) {
    if (typeface == null) {
      throw new IllegalArgumentException("typeface is null");
    }

    this.typeface = typeface;
  }

  @Override
  public void updateDrawState(TextPaint ds) {
    applyStyle(ds);
  }

  @Override
  public void updateMeasureState(TextPaint paint) {
    applyStyle(paint);
  }

  private void applyStyle(Paint paint) {
    final Typeface currentTypeface = paint.getTypeface();
    int currentStyle = Typeface.NORMAL;

    if (currentTypeface != null) {
      currentStyle = currentTypeface.getStyle();
    }

    // Style bits the paint has now but the new typeface lacks. For example, current BOLD_ITALIC
    // (3) and typeface ITALIC (2) give 3 & ~2 = 1, so only bold is faked.
    final int toRemove = currentStyle & ~typeface.getStyle();
    // Fake bold when the new typeface lacks the current bold style
    if ((toRemove & Typeface.BOLD) != 0) {
      paint.setFakeBoldText(true);
    }
    // Fake italic when the new typeface lacks the current italic style
    if ((toRemove & Typeface.ITALIC) != 0) {
      paint.setTextSkewX(-0.25f);
    }

    paint.setTypeface(typeface);
  }
}

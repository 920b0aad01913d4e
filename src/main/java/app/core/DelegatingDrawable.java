/*
 * Drawable wrapper that forwards drawing, alpha, color filter and bounds to a delegate and takes
 * its intrinsic size from the delegate's current bounds.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

/**
 * A drawable that delegates to another drawable and reports the delegate's bounds as its
 * intrinsic size.
 */
public class DelegatingDrawable extends Drawable {

  /**
   * May be null; every override checks it and then draws nothing and reports zero size and
   * opacity.
   */
  public final Drawable drawable;

  public DelegatingDrawable(Drawable drawable) {
    this.drawable = drawable;
  }

  @Override
  public void draw(Canvas canvas) {
    if (drawable != null) {
      drawable.draw(canvas);
    }
  }

  @Override
  public int getIntrinsicHeight() {
    // Reads the delegate's bounds rather than its intrinsic size, so after setBounds(0, 0, 40, 20)
    // this reports height 20 and width 40, and 0 before any bounds are set.
    return drawable != null ? drawable.getBounds().height() : 0;
  }

  @Override
  public int getIntrinsicWidth() {
    return drawable != null ? drawable.getBounds().width() : 0;
  }

  @Override
  public int getOpacity() {
    return drawable != null ? drawable.getOpacity() : 0;
  }

  @Override
  public void setAlpha(int alpha) {
    if (drawable != null) {
      drawable.setAlpha(alpha);
    }
  }

  @Override
  public void setBounds(int left, int top, int right, int bottom) {
    // Updates this drawable's own bounds as well, so both stay in step.
    super.setBounds(left, top, right, bottom);
    if (drawable != null) {
      drawable.setBounds(left, top, right, bottom);
    }
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
    if (drawable != null) {
      drawable.setColorFilter(colorFilter);
    }
  }
}

package app.ui2;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Drawable which outputs a string of text
 */
public class TextDrawable extends Drawable {

    public final Paint paint;
    public String text;
	public int textSize;
	public int color;
	public Typeface typeface;
	
    /**
     * Constructor
     *
     * @param text String to display
     * @param color Color of the paint
     */
    public TextDrawable(String text, int color, Typeface tf) {
        this.text = text;
        this.color = color;
        this.typeface = tf;
        // -1 means the size follows the bounds; see draw().
        this.textSize = - 1;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // Centre alignment makes the x passed to drawText the text's horizontal middle.
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();

        // Save the canvas state before applying the translation
        int count = canvas.save();

        // Draw the text on canvas, positioned in the middle of the bounds
        int cWidth = r.width();
        int cHeight = r.height();

        // A negative text size means a third of the smaller side
        int size = textSize < 0 ? Math.min(cWidth, cHeight)/3 : textSize;
        	
        // Shifts the origin to the bounds' corner so the coordinates below are relative to the
        // bounds. The canvas is restored afterwards.
        canvas.translate(r.left, r.top);

        // Draw text
        paint.setTextSize(size);
        paint.setColor(color);
        // A null typeface keeps whatever typeface the paint last had.
        if(typeface != null)
        	paint.setTypeface(typeface);
        
        // Centres the glyphs vertically. With ascent -30 and descent 8, the mean is -11, so the
        // baseline sits 11 px below the middle.
        canvas.drawText(text, cWidth/2f,
            cHeight/2f - ((paint.descent() + paint.ascent()) / 2), paint);

        // Restore the canvas after drawing text
        canvas.restoreToCount(count);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public int getIntrinsicWidth() {
        return super.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return super.getIntrinsicHeight();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }
}

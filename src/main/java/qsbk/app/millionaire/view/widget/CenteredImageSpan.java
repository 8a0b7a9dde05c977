package qsbk.app.millionaire.view.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {

    /**
     * Constructs an CenteredImageSpan from a Drawable.
     */
    public CenteredImageSpan(Drawable b) {
        super(b);
        // Intrinsic sizes are -1 when absent. These are clamped to 0 so the bounds are never
        // negative.
        int width = b.getIntrinsicWidth();
        int height = b.getIntrinsicHeight();
        b.setBounds(0, 0, width > 0 ? width : 0, height > 0 ? height : 0);
    }

    public CenteredImageSpan(Drawable b, int width, int height) {
        super(b);
        b.setBounds(0, 0, width, height);
    }

    /*
     * modify method to center align images which may be less than the height of the surrounding text
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable drawable = getDrawable();
        Rect rect = drawable.getBounds();
        // Empty bounds fall back to the intrinsic size, clamped to 0 as in the constructor when absent.
        if (rect.isEmpty()) {
            rect.set(0, 0, Math.max(drawable.getIntrinsicWidth(), 0), Math.max(drawable.getIntrinsicHeight(), 0));
        }
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;

            // Centres the line box on the drawable. With drHeight 40 and fontHeight 48: top 8,
            // bottom 32, giving ascent -32 and descent 8.
            int top = drHeight / 2 - fontHeight / 4;
            int bottom = drHeight / 2 + fontHeight / 4;

            fm.ascent = -bottom;
            fm.top = -bottom;
            fm.bottom = top;
            fm.descent = top;
        }
        // Treats bounds.left as 0, so right equals the width.
        return rect.right;
    }

    /*
     * modify method to center align images which may be less than the height of the surrounding text
     */
    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();

        // Uses bounds.bottom as the height, which assumes bounds.top is 0.
        int drHeight = b.getBounds().bottom;
        // Centres within the line. For top 0, bottom 60 and a 40px image, the offset is 10.
        int transY = (bottom - top - drHeight) / 2 + top;

        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

}

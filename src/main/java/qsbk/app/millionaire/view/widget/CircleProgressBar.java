/*
 * Draws a ring inside the largest square that fits the view. A full grey track is drawn first,
 * then an orange arc for the progress over it. setProgress clamps the value and triggers a redraw.
 */
package qsbk.app.millionaire.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import qsbk.app.millionaire.utils.ScreenUtils;

/**
 * Ring showing a 0-100 progress clockwise from 12 o'clock over a grey track.
 */
public class CircleProgressBar extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final int mStrokeWidth = ScreenUtils.dp2Px(4);
    private int mProgress;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setProgress(int progress) {
        // Clamped to 0..100: 150 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by half the stroke so the stroke's outer edge stays inside the square
        // instead of being clipped.
        float half = mStrokeWidth / 2f;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f;
        // Centres the square on the longer side. For example, a 200x100 view draws in the 100x100
        // square at x 50..150.
        float top = (getHeight() - size) / 2f;
        mOval.set(left + half, top + half, left + size - half, top + size - half);
        mPaint.setColor(0xffe5e5e5);
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        mPaint.setColor(0xffffaa1e);
        // The arc starts at -90 degrees, which is 12 o'clock, and sweeps clockwise. Progress 25
        // sweeps 90 degrees, ending at 3 o'clock.
        canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mPaint);
    }
}

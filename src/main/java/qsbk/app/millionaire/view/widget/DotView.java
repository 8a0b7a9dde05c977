/*
 * Custom view that draws a centred row of circles, one per page. Its width comes from the dot
 * count, so setDotCount triggers a new measure while setSelectedDot only redraws.
 */
package qsbk.app.millionaire.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import qsbk.app.millionaire.utils.ScreenUtils;

/**
 * Row of page dots; the selected one is opaque white, the others half transparent.
 */
public class DotView extends View {
    private static final int COLOR_SELECTED = 0xffffffff;
    private static final int COLOR_NORMAL = 0x80ffffff;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mRadius = ScreenUtils.dp2Px(3);
    private final int mGap = ScreenUtils.dp2Px(6);
    private int mDotCount;
    private int mSelectedDot;

    public DotView(Context context) {
        super(context);
    }

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDotCount(int count) {
        mDotCount = count;
        // Resets the selection to the first dot when the old one no longer exists.
        if (mSelectedDot >= count) {
            mSelectedDot = 0;
        }
        // Requests a new layout because the measured width depends on the number of dots.
        requestLayout();
        invalidate();
    }

    /**
     * Not checked against the count. An index outside 0..count-1 highlights no dot.
     */
    public void setSelectedDot(int index) {
        mSelectedDot = index;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot is 2 × radius wide, with gaps between dots. For example, 3 dots with a 3 dp
        // radius and a 6 dp gap measure 3×6 + 2×6 = 30 dp, plus padding. 0 dots measure only the
        // padding.
        int width = mDotCount > 0 ? mDotCount * 2 * mRadius + (mDotCount - 1) * mGap : 0;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(2 * mRadius + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int rowWidth = mDotCount * 2 * mRadius + Math.max(0, mDotCount - 1) * mGap;
        // Starts at the centre of the first dot, so the row sits centred however much wider the
        // view is than the row.
        float x = (getWidth() - rowWidth) / 2f + mRadius;
        float y = getHeight() / 2f;
        for (int i = 0; i < mDotCount; i++) {
            mPaint.setColor(i == mSelectedDot ? COLOR_SELECTED : COLOR_NORMAL);
            canvas.drawCircle(x, y, mRadius, mPaint);
            // Steps one dot diameter plus the gap to the next centre.
            x += 2 * mRadius + mGap;
        }
    }
}

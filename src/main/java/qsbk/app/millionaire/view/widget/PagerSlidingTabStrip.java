/*
 * Row of equal-width tabs built from the pager's page titles. setViewPager builds the tabs and
 * listens to the pager. Scroll events move the underline, page selection recolours the titles, and
 * tab clicks select pages. The selected colour is used for both the title and the underline.
 */
package qsbk.app.millionaire.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import qsbk.app.millionaire.utils.ScreenUtils;

/**
 * Equal-width tabs named by the pager's page titles, with an underline that follows the pager's
 * scrolling. Clicking a tab selects its page.
 */
public class PagerSlidingTabStrip extends LinearLayout {
    /**
     * Colour of the titles that are not selected. The selected colour starts as the accent red and
     * can be changed.
     */
    private static final int COLOR_NORMAL = 0xff666666;

    private final Paint mIndicatorPaint = new Paint();
    private final int mIndicatorHeight = ScreenUtils.dp2Px(2);
    private ViewPager mViewPager;
    private OnTabClickListener mOnTabClickListener;
    private int mSelectedTabTextColor = 0xffee503e;
    private int mCurrentPosition;
    private float mCurrentOffset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
    }

    public void setViewPager(ViewPager pager, OnTabClickListener listener) {
        mViewPager = pager;
        mOnTabClickListener = listener;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the page at the left of the scroll and offset is the fraction 0..1
                // towards the next page. Both feed onDraw.
                mCurrentPosition = position;
                mCurrentOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                updateTabColors();
            }
        });
        // Rebuilds every tab, so calling this again after the adapter changes keeps the titles
        // current.
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter != null ? adapter.getCount() : 0;
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            // The adapter is non-null here, because count is above 0 only when an adapter exists.
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                    if (mOnTabClickListener != null) {
                        mOnTabClickListener.onTabClickListener(position);
                    }
                }
            });
            // Zero width with weight 1 gives every tab the same width, and the underline relies on
            // that.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Starts from the pager's current page with no offset, so the underline is right before
        // any scroll event arrives.
        mCurrentPosition = pager.getCurrentItem();
        mCurrentOffset = 0;
        updateTabColors();
    }

    public void setSelectedTabTextColor(int color) {
        mSelectedTabTextColor = color;
        updateTabColors();
    }

    private void updateTabColors() {
        // The selection comes from the pager. With no pager, tab 0 counts as selected.
        int selected = mViewPager != null ? mViewPager.getCurrentItem() : 0;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == selected ? mSelectedTabTextColor : COLOR_NORMAL);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Null when the position has no tab, for example before tabs exist, and then no underline
        // is drawn.
        View tab = getChildAt(mCurrentPosition);
        if (tab == null) {
            return;
        }
        // The underline slides by the scroll fraction of a tab width. For example, a tab at left
        // 200 with width 100 and offset 0.5 gives an underline at 250..350.
        float left = tab.getLeft() + mCurrentOffset * tab.getWidth();
        mIndicatorPaint.setColor(mSelectedTabTextColor);
        canvas.drawRect(left, getHeight() - mIndicatorHeight, left + tab.getWidth(), getHeight(), mIndicatorPaint);
    }

    public interface OnTabClickListener {
        void onTabClickListener(int position);
    }
}

/*
 * dispatchTouchEvent sees each event before the layout or its content handles it. DOWN records the
 * start y. MOVE marks a bottom pull when the content can't scroll further down and the finger has
 * risen past the threshold. UP turns that mark into a BOTTOM refresh. Every event still goes on to
 * SwipeRefreshLayout, whose own top pull is relayed as TOP.
 */
package qsbk.app.millionaire.view.widget.refresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import qsbk.app.millionaire.utils.ScreenUtils;

/**
 * SwipeRefreshLayout that also refreshes when the content, already scrolled to its end, is
 * dragged up by more than BOTTOM_PULL_DP. The listener is told which end was pulled; both show
 * the usual spinner.
 */
public class SwipeRefreshLayoutBoth extends SwipeRefreshLayout {
    private static final int BOTTOM_PULL_DP = 64;

    public enum RefreshDirection {
        TOP, BOTTOM
    }

    private OnRefreshListener mListener;
    private float mDownY;
    private boolean mBottomPulled;

    public SwipeRefreshLayoutBoth(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayoutBoth(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mListener != null) {
                    mListener.onRefresh(RefreshDirection.TOP);
                }
            }
        });
    }

    /**
     * This overloads the base setter rather than overriding it, so the relay set in the
     * constructor stays in place.
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mBottomPulled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                View target = getTarget();
                // A DOWN at y=800 followed by a MOVE at y=600 is a 200 px upward drag. Once set,
                // the mark stays for the rest of the gesture, even if the finger moves back down.
                if (isEnabled() && !isRefreshing() && target != null && !target.canScrollVertically(1)
                        && mDownY - ev.getY() > ScreenUtils.dp2Px(BOTTOM_PULL_DP)) {
                    mBottomPulled = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // The spinner stays until the caller clears it with setRefreshing(false). While it
                // shows, no second BOTTOM refresh fires.
                if (mBottomPulled && !isRefreshing()) {
                    setRefreshing(true);
                    if (mListener != null) {
                        mListener.onRefresh(RefreshDirection.BOTTOM);
                    }
                }
                mBottomPulled = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mBottomPulled = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The content child; the layout's own spinner is an ImageView.
     */
    private View getTarget() {
        // Returns the first child that is not an ImageView, or null when every child is one.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof ImageView)) {
                return child;
            }
        }
        return null;
    }

    public interface OnRefreshListener {
        void onRefresh(RefreshDirection direction);
    }
}

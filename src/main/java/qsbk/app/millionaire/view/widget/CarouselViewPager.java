/*
 * A ViewPager that advances one page on each tick of a background scheduled executor, handing the
 * page change to the UI thread through post. The touch methods record whether and when the user
 * last touched, which holds back the advance. They also toggle an optional bound refresh view, so
 * that vertical drags can reach it while horizontal swipes stay with the pager. The host must call
 * setLifeCycle: RESUME lets ticks advance, PAUSE makes them do nothing and DESTROY stops the
 * executor. The executor is created on attach and shut down on detach.
 */
package qsbk.app.millionaire.view.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CarouselViewPager extends ViewPager {
    public static final int RESUME = 0;
    public static final int PAUSE = 1;
    public static final int DESTROY = 2;
    /**
     * Both the initial delay and the period of the timer, so the first advance comes 4000 ms after
     * attach.
     */
    private final long mScheduledTime = 4000;
    private int mLifeCycle = RESUME;
    private ScheduledExecutorService mCarouselTimer;
    private boolean mIsTouching = false;
    /**
     * Time of the last down or move seen while intercepting; the advance is skipped within 2000 ms
     * of it.
     */
    private long mTouchingTime = 0;
    private float xDiff;

    private float yDiff;
    private float xDown;
    private float yDown;
    private boolean isAttachToWindow = false;

    private View mRefreshView;

    public CarouselViewPager(Context context) {
        super(context);
    }

    public CarouselViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLifeCycle(int currentLifeCycle) {
        mLifeCycle = currentLifeCycle;
    }

    public void bindRefreshView(View refreshView) {
        mRefreshView = refreshView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Keeps ancestors from intercepting this gesture, so a scrolling parent cannot take the
        // swipe.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Needed here as well because once the pager owns a drag, later events go to
                // onTouchEvent without passing through onInterceptTouchEvent.
                mIsTouching = false;
                if (mRefreshView != null) {
                    mRefreshView.setEnabled(true);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mRefreshView != null) {
                    mRefreshView.setEnabled(false);
                }
                xDown = ev.getX();
                yDown = ev.getY();
                // fall through
            case MotionEvent.ACTION_MOVE:
                // Down falls through to here with zero diffs, so the refresh view stays disabled
                // until movement shows a vertical drag.
                mIsTouching = true;
                mTouchingTime = System.currentTimeMillis();
                xDiff = Math.abs(ev.getX() - xDown);
                yDiff = Math.abs(ev.getY() - yDown);
                // A mostly vertical drag gives the gesture back to refresh: dy 30 and dx 12 passes
                // because 30 > 24, while dy 30 and dx 20 does not because 30 < 40.
                if (yDiff > 10 && yDiff > xDiff * 2 && mRefreshView != null) {
                    mRefreshView.setEnabled(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsTouching = false;
                if (mRefreshView != null) {
                    mRefreshView.setEnabled(true);
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttachToWindow = true;
        // Drops any executor left from an earlier attach so that only one timer ticks.
        shutdownTimer();
        mCarouselTimer = Executors.newSingleThreadScheduledExecutor();
        mCarouselTimer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                switch (mLifeCycle) {
                    case RESUME:
                        // Runs on the executor thread; with no adapter, or with zero or one page,
                        // there is nothing to advance.
                        if (!mIsTouching && getAdapter() != null && getAdapter().getCount() > 1) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again on the UI thread: a touch 1500 ms before this
                                    // runs skips the advance until the next tick.
                                    if (System.currentTimeMillis() - mTouchingTime > 2000) {
                                        setCurrentItem(getCurrentItem() + 1);
                                    }
                                }
                            });
                        }
                        break;
                    case DESTROY:
                        // Stops the timer from inside its own task; only a fresh attach creates a
                        // new one.
                        shutdownTimer();
                        break;
                }
            }
        }, mScheduledTime, mScheduledTime, TimeUnit.MILLISECONDS);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttachToWindow = false;
        shutdownTimer();
    }

    private void shutdownTimer() {
        if (mCarouselTimer != null && !mCarouselTimer.isShutdown()) {
            mCarouselTimer.shutdown();
        }
        // A shut-down executor cannot take new tasks, so the null forces onAttachedToWindow to
        // build a new one.
        mCarouselTimer = null;
    }

    public boolean isAttachToWindow() {
        return isAttachToWindow;
    }
}

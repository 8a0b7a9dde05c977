/*
 * Ticker that shows one win record at a time. setWinnerInfos loads the list and shows its first
 * item. startAutoScroll then advances one record every three seconds through a self-reposting
 * runnable. Attaching the view resumes the ticker and detaching it pauses. Clicks report the index
 * of the record currently shown.
 */
package qsbk.app.millionaire.view.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import java.util.ArrayList;

import qsbk.app.millionaire.model.WinRecord;

/**
 * One-line ticker over the win records: every SCROLL_PERIOD ms the next record slides in from
 * below, wrapping to the first after the last. Gold records are drawn in gold.
 */
public class AutoScrollTextView extends TextView {
    private static final long SCROLL_PERIOD = 3000;
    private static final int COLOR_GOLD = 0xffffaa1e;

    /**
     * Held by reference, so changes the caller makes to the list show up on the next tick.
     */
    private ArrayList<WinRecord> mWinnerInfos = new ArrayList<>();
    private int mIndex;
    /**
     * Captured once at construction, so records that are not gold return to the text colour the
     * view was created with.
     */
    private int mNormalColor;
    /**
     * Remembers that scrolling was requested, so onAttachedToWindow can restart it after the view
     * was detached.
     */
    private boolean mScrolling;
    private ItemClickListener mItemClickListener;

    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // With zero or one record nothing changes, but the runnable keeps rescheduling itself.
            // With three records, index 2 wraps to (2+1)%3 = 0.
            if (mWinnerInfos.size() > 1) {
                showRecord((mIndex + 1) % mWinnerInfos.size(), true);
            }
            postDelayed(this, SCROLL_PERIOD);
        }
    };

    public AutoScrollTextView(Context context) {
        this(context, null);
    }

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        mNormalColor = getCurrentTextColor();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on an empty ticker are ignored.
                if (mItemClickListener != null && !mWinnerInfos.isEmpty()) {
                    mItemClickListener.onItemClick(mIndex);
                }
            }
        });
    }

    public void setWinnerInfos(ArrayList<WinRecord> winnerInfos) {
        // Null becomes an empty list. Showing index 0 resets the position without animation, and
        // an empty list clears the text.
        mWinnerInfos = winnerInfos != null ? winnerInfos : new ArrayList<WinRecord>();
        showRecord(0, false);
    }

    /**
     * Safe to call on every bind: the ticker is restarted, never doubled.
     */
    public void startAutoScroll() {
        mScrolling = true;
        // Removing any pending run first means repeated calls leave a single ticker whose next
        // step comes a full period later.
        removeCallbacks(mScrollRunnable);
        postDelayed(mScrollRunnable, SCROLL_PERIOD);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }

    private void showRecord(int index, boolean animate) {
        mIndex = index;
        if (mWinnerInfos.isEmpty()) {
            setText("");
            return;
        }
        WinRecord record = mWinnerInfos.get(index);
        setTextColor(record.category == WinRecord.category_GOLD ? COLOR_GOLD : mNormalColor);
        setText(getLine(record));
        // Before layout the height is 0, so the text simply changes. Otherwise it slides up from
        // one view height below into place over 300 ms.
        if (animate && getHeight() > 0) {
            TranslateAnimation slideIn = new TranslateAnimation(0, 0, getHeight(), 0);
            slideIn.setDuration(300);
            startAnimation(slideIn);
        }
    }

    /**
     * A non-empty desc wins. Store records read as user and goods. All other records name the game
     * and the bean amount.
     */
    private static String getLine(WinRecord record) {
        if (!TextUtils.isEmpty(record.desc)) {
            return record.desc;
        }
        if (record.type == WinRecord.TYPE_STORE) {
            return record.user_name + " 获得 " + record.goods_name;
        }
        return record.user_name + " 在" + record.game_name + "中赢得 " + record.bean + "拼豆";
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mScrolling) {
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the ticker but leaves mScrolling set, so the next attach resumes it.
        removeCallbacks(mScrollRunnable);
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }
}

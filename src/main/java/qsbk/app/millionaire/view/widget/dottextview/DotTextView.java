/*
 * build() sets the assembled text and posts a Runnable that reschedules itself every FRAME ms.
 * Each run works out every dot's phase from the one shared start time, stores an offset in that
 * dot's JumpingSpan and redraws. The span adds that offset to the baseline while the dot is drawn.
 * The loop ends once the first span leaves the text, or when stopJumping removes the pending
 * Runnable.
 */
package qsbk.app.millionaire.view.widget.dottextview;

import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.widget.TextView;

/**
 * Three dots after a TextView's text that jump one after another, built as
 * DotTextView.with(textView).appendJumpingDots().build(). The jumping stops by itself once the
 * TextView's text is replaced.
 */
public class DotTextView {
    private static final long FRAME = 50;
    private static final long PERIOD = 1300;
    private static final long DOT_DELAY = 150;
    private static final long JUMP = 450;

    private final TextView mTextView;
    private final JumpingSpan[] mSpans;
    private final long mStartTime = SystemClock.uptimeMillis();

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            CharSequence text = mTextView.getText();
            // getSpanStart is -1 once the span is gone from the text. With no spans, as when
            // build() follows no appendJumpingDots call, nothing runs at all.
            if (mSpans.length == 0 || !(text instanceof Spanned) || ((Spanned) text).getSpanStart(mSpans[0]) < 0) {
                return;
            }
            long elapsed = SystemClock.uptimeMillis() - mStartTime;
            float height = mTextView.getTextSize() / 4;
            for (int i = 0; i < mSpans.length; i++) {
                // Adding PERIOD keeps t non-negative, since i*DOT_DELAY is at most 300. At
                // elapsed=100, dot 2 gives (100-300+1300)%1300=1100, which is past JUMP, so that
                // dot rests.
                long t = (elapsed - i * DOT_DELAY + PERIOD) % PERIOD;
                // The offset follows half a sine over the hop and is negative, so the dot rises.
                // With text size 40 and t=225 the sine is 1 and the shift is -10, its peak.
                mSpans[i].mShift = t < JUMP ? (int) (-height * Math.sin(Math.PI * t / JUMP)) : 0;
            }
            mTextView.invalidate();
            mTextView.postDelayed(this, FRAME);
        }
    };

    private DotTextView(TextView textView, CharSequence text, JumpingSpan[] spans) {
        mTextView = textView;
        mSpans = spans;
        textView.setText(text);
        textView.post(mFrame);
    }

    public static Builder with(TextView textView) {
        return new Builder(textView);
    }

    /**
     * Stops the dots and leaves them resting on the baseline.
     */
    public void stopJumping() {
        mTextView.removeCallbacks(mFrame);
        for (JumpingSpan span : mSpans) {
            span.mShift = 0;
        }
        mTextView.invalidate();
    }

    public static class Builder {
        private final TextView mTextView;
        private final SpannableStringBuilder mText;
        private JumpingSpan[] mSpans = new JumpingSpan[0];

        private Builder(TextView textView) {
            mTextView = textView;
            mText = new SpannableStringBuilder(textView.getText());
        }

        public Builder appendJumpingDots() {
            mSpans = new JumpingSpan[3];
            for (int i = 0; i < mSpans.length; i++) {
                mSpans[i] = new JumpingSpan();
                mText.append('.');
                // Both ends are exclusive, so text later typed beside a dot does not join its
                // span.
                mText.setSpan(mSpans[i], mText.length() - 1, mText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return this;
        }

        public DotTextView build() {
            return new DotTextView(mTextView, mText, mSpans);
        }
    }

    /**
     * Measure state is left untouched, so the dots only move when drawn and never resize the line.
     */
    private static class JumpingSpan extends MetricAffectingSpan {
        int mShift;

        @Override
        public void updateMeasureState(TextPaint tp) {
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            tp.baselineShift += mShift;
        }
    }
}

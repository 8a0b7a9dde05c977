package qsbk.app.millionaire.view.widget.countdownview;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows the time left as HH:MM:SS, ticking each second, and tells the end listener when it
 * reaches zero. Hours are not capped at 24.
 */
public class CountdownView extends TextView {
    private CountDownTimer mTimer;
    private CountdownEndListener mEndListener;

    public CountdownView(Context context) {
        super(context);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Restarts the countdown from millisInFuture, dropping any running one.
     */
    public void start(long millisInFuture) {
        stop();
        showTime(millisInFuture);
        mTimer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                showTime(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                mTimer = null;
                allShowZero();
                if (mEndListener != null) {
                    mEndListener.onEnd(CountdownView.this);
                }
            }
        };
        mTimer.start();
    }

    public void stop() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void allShowZero() {
        showTime(0);
    }

    public void setOnCountdownEndListener(CountdownEndListener listener) {
        mEndListener = listener;
    }

    private void showTime(long millis) {
        // Rounded up, so the last second shows 00:00:01 rather than zero before the end.
        long seconds = (millis + 999) / 1000;
        setText(String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
    }

    public interface CountdownEndListener {
        void onEnd(CountdownView cv);
    }
}

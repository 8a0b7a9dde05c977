/*
 * Base for window-style dialogs: subclasses supply a layout, find views and attach listeners, and
 * the base sizes, positions and dims the window. onCreate calls init, which creates a Handler,
 * inflates getLayoutId, sets gravity, runs initView then initData, applies width, dim and
 * background, and finally the outside-touch rule. postDelayed schedules work on that Handler,
 * which dismiss clears and drops, so later posts are ignored.
 */
package qsbk.app.millionaire.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import qsbk.app.millionaire.R;

/**
 * dialog窗体基类
 */
public abstract class BaseWindowDialog extends Dialog {

    /**
     * Created in init and set to null in dismiss; postDelayed checks for null, so calls before
     * onCreate or after dismiss do nothing.
     */
    protected Handler mHandler;

    protected Context context;

    public BaseWindowDialog(Context context) {
        this(context, R.style.SimpleDialog);
    }

    public BaseWindowDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(context);
    }

    protected void init(Context context) {
        mHandler = new Handler();
        setContentView(getLayoutInflater().inflate(getLayoutId(), null));
        Window window = getWindow();

        window.setGravity(getGravity());

        // initView must come before initData, because subclasses attach listeners in initData to
        // views found in initView.
        initView();
        initData();

        // A zero factor wraps the content and skips dim and background; otherwise the width is
        // screen width times the factor, e.g. 1080 px * 0.8 = 864 px.
        if (getWidthFactor() == 0f) {
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            WindowManager manager = window.getWindowManager();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            manager.getDefaultDisplay().getMetrics(displayMetrics);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = (int) (displayMetrics.widthPixels * getWidthFactor());
            params.dimAmount = getDimAmount();
            Drawable bgDrawable = getBackgroundDrawable();
            if (bgDrawable != null) {
                window.setBackgroundDrawable(bgDrawable);
            }
            // Without FLAG_DIM_BEHIND the dimAmount has no effect; with the default getDimAmount
            // of 0.0 the flag is set but nothing darkens.
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setAttributes(params);
        }
        setCanceledOnTouchOutside(cancelOutside());

    }

    protected abstract int getLayoutId();

    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    protected float getWidthFactor() {
        return 1.0f;
    }

    protected float getDimAmount() {
        return 0.0f;
    }

    protected Drawable getBackgroundDrawable() {
        return null;
    }

    /**
     * The cast is unchecked: a view of the wrong type fails with ClassCastException at the
     * caller's assignment, not here.
     */
    protected <T extends View> T $(int id) {
        return (T) findViewById(id);
    }

    protected boolean cancelOutside() {
        return true;
    }

    /**
     * Volume keys are forwarded to the host Activity when the context is one, and reported as
     * handled either way; other keys get the default dialog handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if(context instanceof Activity){
                    ((Activity) context).onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,event);
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if(context instanceof Activity){
                    ((Activity) context).onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN,event);
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    protected abstract void initData();

    protected abstract void initView();

    protected void setUp() {
        setOnUpClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    protected void setOnUpClickListener(View.OnClickListener l) {

    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    protected void postDelayed(Runnable runnable) {
        postDelayed(runnable, 0);
    }

    protected void postDelayed(final Runnable runnable, long delay) {
        if (mHandler != null) {
            // Removing the same runnable first keeps only the latest schedule, e.g. two calls with
            // 500 ms run it once, 500 ms after the second call.
            mHandler.removeCallbacks(runnable);
            mHandler.postDelayed(runnable, delay);
        }
    }

}

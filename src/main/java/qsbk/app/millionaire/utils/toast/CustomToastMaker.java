/*
 * Toast that draws itself by adding a TextView straight to the window manager and removing it
 * after a delay. makeText builds the maker and its view. setGravity and setView may then change
 * the placement or the content. show posts the add and the delayed removal to the main thread. All
 * window operations go through HANDLER, which the class shares across every toast it makes.
 */
package qsbk.app.millionaire.utils.toast;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import qsbk.app.millionaire.utils.ScreenUtils;

/**
 * CustomToast that adds its view to the window manager itself and removes it after the toast
 * duration (2 s short, 3.5 s long), so it shows even where system toasts are blocked.
 */
public class CustomToastMaker implements CustomToast {
    /**
     * Bound to the main looper, so show may be called from any thread while window changes still
     * happen on the UI thread.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private final WindowManager mWindowManager;
    private final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
    private final int mDuration;
    private View mView;

    /**
     * Checks the parent first, because removing a view that is not attached makes the window
     * manager throw.
     */
    private final Runnable mHide = new Runnable() {
        @Override
        public void run() {
            if (mView.getParent() != null) {
                mWindowManager.removeView(mView);
            }
        }
    };

    private CustomToastMaker(Context context, int duration) {
        mWindowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        mDuration = duration;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.format = PixelFormat.TRANSLUCENT;
        mParams.windowAnimations = android.R.style.Animation_Toast;
        mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // The default placement is bottom-centre, 64 dp above the bottom edge. setGravity replaces
        // the gravity and both offsets.
        mParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        mParams.y = ScreenUtils.dp2Px(64);
    }

    public static CustomToast makeText(Context context, CharSequence text, int duration) {
        CustomToastMaker toast = new CustomToastMaker(context, duration);
        TextView textView = new TextView(context.getApplicationContext());
        textView.setText(text);
        textView.setTextColor(0xffffffff);
        int padding = ScreenUtils.dp2Px(12);
        // The vertical padding is half the horizontal padding: 12 dp at the sides and 6 dp at the
        // top and bottom.
        textView.setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xcc000000);
        background.setCornerRadius(ScreenUtils.dp2Px(4));
        textView.setBackgroundDrawable(background);
        // The view is assigned after construction. show uses whichever view is set when its posted
        // runnable runs, so a later setView also takes effect.
        toast.mView = textView;
        return toast;
    }

    @Override
    public void setGravity(int gravity, int xOffset, int yOffset) {
        mParams.gravity = gravity;
        mParams.x = xOffset;
        mParams.y = yOffset;
    }

    @Override
    public void setView(View view) {
        mView = view;
    }

    @Override
    public void show() {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // Detaches a view that is still showing from an earlier show, so it is re-added
                // instead of being added twice.
                if (mView.getParent() != null) {
                    mWindowManager.removeView(mView);
                }
                mWindowManager.addView(mView, mParams);
                // Only Toast.LENGTH_SHORT's counterpart Toast.LENGTH_LONG gives 3500 ms. Every
                // other duration value, LENGTH_SHORT included, gives 2000 ms.
                HANDLER.postDelayed(mHide, mDuration == Toast.LENGTH_LONG ? 3500 : 2000);
            }
        });
    }
}

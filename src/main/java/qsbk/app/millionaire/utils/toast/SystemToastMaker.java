/*
 * Wraps a platform Toast in the CustomToast interface.
 */
package qsbk.app.millionaire.utils.toast;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * CustomToast backed by the system Toast.
 */
public class SystemToastMaker {

    /**
     * Creates the Toast once. The returned anonymous CustomToast forwards each call straight to
     * that Toast, so the class itself never implements the interface.
     */
    public static CustomToast makeText(Context context, CharSequence text, int duration) {
        final Toast toast = Toast.makeText(context, text, duration);
        return new CustomToast() {
            @Override
            public void setGravity(int gravity, int xOffset, int yOffset) {
                toast.setGravity(gravity, xOffset, yOffset);
            }

            @Override
            public void setView(View view) {
                toast.setView(view);
            }

            @Override
            public void show() {
                toast.show();
            }
        };
    }
}

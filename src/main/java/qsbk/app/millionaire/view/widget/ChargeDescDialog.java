/*
 * Dialog with no title, centred in its window, whose content is the supplied view.
 */
package qsbk.app.millionaire.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Centred dialog showing a caller-built view. A width or height of 0 means wrap content.
 */
public class ChargeDescDialog extends Dialog {

    public ChargeDescDialog(Context context, int width, int height, View layout, int style) {
        super(context, style);
        // Must come before setContentView, because the platform rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // Any value of 0 or less means wrap content, and that includes MATCH_PARENT (-1). For
        // example, width 600 with height 0 gives a 600 px wide dialog as tall as its content.
        params.width = width > 0 ? width : WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = height > 0 ? height : WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }
}

package qsbk.app.millionaire.utils.toast;

import android.view.View;

/**
 * A toast as ToastUtils hands it out, whichever maker built it.
 */
public interface CustomToast {

    void setGravity(int gravity, int xOffset, int yOffset);

    void setView(View view);

    void show();
}

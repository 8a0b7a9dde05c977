package qsbk.app.millionaire.utils;

import android.content.Context;

/**
 * Download helper held by a web page's screen.
 */
public class DownloadTools {
    private Context mContext;

    public DownloadTools(Context context) {
        mContext = context;
    }
}

package qsbk.app.millionaire.utils;

import android.content.Context;

import java.io.File;

public class CacheDirs {

    /**
     * The external cache folder, or the internal one when no external storage is there.
     */
    public static File getExternalCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }
}

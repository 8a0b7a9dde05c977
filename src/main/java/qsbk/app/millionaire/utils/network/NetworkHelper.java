/*
 * Lazily created singleton that reports whether the active network is connected. It reads from
 * PPApplication.mContext, which must be set before isNetworkAvailable is called.
 */
package qsbk.app.millionaire.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import qsbk.app.millionaire.PPApplication;

public class NetworkHelper {
    private static NetworkHelper instance;

    public static synchronized NetworkHelper getInstance() {
        if (instance == null) {
            instance = new NetworkHelper();
        }
        return instance;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) PPApplication.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network counts as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}

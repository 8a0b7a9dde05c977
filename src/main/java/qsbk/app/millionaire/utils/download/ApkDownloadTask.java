/*
 * Downloads an APK in the background with an AsyncTask and opens the system package installer when
 * the download finishes. The file is named by the MD5 of the URL and kept in the external cache
 * directory, so a URL whose .apk is already there skips the network. Bytes go to a .apk.tmp file,
 * which is renamed to .apk after the read loop. Progress percentages and the final success or
 * failure reach the optional DownloadListener on the UI thread through onProgressUpdate and
 * onPostExecute.
 */
package qsbk.app.millionaire.utils.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import qsbk.app.millionaire.utils.CacheDirs;
import qsbk.app.millionaire.utils.Md5Utils;

/**
 * 类描述：apk 下载服务类
 */
public class ApkDownloadTask extends AsyncTask<String, Integer, String> {

    private Context mContext;
    private String url;
    private DownloadListener listenner;

    public ApkDownloadTask() {
    }

    public ApkDownloadTask(Context context, String url, DownloadListener listener) {
        this.mContext = context;
        this.url = url;
        this.listenner = listener;
    }

    /**
     * Works on the url field set by the constructor; it returns that url on success and null on
     * any exception.
     */
    @Override
    protected String doInBackground(String... sUrl) {
        InputStream input = null;
        OutputStream output = null;
        if (isDownloadApkExist(url)) {
            // 已下载完成
            return url;
        }
        try {
            File file = getTmpDownloadFile(url);

            URL downloadUrl = new URL(url);
            // The connection is opened here to read the content length; the bytes themselves are
            // read through a second stream opened by openStream.
            URLConnection connection = downloadUrl.openConnection();
            connection.connect();
            // this will be useful so that you can show a typical 0-100% progress bar
            int fileLength = connection.getContentLength();
            // download the file
            input = new BufferedInputStream(downloadUrl.openStream());
            output = new FileOutputStream(file);
            byte data[] = new byte[1024];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress....
                // Without a content length (-1, e.g. chunked) no progress can be worked out.
                if (fileLength > 0) {
                    // total is a long, so total * 100 does not overflow; e.g. 512,000 of 1,024,000
                    // bytes gives 50.
                    int progress = (int) (total * 100 / fileLength);
                    publishProgress(progress);
                }
                output.write(data, 0, count);
            }
            // A download that throws never reaches this rename, so it never gets the .apk name
            // that isDownloadApkExist checks for.
            file.renameTo(getDownloadedFileByUrl(url));
            output.flush();
            output.close();
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
            // onPostExecute reports the failure on the UI thread.
            return null;
        } finally {
            // The finally block covers the error path, where the streams were not closed inside
            // the try block.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return url;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // values[0] is the percentage passed to publishProgress, from 0 to 100.
        if (listenner != null)
            listenner.downloadProgress(values[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // An empty or null result means failure; on success the listener is told first, and then
        // the installer is started on the cached .apk.
        if (!TextUtils.isEmpty(result)) {
            if (listenner != null)
                listenner.downloadSucc();
            install(getDownloadedFileByUrl(result));
        } else {
            if (listenner != null)
                listenner.downloadFailed();
        }
    }

    public boolean isDownloadApkExist(String url) {
        File file = getDownloadedFileByUrl(url);
        return file.exists();
    }

    public File getDownloadedFileByUrl(String url) {
        // Uses the same MD5-derived name as getTmpDownloadFile, so the two files for one URL
        // differ only by the .tmp suffix.
        String fileName = Md5Utils.encryptMD5(url);
        File downloadFile = new File(CacheDirs.getExternalCacheDir(mContext), fileName + ".apk");
        return downloadFile;
    }

    public void install(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public File getTmpDownloadFile(String url) {
        String fileName = Md5Utils.encryptMD5(url);
        File downloadFile = new File(CacheDirs.getExternalCacheDir(mContext), fileName + ".apk.tmp");
        return downloadFile;
    }

    /**
     * These callbacks run on the UI thread, because they are called from onProgressUpdate and
     * onPostExecute.
     */
    public interface DownloadListener {
        void downloadSucc();

        void downloadFailed();

        void downloadProgress(int progress);
    }
}

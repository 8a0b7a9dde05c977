// A stand-in for the UpYun SDK's UploadEngine: stores the file on the stand-in backend.
package com.upyun.library.common;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Map;

import com.upyun.library.listener.UpCompleteListener;

import qsbk.app.millionaire.utils.ApiConfig;

public class UploadEngine {
    private static final UploadEngine sInstance = new UploadEngine();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static UploadEngine getInstance() {
        return sInstance;
    }

    /**
     * Posts the file to the backend under params' "save-key" on a worker thread; the listener hears
     * on the main thread. The progress listener is not used.
     */
    public void formUpload(final File file, final Map<String, Object> params, String operator, String password,
                           final UpCompleteListener completeListener, Object progressListener) {
        // Here the operator and password are ignored, so nothing is signed, whereas UpYun's SDK
        // uses them to sign the form upload it sends to UpYun's servers.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success;
                String result;
                try {
                    String saveKey = String.valueOf(params.get("save-key"));
                    HttpURLConnection conn = (HttpURLConnection) new URL(ApiConfig.BASE_URL + "upload?key="
                            + URLEncoder.encode(saveKey, "UTF-8")).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/octet-stream");
                    OutputStream out = conn.getOutputStream();
                    out.write(Files.readAllBytes(file.toPath()));
                    out.close();
                    JSONObject answer = new JSONObject(new String(conn.getInputStream().readAllBytes(), "UTF-8"));
                    conn.disconnect();
                    success = answer.optInt("code", -1) == 0;
                    result = success ? new JSONObject().put("url", answer.optString("url")).toString() : answer.optString("msg");
                } catch (Exception e) {
                    success = false;
                    result = String.valueOf(e);
                }
                final boolean isSuccess = success;
                final String response = result;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        completeListener.onComplete(isSuccess, response);
                    }
                });
            }
        }).start();
    }
}

// A stand-in for the Alipay SDK's PayTask (billing): answers unpaid unless a test sets it paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class PayTask {
    private static volatile boolean sPaid;

    public PayTask(Activity activity) {
    }

    /** Only test code calls this. */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    /** orderInfo: key="value" pairs joined by '&', holding out_trade_no and notify_url. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (!sPaid) {
            return "resultStatus={6001};result={};memo={用户取消}";
        }
        try {
            StringBuilder form = new StringBuilder();
            String notifyUrl = null;
            for (String pair : orderInfo.split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) {
                    continue;
                }
                String key = pair.substring(0, eq);
                String value = pair.substring(eq + 1).replaceAll("^\"|\"$", "");
                if (key.equals("notify_url")) {
                    notifyUrl = URLDecoder.decode(value, "UTF-8");
                } else {
                    form.append(form.length() > 0 ? "&" : "").append(key).append('=').append(URLEncoder.encode(value, "UTF-8"));
                }
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(notifyUrl).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            conn.disconnect();
            if (code != 200) {
                return "resultStatus={4000};result={};memo={notify failed: " + code + "}";
            }
        } catch (Exception e) {
            return "resultStatus={6002};result={};memo={" + e + "}";
        }
        return "resultStatus={9000};result={" + orderInfo + "&success=\"true\"};memo={}";
    }
}

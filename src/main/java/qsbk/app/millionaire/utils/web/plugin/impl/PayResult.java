/*
 * Pulls resultStatus and result out of a raw Alipay result string. A field stays null when the
 * input is null or its key is absent.
 */
package qsbk.app.millionaire.utils.web.plugin.impl;

/**
 * 支付宝同步返回结果: resultStatus={..};result={..};memo={..}
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        // Splits only at semicolons followed by a known key and "={", so semicolons inside a value
        // do not break it. memo is recognised by the split but is not kept.
        for (String param : rawResult.split(";(?=(resultStatus|result|memo)=\\{)")) {
            if (param.startsWith("resultStatus=")) {
                resultStatus = getValue(param, "resultStatus");
            } else if (param.startsWith("result=")) {
                result = getValue(param, "result");
            }
        }
    }

    /**
     * Takes the text between "key={" and the last "}". For example, "resultStatus={ok}" has prefix
     * length 14 and its last brace at 16, giving "ok". If there is no closing brace, or it comes
     * too early, the result is "".
     */
    private String getValue(String param, String key) {
        String prefix = key + "={";
        int end = param.lastIndexOf("}");
        return end < prefix.length() ? "" : param.substring(prefix.length(), end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}

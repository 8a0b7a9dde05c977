package qsbk.app.millionaire.bean;

import com.alipay.sdk.app.PayTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.host.Phone;

/** Test code only: plays Alipay paying the order it is handed, for the tests that apply it with @Config(shadows). */
@Implements(PayTask.class)
public class ShadowPayTask {

    @Implementation
    protected String pay(String orderInfo, boolean isShowPayLoading) {
        Phone.backend().payCharge(payId(orderInfo));
        return "resultStatus={9000};result={" + orderInfo + "&success=\"true\"};memo={}";
    }

    /** The pay id an Alipay order string names (its out_trade_no). */
    public static long payId(String orderInfo) {
        return Long.parseLong(orderInfo.replaceAll(".*out_trade_no=\"(\\d+)\".*", "$1"));
    }
}

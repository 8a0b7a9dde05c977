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
        payOrder(orderInfo);
        return "resultStatus={9000};result={" + orderInfo + "&success=\"true\"};memo={}";
    }

    /** Reports the order's payment (its out_trade_no) to the stand-in backend, as Alipay's server would. */
    public static void payOrder(String orderInfo) {
        Phone.backend().payCharge(Long.parseLong(orderInfo.replaceAll(".*out_trade_no=\"(\\d+)\".*", "$1")));
    }
}

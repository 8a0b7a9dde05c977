/*
 * Callback that reports a charge value, or a count and an error message.
 */
package qsbk.app.millionaire.view.withdraw;

public interface ChargeInfoListener {
    void getChargeInfoSucc(int charge);

    void getChargeInfoFailed(int count,String err);
}

/*
 * Callbacks for the rebate list and rebate exchange; list success passes each fee as a number and
 * as text, plus rank, more flag and cid.
 */
package qsbk.app.millionaire.view.rebate;

import java.util.ArrayList;

import qsbk.app.millionaire.model.Rebate;

public interface RebateListener {
    void getMyRebateSucc(ArrayList<Rebate> rebates, double newFee, String newFeeText, double fee, String feeText, double totalFee, String totalFeeText, int rank, boolean hasMore, long cid);

    void getMyRebateFailed(int code, String message);

    void exchangeRebateSucc();

    void exchangeRebateFailed(int code, String message);
}

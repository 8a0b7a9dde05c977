package qsbk.app.millionaire.view.customer;

import java.util.ArrayList;

import qsbk.app.millionaire.model.BeanBill;

/**
 * Callbacks for the customer bill list. Success carries the next cid, a more flag and the bills.
 */
public interface CustomerListener
{
	void getCustomerSucc(long cid, boolean hasMore, ArrayList<BeanBill> beanBills);

	void getCustomerFailed(int code, String message);
}

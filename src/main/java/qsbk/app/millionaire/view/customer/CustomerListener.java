package qsbk.app.millionaire.view.customer;

import java.util.ArrayList;

import qsbk.app.millionaire.model.BeanBill;

/**
 * Callbacks for the customer bill list. Success carries a time, an end flag and the bills.
 */
public interface CustomerListener
{
	void getCustomerSucc(long time, boolean isEnd, ArrayList<BeanBill> beanBills);

	void getCustomerFailed(int code, String message);
}

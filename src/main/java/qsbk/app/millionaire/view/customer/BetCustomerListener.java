/*
 * Callbacks for two requests, each with a success and a failure method: bet results deliver charge
 * products and customer results deliver bills.
 */
package qsbk.app.millionaire.view.customer;

import java.util.ArrayList;

import qsbk.app.millionaire.model.BeanBill;
import qsbk.app.millionaire.model.ChargeProduct;

public interface BetCustomerListener
{
	void getBetSucc(ArrayList<ChargeProduct> products);

	void getBetFailed(int code, String message);

	void getCustomerSucc(ArrayList<BeanBill> beanBills);

	void getCustomerFailed(int code, String message);
}

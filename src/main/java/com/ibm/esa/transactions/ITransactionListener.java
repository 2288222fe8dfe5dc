package com.ibm.esa.transactions;

import java.util.Dictionary;

/**
 * Told of every transaction change.
 */
public interface ITransactionListener {

	void transactionChanged(Dictionary transaction);
}

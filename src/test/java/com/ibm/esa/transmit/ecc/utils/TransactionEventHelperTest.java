/*
 * Checks that sendTransactionEvent hands the same dictionary to every registered
 * ITransactionListener, and that sending with no listener registered does not throw.
 */
package com.ibm.esa.transmit.ecc.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.esa.transactions.ITransactionListener;
import com.ibm.esa.transmit.ecc.EquinoxHost;

import java.util.Dictionary;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

class TransactionEventHelperTest {

	@Test
	void everyTransactionListenerGetsTheTransaction() throws Exception {
		EquinoxHost.context();
		Dictionary transaction = EquinoxHost.properties("transaction.id", "TX1");
		TransactionEventHelper.sendTransactionEvent(transaction);

		List<String> heard = new CopyOnWriteArrayList<String>();
		EquinoxHost.register(ITransactionListener.class, t -> heard.add("first " + t.get("transaction.id")));
		EquinoxHost.register(ITransactionListener.class, t -> heard.add("second " + t.get("transaction.id")));
		TransactionEventHelper.sendTransactionEvent(transaction);
		// The listeners' order of calls is not part of the check, so the list is sorted before it
		// is compared.
		heard.sort(null);
		assertEquals(List.of("first TX1", "second TX1"), heard);
	}
}

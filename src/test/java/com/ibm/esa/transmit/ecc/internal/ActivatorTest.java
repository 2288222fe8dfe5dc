/*
 * Checks the bundle activator and the recording service it registers. start publishes an
 * ITransmitRecordingService, and stop withdraws it and can be called again. Each of the four kinds
 * of id the service records keeps its insertion order, including duplicates, until it is cleared.
 */
package com.ibm.esa.transmit.ecc.internal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ibm.esa.transmit.ecc.EquinoxHost;
import com.ibm.esa.transmit.ecc.ITransmitRecordingService;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;

class ActivatorTest {

	@Test
	void startRegistersTheRecordingServiceAndStopUnregistersIt() throws Exception {
		BundleContext context = EquinoxHost.context();
		Activator activator = new Activator();
		activator.start(context);

		ITransmitRecordingService service = context.getService(context.getServiceReference(ITransmitRecordingService.class));
		service.storeProblemTransaction("P1");
		assertArrayEquals(new String[] { "P1" }, service.getProblemTransactions());

		activator.stop(context);
		assertNull(context.getServiceReference(ITransmitRecordingService.class));
		// A second stop, after the service is already gone, must not throw.
		activator.stop(context);
	}

	@Test
	void eachKindOfIdIsRecordedInOrderReadBackAndCleared() {
		ITransmitRecordingService service = new TransmitRecordingService();
		recordsAndClears(service::storeProblemTransaction, service::getProblemTransactions, service::clearProblemTransactions);
		recordsAndClears(service::storeSelfDefForm, service::getSelfDefForms, service::clearSelfDefForm);
		recordsAndClears(service::storeEedTransaction, service::getEedTransactions, service::clearEedTransactions);
		recordsAndClears(service::storeStatusTransaction, service::getStatusTransactions, service::clearStatusTransactions);
	}

	/**
	 * The same check runs for each kind of id, with that kind's store, read and clear methods
	 * passed as method references.
	 */
	private static void recordsAndClears(Consumer<String> store, Supplier<String[]> get, Runnable clear) {
		// With nothing stored, the read gives null rather than an empty array; the same holds
		// again after a clear.
		assertNull(get.get());
		store.accept("B");
		store.accept("A");
		store.accept("B");
		String[] stored = get.get();
		store.accept("C");
		// Duplicates are kept in the order stored. The array read before "C" was added is
		// unchanged, so each read returns a snapshot rather than a live view.
		assertArrayEquals(new String[] { "B", "A", "B" }, stored);
		assertArrayEquals(new String[] { "B", "A", "B", "C" }, get.get());
		clear.run();
		assertNull(get.get());
	}
}

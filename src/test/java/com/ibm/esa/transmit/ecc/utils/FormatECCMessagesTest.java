/*
 * Checks the static helpers of FormatECCMessages that turn ECCExceptions into cause text,
 * subcodes, error classes and HTML-like detail text. The shared fixtures cover three shapes of
 * exception: one caused by a Fault that nests a second Fault, one caused by an IOException that
 * has its own cause, and one with no cause. Expected strings are built from the fixtures' own
 * toString results, so they follow whatever those classes print.
 */
package com.ibm.esa.transmit.ecc.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.ecc.common.ECCException;
import com.ibm.ecc.common.ECCMessage;
import com.ibm.ecc.protocol.Fault;
import com.ibm.ecc.protocol.FaultDetail;
import com.ibm.ecc.protocol.Server;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

class FormatECCMessagesTest {

	static final Fault nested = new Fault("Inner", "S2", null);
	/**
	 * The FaultDetail gives getErrorDetails a nested fault and a transaction id to walk into.
	 */
	static final Fault fault = new Fault("Rejected", "S1", new FaultDetail(nested, "TX9"));
	static final ECCException faulted = new ECCException("ECC100", "send failed", fault);
	/**
	 * The inner cause lets the cause message show two levels for a non-Fault cause.
	 */
	static final IOException io = new IOException("io", new IllegalStateException("closed"));
	static final ECCException failed = new ECCException("ECC200", "no connection", io);
	static final ECCException plain = new ECCException("ECC300", "plain", null);

	@Test
	void causeMessagesNameTheFaultOrTheCause() {
		// A Fault cause gives "description - subcode"; then come the message id, its text and the
		// cause's toString.
		assertEquals("Rejected - S1, ECC100: send failed - " + fault, FormatECCMessages.getECCCauseMessages(faulted));
		// A non-Fault cause gives its own message and its cause in place of description and
		// subcode.
		assertEquals("io - " + io.getCause() + ", ECC200: no connection - " + io, FormatECCMessages.getECCCauseMessages(failed));
		// Without a cause only the message part remains, with "null" printed for the missing
		// cause.
		assertEquals("ECC300: plain - null", FormatECCMessages.getECCCauseMessages(plain));
		assertNull(FormatECCMessages.getECCCauseMessages((ECCException) null));
		// The array form joins the per-exception strings in input order with no separator.
		assertEquals(FormatECCMessages.getECCCauseMessages(plain) + FormatECCMessages.getECCCauseMessages(faulted),
				FormatECCMessages.getECCCauseMessages(new ECCException[] { plain, faulted }).toString());
		assertArrayEquals(new Throwable[] { fault, io, null }, FormatECCMessages.getECCCauses(new ECCException[] { failed, faulted, plain }));
		// An empty array gives null, not an empty array.
		assertNull(FormatECCMessages.getECCCauses(new ECCException[0]));
	}

	@Test
	void subcodesComeFromFaultsOnly() {
		assertEquals("S1", FormatECCMessages.getSubcode(faulted));
		// A cause that is not a Fault gives the subcode "Unknown".
		assertEquals("Unknown", FormatECCMessages.getSubcode(failed));
		// A Fault with a null subcode also gives "Unknown".
		assertEquals("Unknown", FormatECCMessages.getSubcode(new ECCException("ECC400", "no subcode", new Fault("d", null, null))));
		assertNull(FormatECCMessages.getSubcode(null));
		ECCException[] all = { faulted, failed, null, faulted };
		// The list leaves out the null entry and the "Unknown" subcode of failed, but keeps the
		// duplicate S1.
		assertEquals(List.of("S1", "S1"), FormatECCMessages.getSubcodes(all));
		// Passing true drops duplicates.
		assertEquals(List.of("S1"), FormatECCMessages.getSubcodes(all, true));
	}

	@Test
	void errorsAreClassifiedAndDetailed() {
		// One entry with a Server cause is enough, whatever the other entries hold.
		assertTrue(FormatECCMessages.isServerError(new ECCException[] { plain, new ECCException("ECC500", "server", new Server("down", "S5", null)) }));
		assertFalse(FormatECCMessages.isServerError(new ECCException[] { faulted, null }));
		// This anonymous Fault differs from a plain one only in its toString, which reads as a
		// Client fault, and that alone makes the check true.
		assertTrue(FormatECCMessages.isClientError(new ECCException[] { plain, new ECCException("ECC600", "client", new Fault("bad", "C1", null) {
			public String toString() {
				return "com.ibm.ecc.protocol.Client: bad";
			}
		}) }));
		assertFalse(FormatECCMessages.isClientError(new ECCException[] { failed, faulted }));
		// Null and causeless entries are skipped, and the first cause found is given as its
		// toString.
		assertEquals(io.toString(), FormatECCMessages.getCause(new ECCException[] { null, plain, failed, faulted }));
		// The cause has no message, so the exception's own text "m" is expected after the cause's
		// class name.
		assertEquals("java.lang.IllegalStateException: m", FormatECCMessages.getCause(new ECCException[] { new ECCException("ECC800", "m", new IllegalStateException()) }));

		// Per Fault: a newline and its toString, then the description in bold and its subcode,
		// each after "<br>"; the nested fault follows the same way, then its transaction id. The
		// null entry is skipped and the causeless one adds its message.
		assertEquals("\n" + fault + "\n<br><b>Rejected</b>\n<br>Subcode = S1\n<br><b>Inner</b>\n<br>Subcode = S2\nTransactionId = TX9\nECC300: plain",
				FormatECCMessages.getErrorDetails(new ECCException[] { faulted, null, plain }, 1000));
		// With 1 only the first exception's part appears; its cause is not a Fault, so there are
		// no fault lines.
		assertEquals("\n" + io, FormatECCMessages.getErrorDetails(new ECCException[] { failed, plain }, 1));

		// Both exceptions of the chain print their id and text before the level and fault lines of
		// the inner one.
		String printed = FormatECCMessages.printECCMessage(new ECCException("ECC700", "outer", faulted));
		assertEquals("ECC Message Id:   ECC700\nLocalized Msg: outer\nECC Message Id:   ECC100\nLocalized Msg: send failed\n"
				+ "Exception level: 1\nFault: " + fault + "\nFault Description: Rejected\n\n", printed);
		// getECCMessage returning null prints "null" as the id, yet the localized text still
		// appears, so that text must come from the exception itself.
		ECCException noMessage = new ECCException("ECC900", "no message", io) {
			public ECCMessage getECCMessage() {
				return null;
			}
		};
		assertEquals("ECC Message Id:   null\nLocalized Msg: no message\nException level: 1\nException: " + io + "\n\n", FormatECCMessages.printECCMessage(noMessage));
	}
}

/*
 * Declares the transmit recording service's four kinds of stored identifiers (problem
 * transactions, self-defined forms, EED transactions and status transactions), each with its own
 * clear, store and get-all-as-array method.
 */
package com.ibm.esa.transmit.ecc;

/**
 *
 * Interface for accessing the Transmit Recording Service
 */
public interface ITransmitRecordingService {
   public static final String copyright = Copyright.copyright;

   void clearProblemTransactions();

   void storeProblemTransaction(String transactionId);

   String[] getProblemTransactions();

   void clearSelfDefForm();

   void storeSelfDefForm(String formId);

   String[] getSelfDefForms();

   void clearEedTransactions();

   void storeEedTransaction(String eedTransactionId);

   String[] getEedTransactions();

   void clearStatusTransactions();

   void storeStatusTransaction(String statusTransactionId);

   String[] getStatusTransactions();
}

/*
 * Keeps four independent in-memory lists of string ids: problem transactions, self-defined forms,
 * eed transactions and status transactions. Each list has the same three operations: store appends
 * an id, clear empties the list, and get returns a copy without removing anything. Get returns
 * null, not an empty array, when nothing has been stored since the last clear. All state lives in
 * this instance, so every caller holding the same service object shares the same lists.
 */
package com.ibm.esa.transmit.ecc.internal;

import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.transmit.ecc.ITransmitRecordingService;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * This component implements the ITransmitRecordingService interface.
 * 
 */
public class TransmitRecordingService implements ITransmitRecordingService {
    /** 
     * Constant for copyright. Internal use only.
     */
    static final public String copyright = "Licensed Materials - Property of Example Vendor, 5722-SSI, 5765-E73, 5639-N89\n"+
		"\n"+
		"(C) Copyright Example Vendor 2012. All Rights Reserved.\n"+
		"\n"+
		"US Government Users Restricted Rights - Use, duplication or\n"+
		"disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    static final public Logger logger = Logger.getLogger(TransmitRecordingService.class.getName());

	/**
	 * Constructor
	 */
    public TransmitRecordingService() {
	//	Logging...
    	logger.setLevel(LogFactory.getJavaLogLevel());
    }
	
	/**
	 * Ids are kept in insertion order and duplicates are not filtered, so storing the same id
	 * twice makes it appear twice in the get result. These fields are only ever assigned a new
	 * ArrayList, so the null guards below just recreate an empty list.
	 */
	private List problemTransactionList = new ArrayList();
	private List selfDefFormList = new ArrayList();
	private List eedList = new ArrayList();
	private List statusList = new ArrayList();
	

	/* (non-Javadoc)
	 * @see com.ibm.esa.transmit.ecc.ITransmitRecordingService#clearProblemTransactions()
	 */
	public void clearProblemTransactions() {
		if (problemTransactionList==null)
			problemTransactionList = new ArrayList();
		problemTransactionList.clear();
	}

	/* (non-Javadoc)
	 * @see com.ibm.esa.transmit.ecc.ITransmitRecordingService#storeProblemTransaction(java.lang.String)
	 */
	public void storeProblemTransaction(String problemTransactionID) {
		if (problemTransactionList==null)
			problemTransactionList = new ArrayList();
		// A null id is accepted and later shows up as a null element in the returned array.
		problemTransactionList.add(problemTransactionID);
	}

	/* (non-Javadoc)
	 * @see com.ibm.esa.transmit.ecc.ITransmitRecordingService#getProblemTransactions()
	 */
	public String[] getProblemTransactions() {
		if(problemTransactionList==null)
			problemTransactionList = new ArrayList();
		// Callers must check for null: after clearProblemTransactions, this returns null until the
		// next store.
		if(problemTransactionList.size()==0)
			return null;
		// toArray copies into a new exactly-sized array, so later stores or clears do not change
		// an array already handed out.
		return (String [])problemTransactionList.toArray(new String[problemTransactionList.size()]);
	}

	/* (non-Javadoc)
	 * @see com.ibm.esa.transmit.ecc.ITransmitRecordingService#clearSelfDefForm()
	 */
	public void clearSelfDefForm() {
		if (selfDefFormList==null)
			selfDefFormList = new ArrayList();
		selfDefFormList.clear();
	}

	/* (non-Javadoc)
	 * @see com.ibm.esa.transmit.ecc.ITransmitRecordingService#storeSelfDefForm(java.lang.String)
	 */
	public void storeSelfDefForm(String selfDefFormID) {
		if (selfDefFormList==null)
			selfDefFormList = new ArrayList();
		// Same append semantics as storeProblemTransaction, including duplicates and nulls.
		selfDefFormList.add(selfDefFormID);
	}

	/* (non-Javadoc)
	 * @see com.ibm.esa.transmit.ecc.ITransmitRecordingService#getSelfDefForms()
	 */
	public String[] getSelfDefForms() {
		if(selfDefFormList==null)
			selfDefFormList = new ArrayList();
		if(selfDefFormList.size()==0)
			return null;
		// Same contract as getProblemTransactions: null when empty, otherwise a copy in store
		// order.
		return (String [])selfDefFormList.toArray(new String[selfDefFormList.size()]);
	}

	/* (non-Javadoc)
	 * @see com.ibm.esa.transmit.ecc.ITransmitRecordingService#clearEedTransactions()
	 */
	public void clearEedTransactions() {
		if (eedList==null)
			eedList = new ArrayList();
		eedList.clear();
	}

	/* (non-Javadoc)
	 * @see com.ibm.esa.transmit.ecc.ITransmitRecordingService#storeEedTransaction(java.lang.String)
	 */
	public void storeEedTransaction(String eedID) {
		if (eedList==null)
			eedList = new ArrayList();
		// Appends to the eed list; nothing here checks the id's format or uniqueness.
		eedList.add(eedID);
	}

	/* (non-Javadoc)
	 * @see com.ibm.esa.transmit.ecc.ITransmitRecordingService#getEedTransactions()
	 */
	public String[] getEedTransactions() {
		if(eedList==null)
			eedList = new ArrayList();
		if(eedList.size()==0)
			return null;
		// Null when the eed list is empty, otherwise a copy of its ids in store order.
		return (String [])eedList.toArray(new String[eedList.size()]);
	}

	/* (non-Javadoc)
	 * @see com.ibm.esa.transmit.ecc.ITransmitRecordingService#clearStatusTransactions()
	 */
	public void clearStatusTransactions() {
		if (statusList==null)
			statusList = new ArrayList();
		statusList.clear();
	}

	/* (non-Javadoc)
	 * @see com.ibm.esa.transmit.ecc.ITransmitRecordingService#storeStatusTransaction(java.lang.String)
	 */
	public void storeStatusTransaction(String statusID) {
		if (statusList==null)
			statusList = new ArrayList();
		// Appends to the status list, with the same duplicate and null handling as the other
		// lists.
		statusList.add(statusID);
	}

	/* (non-Javadoc)
	 * @see com.ibm.esa.transmit.ecc.ITransmitRecordingService#getStatusTransactions()
	 */
	public String[] getStatusTransactions() {
		if(statusList==null)
			statusList = new ArrayList();
		if(statusList.size()==0)
			return null;
		// Null when empty, otherwise a copy; the list itself keeps its ids until
		// clearStatusTransactions runs.
		return (String [])statusList.toArray(new String[statusList.size()]);
	}
}

/*
 * Drives the QuickFile class against a local QuickFileServer that is started once for the class:
 * customers, an invoice with a payment, a supplier with a purchase, and a refused API key. Setup
 * writes the account number, API key and application ID into tblParameters and points
 * Params.quickFileURL at that server, so QuickFile calls reach it. Each test then asks the server
 * with getField what a call stored, and a null field means the record is gone. All tests share one
 * server and one database, so each creates customers under its own ids, 9001 to 9003.
 */
package com.welrira.customworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrira.quickfile.QuickFileServer;

import java.sql.ResultSet;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The QuickFile calls as customers, invoices, payments, suppliers and supplier invoices make them. */
class QuickFileTest {

	/**
	 * These must equal the values the main server is started with; the wrong-key test starts a
	 * second server for the same account but with another key.
	 */
	private static final String ACCOUNT = "6131400321";
	private static final String API_KEY = "B3B5A0C9-71F2-4E0E-9C6A-2F1D0E7A5B11";
	private static final String APPLICATION_ID = "0D3E7C1A-5B6F-4A2E-8D9C-3B1F2E4A6C7D";

	private static QuickFileServer quickFile;

	@BeforeAll
	static void start() throws Exception {
		TestDatabase.start();
		// Setup > Parameters
		TestDatabase.execute(" update tblParameters set QuickFileAccountNumber = '" + ACCOUNT + "', QuickFileAPIKey = '" + API_KEY
				+ "', QuickFileApplicationID = '" + APPLICATION_ID + "' where ID = 1");
		quickFile = new QuickFileServer(ACCOUNT, API_KEY, APPLICATION_ID);
		quickFile.start(0);
		// QuickFile calls go to this shared URL; the wrong-key test swaps it and puts this one
		// back.
		Params.quickFileURL = quickFile.getURL();
	}

	@AfterAll
	static void stop() {
		quickFile.stop();
	}

	// Creates the client of a customer and stores the ids in tblCustomer as Customer.updateQuickFile does
	private static String[] createClient(long customerID, String name, String email) throws Exception {
		// The customer row must exist before the QuickFile ids can be stored against it.
		TestDatabase.execute(" insert into tblCustomer (ID, AccountNumber, Surname, EmailAddress) values (" + customerID + ", 'C" + customerID + "', '" + name + "', '" + email + "')");
		String retVal = QuickFile.createCustomer("C" + customerID, name, "1 High Street", "", "", "Leeds", "LS1 1AA", "", name, "0113 496 0000", email);
		// createCustomer answers clientID|contactID, or only the client ID when no contact is
		// made; e.g. 12|34 gives idx 2, client 12 and contact '34', quoted for the SQL.
		int idx = retVal.indexOf("|");
		String clientID = idx >= 0 ? retVal.substring(0, idx) : retVal;
		// When there is no contact, the null is concatenated as the word null, so the column is
		// set to SQL NULL rather than to a string.
		String clientContactID = idx >= 0 ? "'" + retVal.substring(idx + 1) + "'" : null;
		TestDatabase.execute(" update tblCustomer set QuickFileClientID = '" + clientID + "', QuickFileClientContactID = " + clientContactID + " where ID = " + customerID);
		// Returns the contact ID without quotes, or an empty string when there is none.
		return new String[] {clientID, idx >= 0 ? retVal.substring(idx + 1) : ""};
	}

	private static String stored(long customerID, String column) throws Exception {
		try (ResultSet resultSet = DatabaseManager.executeQuery("db_statement", " select " + column + " from tblCustomer where ID = " + customerID)) {
			// next() is not checked; the customer row must already exist.
			resultSet.next();
			return resultSet.getString(1);
		}
	}

	@Test
	void customersAreCreatedUpdatedAndDeleted() throws Exception {
		String[] withEmail = createClient(9001, "Smith", "smith@example.com");
		// The email No Email must give a client without a contact, as the null stored contact ID
		// below checks.
		String[] withoutEmail = createClient(9002, "Jones", "No Email");

		assertEquals(withEmail[0], stored(9001, "QuickFileClientID"));
		assertEquals(withEmail[1], stored(9001, "QuickFileClientContactID"));
		assertEquals("Smith", quickFile.getField(withEmail[0], "CompanyName"));
		assertEquals("smith@example.com", quickFile.getField(withEmail[0], "Email"));
		assertEquals(withoutEmail[0], stored(9002, "QuickFileClientID"));
		assertNull(stored(9002, "QuickFileClientContactID"));

		assertTrue(QuickFile.updateCustomer(withEmail[0], withEmail[1], "C9001", "Smith & Sons", "2 Low Street", "", "", "Leeds", "LS2 2BB", "", "Smith", "", "smith@example.com"));
		assertEquals("Smith & Sons", quickFile.getField(withEmail[0], "CompanyName"));
		assertEquals("2 Low Street", quickFile.getField(withEmail[0], "AddressLine1"));

		assertTrue(QuickFile.deleteCustomer(withoutEmail[0]));
		assertNull(quickFile.getField(withoutEmail[0], "CompanyName"));
		// Once deleted, the client lookup must fail with exactly this message, while the client
		// that remains is still found.
		Exception unknown = assertThrows(Exception.class, () -> QuickFile.getCustomerDetails(withoutEmail[0]));
		assertEquals("The client ID " + withoutEmail[0] + " was not found", unknown.getMessage());
		QuickFile.getCustomerDetails(withEmail[0]);
	}

	@Test
	void anInvoiceWithAPaymentIsCreatedAndDeleted() throws Exception {
		String clientID = createClient(9003, "Brown", "")[0];
		Vector<QuickFileInvoiceLine> invoiceLines = new Vector<QuickFileInvoiceLine>();
		invoiceLines.addElement(new QuickFileInvoiceLine("Kitchen", "Kitchen", "4000", 1, 1500f, 20f));
		invoiceLines.addElement(new QuickFileInvoiceLine("Kitchen", "Utility", "4000", 1, 500f, 20f));

		String invoiceID = QuickFile.createInvoice(clientID, "1001", "JOB1001", "2024-05-01", invoiceLines, "30");
		// Two lines of 1500 and 500 at 20% VAT: 2000 plus 400 VAT gives 2400.00.
		assertEquals("2400.00", quickFile.getField(invoiceID, "TotalAmount"));
		// Index 4 of both the payment method and the bank nominal code tables must give the BACS
		// method on the server.
		String paymentID = QuickFile.createInvoicePayment(clientID, invoiceID, "2024-05-02", 600f, JobInvoicePayments.quickFilePaymentMethods[4],
				JobInvoicePayments.quickFileBankNominalCodes[4]);
		assertEquals("BACS", quickFile.getField(paymentID, "PayMethod"));

		assertTrue(QuickFile.deleteInvoicePayment(paymentID));
		assertNull(quickFile.getField(paymentID, "Amount"));
		assertTrue(QuickFile.deleteInvoice(invoiceID));
		assertNull(quickFile.getField(invoiceID, "TotalAmount"));
		// Deleting the same invoice twice must throw, and so must invoicing client 999, which the
		// server does not know.
		assertThrows(Exception.class, () -> QuickFile.deleteInvoice(invoiceID));
		assertThrows(Exception.class, () -> QuickFile.createInvoice("999", "1002", "JOB1002", "2024-05-01", invoiceLines, "30"));
	}

	@Test
	void aSupplierAndAPurchaseAreCreatedAndDeleted() throws Exception {
		String supplierID = QuickFile.createSupplier("Worktops Ltd", "Unit 4", "Trade Park", "", "Bradford", "BD1 1AA");
		assertEquals("Worktops Ltd", quickFile.getField(supplierID, "CompanyName"));
		Vector<QuickFilePurchaseLine> invoiceLines = new Vector<QuickFilePurchaseLine>();
		invoiceLines.addElement(new QuickFilePurchaseLine("Oak worktop", "5000", 250f, 20f));

		String purchaseID = QuickFile.createSupplierInvoice(supplierID, "WT-778", "2024-05-03", invoiceLines, "30");
		assertEquals("WT-778", quickFile.getField(purchaseID, "SupplierReference"));
		assertTrue(QuickFile.deleteSupplierInvoice(purchaseID));
		assertNull(quickFile.getField(purchaseID, "SupplierReference"));
		assertTrue(QuickFile.deleteSupplier(supplierID));
		// Once the supplier is deleted, a purchase for it must be refused.
		assertThrows(Exception.class, () -> QuickFile.createSupplierInvoice(supplierID, "WT-779", "2024-05-04", invoiceLines, "30"));
	}

	@Test
	void aWrongAPIKeyIsAnsweredWithTheError() throws Exception {
		// the account on this server has another API key than the one in Setup > Parameters
		QuickFileServer otherKey = new QuickFileServer(ACCOUNT, "0F0F0F0F-0000-0000-0000-000000000000", APPLICATION_ID);
		// QuickFile still sends the key held in tblParameters, which this server does not accept.
		otherKey.start(0);
		Params.quickFileURL = otherKey.getURL();
		try {
			Exception refused = assertThrows(Exception.class, () -> QuickFile.createSupplier("Hinges Ltd", "", "", "", "", ""));
			assertEquals("Authentication failed: the account number or the API key (MD5 value) is not valid", refused.getMessage());
		} finally {
			// Done in finally, so later tests reach the main server even when an assertion here
			// fails.
			Params.quickFileURL = quickFile.getURL();
			otherKey.stop();
		}
	}
}

/*
 * Drives the real address screens against the test database: each screen test fills a screen's
 * private fields through reflection, saves, loads the saved ID into a new instance of the same
 * screen, and compares all seven address fields. The shared state is the static frame and the
 * application-wide Params frame and navigation, which are set up once before any test. The last
 * test builds a postcode address table with one row, clicks Lookup on the Swing event thread,
 * waits for the address list dialog and accepts its entry.
 */
package com.welrira.customworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Each screen that embeds AddressDetails saves its address to tblAddress and finds it again, and the postcode
 * look-up fills the address from the postcode address file.
 */
class AddressTest {

	/**
	 * Every field is filled with a distinct value, so a field saved to or loaded from the wrong
	 * column fails the comparison; the SQL checks below look rows up by this postcode.
	 */
	private static final Address ADDRESS = new Address("Flat 2", "14 Mill Lane", "Headingley", "Leeds", "West Yorkshire", "LS6 3AB", "United Kingdom");

	// The window that holds the details, as the owners' dialogs do
	private static final JFrame FRAME = new JFrame();

	/**
	 * Params.frame and Params.navigation are set only when still null, so values already present
	 * are kept; the parameters are read before Navigation is built.
	 */
	@BeforeAll
	static void database() throws Exception {
		TestDatabase.start();
		// The main window and its navigation, which the details use for the wait cursor and the status line
		if (Params.frame == null) {
			Params.frame = FRAME;
		}
		if (Params.navigation == null) {
			Params.readParameterDetails();
			Params.navigation = new Navigation();
		}
	}

	@AfterAll
	static void closeFrame() {
		FRAME.dispose();
	}

	/**
	 * getDeclaredField searches only the owner's own class, not its superclasses, so the named
	 * field must be declared there.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/**
	 * Sets the text directly, as typing would; the field must be a text component or the cast
	 * throws.
	 */
	private static void type(Object owner, String name, String text) throws Exception {
		((JTextComponent) field(owner, name)).setText(text);
	}

	private static void assertAddress(Address expected, Address actual) {
		assertEquals(expected.getLine1(), actual.getLine1());
		assertEquals(expected.getLine2(), actual.getLine2());
		assertEquals(expected.getLine3(), actual.getLine3());
		assertEquals(expected.getTown(), actual.getTown());
		assertEquals(expected.getCounty(), actual.getCounty());
		assertEquals(expected.getPostcode(), actual.getPostcode());
		assertEquals(expected.getCountry(), actual.getCountry());
	}

	@Test
	void customerAddressIsSavedAndFoundAgain() throws Exception {
		Customer customer = new Customer(null, FRAME, false, false);
		customer.init();
		type(customer, "surname", "Addressee");
		((AddressDetails) field(customer, "customerAddress")).setAddress(ADDRESS);
		long customerID = customer.save();

		Customer found = new Customer(null, FRAME, false, false);
		found.init();
		found.find(customerID);
		assertAddress(ADDRESS, found.getAddress());
		// Checks that the saved customer row points through AddressID at an address row holding
		// the expected postcode.
		assertEquals(1, TestDatabase.queryInt(" select count(*) from tblCustomer, tblAddress where tblCustomer.ID = " + customerID
				+ " and tblAddress.ID = tblCustomer.AddressID and tblAddress.Postcode = 'LS6 3AB'"));
	}

	/**
	 * No address is set, so save must throw "Enter an address" and leave no customer row with this
	 * surname.
	 */
	@Test
	void customerWithoutAnAddressIsRefused() throws Exception {
		Customer customer = new Customer(null, FRAME, false, false);
		customer.init();
		type(customer, "surname", "Homeless");
		Exception refused = assertThrows(Exception.class, customer::save);
		assertEquals("Enter an address", refused.getMessage());
		assertEquals(0, TestDatabase.queryInt(" select count(*) from tblCustomer where Surname = 'Homeless'"));
	}

	@Test
	void jobFittingAddressIsCopiedFromTheCustomerSavedAndFoundAgain() throws Exception {
		// A new job in the Job Details window, saved as its Ok button saves it
		JobDetails jobDetails = new JobDetails(null);
		jobDetails.add();
		Job job = (Job) field(jobDetails, "jobDetails");
		Customer customer = (Customer) field(job, "customer");
		type(customer, "surname", "Fitting");
		((AddressDetails) field(customer, "customerAddress")).setAddress(ADDRESS);
		((AbstractButton) field(job, "copyAddressButton")).doClick();
		assertAddress(ADDRESS, job.getAddress());
		((JComboBox<?>) field(job, "type")).setSelectedIndex(Job.type_LIVE_APPOINTMENT);
		long jobID = job.save();
		DatabaseManager.commit("db");
		((JFrame) field(jobDetails, "dialog")).dispose();

		JobDetails foundDetails = new JobDetails(null);
		// Loads the saved job into a new Job Details window, where both the job address and the
		// customer address must match.
		foundDetails.find(0, jobID, false, false);
		Job found = (Job) field(foundDetails, "jobDetails");
		assertAddress(ADDRESS, found.getAddress());
		assertAddress(ADDRESS, found.getCustomerAddress());
		foundDetails.unlockJob();
		((JFrame) field(foundDetails, "dialog")).dispose();
		// The job keeps its own copy of the address
		assertEquals(1, TestDatabase.queryInt(" select count(*) from tblJob, tblCustomer where tblJob.ID = " + jobID
				+ " and tblCustomer.ID = tblJob.CustomerID and tblJob.AddressID <> tblCustomer.AddressID"));
	}

	@Test
	void employeeAddressIsSavedAndFoundAgain() throws Exception {
		Employee employee = new Employee(null, FRAME);
		employee.init();
		type(employee, "surname", "Address");
		((AddressDetails) field(employee, "address")).setAddress(ADDRESS);
		long employeeID = employee.save();
		DatabaseManager.commit("db");

		Employee found = new Employee(null, FRAME);
		found.init();
		found.find(employeeID, false, false);
		assertAddress(ADDRESS, found.getAddress());
	}

	@Test
	void supplierAddressIsSavedAndFoundAgain() throws Exception {
		Supplier supplier = new Supplier(null, FRAME);
		supplier.init();
		type(supplier, "name", "Address Boards Ltd");
		((AddressDetails) field(supplier, "supplierAddress")).setAddress(ADDRESS);
		long supplierID = supplier.save();

		Supplier found = new Supplier(null, FRAME);
		found.init();
		found.find(supplierID);
		assertAddress(ADDRESS, found.getAddress());
	}

	@Test
	void bankAddressIsSavedAndFoundAgain() throws Exception {
		BankAccountDetails bankAccount = new BankAccountDetails(null, FRAME);
		bankAccount.init();
		type(bankAccount, "accountName", "Address Account");
		((AddressDetails) field(bankAccount, "bankAddress")).setAddress(ADDRESS);
		long bankAccountID = bankAccount.save();
		DatabaseManager.commit("db");

		BankAccountDetails found = new BankAccountDetails(null, FRAME);
		found.init();
		found.find(bankAccountID);
		// Bank account details are read back through their embedded address panel rather than a
		// getAddress on the screen.
		assertAddress(ADDRESS, ((AddressDetails) field(found, "bankAddress")).getAddress());
	}

	// The first button with the given text in a window
	private static AbstractButton button(Container container, String text) {
		// Searches depth first in component order and returns the first match, or null when no
		// button has that exact text.
		for (Component component : container.getComponents()) {
			if (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText())) {
				return (AbstractButton) component;
			}
			if (component instanceof Container) {
				AbstractButton button = button((Container) component, text);
				if (button != null) return button;
			}
		}
		return null;
	}

	private static Dialog openDialog(String title) {
		// Only a dialog that is showing and whose title matches exactly is returned; null when
		// none.
		for (Window window : Window.getWindows()) {
			if (window instanceof Dialog && window.isShowing() && title.equals(((Dialog) window).getTitle())) {
				return (Dialog) window;
			}
		}
		return null;
	}

	@Test
	void postcodeLookUpFillsTheAddressFromThePostcodeAddressFile() throws Exception {
		// A table as the PAF import creates it, with one address
		Class<?> importThread = Class.forName("com.welrira.customworld.ImportPAFData$ImportPAFDataThread");
		Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
		Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
		theUnsafe.setAccessible(true);
		Object importPAFData = unsafeClass.getMethod("allocateInstance", Class.class).invoke(theUnsafe.get(null), ImportPAFData.class);
		Constructor<?> constructor = importThread.getDeclaredConstructor(ImportPAFData.class);
		constructor.setAccessible(true);
		Method createPAFTable = importThread.getDeclaredMethod("createPAFTable", String.class);
		createPAFTable.setAccessible(true);
		createPAFTable.invoke(constructor.newInstance(importPAFData), "LS_PAF");
		DatabaseManager.executeUpdate("paf_db_statement", " insert into LS_PAF (OrganisationName, BuildingNumber, Street, DependentLocality, PostTown, Postcode)"
				+ " values ('', '22', 'KIRKSTALL ROAD', 'BURLEY', 'LEEDS', 'LS4 2AB')");
		DatabaseManager.commit("paf_db");

		AddressDetails address = new AddressDetails(null, FRAME);
		// The details are built and clicked on the event thread; the postcode is typed in lower
		// case ("ls4 2ab") and must come back as "LS4 2AB", while county and country are kept.
		SwingUtilities.invokeAndWait(() -> {
			address.init();
			address.setAddress(new Address(null, null, null, null, "West Yorkshire", "ls4 2ab", "United Kingdom"));
			button(address, "Lookup").doClick();
		});
		Dialog lookup = null;
		// Polls every 100 ms, at most 50 times (about 5 seconds), until the "Addresses" dialog
		// shows and its Ok button is enabled; Ok is looked up only once the dialog has been found.
		for (int wait = 0; wait < 50 && (lookup == null || !button(lookup, "Ok").isEnabled()); wait++) {
			Thread.sleep(100);
			lookup = openDialog("Addresses");
		}
		assertNotNull(lookup);
		AbstractButton okay = button(lookup, "Ok");
		assertTrue(okay.isEnabled());
		// Accepting the entry on the event thread fills the address details, which are then read
		// back.
		SwingUtilities.invokeAndWait(okay::doClick);

		Address found = address.getAddress();
		assertEquals("22 Kirkstall Road", found.getLine1());
		assertEquals("Burley", found.getLine2());
		assertNull(found.getLine3());
		assertEquals("Leeds", found.getTown());
		assertEquals("West Yorkshire", found.getCounty());
		assertEquals("LS4 2AB", found.getPostcode());
		assertEquals("United Kingdom", found.getCountry());
	}
}

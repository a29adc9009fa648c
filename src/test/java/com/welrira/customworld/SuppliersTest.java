/*
 * Drives the Suppliers and Supplier invoices screens and their details windows as a user would,
 * reaching their private fields and methods by reflection. After each save or delete it checks the
 * database rows. A details window is opened for a screen, filled through its components, saved
 * with actionSave, then closed so the screen's list refreshes. Test rows use "Dsweep" names and
 * fixed high IDs, so the name and reference filters match only them. Params is filled in once in
 * BeforeAll unless an earlier test class already started the program.
 */
package com.welrira.customworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.GregorianCalendar;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.standbysoft.component.date.swing.JDatePicker;

/** Suppliers > Suppliers and Suppliers > Supplier invoices, driven as the screens and their details windows do. */
class SuppliersTest {

	@BeforeAll
	static void database() throws Exception {
		TestDatabase.start();
		// Builds the frame, user and navigation only when no earlier test did.
		// readParameterDetails runs first because the later steps depend on the loaded parameters.
		if (Params.navigation == null) {
			Params.readParameterDetails();
			Params.frame = new JFrame();
			Params.userID = "SYSTEM";
			Params.navigation = new Navigation();
		}
		Params.enableQuickFile = false;
	}

	/**
	 * Walks up the superclass chain so inherited fields are found too. It rethrows
	 * NoSuchFieldException once no superclass has the field.
	 */
	static Object get(Object object, String name) throws Exception {
		Class<?> type = object.getClass();
		while (true) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(object);
			} catch (NoSuchFieldException e) {
				type = type.getSuperclass();
				if (type == null) throw e;
			}
		}
	}

	/**
	 * Unlike get, this looks only at the object's own class, so the field must be declared there.
	 */
	static void set(Object object, String name, Object value) throws Exception {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(object, value);
	}

	static void text(Object object, String name, String value) throws Exception {
		((javax.swing.text.JTextComponent) get(object, name)).setText(value);
	}

	/**
	 * Finds a no-argument method declared on the object's exact class; inherited methods are not
	 * searched.
	 */
	static void call(Object object, String name) throws Exception {
		Method method = object.getClass().getDeclaredMethod(name);
		method.setAccessible(true);
		method.invoke(object);
	}

	/** Adds a supplier through the Suppliers screen's details window, as its Add button does. */
	static long addSupplier(Suppliers suppliers, String name, String postcode) throws Exception {
		SupplierDetails details = new SupplierDetails(suppliers);
		// add puts the window into a blank new-supplier state before its fields are filled.
		details.add();
		Supplier supplier = (Supplier) get(details, "supplierDetails");
		text(supplier, "name", name);
		text(supplier, "phoneNumber", "01234 567890");
		Object address = get(supplier, "supplierAddress");
		text(address, "line1", "1 Sawmill Lane");
		text(address, "postcode", postcode);
		details.actionSave();
		close(details);
		// The ID is read after the save has stored the supplier.
		return supplier.getSupplierID();
	}

	/** Closes a details window as its Ok button does, then lets its window events run. */
	static void close(Object details) throws Exception {
		JFrame frame = (JFrame) get(details, "dialog");
		SwingUtilities.invokeAndWait(frame::dispose);
		// The empty task queues behind what dispose posts, so the screen's list has refreshed
		// before the caller's assertions read it.
		SwingUtilities.invokeAndWait(() -> { });
	}

	/** Lists the suppliers whose name holds the text, as the screen's filter and Find do. */
	static Suppliers findSuppliers(String name) throws Exception {
		Suppliers suppliers = new Suppliers();
		suppliers.init();
		text(suppliers, "name", name);
		suppliers.find();
		return suppliers;
	}

	@Test
	void addAndEditASupplier() throws Exception {
		Suppliers suppliers = new Suppliers();
		suppliers.init();
		long timber = addSupplier(suppliers, "Dsweep Timber", "DS1 1AA");
		long fixings = addSupplier(suppliers, "Dsweep Fixings", "DS1 2AA");
		// The join shows that each supplier's address row was saved and linked by AddressID.
		assertEquals(2, TestDatabase.queryInt("select count(*) from tblSupplier s join tblAddress a on a.ID = s.AddressID"
				+ " where s.ID in (" + timber + "," + fixings + ") and a.Line1 = '1 Sawmill Lane'"));

		suppliers = findSuppliers("Dsweep");
		AbstractTableModel model = (AbstractTableModel) ((JTable) get(suppliers, "suppliersTable")).getModel();
		assertEquals(2, model.getRowCount());

		// Edit the first row as a double-click does
		SupplierDetails details = new SupplierDetails(suppliers);
		// The list's row order is not fixed, so the ID is chosen from the name shown in row 0.
		long first = "Dsweep Fixings".equals(model.getValueAt(0, 0)) ? fixings : timber;
		details.find(0, first, false, true);
		Supplier supplier = (Supplier) get(details, "supplierDetails");
		text(supplier, "emailAddress", "orders@dsweep.example");
		details.actionSave();
		close(details);
		assertEquals(1, TestDatabase.queryInt("select count(*) from tblSupplier where ID = " + first + " and EmailAddress = 'orders@dsweep.example'"));
		// Column 2 of the list holds the email, and it shows the edit after close.
		assertTrue(((String) model.getValueAt(0, 2)).contains("orders@dsweep.example"));
	}

	@Test
	void deleteASupplier() throws Exception {
		long supplierID = addSupplier(new Suppliers(), "Dsweep Delete Me", "DS2 1AA");
		// The address ID is read before the delete so the check below can show the address row
		// went with the supplier.
		long addressID = TestDatabase.queryInt("select AddressID from tblSupplier where ID = " + supplierID);

		Suppliers suppliers = findSuppliers("Dsweep Delete");
		JTable table = (JTable) get(suppliers, "suppliersTable");
		table.setRowSelectionInterval(0, 0);
		suppliers.delete();
		// The delete is committed before the counts are taken.
		DatabaseManager.commit("db");
		assertEquals(0, TestDatabase.queryInt("select count(*) from tblSupplier where ID = " + supplierID));
		assertEquals(0, TestDatabase.queryInt("select count(*) from tblAddress where ID = " + addressID));

		// A supplier that holds an invoice stays
		long kept = addSupplier(new Suppliers(), "Dsweep Invoiced", "DS2 2AA");
		TestDatabase.execute("insert into tblSupplierInvoice (ID, SupplierID, InvoiceNumber) values (932900, " + kept + ", 'DS-KEEP')");
		// A supplier that has an invoice is refused, with a message naming it. The rollback
		// discards whatever the refused delete left in the open transaction.
		Exception refused = assertThrows(Exception.class, () -> Supplier.deleteSupplier(kept));
		assertTrue(refused.getMessage().contains("Dsweep Invoiced"));
		DatabaseManager.rollback("db");
		assertEquals(1, TestDatabase.queryInt("select count(*) from tblSupplier where ID = " + kept));
		// The invoice is removed so it does not count in later supplier invoice checks.
		TestDatabase.execute("delete from tblSupplierInvoice where ID = 932900");
	}

	@Test
	void addEditAndDeleteASupplierInvoice() throws Exception {
		// Two jobs, the first with two rooms, for Choose job to find
		TestDatabase.execute("insert into tblCustomer (ID, Forenames, Surname) values (932001, 'Ivy', 'Dsweep')");
		TestDatabase.execute("insert into tblJob (ID, CustomerID, Reference, Type) values (932001, 932001, 'DSW-1', 3)");
		TestDatabase.execute("insert into tblJob (ID, CustomerID, Reference, Type) values (932002, 932001, 'DSW-2', 3)");
		TestDatabase.execute("insert into tblJobRoom (JobID, ID, Name) values (932001, 1, 'Bedroom')");
		TestDatabase.execute("insert into tblJobRoom (JobID, ID, Name) values (932001, 2, 'Study')");
		long supplierID = addSupplier(new Suppliers(), "Dsweep Boards", "DS3 1AA");

		SupplierInvoices screen = new SupplierInvoices();
		screen.init();
		SupplierInvoiceDetails details = new SupplierInvoiceDetails(screen);
		details.add();
		SupplierInvoice invoice = (SupplierInvoice) get(details, "supplierInvoiceDetails");
		((JDatePicker) get(invoice, "invoiceDate")).setSelectedDate(new GregorianCalendar(2009, 1, 3).getTime());

		// Refused without an invoice number, then without a supplier
		int before = TestDatabase.queryInt("select count(*) from tblSupplierInvoice");
		// The invoice number is checked before the supplier. The unchanged count shows that
		// neither refused save wrote a row.
		assertEquals("Enter an invoice number", assertThrows(Exception.class, details::actionSave).getMessage());
		text(invoice, "invoiceNumber", "DS-1001");
		assertEquals("Select an supplier", assertThrows(Exception.class, details::actionSave).getMessage());
		assertEquals(before, TestDatabase.queryInt("select count(*) from tblSupplierInvoice"));

		((JComboBox) get(invoice, "supplier")).setSelectedItem("Dsweep Boards");
		SupplierInvoiceEntry entries = (SupplierInvoiceEntry) get(invoice, "entries");
		// Choosing job DSW-1 twice and DSW-2 once gives three lines, each added as the last row.
		chooseJob(entries, "DSW-1");
		chooseJob(entries, "DSW-1");
		chooseJob(entries, "DSW-2");
		AbstractTableModel lines = (AbstractTableModel) ((JTable) get(entries, "supplierInvoiceEntryTable")).getModel();
		assertEquals(3, lines.getRowCount());
		// Columns 3, 4 and 5 are room, description and net amount. The DSW-2 line gets no room
		// because only DSW-1 has rooms.
		String[][] values = { { "Bedroom", "MDF boards", "100.00" }, { "Study", "Hinges", "20.50" }, { null, "Handles", "9.50" } };
		for (int row = 0; row < 3; row++) {
			if (values[row][0] != null) lines.setValueAt(values[row][0], row, 3);
			lines.setValueAt(values[row][1], row, 4);
			lines.setValueAt(values[row][2], row, 5);
		}
		details.actionSave();
		close(details);
		long invoiceID = TestDatabase.queryInt("select ID from tblSupplierInvoice where InvoiceNumber = 'DS-1001'");
		assertEquals(supplierID, TestDatabase.queryInt("select SupplierID from tblSupplierInvoice where ID = " + invoiceID));
		// 100.00 + 20.50 + 9.50 gives a net amount of 130.
		assertEquals(130, TestDatabase.queryInt("select cast(NetAmount as int) from tblSupplierInvoice where ID = " + invoiceID));
		assertEquals(3, TestDatabase.queryInt("select count(*) from tblSupplierInvoiceEntry where SupplierInvoiceID = " + invoiceID));
		assertEquals(1, TestDatabase.queryInt("select count(*) from tblSupplierInvoiceEntry where SupplierInvoiceID = " + invoiceID
				+ " and JobID = 932001 and RoomID = 2 and Description = 'Hinges'"));
		assertEquals(1, TestDatabase.queryInt("select count(*) from tblSupplierInvoiceEntry where SupplierInvoiceID = " + invoiceID
				+ " and JobID = 932002 and Description = 'Handles'"));

		// The date filters list it
		filter(screen, new GregorianCalendar(2009, 1, 1), new GregorianCalendar(2009, 1, 28));
		AbstractTableModel listed = (AbstractTableModel) ((JTable) get(screen, "supplierInvoicesTable")).getModel();
		assertEquals(1, listed.getRowCount());
		// Starting from the 4th with no upper bound leaves the invoice out.
		filter(screen, new GregorianCalendar(2009, 1, 4), null);
		assertEquals(0, listed.getRowCount());
		// Restores the range so row 0 is this invoice for the find and delete below.
		filter(screen, new GregorianCalendar(2009, 1, 1), new GregorianCalendar(2009, 1, 28));

		// One line changed
		details = new SupplierInvoiceDetails(screen);
		details.find(0, invoiceID, false, false);
		invoice = (SupplierInvoice) get(details, "supplierInvoiceDetails");
		lines = (AbstractTableModel) ((JTable) get(get(invoice, "entries"), "supplierInvoiceEntryTable")).getModel();
		// Rows reload in no fixed order, so this finds the Handles row, falling back to row 2.
		int handles = "Handles".equals(lines.getValueAt(0, 4)) ? 0 : "Handles".equals(lines.getValueAt(1, 4)) ? 1 : 2;
		lines.setValueAt("19.50", handles, 5);
		details.actionSave();
		close(details);
		// The test expects the stored 19.50 to read back as 19 after the cast to int.
		assertEquals(19, TestDatabase.queryInt("select cast(NetAmount as int) from tblSupplierInvoiceEntry where SupplierInvoiceID = "
				+ invoiceID + " and Description = 'Handles'"));
		// After the edit the total is 100.00 + 20.50 + 19.50 = 140.
		assertEquals(140, TestDatabase.queryInt("select cast(NetAmount as int) from tblSupplierInvoice where ID = " + invoiceID));

		// Deleted from the screen
		((JTable) get(screen, "supplierInvoicesTable")).setRowSelectionInterval(0, 0);
		screen.delete();
		DatabaseManager.commit("db");
		assertEquals(0, TestDatabase.queryInt("select count(*) from tblSupplierInvoice where ID = " + invoiceID));
		assertEquals(0, TestDatabase.queryInt("select count(*) from tblSupplierInvoiceEntry where SupplierInvoiceID = " + invoiceID));
	}

	/** Adds an invoice line for the job of the reference, as a double-click in the Choose job window does. */
	static void chooseJob(SupplierInvoiceEntry entries, String reference) throws Exception {
		// add opens the Choose job window that the rest of this method drives.
		entries.add();
		ChooseJob chooseJob = (ChooseJob) get(entries, "chooseJob");
		text(chooseJob, "reference", reference);
		chooseJob.find();
		Object model = get(chooseJob, "chooseJobModel");
		set(chooseJob, "jobID", model.getClass().getMethod("getKeyValueAt", int.class).invoke(model, 0));
		call(chooseJob, "showJob");
		chooseJob.close();
		// Stops any cell edit still running so its value reaches the model before the rows are
		// read; this must run on the event thread.
		SwingUtilities.invokeAndWait(() -> {
			JTable table = null;
			try {
				table = (JTable) get(entries, "supplierInvoiceEntryTable");
			} catch (Exception e) {
			}
			if (table.isEditing()) table.getCellEditor().stopCellEditing();
		});
	}

	/**
	 * A null bound clears that date picker, leaving that end of the range open.
	 */
	static void filter(SupplierInvoices screen, GregorianCalendar from, GregorianCalendar to) throws Exception {
		((JDatePicker) get(screen, "invoiceDateFrom")).setSelectedDate(from == null ? null : from.getTime());
		((JDatePicker) get(screen, "invoiceDateTo")).setSelectedDate(to == null ? null : to.getTime());
		screen.find();
	}
}

/*
 * Checks page counting and label selection for address label printing. The page-count test needs
 * only the number of rows, so it builds empty ones. The selection test reaches the private table
 * by reflection, clicks its header and counts what the table model reports.
 */
package com.welrira.customworld;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Font;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class AddressLabelReportTest {

	/**
	 * Builds count empty rows; MultiAddressLabelReport's page count here depends only on how many
	 * there are.
	 */
	private static Vector<Vector<Object>> addresses(int count) {
		Vector<Vector<Object>> addresses = new Vector<>();
		for (int i = 0; i < count; i++) addresses.add(new Vector<>());
		return addresses;
	}

	@Test
	void labelsStartingPartWayDownTheFirstSheetSpillOntoFurtherPages() {
		AddressLabelSheet sheet = new AddressLabelSheet(3, 2, 0.5f, 0.5f, 0.2f, 0.2f, 1.5f, 2.5f, 0.1f, 0f);
		Font font = new Font("SansSerif", Font.PLAIN, 10);
		// Starting at row 2, column 1 leaves 4 labels on the first sheet, then 6 a sheet.
		assertEquals(1, new MultiAddressLabelReport(sheet, 2, 1, font, addresses(4)).getNumberOfPages());
		// Five labels fill the four places left on the first sheet and put one on a second sheet.
		assertEquals(2, new MultiAddressLabelReport(sheet, 2, 1, font, addresses(5)).getNumberOfPages());
		// Eleven labels: 4 on the first sheet, 6 on the second and 1 on a third, so 3 pages.
		assertEquals(3, new MultiAddressLabelReport(sheet, 2, 1, font, addresses(11)).getNumberOfPages());
	}

	@Test
	void clickingTheTickHeaderUnticksEveryLabelAndTellsTheTable() throws Exception {
		LabelAddresses labels = new LabelAddresses();
		labels.find(new Vector<>(List.of("Ann Dunlin\n1 Quay Road", "Bill Dunlin\n2 Quay Road")));
		java.lang.reflect.Field field = LabelAddresses.class.getDeclaredField("labelAddressesTable");
		field.setAccessible(true);
		javax.swing.JTable table = (javax.swing.JTable) field.get(labels);
		List<javax.swing.event.TableModelEvent> changes = new Vector<>();
		// Records every TableModelEvent the model fires from here on, so the final assertion
		// counts only the events caused by the click.
		table.getModel().addTableModelListener(changes::add);
		javax.swing.table.JTableHeader header = table.getTableHeader();
		// A single click at point (5,5) of the header, which lands over its leftmost column.
		header.dispatchEvent(new java.awt.event.MouseEvent(header, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
		assertEquals(0, labels.getAddressLabels().size());
		assertEquals(2, changes.size());
	}
}

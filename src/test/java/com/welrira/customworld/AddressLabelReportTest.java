/*
 * Checks how many pages a multi-label report needs when printing starts part-way down the first
 * sheet, using a sheet that holds 6 labels and empty address rows, since only the count of
 * addresses matters for paging.
 */
package com.welrira.customworld;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Font;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class AddressLabelReportTest {

	/**
	 * Builds count empty address rows.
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
		// Five addresses fill the 4 places left on the first sheet and put 1 on a second, so 2
		// pages; eleven give 4 + 6 + 1, so 3 pages.
		assertEquals(2, new MultiAddressLabelReport(sheet, 2, 1, font, addresses(5)).getNumberOfPages());
		assertEquals(3, new MultiAddressLabelReport(sheet, 2, 1, font, addresses(11)).getNumberOfPages());
	}
}

// Stand-in for the Standbysoft date picker's date model (the protected JDatePicker.dateModel):
// the day, month and year read from the text typed in the picker, each either set or not yet given.
package com.standbysoft.component.date.swing;

import java.util.Calendar;
import java.util.Date;

public class DateFieldModel {

	private static final int[] FIELDS = {Calendar.DAY_OF_MONTH, Calendar.MONTH, Calendar.YEAR};

	private final int[] values = new int[3];
	private final boolean[] given = new boolean[3];
	private boolean blank = true;

	// Has the typed text given this field (Calendar.DAY_OF_MONTH, MONTH or YEAR)?
	public boolean isSet(int field) {
		return given[index(field)];
	}

	// Sets one field of the date being typed; throws IllegalArgumentException when out of range.
	public void set(int field, int value) {
		int i = index(field);
		int min = field == Calendar.MONTH ? 0 : 1;
		int max = field == Calendar.DAY_OF_MONTH ? 31 : field == Calendar.MONTH ? 11 : 9999;
		if (value < min || value > max) {
			throw new IllegalArgumentException("Value " + value + " out of range for date field " + field);
		}
		values[i] = value;
		given[i] = true;
	}

	private int get(int field) {
		return values[index(field)];
	}

	public void clear() {
		for (int i = 0; i < given.length; i++) {
			given[i] = false;
			values[i] = 0;
		}
		blank = true;
	}

	// True when no text has been typed (fields set afterwards do not count).
	boolean isBlank() {
		return blank;
	}

	// Marks the model as holding typed text even when no field could be read from it.
	void setTyped() {
		blank = false;
	}

	// The date of the given fields, the missing month and year taken from today; null if no day or no such date.
	Date toDate() {
		if (!isSet(Calendar.DAY_OF_MONTH)) {
			return null;
		}
		Calendar today = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.clear();
		c.setLenient(false);
		c.set(isSet(Calendar.YEAR) ? get(Calendar.YEAR) : today.get(Calendar.YEAR),
			isSet(Calendar.MONTH) ? get(Calendar.MONTH) : today.get(Calendar.MONTH),
			get(Calendar.DAY_OF_MONTH));
		try {
			return c.getTime();
		} catch (IllegalArgumentException ex) {
			return null;
		}
	}

	private static int index(int field) {
		for (int i = 0; i < FIELDS.length; i++) {
			if (FIELDS[i] == field) {
				return i;
			}
		}
		throw new IllegalArgumentException("Unsupported date field " + field);
	}
}

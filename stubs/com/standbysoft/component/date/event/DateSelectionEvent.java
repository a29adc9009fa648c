// Stand-in for the Standbysoft date picker's DateSelectionEvent
// (com.standbysoft.component.date.event): sent when the selected date of a JDatePicker changes.
package com.standbysoft.component.date.event;

import java.util.EventObject;

public class DateSelectionEvent extends EventObject {

	public DateSelectionEvent(Object source) {
		super(source);
	}
}

// Stand-in for the Standbysoft date picker's DateSelectionListener
// (com.standbysoft.component.date.event): told when the selected date of a JDatePicker changes.
package com.standbysoft.component.date.event;

import java.util.EventListener;

public interface DateSelectionListener extends EventListener {

	void dateSelectionChanged(DateSelectionEvent e);
}

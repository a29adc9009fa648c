// Stand-in for the Standbysoft date picker's DateSelectionAdapter
// (com.standbysoft.component.date.event): an empty DateSelectionListener to override.
package com.standbysoft.component.date.event;

public class DateSelectionAdapter implements DateSelectionListener {

	public void dateSelectionChanged(DateSelectionEvent e) {
	}
}

// Stand-in for the Standbysoft date picker (com.standbysoft.component.date.swing.JDatePicker): a text field for
// typing a date with a button that opens a month calendar. Typed text, partial entries included, is read into
// dateModel and turned into the selected date by commitEdit() when editing ends (focus lost, Enter, Tab, or the
// table cell editor stopping). The text is in the application's date format (Params.dateFormat, dd/MM/yyyy by
// default, shown and read as com.welrira.textfields.LightDateField does) unless setDateFormat() chooses a DateFormat
// style of the locale.
package com.standbysoft.component.date.swing;

import com.standbysoft.component.date.event.DateSelectionEvent;
import com.standbysoft.component.date.event.DateSelectionListener;
import com.welrira.customworld.Params;
import com.welrira.textfields.LightDateField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableCellEditor;

public class JDatePicker extends JComponent {

	// The day, month and year read from the typed text; commitEdit() turns them into the selected date.
	protected DateFieldModel dateModel = new DateFieldModel();

	private final EditorField textField = new EditorField();
	private final JButton popupButton = new JButton(new ArrowIcon());
	private JPopupMenu popup;
	private Date selectedDate;
	private boolean emptySelectionAllowed = true;
	private DateFormat styleFormat;

	public JDatePicker() {
		setLayout(new BorderLayout());
		setFocusable(false);
		textField.setColumns(8);
		textField.setFocusTraversalKeysEnabled(false);
		textField.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) { readText(); }
			public void removeUpdate(DocumentEvent e) { readText(); }
			public void changedUpdate(DocumentEvent e) { readText(); }
		});
		textField.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (textField.isEditable()) {
					endEdit();
				}
			}
		});
		textField.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER && textField.isEditable()) {
					endEdit();
				} else if (e.getKeyCode() == KeyEvent.VK_DOWN && e.isAltDown()) {
					togglePopup();
					e.consume();
				} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE && isPopupVisible()) {
					hidePopup();
					e.consume();
				}
			}
		});
		textField.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (!textField.isEditable()) {
					togglePopup();
				}
			}
		});
		popupButton.setFocusable(false);
		popupButton.setMargin(new Insets(0, 0, 0, 0));
		popupButton.setPreferredSize(new Dimension(18, 18));
		popupButton.setToolTipText("Choose a date");
		popupButton.addActionListener(e -> togglePopup());
		add(textField, BorderLayout.CENTER);
		add(popupButton, BorderLayout.EAST);
		// A new picker selects today, until a date is set or the selection is cleared.
		selectedDate = startOfDay(new Date());
		showSelection();
	}

	// Commits the date typed: the day, month and year given in dateModel (month and year default to the
	// current ones). Blank text clears the selection when that is allowed; an impossible date restores the text
	// of the selected date.
	public void commitEdit() {
		if (dateModel.isBlank()) {
			if (emptySelectionAllowed) {
				setSelectedDate(null);
			} else {
				showSelection();
			}
			return;
		}
		Date date = dateModel.toDate();
		if (date == null) {
			UIManager.getLookAndFeel().provideErrorFeedback(textField);
			showSelection();
			return;
		}
		setSelectedDate(date);
	}

	// The selected date (the start of that day), or null when none is selected.
	public Date getSelectedDate() {
		return selectedDate == null ? null : new Date(selectedDate.getTime());
	}

	// Selects the day of the given date (java.sql.Date too); null clears the selection.
	public void setSelectedDate(Date date) {
		Date old = selectedDate;
		selectedDate = date == null ? null : startOfDay(date);
		showSelection();
		boolean changed = old == null ? selectedDate != null : !old.equals(selectedDate);
		if (changed) {
			fireDateSelectionChanged();
		}
	}

	// The selected date as text, "" when none is selected.
	public String getSelectedDateAsText() {
		return selectedDate == null ? "" : format(selectedDate);
	}

	// The text in the editor field.
	public String getText() {
		return textField.getText();
	}

	public void setEditable(boolean editable) {
		textField.setEditable(editable);
	}

	// Whether the user may clear the date (blank text or the None button).
	public void setEmptySelectionAllowed(boolean allowed) {
		emptySelectionAllowed = allowed;
	}

	// Shows the date in the locale's DateFormat style (DateFormat.SHORT, MEDIUM, LONG or FULL).
	public void setDateFormat(int style) {
		styleFormat = DateFormat.getDateInstance(style);
		showSelection();
	}

	public void addDateSelectionListener(DateSelectionListener l) {
		listenerList.add(DateSelectionListener.class, l);
	}

	// A table cell editor whose component is the picker and whose value is a java.util.Date or null.
	public static TableCellEditor createTableCellEditor(JDatePicker datePicker) {
		return new DatePickerCellEditor(datePicker);
	}

	public void requestFocus() {
		textField.requestFocus();
	}

	public synchronized void addKeyListener(KeyListener l) {
		textField.addKeyListener(l);
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (textField != null) {
			textField.setEnabled(enabled);
			popupButton.setEnabled(enabled);
			if (!enabled) {
				hidePopup();
			}
		}
	}

	public void setBackground(Color bg) {
		super.setBackground(bg);
		if (textField != null) {
			textField.setBackground(bg);
		}
	}

	// Key strokes that a JTable passes to its editor component go to the text field.
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		if (condition == WHEN_FOCUSED && textField.isEditable()) {
			return textField.processBinding(ks, e, condition, pressed);
		}
		return super.processKeyBinding(ks, e, condition, pressed);
	}

	// Reads the typed text and commits it.
	void endEdit() {
		readText();
		commitEdit();
	}

	private void showSelection() {
		String text = getSelectedDateAsText();
		if (!text.equals(textField.getText())) {
			textField.setText(text);
		}
	}

	private void fireDateSelectionChanged() {
		Object[] listeners = listenerList.getListenerList();
		DateSelectionEvent event = null;
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == DateSelectionListener.class) {
				if (event == null) {
					event = new DateSelectionEvent(this);
				}
				((DateSelectionListener)listeners[i + 1]).dateSelectionChanged(event);
			}
		}
	}

	// A date as text: in the application's date format (Params.dateFormat and dateDelimiter, as the date
	// fields show it), or in the DateFormat style chosen.
	private String format(Date date) {
		if (styleFormat != null) {
			return styleFormat.format(date);
		}
		LightDateField field = new LightDateField();
		field.setDate(date);
		return field.getText();
	}

	private static Date startOfDay(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date.getTime());
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	// ---- reading typed text --------------------------------------------------------------------------------

	private void readText() {
		dateModel.clear();
		String text = textField.getText().trim();
		if (text.length() == 0) {
			return;
		}
		try {
			readInto(text);
		} catch (IllegalArgumentException ex) {
			dateModel.clear();
		}
		dateModel.setTyped();
	}

	// Reads typed text into dateModel. A whole date is read as the application's date fields read it; a partial
	// entry gives only the fields typed: one number is a day, two numbers (or four digits) a day and a month in
	// the input order (day first unless month first is configured), a month name with one number a day and month.
	private void readInto(String text) {
		List<String> numbers = new ArrayList<String>();
		int month = -1;
		for (String token : text.split("[^\\p{L}\\p{N}]+")) {
			if (token.length() == 0) {
				continue;
			}
			if (token.chars().allMatch(Character::isDigit)) {
				numbers.add(token);
			} else if (month < 0) {
				month = monthOf(token);
			} else {
				throw new IllegalArgumentException(token);
			}
		}
		boolean partial = month >= 0 ? numbers.size() < 2
			: numbers.size() == 2 || (numbers.size() == 1 && numbers.get(0).length() <= 4);
		if (!partial) {
			Calendar c = parseWhole(text);
			dateModel.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH));
			dateModel.set(Calendar.MONTH, c.get(Calendar.MONTH));
			dateModel.set(Calendar.YEAR, c.get(Calendar.YEAR));
			return;
		}
		if (month >= 0) {
			dateModel.set(Calendar.MONTH, month);
			if (numbers.size() == 1) {
				dateModel.set(Calendar.DAY_OF_MONTH, Integer.parseInt(numbers.get(0)));
			}
			return;
		}
		if (numbers.size() == 1 && numbers.get(0).length() <= 2) {
			dateModel.set(Calendar.DAY_OF_MONTH, Integer.parseInt(numbers.get(0)));
			return;
		}
		if (numbers.size() == 1) {
			String digits = numbers.get(0);
			if (digits.length() != 4) {
				throw new IllegalArgumentException(digits);
			}
			numbers.set(0, digits.substring(0, 2));
			numbers.add(digits.substring(2));
		}
		boolean monthFirst = isMonthFirst();
		dateModel.set(Calendar.DAY_OF_MONTH, Integer.parseInt(numbers.get(monthFirst ? 1 : 0)));
		dateModel.set(Calendar.MONTH, Integer.parseInt(numbers.get(monthFirst ? 0 : 1)) - 1);
	}

	// A whole typed date; IllegalArgumentException when it is no date.
	private Calendar parseWhole(String text) {
		if (styleFormat == null) {
			LightDateField field = new LightDateField();
			try {
				field.setDate(text);
			} catch (ParseException ex) {
				throw new IllegalArgumentException(text, ex);
			}
			if (field.getDate() == null) {
				throw new IllegalArgumentException(text);
			}
			return field.getDate();
		}
		DateFormat format = (DateFormat)styleFormat.clone();
		format.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date date = format.parse(text, pos);
		if (date == null || pos.getIndex() != text.length()) {
			throw new IllegalArgumentException(text);
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c;
	}

	private boolean isMonthFirst() {
		if (styleFormat == null) {
			return Params.dateInputFormat == 1;
		}
		String pattern = styleFormat instanceof SimpleDateFormat ? ((SimpleDateFormat)styleFormat).toPattern() : "d/M";
		int m = Math.max(pattern.indexOf('M'), pattern.indexOf('L'));
		return m >= 0 && m < pattern.indexOf('d');
	}

	private static int monthOf(String name) {
		DateFormatSymbols symbols = DateFormatSymbols.getInstance();
		String[][] names = {symbols.getMonths(), symbols.getShortMonths()};
		for (String[] list : names) {
			for (int i = 0; i < 12; i++) {
				if (list[i].equalsIgnoreCase(name)) {
					return i;
				}
			}
		}
		throw new IllegalArgumentException(name);
	}

	// ---- month calendar popup ------------------------------------------------------------------------------

	private boolean isPopupVisible() {
		return popup != null && popup.isVisible();
	}

	private void hidePopup() {
		if (isPopupVisible()) {
			popup.setVisible(false);
		}
	}

	private void togglePopup() {
		if (isPopupVisible()) {
			hidePopup();
			return;
		}
		if (!isEnabled() || !isShowing()) {
			return;
		}
		if (textField.isEditable()) {
			endEdit();
		}
		Calendar month = Calendar.getInstance();
		if (selectedDate != null) {
			month.setTime(selectedDate);
		}
		popup = new JPopupMenu();
		popup.setFocusable(false);
		popup.add(new MonthView(month));
		popup.show(this, 0, getHeight());
		textField.requestFocusInWindow();
	}

	private void choose(Date date) {
		hidePopup();
		setSelectedDate(date);
		textField.requestFocusInWindow();
	}

	private class MonthView extends JPanel {

		private final Calendar month;
		private final JLabel title = new JLabel("", SwingConstants.CENTER);
		private final JPanel days = new JPanel(new GridLayout(0, 7, 1, 1));

		MonthView(Calendar shown) {
			super(new BorderLayout(2, 2));
			month = (Calendar)shown.clone();
			month.set(Calendar.DAY_OF_MONTH, 1);
			setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

			JPanel header = new JPanel(new BorderLayout());
			JPanel back = new JPanel(new GridLayout(1, 2));
			back.add(navigation("\u00ab", "Previous year", Calendar.YEAR, -1));
			back.add(navigation("<", "Previous month", Calendar.MONTH, -1));
			JPanel forward = new JPanel(new GridLayout(1, 2));
			forward.add(navigation(">", "Next month", Calendar.MONTH, 1));
			forward.add(navigation("\u00bb", "Next year", Calendar.YEAR, 1));
			header.add(back, BorderLayout.WEST);
			header.add(title, BorderLayout.CENTER);
			header.add(forward, BorderLayout.EAST);

			JPanel footer = new JPanel(new GridLayout(1, 0, 2, 0));
			JButton today = button("Today");
			today.addActionListener(e -> choose(new Date()));
			footer.add(today);
			if (emptySelectionAllowed) {
				JButton none = button("None");
				none.addActionListener(e -> choose(null));
				footer.add(none);
			}

			add(header, BorderLayout.NORTH);
			add(days, BorderLayout.CENTER);
			add(footer, BorderLayout.SOUTH);
			fill();
		}

		private JButton navigation(String text, String tip, int field, int amount) {
			JButton b = button(text);
			b.setToolTipText(tip);
			b.addActionListener(e -> {
				month.add(field, amount);
				fill();
			});
			return b;
		}

		private JButton button(String text) {
			JButton b = new JButton(text);
			b.setFocusable(false);
			b.setMargin(new Insets(1, 3, 1, 3));
			return b;
		}

		private void fill() {
			title.setText(new SimpleDateFormat("MMMM yyyy").format(month.getTime()));
			days.removeAll();
			String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
			int first = month.getFirstDayOfWeek();
			for (int i = 0; i < 7; i++) {
				String name = names[(first - 1 + i) % 7 + 1];
				JLabel label = new JLabel(name.length() > 2 ? name.substring(0, 2) : name, SwingConstants.CENTER);
				days.add(label);
			}
			Calendar today = Calendar.getInstance();
			Calendar selected = null;
			if (selectedDate != null) {
				selected = Calendar.getInstance();
				selected.setTime(selectedDate);
			}
			int lead = (month.get(Calendar.DAY_OF_WEEK) - first + 7) % 7;
			for (int i = 0; i < lead; i++) {
				days.add(new JLabel());
			}
			int last = month.getActualMaximum(Calendar.DAY_OF_MONTH);
			for (int day = 1; day <= last; day++) {
				Calendar c = (Calendar)month.clone();
				c.set(Calendar.DAY_OF_MONTH, day);
				JButton b = button(Integer.toString(day));
				if (sameDay(c, today)) {
					b.setFont(b.getFont().deriveFont(Font.BOLD));
				}
				if (selected != null && sameDay(c, selected)) {
					b.setContentAreaFilled(false);
					b.setOpaque(true);
					b.setBackground(UIManager.getColor("List.selectionBackground"));
					b.setForeground(UIManager.getColor("List.selectionForeground"));
				}
				final Date date = c.getTime();
				b.addActionListener(e -> choose(date));
				days.add(b);
			}
			while (days.getComponentCount() < 7 * 7) {
				days.add(new JLabel());
			}
			days.revalidate();
			days.repaint();
			if (popup != null) {
				popup.pack();
			}
		}

		private boolean sameDay(Calendar a, Calendar b) {
			return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
		}
	}

	// ---- parts ---------------------------------------------------------------------------------------------

	private class EditorField extends JTextField {

		boolean processBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
			return super.processKeyBinding(ks, e, condition, pressed);
		}

		// Tab and Shift+Tab that no key listener consumed move the focus on.
		protected void processKeyEvent(KeyEvent e) {
			super.processKeyEvent(e);
			if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_TAB && !e.isConsumed()
				&& !e.isControlDown() && !e.isAltDown()) {
				e.consume();
				if (e.isShiftDown()) {
					transferFocusBackward();
				} else {
					transferFocus();
				}
			}
		}
	}

	private static class ArrowIcon implements Icon {

		public void paintIcon(Component c, Graphics g, int x, int y) {
			g.setColor(c.isEnabled() ? Color.darkGray : Color.gray);
			int[] xs = {x, x + 8, x + 4};
			int[] ys = {y, y, y + 4};
			g.fillPolygon(xs, ys, 3);
		}

		public int getIconWidth() {
			return 9;
		}

		public int getIconHeight() {
			return 5;
		}
	}

	// A DefaultCellEditor as callers cast it to one to reach the picker through getComponent()
	private static class DatePickerCellEditor extends javax.swing.DefaultCellEditor {

		private final JDatePicker picker;
		private boolean startedByKey;

		DatePickerCellEditor(JDatePicker picker) {
			super(new JTextField());
			this.picker = picker;
		}

		public Component getComponent() {
			return picker;
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			picker.setSelectedDate(value instanceof Date ? (Date)value : null);
			if (startedByKey) {
				picker.textField.selectAll();
			}
			return picker;
		}

		public Object getCellEditorValue() {
			return picker.getSelectedDate();
		}

		public boolean isCellEditable(EventObject e) {
			startedByKey = e instanceof KeyEvent;
			return true;
		}

		public boolean stopCellEditing() {
			picker.hidePopup();
			if (picker.textField.isEditable()) {
				picker.endEdit();
			}
			return super.stopCellEditing();
		}

		public void cancelCellEditing() {
			picker.hidePopup();
			super.cancelCellEditing();
		}
	}
}

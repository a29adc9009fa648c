/*
 * Displays and edits one customer's contact history in a three-column Swing table and keeps it in
 * step with the tblContactHistory, tblEmail, tblEmailAttachment and tblLetter tables. The inner
 * table model holds two index-aligned vectors per row, the visible cells and a hidden key row,
 * plus the indexes of rows changed since the last save; the panel reads and writes both through
 * the model's get and set methods. Selecting a customer with find(long) sets the customerID that
 * every query and insert uses, so it must come before add, import or save. Viewing or creating a
 * record opens a ContactHistoryDetails window, which calls back saveDetails and dialogClosed.
 * Importing Outlook emails and recording sent emails insert email, attachment and contact rows and
 * commit them as one unit, rolling back on any failure.
 */
package com.welrira.customworld;

import com.moyosoft.connector.ms.outlook.attachment.AttachmentsIterator;
import com.moyosoft.connector.ms.outlook.attachment.OutlookAttachment;
import com.moyosoft.connector.ms.outlook.item.ImportanceType;
import com.moyosoft.connector.ms.outlook.mail.OutlookMail;
import com.welrira.textfields.DateTimeField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.FileManager;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.MyDefaultCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class ContactHistory extends JPanel {
	/**
	 * Mode codes handed to contactDetail and on to ContactHistoryDetails. VIEW_CONTACT fills the
	 * window from an existing row; CREATE_CONTACT opens it empty, and in saveDetails it makes a
	 * new model row, where any other mode overwrites the given row.
	 */
	static private final byte VIEW_CONTACT = 0;

	static private final byte CREATE_CONTACT = 1;

	// Model
	private ContactHistoryModel contactHistoryModel = new ContactHistoryModel();

	// Table
	private JTable contactHistoryTable = new JTable(contactHistoryModel);

	/**
	 * Kept as a field so scrollRowToVisible can move its viewport to a newly created row.
	 */
	private JScrollPane contactHistoryTableScrollPane = new JScrollPane(contactHistoryTable);

	/**
	 * Model column index of the current sort; executeQuery appends an order by clause only for 0,
	 * 1 or 2, and the header click handler changes it.
	 */
	private int sortColumn = 0;

	/**
	 * Spliced as is after the order by column, so it must stay "asc" or "desc". Starting at "desc"
	 * with column 0 lists the latest ContactDateTime first.
	 */
	private String sortDirection = "desc";

	/**
	 * Minimum selected index, updated by the selection listener; -1 when nothing is selected.
	 */
	private int selectedRow = 0;

	/**
	 * The selectedRow value before the latest selection event, used by the Enter key handlers.
	 */
	private int previousSelectedRow = 0;

	private int contactRow = 0;

	// Details
	private JFrame parentFrame;

	// Details
	private long customerID = 0;

	/**
	 * The open details window, or null; contactDetail and add close it before opening another, and
	 * dialogClosed resets it to null.
	 */
	private ContactHistoryDetails details;

	/**
	 * Set once deleteRow has removed a stored record, so modified() still reports unsaved changes
	 * after the deleted row has dropped out of modifiedRows; find, clear and save reset it.
	 */
	private boolean deletedRows = false;

	// Control Panel
	private JButton addButton = new JButton(Images.addIcon);

	private JButton deleteButton = new JButton(Images.deleteIcon);

	private JButton importEmailsButton = new JButton("Import Emails ...");

	// Import Emails
	private String contactEmailAddresses = "";

	/**
	 * Builds the button strip and the table, then places the strip above the scrolling table with
	 * a 5 pixel gap and border. resultsTable must run here because it installs every listener on
	 * the table and its header.
	 */
	ContactHistory(JFrame parentFrame) {
		this.parentFrame = parentFrame;
		JPanel controlPanel = setupControlPanel();
		resultsTable();
		setLayout(new java.awt.BorderLayout(0, 5));
		add(controlPanel, BorderLayout.NORTH);
		add(contactHistoryTableScrollPane, BorderLayout.CENTER);
		setBorder(new javax.swing.border.EmptyBorder(5, 5, 5, 5));
	}

	private JPanel setupControlPanel() {
		addButton.setMaximumSize(new Dimension(22, 22));
		addButton.setPreferredSize(new Dimension(22, 22));
		addButton.setToolTipText("Add record");
		// Adding a record goes ahead only when Params.navigation.actionSave() returns true; add
		// then opens the details window in create mode.
		addButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				if (Params.navigation.actionSave()) {
					add();
				}
			}
		});
		deleteButton.setMaximumSize(new Dimension(22, 22));
		deleteButton.setPreferredSize(new Dimension(22, 22));
		deleteButton.setToolTipText("Delete record");
		deleteButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Asks for confirmation first; a No answer leaves everything as is. Any exception
				// from actionSave or delete, including "No Row Selected", is shown in an error
				// dialog instead of propagating.
				int option = javax.swing.JOptionPane.showConfirmDialog(parentFrame, "Delete the selected record(s)",
						"Delete", javax.swing.JOptionPane.YES_NO_OPTION, javax.swing.JOptionPane.QUESTION_MESSAGE);
				if (option == javax.swing.JOptionPane.YES_OPTION) {
					try {
						if (Params.navigation.actionSave()) {
							delete();
						}
					} catch (Exception ex) {
						javax.swing.JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",
								javax.swing.JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
		importEmailsButton.setMaximumSize(new Dimension(120, 22));
		importEmailsButton.setPreferredSize(new Dimension(120, 22));
		importEmailsButton.setToolTipText("Import emails");
		importEmailsButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				try {
					// The wait cursor is set on the button around the import; on failure the catch
					// restores it before showing the exception message.
					importEmailsButton.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					importEmails();
					importEmailsButton.setCursor(Cursor.getDefaultCursor());
				} catch (Exception ex) {
					importEmailsButton.setCursor(Cursor.getDefaultCursor());
					javax.swing.JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",
							javax.swing.JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		JPanel controlPanel1 = new JPanel();
		controlPanel1.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		controlPanel1.add(addButton);
		controlPanel1.add(deleteButton);
		JPanel controlPanel2 = new JPanel();
		controlPanel2.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		controlPanel2.add(importEmailsButton);
		JPanel controlPanel = new JPanel();
		// Two equal halves: add and delete buttons packed left, the import button pushed right.
		controlPanel.setLayout(new GridLayout(0, 2, 0, 0));
		controlPanel.add(controlPanel1);
		controlPanel.add(controlPanel2);
		return controlPanel;
	}

	/**
	 * Sets sizes, renderers and row height, then wires the header sort clicks, selection tracking,
	 * and the double click and Enter key that open the selected record.
	 */
	private void resultsTable() {

		// Define column and cell selection caracteristics and widths
		contactHistoryTable.setPreferredScrollableViewportSize(new Dimension(630, 75));
		setColumnSizes();
		setColumnCells();
		contactHistoryTable.setShowHorizontalLines(false);
		// Doubles the default row height so the multi-line notes renderer in column 2 has room for
		// a second line.
		contactHistoryTable.setRowHeight(contactHistoryTable.getRowHeight() * 2);

		// Detect user header clicking and implement queries accordingly
		JTableHeader th = contactHistoryTable.getTableHeader();
		// Clicking a header sorts by that column: the same column flips direction, a different one
		// starts ascending. Example: from the initial column 0 "desc", a click on column 0 gives
		// "asc", then a click on column 1 gives column 1 "asc". Column 1 sorts by the stored
		// ContactType number, not by the formatted text shown.
		th.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = contactHistoryTable.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = contactHistoryTable.convertColumnIndexToModel(viewColumn);
				// getColumnIndexAtX gives -1 for a click outside any column, and
				// convertColumnIndexToModel passes a negative index through unchanged, so such
				// clicks are ignored.
				if (e.getClickCount() == 1 && column != -1) {
					if (column == sortColumn) {
						if (sortDirection.equals("asc")) {
							sortDirection = "desc";
						} else {
							sortDirection = "asc";
						}
					} else {
						sortDirection = "asc";
					}
					sortColumn = column;
					find();
				}
			}
		});

		contactHistoryTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {

				previousSelectedRow = selectedRow;
				// Saves the old index before reading the new minimum, so previousSelectedRow lags
				// one selection event behind selectedRow.
				selectedRow = ((ListSelectionModel) e.getSource()).getMinSelectionIndex();
			}
		});

		// A double click opens the details window for the row the selection listener last
		// recorded.
		contactHistoryTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					contactDetail(VIEW_CONTACT, selectedRow);

				}
			}
		});

		contactHistoryTable.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent ke) {
				// By the time keyTyped sees Enter, the table's own Enter action has already moved
				// the selection to the next row, so the record the user was on is
				// previousSelectedRow.
				if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
					// Enter hit
					contactDetail(VIEW_CONTACT, previousSelectedRow);

				}
			}
		});

	}

	/**
	 * Preferred widths 120 + 150 + 360 add up to 630, the preferred viewport width set in
	 * resultsTable. These widths are lost whenever the model fires a null change event, so every
	 * refresh calls this again.
	 */
	private void setColumnSizes() {
		TableColumn column = null;
		column = contactHistoryTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(120);
		column = contactHistoryTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(150);
		column = contactHistoryTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(360);

	}

	/**
	 * Installs the header tooltip and centring, a renderer for each column, and the multi-line
	 * editor on column 2, the only editable column. Like setColumnSizes it must be rerun after
	 * each null table event, which rebuilds the columns without these renderers.
	 */
	private void setColumnCells() {
		TableCellRenderer headerRenderer = contactHistoryTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("Contact History");
			((DefaultTableCellRenderer) headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}
		MyDefaultCellRenderer renderer = new MyDefaultCellRenderer();
		MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer();
		MultiLineCellEditor multiLineEditor = null;

		// Date/Time
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Contact date/time");
		renderer.setHorizontalAlignment(JLabel.CENTER);
		contactHistoryTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

		// Contact type
		renderer = new MyDefaultCellRenderer();
		renderer.setToolTipText("Contact type");
		renderer.setHorizontalAlignment(JLabel.LEFT);
		contactHistoryTable.getColumnModel().getColumn(1).setCellRenderer(renderer);

		// Notes
		multiLineRenderer = new MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("Contact notes");
		contactHistoryTable.getColumnModel().getColumn(2).setCellRenderer(multiLineRenderer);
		multiLineEditor = new MultiLineCellEditor(parentFrame, "Contact notes", false, false);
		// While the notes editor is active it receives the mouse and keys, so it repeats the
		// table's double click and Enter handling to open the details window.
		multiLineEditor.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					contactDetail(VIEW_CONTACT, selectedRow);
				}
			}
		});
		multiLineEditor.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent ke) {
				if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
					// Enter hit
					contactDetail(VIEW_CONTACT, previousSelectedRow);
				}
			}
		});
		contactHistoryTable.getColumnModel().getColumn(2).setCellEditor(multiLineEditor);

	}

	/**
	 * Builds the column 1 text from the label in Params.contactTypes[type]. Type 3 gets " call
	 * made" or " call received", type 5 gets " held", any other type " sent" or " received";
	 * madeOrReceived 1 picks made or sent, any other value received. Example: type 3,
	 * madeOrReceived 1, userID "u1" gives the type 3 label followed by " call made by u1". A type
	 * outside the array bounds throws ArrayIndexOutOfBoundsException.
	 */
	private String formatContactType(int type, int madeOrReceived, String userID) {
		String contactType = Params.contactTypes[type];
		if (type == 3) {
			contactType = contactType + " call";
			if (madeOrReceived == 1) {
				contactType = contactType + " made";
			} else {
				contactType = contactType + " received";
			}
		} else if (type == 5) {
			contactType = contactType + " held";
		} else {
			if (madeOrReceived == 1) {
				contactType = contactType + " sent";
			} else {
				contactType = contactType + " received";
			}
		}
		// The user is appended unless the ID is null, empty or "SYSTEM".
		if (userID != null && !userID.equals("") && !userID.equals("SYSTEM")) {
			contactType = contactType + " by " + userID;
		}
		return contactType;

	}

	/**
	 * Opens a details window for rowId in the given mode after closing any window already open.
	 * With rows present it selects rowId alone and reads the customer email address from key slot
	 * 6; in view mode it also passes the row's date, type, direction, user, notes, file name,
	 * email ID and letter ID.
	 */
	private void contactDetail(byte mode, int rowId) {

		DateTimeField contactDateTime = new DateTimeField();
		contactDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter,
				Params.dateTimeDBFormat);

		if (details != null) {
			details.close();
		}

		// A local variable that hides the field of the same name: it carries the email address of
		// the selected row to the details window, while the field holds the addresses used by
		// importEmails.
		String contactEmailAddresses = "";
		if (contactHistoryModel.getRowCount() > 0) {
			contactHistoryTable.clearSelection();
			// Clearing first makes rowId the only selected row; with an empty model this is
			// skipped, so create mode still works on an empty table.
			contactHistoryTable.addRowSelectionInterval(rowId, rowId);
			contactEmailAddresses = (String) contactHistoryModel.getKeyValueAt(rowId, 6);
		}

		parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		contactHistoryTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		details = new ContactHistoryDetails(this, parentFrame, customerID, mode, rowId, contactEmailAddresses);

		if (mode == VIEW_CONTACT) {
			try {
				// Re-parses the displayed column 0 text so getDateTime can hand the window the
				// date in stored form; a parse failure is ignored.
				contactDateTime.setDateTime((String) contactHistoryModel.getValueAt(rowId, 0));
			} catch (Exception e) {
			}
			// Key slots: 0 ID, 1 type, 2 made-or-received, 3 user ID, 4 file name, 5 email ID, 6
			// customer email address, 7 letter ID. These casts need a row whose keys are set, not
			// the all-null key row addRow inserts.
			int contactType = ((Integer) contactHistoryModel.getKeyValueAt(rowId, 1)).intValue();
			int madeOrReceived = ((Integer) contactHistoryModel.getKeyValueAt(rowId, 2)).intValue();
			String userID = (String) contactHistoryModel.getKeyValueAt(rowId, 3);
			String contactNotes = (String) contactHistoryModel.getValueAt(rowId, 2);
			String filename = (String) contactHistoryModel.getKeyValueAt(rowId, 4);
			long emailID = ((Long) contactHistoryModel.getKeyValueAt(rowId, 5)).longValue();
			long letterID = ((Long) contactHistoryModel.getKeyValueAt(rowId, 7)).longValue();
			details.viewDetails(contactDateTime.getDateTime(), contactType, madeOrReceived, userID, contactNotes,
					filename, emailID, letterID);
		} else if (mode == CREATE_CONTACT) {
			details.addDetails();
		}

		parentFrame.setCursor(Cursor.getDefaultCursor());
		contactHistoryTable.setCursor(Cursor.getDefaultCursor());

	}

	/**
	 * Lets the user pick Outlook messages, then for each one writes a tblEmail row, copies its
	 * attachments into a folder named after the email ID with a tblEmailAttachment row each, and
	 * adds a type 1 tblContactHistory row for the current customer. All messages share one commit;
	 * any exception rolls the whole import back and is rethrown to the button handler.
	 */
	private void importEmails() throws Exception {
		parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		importEmailsButton.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try {

			ImportEmail importEmail = new ImportEmail();
			// selectEmail receives the addresses set through setContactEmailAddresses; when it
			// returns false nothing is written.
			if (importEmail.selectEmail(contactEmailAddresses)) {
				Vector<Object> messages = null;
				File attachmentFile = null;
				String userEmailName = null;
				String userEmailAddress = null;
				int importanceType = 0;
				boolean received = true;
				String fromList = "";
				String toList = "";
				String ccList = "";
				String bccList = "";
				String subject = "";
				String messageText = "";
				boolean attachment = false;
				DateTimeField sentDate = null;
				Vector<EmailAttachmentFile> attachmentFiles = new Vector<EmailAttachmentFile>();

				// Current Outlook user
				userEmailName = Params.outlookApplication.getCurrentUser().getName();
				userEmailAddress = Params.outlookApplication.getCurrentUser().getName();
				messages = importEmail.getSelectedEmails();

				sentDate = new DateTimeField();
				sentDate.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter,
						Params.dateTimeDBFormat);
				// Each selected element is cast to OutlookMail, so the vector must contain only
				// mail items.
				for (int msg = 0; msg < messages.size(); msg++) {
					Object message = messages.elementAt(msg);
					fromList = "";
					toList = "";
					ccList = "";
					bccList = "";
					subject = "";
					messageText = "";
					attachment = false;
					// Reset per message so values and attachment files from the previous message
					// never carry over.
					attachmentFiles = new Vector<EmailAttachmentFile>();
					importanceType = 0;

					fromList = ((OutlookMail) message).getSenderName();
					toList = ((OutlookMail) message).getTo();
					ccList = ((OutlookMail) message).getCC();
					bccList = ((OutlookMail) message).getBCC();
					subject = ((OutlookMail) message).getSubject();
					messageText = ((OutlookMail) message).getHTMLBody();
					if (((OutlookMail) message).getAttachmentsCount() > 0) {
						attachment = true;
					}

					sentDate.setDateTime(((OutlookMail) message).getReceivedTime());
					// HIGH maps to 1, LOW to 2, NORMAL and any other level to 0; these codes go
					// into tblEmail.Importance.
					if (((OutlookMail) message).getImportance() == ImportanceType.HIGH) {
						importanceType = 1;
					}
					if (((OutlookMail) message).getImportance() == ImportanceType.LOW) {
						importanceType = 2;
					}
					if (((OutlookMail) message).getImportance() == ImportanceType.NORMAL) {
						importanceType = 0;
					}
					received = true;
					// A message counts as sent by the user, not received, when its sender name
					// equals the current Outlook user's name.
					if (fromList.equals(userEmailName) || fromList.equals(userEmailAddress)) {
						received = false;
					}

					// Save any attachments to the temporary directory
					File tempFile = File.createTempFile("tmp", "tmp");
					// A temporary file is created only to learn the system temp directory, where
					// this message's attachments are saved first.
					String tempDir = tempFile.getParentFile().getPath();
					AttachmentsIterator iterator = ((OutlookMail) message).getAttachments().iterator();
					while (iterator.hasNext()) {
						OutlookAttachment attachFile = iterator.nextItem();
						// Only the last name component of the attachment's file name is kept.
						attachmentFile = new File(tempDir, new File(attachFile.getFileName()).getName());
						File attachmentParent = attachmentFile.getCanonicalFile().getParentFile();
						// The canonical parent must be exactly the temp directory; otherwise an
						// IOException ends the import and the catch rolls back every message
						// written so far.
						if (attachmentParent == null || !attachmentParent.equals(new File(tempDir).getCanonicalFile())) {
							throw new java.io.IOException("Invalid attachment file name: " + attachFile.getFileName());
						}
						attachFile.saveAsFile(attachmentFile);
						// The content ID is kept with the saved file so img references of the form
						// cid:<contentID> in the HTML body can be matched below.
						attachmentFiles.addElement(new EmailAttachmentFile(attachmentFile, attachFile
								.getContentId()));

					}

					// Truncate strings if necessary
					if (fromList != null && fromList.length() > 200) {
						// Each header field is cut to 200 characters before quoting, so the quotes
						// and escapes added by SQLStringFormat are never cut off.
						StringBuffer hold = new StringBuffer(fromList);
						hold.setLength(200);
						fromList = hold.toString();
					}
					if (toList != null && toList.length() > 200) {
						StringBuffer hold = new StringBuffer(toList);
						hold.setLength(200);
						toList = hold.toString();
					}
					if (ccList != null && ccList.length() > 200) {
						StringBuffer hold = new StringBuffer(ccList);
						hold.setLength(200);
						ccList = hold.toString();
					}
					if (bccList != null && bccList.length() > 200) {
						StringBuffer hold = new StringBuffer(bccList);
						hold.setLength(200);
						bccList = hold.toString();
					}
					if (subject != null && subject.length() > 200) {
						StringBuffer hold = new StringBuffer(subject);
						hold.setLength(200);
						subject = hold.toString();
					}

					// Insert the Email into the database
					String saveStatement = "";

					// Format strings
					if (fromList != null) {
						// A null field stays null and is concatenated as the word null, which the
						// statement reads as SQL NULL.
						fromList = "'" + StringManager.SQLStringFormat(fromList) + "'";
					}
					if (toList != null) {
						toList = "'" + StringManager.SQLStringFormat(toList) + "'";
					}
					if (ccList != null) {
						ccList = "'" + StringManager.SQLStringFormat(ccList) + "'";
					}
					if (bccList != null) {
						bccList = "'" + StringManager.SQLStringFormat(bccList) + "'";
					}
					if (subject != null) {
						subject = "'" + StringManager.SQLStringFormat(subject) + "'";
					}
					// Flag stored in tblEmail.Attachments: 'T' when Outlook reported at least one
					// attachment.
					String attachments = "'F'";
					if (attachment) {
						attachments = "'T'";
					}

					// Create the unique ID
					long emailID = IDGenerator.getID("tblEmail", "ID");

					// Change the attachment references in the HTML code
					int ind, index = 0;
					// The email ID is generated before this rewrite because the new image paths
					// include a folder named after it.
					String imageFilename;
					String contentID;
					// Scans the HTML body for img tags and rewrites each src value that names a
					// saved attachment. A lowercase "<img" is searched first and "<IMG" only when
					// none remains; likewise "src" before "SRC". The value is taken between the
					// next two double quotes after src, and the loop ends when no further tag, src
					// or quote is found.
					while (true) {
						ind = messageText.indexOf("<img", index);
						if (ind < 0) {
							ind = messageText.indexOf("<IMG", index);
							if (ind < 0) {
								break;
							}
							index = ind;
						} else {
							index = ind;
						}
						ind = messageText.indexOf("src", index);
						if (ind < 0) {
							ind = messageText.indexOf("SRC", index);
							if (ind < 0) {
								break;
							}
							index = ind;
						} else {
							index = ind;
						}
						index = messageText.indexOf("\"", index);
						if (index < 0) {
							break;
						}
						// index now points at the first character of the value and stays there
						// after the rewrite, so the next search starts inside the replaced value
						// and moves on to later tags.
						index++;
						int end = messageText.indexOf("\"", index);
						if (end < 0) {
							break;
						}
						imageFilename = messageText.substring(index, end);
						String filePrefix = "";
						for (int i = 0; i < attachmentFiles.size(); i++) {
							attachmentFile = attachmentFiles.elementAt(i)
									.getAttachmentFile();
							contentID = "cid:"
									+ attachmentFiles.elementAt(i).getContentID();
							if (imageFilename.indexOf(attachmentFile.getName()) >= 0
									|| imageFilename.equalsIgnoreCase(contentID)) {
								// Built from user.dir so the link is absolute; with a relative
								// Params.attachmentDirectory it names the same file the copy step
								// below writes, since relative paths resolve against user.dir.
								File directory = new File(System.getProperty("user.dir"),
										Params.attachmentDirectory);
								directory = new File(directory, "" + emailID);
								imageFilename = new File(directory, attachmentFile.getName()).getPath();
								filePrefix = "file://";
								break;
							}
						}
						// With no match filePrefix is empty and the value is written back
						// unchanged.
						messageText = messageText.substring(0, index) + filePrefix + imageFilename
								+ messageText.substring(end);
					}

					// Format message text
					if (messageText != null) {
						messageText = "'" + StringManager.SQLStringFormat(messageText) + "'";
					}
					// The body is always stored as text/html, since it was read with getHTMLBody.
					saveStatement = " insert into tblEmail	(ID,"
							+ "	 FromList,"
							+ "	 ToList,"
							+ "	 CCList,"
							+ "	 BCCList,"
							+ "	 Subject,"
							+ "	 SentReceivedDate,"
							+ "	 MessageContentType,"
							+ "	 Attachments,"
							+ "	 Importance,"
							+ "	 MessageText) values ("
							+ emailID
							+ ","
							+ fromList
							+ ","
							+ toList
							+ ","
							+ ccList
							+ ","
							+ bccList
							+ ","
							+ subject
							+ ","
							+ sentDate.getDBDateTime()
							+ ",'text/html'," + attachments + "," + importanceType + "," + messageText + ")";

					DatabaseManager.executeUpdate("db_statement", saveStatement);

					// Save message attachments
					if (attachmentFiles == null || attachmentFiles.isEmpty()) {
						// Nothing to do.
					} else {
						// Attachments are copied from the temp directory into a folder named after
						// the email ID, created if missing; attachment IDs count from 1 in save
						// order.
						File directory = new File(Params.attachmentDirectory, "" + emailID);
						if (!directory.exists()) {
							FileManager.createDirectory(directory);
						}
						for (int i = 0; i < attachmentFiles.size(); i++) {
							File emailAttachment = attachmentFiles.elementAt(i)
									.getAttachmentFile();
							File attachmentFile2 = new File(directory, emailAttachment.getName());
							FileManager.copyFile(emailAttachment, attachmentFile2);

							int attachmentID = i + 1;
							saveStatement = " insert into tblEmailAttachment	(EmailID,"
									+ "	 AttachmentID,"
									+ "	 Filename) values ("
									+ emailID
									+ ","
									+ attachmentID
									+ ",'"
									+ StringManager.SQLStringFormat(StringManager.slashStringFormat(attachmentFile2
											.getPath())) + "')";

							DatabaseManager.executeUpdate("db_statement", saveStatement);
						}
					}

					// Now record the email in the customer's contact history
					int ID = getContactHistoryID();
					// Code 2 marks a received email and 1 a sent one, matching formatContactType,
					// which shows 1 as "sent". The ID above is max(ID) + 1 read again for each
					// message, so consecutive messages get distinct IDs only while the previous
					// insert is visible to that query.
					byte contactDirection = 2;
					// subject already carries its surrounding quotes here, and the whole note is
					// quoted again below.
					String contactNotes = "Email received from the customer\nSubject: " + subject;
					if (!received) {
						contactDirection = 1;
						contactNotes = "Email sent to the customer\nSubject: " + subject;
					}

					// Format strings
					if (contactNotes != null) {
						contactNotes = "'" + StringManager.SQLStringFormat(contactNotes) + "'";
					}
					// Contact type 1 is the type deleteRow treats as an email, removing the linked
					// tblEmail and attachment rows.
					saveStatement = " insert into tblContactHistory	(CustomerID,"
							+ "	 ID,"
							+ "	 ContactDateTime,"
							+ "	 ContactType,"
							+ "	 MadeOrReceived,"
							+ "	 UserID,"
							+ "	 ContactNotes,"
							+ "	 EmailID) values ("
							+ customerID
							+ ","
							+ ID
							+ ","
							+ sentDate.getDBDateTime()
							+ ","
							+ 1
							+ ","
							+ contactDirection
							+ ",'"
							+ Params.userID
							+ "',"
							+ contactNotes
							+ "," + emailID + ")";

					DatabaseManager.executeUpdate("db_statement", saveStatement);
				}

				// One commit after all messages, then find reloads the table so the new rows
				// appear.
				DatabaseManager.commit("db");
				find();
			}
		} catch (Exception ex) {
			try {
				// A rollback failure is ignored so that the original exception is the one
				// rethrown.
				DatabaseManager.rollback("db");
			} catch (Exception e) {
			}
			throw ex;
		}

		parentFrame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		importEmailsButton.setCursor(Cursor.getDefaultCursor());
	}

	// Import Emails
	public void setContactEmailAddresses(String contactEmailAddresses) {
		// Stores the addresses importEmails passes to ImportEmail.selectEmail.
		this.contactEmailAddresses = contactEmailAddresses;
	}

	/**
	 * Run when the details window closes: reapplies column widths and renderers, forgets the
	 * window so the next open does not try to close it, and returns focus to the panel.
	 */
	public void dialogClosed() {
		setColumnSizes();
		setColumnCells();
		details = null;
		requestFocus();
	}

	/**
	 * Boxed-argument entry that applies the details window's values to the model, saves the model
	 * and commits. Any failure rolls back and is shown in an error dialog, not thrown.
	 */
	public void saveDetails(Byte modeParam, Integer rowParam) {
		byte mode = modeParam.byteValue();
		int row = rowParam.intValue();
		try {
			saveDetails(mode, row);
			contactHistoryModel.save();
			DatabaseManager.commit("db");
		} catch (Exception ex) {
			try {
				DatabaseManager.rollback("db");
			} catch (Exception e) {
			}
			javax.swing.JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error",
					javax.swing.JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Copies every field of the details window into a model row. In create mode a blank row is
	 * inserted first; otherwise row is overwritten. Afterwards the window is switched to view mode
	 * on the same row, so a later save from it updates that row instead of adding another.
	 */
	private void saveDetails(byte mode, int row) throws Exception {
		parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		contactHistoryTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		DateTimeField contactDateTime = new DateTimeField();
		contactDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter,
				Params.dateTimeDBFormat);
		contactDateTime.setDateTime(details.getContactDateTime());
		int type = details.getContactType();
		int madeOrReceived = details.getMadeOrReceived();
		String userID = details.getUserID();
		String contactNotes = details.getContactNotes();
		String filename = details.getCorrespondenceFilename();
		long emailID = details.getEmailID();
		long letterID = details.getLetterID();
		String contactType = formatContactType(type, madeOrReceived, userID);
		int rowId = 0;

		if (mode == CREATE_CONTACT) { // create

			// Add contact details
			if (contactHistoryTable.getSelectedRowCount() > 0) {
				// The new row goes just below the current selection, or at the top when nothing is
				// selected. Example: with row 3 selected it is inserted at 4.
				rowId = contactHistoryTable.getSelectedRow();
				rowId++;
			}
			contactHistoryModel.addRow(rowId);
		} else { // update
			rowId = row;
		}

		// setValueAt records the row in modifiedRows, which is what makes model.save write it;
		// setKeyValueAt below does not, and key 0, the ID, stays null on a new row until save
		// assigns one.
		contactHistoryModel.setValueAt(contactDateTime.getText(), rowId, 0);
		contactHistoryModel.setValueAt(contactType, rowId, 1);
		contactHistoryModel.setValueAt(contactNotes, rowId, 2);
		contactHistoryModel.setKeyValueAt(new Integer(type), rowId, 1);
		contactHistoryModel.setKeyValueAt(new Integer(madeOrReceived), rowId, 2);
		contactHistoryModel.setKeyValueAt(userID, rowId, 3);
		contactHistoryModel.setKeyValueAt(filename, rowId, 4);
		contactHistoryModel.setKeyValueAt(new Long(emailID), rowId, 5);
		contactHistoryModel.setKeyValueAt(new Long(letterID), rowId, 7);
		// A null event makes the JTable rebuild its columns and clear its selection, so widths,
		// renderers and the selection are restored just after.
		contactHistoryModel.fireTableChanged(null);
		setColumnSizes();
		setColumnCells();
		parentFrame.setCursor(Cursor.getDefaultCursor());
		contactHistoryTable.setCursor(Cursor.getDefaultCursor());

		contactHistoryTable.addRowSelectionInterval(rowId, rowId);
		if (mode == CREATE_CONTACT) {
			scrollRowToVisible(rowId);
		}

		details.setMode(VIEW_CONTACT);
		details.setRow(rowId);

		Params.navigation.actionSave();
	}

	/**
	 * Moves the viewport so the row's first cell sits at its top-left corner.
	 */
	private void scrollRowToVisible(int row) {
		JViewport viewport = contactHistoryTableScrollPane.getViewport();
		java.awt.Rectangle rect = contactHistoryTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		parentFrame.repaint();
	}

	/**
	 * Only add and delete follow the flag; the import button stays enabled.
	 */
	public void setUpdateable(boolean updateable) {
		addButton.setEnabled(updateable);
		deleteButton.setEnabled(updateable);

	}

	public void init() {
	}

	/**
	 * Empties the model and reapplies the column setup, leaving nothing flagged as modified.
	 */
	public void clear() {
		contactHistoryModel.clear();
		contactHistoryModel.clear();
		setColumnSizes();
		setColumnCells();
		deletedRows = false;
	}

	public void find(long customerID) {
		this.customerID = customerID;
		find();
	}

	/**
	 * Reloads the current customer's rows in the current sort order with wait cursors showing; a
	 * query error is shown in a dialog rather than thrown. With rows loaded, the first is selected
	 * and focused.
	 */
	private void find() {
		parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		contactHistoryTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try {
			contactHistoryModel.executeQuery();
			setColumnSizes();
			setColumnCells();
		} catch (Exception e) {
			javax.swing.JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error",
					javax.swing.JOptionPane.ERROR_MESSAGE);
		}
		if (contactHistoryModel.getRowCount() < 1) {
			contactHistoryModel.clear();
			contactHistoryModel.clear();
			setColumnSizes();
			setColumnCells();
		} else {
			contactHistoryTable.addRowSelectionInterval(0, 0);
			contactHistoryTable.requestFocus();

		}
		parentFrame.setCursor(Cursor.getDefaultCursor());
		setCursor(Cursor.getDefaultCursor());
		contactHistoryTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
		deletedRows = false;
	}

	/**
	 * Closes any open details window, then opens a new one in create mode.
	 */
	public void add() {
		if (details != null) {
			details.close();
		}
		contactDetail(CREATE_CONTACT, selectedRow);
	}

	/**
	 * Removes every selected row through the model, which also deletes stored records and linked
	 * data; nothing is committed here. Throws "No Row Selected" when the selection is empty.
	 */
	public void delete() throws Exception {
		int rowId = 0;
		if (contactHistoryTable.getSelectedRowCount() > 0) { // row selected
			rowId = contactHistoryTable.getSelectedRow();
			int[] selectRows = contactHistoryTable.getSelectedRows();
			// Walks the selected indexes from last to first so removing a row never shifts one
			// still to be removed. Example: with rows 1 and 4 selected, 4 goes first and row 1
			// keeps its index. The indexes were copied before the loop, so the reselection below
			// does not change them.
			for (int i = contactHistoryTable.getSelectedRowCount() - 1; i >= 0; i--) {
				rowId = selectRows[i];
				try {
					contactHistoryModel.deleteRow(rowId);
				} catch (Exception e) {
					throw e;
				}
				if (contactHistoryModel.getRowCount() > 0) { // and not
					// empty
					// anymore
					contactHistoryTable.clearSelection();
					// After each removal the row above the removed one is selected, or row 0 when
					// the first row went.
					if (rowId == 0) {
						contactHistoryTable.addRowSelectionInterval(0, 0);
					} else {
						contactHistoryTable.addRowSelectionInterval(rowId - 1, rowId - 1);
					}
				}
			}
		} else { // no row selected
			throw new Exception("No Row Selected");
		}

	}

	/**
	 * Writes pending inserts and updates for customerID without committing, then reapplies the
	 * column setup and clears the deleted flag.
	 */
	public void save(long customerID) throws Exception {
		this.customerID = customerID;
		try {
			contactHistoryModel.save();
		} catch (Exception e) {
			throw e;
		}
		setColumnSizes();
		setColumnCells();
		deletedRows = false;
	}

	/**
	 * True while any row is in modifiedRows or a stored row has been deleted since the last find,
	 * clear or save.
	 */
	public boolean modified() {
		return contactHistoryModel.modified();
	}

	/**
	 * Records an email already sent to the current customer: a tblEmail row stamped with the
	 * current time, a copy of each attachment in a folder named after the email ID with a
	 * tblEmailAttachment row each, and a type 1 contact row marked as sent. Everything is
	 * committed together and the table reloaded; any failure rolls back and rethrows.
	 */
	public void contactEmailSent(String emailToList, String emailCCList, String emailBCCList, String emailFromList,
			String emailSubject, String emailMessage, Vector<File> emailAttachments, Integer importanceType)
			throws Exception {
		String saveStatement = null;
		// Format strings
		if (emailFromList != null) {
			emailFromList = "'" + StringManager.SQLStringFormat(emailFromList) + "'";
		}
		if (emailToList != null) {
			emailToList = "'" + StringManager.SQLStringFormat(emailToList) + "'";
		}
		if (emailCCList != null) {
			emailCCList = "'" + StringManager.SQLStringFormat(emailCCList) + "'";
		}
		if (emailBCCList != null) {
			emailBCCList = "'" + StringManager.SQLStringFormat(emailBCCList) + "'";
		}
		if (emailSubject != null) {
			emailSubject = "'" + StringManager.SQLStringFormat(emailSubject) + "'";
		}
		if (emailMessage != null) {
			emailMessage = "'" + StringManager.SQLStringFormat(emailMessage) + "'";
		}
		// importanceType is unboxed here, so it must not be null.
		int emailImportance = importanceType.intValue();
		String attachments = "'F'";
		if (emailAttachments == null || emailAttachments.isEmpty()) {
			// Nothing to do.
		} else {
			attachments = "'T'";
		}
		LightDateTimeField emailSentDate = new LightDateTimeField();
		emailSentDate.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter,
				Params.dateTimeDBFormat);
		emailSentDate.setDateTime(Params.getCurrentTime());

		try {
			// Create the unique ID
			long emailID = IDGenerator.getID("tblEmail", "ID");

			saveStatement = " insert into tblEmail	(ID,"
					+ "	 FromList,"
					+ "	 ToList,"
					+ "	 CCList,"
					+ "	 BCCList,"
					+ "	 Subject,"
					+ "	 SentReceivedDate,"
					+ "	 MessageContentType,"
					+ "	 Attachments,"
					+ "	 Importance,"
					+ "	 MessageText) values ("
					+ emailID
					+ ","
					+ emailFromList
					+ ","
					+ emailToList
					+ ","
					+ emailCCList
					+ ","
					+ emailBCCList
					+ ","
					+ emailSubject
					+ ","
					+ emailSentDate.getDBDateTime()
					+ ",'text/html'," + attachments + "," + emailImportance + "," + emailMessage + ")";

			DatabaseManager.executeUpdate("db_statement", saveStatement);

			// Save message attachments
			if (emailAttachments == null || emailAttachments.isEmpty()) {
				// Nothing to do.
			} else {
				File directory = new File(Params.attachmentDirectory, "" + emailID);
				FileManager.createDirectory(directory);
				for (int i = 0; i < emailAttachments.size(); i++) {
					File emailAttachment = emailAttachments.elementAt(i);
					File attachmentFile = new File(directory, emailAttachment.getName());
					FileManager.copyFile(emailAttachment, attachmentFile);

					// Attachment IDs run 1, 2, 3 in the order of the emailAttachments vector.
					int attachmentID = i + 1;
					saveStatement = " insert into tblEmailAttachment	(EmailID,"
							+ "	 AttachmentID,"
							+ "	 Filename) values ("
							+ emailID
							+ ","
							+ attachmentID
							+ ",'"
							+ StringManager.SQLStringFormat(StringManager.slashStringFormat(attachmentFile.getPath()))
							+ "')";

					DatabaseManager.executeUpdate("db_statement", saveStatement);
				}
			}

			// Now record the email in the customer's contact history
			int ID = getContactHistoryID();
			// The note already includes its SQL quotes, so it goes into the statement as is.
			String contactNotes = "'Email sent to the customer'";
			saveStatement = " insert into tblContactHistory	(CustomerID,"
					+ "	 ID,"
					+ "	 ContactDateTime,"
					+ "	 ContactType,"
					+ "	 MadeOrReceived,"
					+ "	 UserID,"
					+ "	 ContactNotes,"
					+ "	 EmailID) values ("
					+ customerID
					+ ","
					+ ID
					+ ","
					+ emailSentDate.getDBDateTime()
					+ ","
					+ 1
					+ ","
					+ 1
					+ ",'"
					+ Params.userID
					+ "',"
					+ contactNotes
					+ "," + emailID + ")";

			DatabaseManager.executeUpdate("db_statement", saveStatement);

			DatabaseManager.commit("db");
			find();
		} catch (Exception ex) {
			try {
				DatabaseManager.rollback("db");
			} catch (Exception e) {
			}
			throw ex;
		}
	}

	/**
	 * Next contact ID for the customer: max(ID) + 1. With no rows the max is SQL NULL, which
	 * getInt reads as 0, so the first ID is 1; with a max of 7 it returns 8. SQL errors are
	 * rewrapped with their SQL state and vendor code.
	 */
	private int getContactHistoryID() throws Exception {
		int contactHistoryID = 0;
		String query = " select max(ID) from	 tblContactHistory where	 CustomerID = " + customerID;
		try {
			ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
			if (resultSet.next()) {
				contactHistoryID = resultSet.getInt(1);
			}
			resultSet.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:"
					+ ex.getErrorCode());
		}
		contactHistoryID++;

		return contactHistoryID;
	}

	/**
	 * Table model behind the contact table. rows holds three display cells per row and keys eight
	 * hidden values, and the two must stay index-aligned; modifiedRows lists row indexes to write
	 * on save and is shifted whenever rows are inserted or removed.
	 */
	class ContactHistoryModel extends AbstractTableModel {
		String query;

		/**
		 * Shared by executeQuery and checkDBRow; each closes it after reading.
		 */
		ResultSet resultSet;

		public String columnNames[] = { "Date/Time", "Contact Type", "Notes" };

		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();

		Vector<Vector<Object>> keys = new Vector<Vector<Object>>();

		Vector<Integer> modifiedRows = new Vector<Integer>();

		public ContactHistoryModel() {

		}

		/**
		 * Replaces all rows with the customer's tblContactHistory records, joined to tblCustomer
		 * for the customer's email address and ordered by sortColumn and sortDirection. Display
		 * cells hold the formatted date, the formatContactType text and the trimmed notes; the key
		 * row keeps the raw values. Pending modifications are discarded.
		 */
		public void executeQuery() throws Exception {

			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			// Date formatters
			DateTimeField contactDateTime = new DateTimeField();
			contactDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter,
					Params.dateTimeDBFormat);

			// query
			query = " select tblContactHistory.ID,"
					+ "        tblContactHistory.ContactDateTime,"
					+ "        tblContactHistory.ContactType,"
					+ "        tblContactHistory.MadeOrReceived,"
					+ "        tblContactHistory.UserID,"
					+ "        tblContactHistory.ContactNotes,"
					+ "        tblContactHistory.Filename,"
					+ "        tblContactHistory.EmailID,"
					+ "        tblContactHistory.LetterID,"
					+ "	     tblCustomer.EmailAddress"
					+ " from   tblContactHistory left join tblCustomer on"
					+ "     tblCustomer.ID = tblContactHistory.CustomerID"
					+ " where  tblContactHistory.CustomerID = " + customerID;

			// order by
			if (sortColumn == 0) {
				query = query + " order by tblContactHistory.ContactDateTime " + sortDirection;
			}
			if (sortColumn == 1) {
				query = query + " order by tblContactHistory.ContactType " + sortDirection;
			}
			if (sortColumn == 2) {
				query = query + " order by tblContactHistory.ContactNotes " + sortDirection;
			}

			// execute query
			try {
				resultSet = DatabaseManager.executeQuery("db_statement", query);
				while (resultSet.next()) {
					int ID = resultSet.getInt(1);
					contactDateTime.setDateTime(resultSet.getTimestamp(2));
					int type = resultSet.getInt(3);
					int madeOrReceived = resultSet.getInt(4);
					String userID = resultSet.getString(5);
					String contactNotes = resultSet.getString(6);
					String filename = resultSet.getString(7);
					long emailID = resultSet.getLong(8);
					long letterID = resultSet.getLong(9);
					String emailAddress = resultSet.getString(10);
					if (contactNotes != null) {
						contactNotes = contactNotes.trim();
					}
					if (userID != null) {
						userID = userID.trim();
					}
					if (filename != null) {
						filename = filename.trim();
					}
					if (emailAddress != null) {
						emailAddress = emailAddress.trim();
					}

					String contactType = formatContactType(type, madeOrReceived, userID);

					// Update vectors
					Vector<Object> newRow = new Vector<Object>();
					newRow.addElement(contactDateTime.getText());
					newRow.addElement(contactType);
					newRow.addElement(contactNotes);
					rows.addElement(newRow);

					// Update keys Vector
					Vector<Object> newKey = new Vector<Object>();
					// This order fixes key slots 0 to 7 as read throughout the panel; the letter
					// ID comes last, after the customer email address.
					newKey.addElement(new Integer(ID));
					newKey.addElement(new Integer(type));
					newKey.addElement(new Integer(madeOrReceived));
					newKey.addElement(userID);
					newKey.addElement(filename);
					newKey.addElement(new Long(emailID));
					newKey.addElement(emailAddress);
					newKey.addElement(new Long(letterID));
					keys.addElement(newKey);

				}
				resultSet.close();
				try {
					// A null event rebuilds the table's columns; callers reapply sizes and
					// renderers afterwards.
					fireTableChanged(null);
				} catch (Exception e) {
				}
			} catch (Exception ex) {
				throw ex;
			}
		}

		public void clear() {

			// Initialize vectors
			rows = new Vector<Vector<Object>>();
			keys = new Vector<Vector<Object>>();
			modifiedRows = new Vector<Integer>();

			// TableModel event
			try {
				fireTableChanged(null);
			} catch (Exception e) {
			}
		}

		/**
		 * Inserts a blank row at rowId and marks it modified. Indexes at or above rowId in
		 * modifiedRows move up by one first. Example: modifiedRows [0, 2] and addRow(1) give [0,
		 * 3, 1].
		 */
		public void addRow(int rowId) {

			// Update modifiedRows Vector
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row >= rowId) {
					modifiedRows.setElementAt(new Integer(row + 1), i);
				}
			}

			// Update vectors
			Vector<Object> newRow = new Vector<Object>();
			newRow.addElement(null);
			newRow.addElement(null);
			newRow.addElement(null);
			rows.insertElementAt(newRow, rowId);

			// Update keys Vector
			Vector<Object> newKey = new Vector<Object>();
			// Eight null keys to fill the eight slots; a null ID in slot 0 is how checkDBRow
			// recognises an unsaved row.
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			newKey.addElement(null);
			keys.insertElementAt(newKey, rowId);

			// update modifiedRows Vector
			if (modifiedRows.indexOf(new Integer(rowId)) < 0) {
				modifiedRows.addElement(new Integer(rowId));
			}

			// TableModel event
			try {
				fireTableChanged(null);
			} catch (Exception e) {
			}
		}

		/**
		 * Removes row rowId; when it is stored in the database, first deletes its dependent rows,
		 * then the contact record, and sets deletedRows. Type 1 rows lose their tblEmailAttachment
		 * rows, attachment files and tblEmail row, and their attachment folder is queued in
		 * Params.tempFiles; type 2 rows lose their tblLetter row.
		 */
		public void deleteRow(int rowId) throws Exception {

			// Delete row from Database if necessary
			try {
				if (checkDBRow(rowId)) {
					int ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
					int contactType = ((Integer) getKeyValueAt(rowId, 1)).intValue();
					long emailID = ((Long) getKeyValueAt(rowId, 5)).longValue();
					long letterID = ((Long) getKeyValueAt(rowId, 7)).longValue();

					String delete = "";

					// Perform additional maintenance
					if (contactType == 1) {
						Vector<File> attachmentFiles = new Vector<File>();
						String query = " select AttachmentID,"
								+ "	 Filename from	 tblEmailAttachment where	 EmailID = " + emailID;
						try {
							// Reads the attachments through "db_statement2" while the deletes
							// inside the loop run on "db_statement", so the open result set is not
							// on the statement the deletes use.
							ResultSet resultSet = DatabaseManager.executeQuery("db_statement2", query);
							while (resultSet.next()) {
								int attachmentID = resultSet.getInt(1);
								String filename = resultSet.getString(2);

								delete = " delete from tblEmailAttachment where	 EmailID = " + emailID
										+ " and	 AttachmentID = " + attachmentID;
								DatabaseManager.executeUpdate("db_statement", delete);

								if (filename != null) {
									File attachmentFile = new File(filename.trim());
									attachmentFiles.addElement(attachmentFile);
								}
							}
							resultSet.close();
						} catch (Exception ex) {
							throw ex;
						}
						delete = " delete from tblEmail where	 ID = " + emailID;
						try {
							DatabaseManager.executeUpdate("db_statement", delete);
						} catch (Exception ex) {
							throw ex;
						}
						// Files are deleted only after their database rows are gone; a file that
						// cannot be deleted is left without error.
						for (int i = 0; i < attachmentFiles.size(); i++) {
							File attachmentFile = attachmentFiles.elementAt(i);
							attachmentFile.delete();
						}
						// Schedule the directory to be deleted
						File directory = new File(Params.attachmentDirectory, "" + emailID);
						Params.tempFiles.addElement(directory);
					}

					if (contactType == 2) {
						delete = " delete from tblLetter where	 ID = " + letterID;
						try {
							DatabaseManager.executeUpdate("db_statement", delete);
						} catch (Exception ex) {
							throw ex;
						}
					}

					// Delete the contact record
					delete = " delete from tblContactHistory where	 CustomerID = " + customerID
							+ " and	 ID = " + ID;
					try {
						DatabaseManager.executeUpdate("db_statement", delete);
					} catch (Exception ex) {
						throw ex;
					}
					deletedRows = true;
				}
			} catch (Exception e) {
				throw e;
			}

			// update modifiedRows Vector
			if (modifiedRows.indexOf(new Integer(rowId)) >= 0) {
				// Unsaved edits to the removed row are dropped and later indexes shift down.
				// Example: modifiedRows [2, 5] with row 3 deleted becomes [2, 4].
				modifiedRows.remove(new Integer(rowId));
			}
			for (int i = 0; i < modifiedRows.size(); i++) {
				int row = modifiedRows.elementAt(i).intValue();
				if (row > rowId) {
					modifiedRows.setElementAt(new Integer(row - 1), i);
				}
			}

			// Update row vectors
			rows.removeElementAt(rowId);
			// keys is trimmed at the same index to stay aligned with rows; the rows-deleted event
			// that follows does not rebuild columns, so the column setup survives.
			keys.removeElementAt(rowId);

			// TableModel event
			fireTableRowsDeleted(rowId, rowId);

		}

		/**
		 * Writes every row in modifiedRows: an update when checkDBRow finds its ID stored for this
		 * customer, otherwise an insert with a fresh ID that is written back to key 0. Strings are
		 * trimmed and quoted, null ones become SQL NULL. The list is emptied only after every row
		 * succeeded; an exception leaves it intact.
		 */
		public void save() throws Exception {
			String saveStatement = "";

			// Date formatters
			DateTimeField contactDateTime = new DateTimeField();
			contactDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter,
					Params.dateTimeDBFormat);

			for (int row = 0; row < modifiedRows.size(); row++) {
				int rowId = modifiedRows.elementAt(row).intValue();
				try {
					// Turns the displayed date text back into a date for getDBDateTime; a parse
					// failure is ignored.
					contactDateTime.setDateTime((String) getValueAt(rowId, 0));
				} catch (Exception e) {
				}
				int contactType = ((Integer) getKeyValueAt(rowId, 1)).intValue();
				int madeOrReceived = ((Integer) getKeyValueAt(rowId, 2)).intValue();
				String userID = (String) getKeyValueAt(rowId, 3);
				String contactNotes = (String) getValueAt(rowId, 2);
				String filename = (String) getKeyValueAt(rowId, 4);
				long emailID = ((Long) getKeyValueAt(rowId, 5)).longValue();
				long letterID = ((Long) getKeyValueAt(rowId, 7)).longValue();

				// Format strings
				if (userID != null) {
					userID = "'" + StringManager.SQLStringFormat(userID.trim()) + "'";
				}
				if (contactNotes != null) {
					contactNotes = "'" + StringManager.SQLStringFormat(contactNotes.trim()) + "'";
				}
				if (filename != null) {
					filename = "'" + StringManager.SQLStringFormat(filename.trim()) + "'";
				}

				int ID = 0;

				// update / create?
				try {
					if (checkDBRow(rowId)) { // update
						ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
						saveStatement = " update tblContactHistory set "
								+ "   ContactDateTime = "
								+ contactDateTime.getDBDateTime()
								+ ","
								+ "	 ContactType = "
								+ contactType
								+ ","
								+ "	 MadeOrReceived = "
								+ madeOrReceived
								+ ","
								+ "	 UserID = "
								+ userID
								+ ","
								+ "	 ContactNotes = "
								+ contactNotes
								+ ","
								+ "	 Filename = "
								+ filename
								+ ","
								+ "	 EmailID = "
								+ emailID
								+ ","
								+ "	 LetterID = "
								+ letterID
								+ " where	 CustomerID = " + customerID + " and	 ID = " + ID;

						try {
							DatabaseManager.executeUpdate("db_statement", saveStatement);
						} catch (Exception ex) {
							throw ex;
						}
					} else { // create
						try {
							// Setting key 0 at once makes a later save of this row take the update
							// path.
							ID = getContactHistoryID();
							setKeyValueAt(new Integer(ID), rowId, 0);
						} catch (Exception e) {
							throw e;
						}
						saveStatement = " insert into tblContactHistory	(CustomerID, "
								+ "	 ID, "
								+ "	 ContactDateTime, "
								+ "	 ContactType, "
								+ "	 MadeOrReceived, "
								+ "	 UserID, "
								+ "	 ContactNotes, "
								+ "	 Filename, "
								+ "	 EmailID, "
								+ "	 LetterID) values ("
								+ customerID
								+ ","
								+ ID
								+ ","
								+ contactDateTime.getDBDateTime()
								+ ","
								+ contactType
								+ ","
								+ madeOrReceived
								+ ","
								+ userID
								+ ","
								+ contactNotes
								+ ","
								+ filename + "," + emailID + "," + letterID + ")";

						try {
							DatabaseManager.executeUpdate("db_statement", saveStatement);
						} catch (Exception ex) {
							throw ex;
						}
					}
				} catch (Exception e) {
					throw e;
				}

			} // next row

			// Clear modified rows list
			modifiedRows = new Vector<Integer>();

		}

		/**
		 * True only when the row has an ID and a tblContactHistory record with that ID exists for
		 * customerID; a null ID means the row was never saved.
		 */
		private boolean checkDBRow(int rowId) throws Exception {
			boolean DBrecord = false;
			if (getKeyValueAt(rowId, 0) != null) { // row key not empty, see
				// if record exists
				// in database
				int ID = ((Integer) getKeyValueAt(rowId, 0)).intValue();
				try {
					String query = " select 0 from	 tblContactHistory where	 CustomerID = " + customerID
							+ " and	 ID = " + ID;
					resultSet = DatabaseManager.executeQuery("db_statement", query);
					if (resultSet.next()) {
						DBrecord = true;
					}
					resultSet.close();
				} catch (Exception ex) {
					throw ex;
				}
			}

			return DBrecord;
		}

		/**
		 * Same max(ID) + 1 rule as the panel's method, but exceptions propagate unwrapped.
		 */
		private int getContactHistoryID() throws Exception {
			int contactHistoryID = 0;
			String query = " select max(ID) from	 tblContactHistory where	 CustomerID = " + customerID;
			try {
				ResultSet resultSet = DatabaseManager.executeQuery("db_statement", query);
				if (resultSet.next()) {
					contactHistoryID = resultSet.getInt(1);
				}
				resultSet.close();
			} catch (Exception ex) {
				throw ex;
			}
			contactHistoryID++;

			return contactHistoryID;
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return rows.size();
		}

		public String getColumnName(int column) {
			if (columnNames[column] != null) {
				return columnNames[column];
			} else {
				return "";
			}
		}

		public Class getColumnClass(int column) {
			if (column == 0) {
				return String.class;
			}
			if (column == 1) {
				return String.class;
			}
			if (column == 2) {
				return String.class;
			}
			return Object.class;
		}

		/**
		 * Only the notes column can be edited in place; JTable writes such edits through
		 * setValueAt, which marks the row modified.
		 */
		public boolean isCellEditable(int row, int column) {

			if (column == 2) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Reads hidden key slot aColumn of a row, in the order built by executeQuery.
		 */
		public Object getKeyValueAt(int aRow, int aColumn) {
			Vector<Object> key = keys.elementAt(aRow);
			return key.elementAt(aColumn);
		}

		/**
		 * Changes a hidden key without marking the row modified.
		 */
		public void setKeyValueAt(Object value, int row, int column) {
			Vector<Object> keyRow = keys.elementAt(row);
			keyRow.setElementAt(value, column);
		}

		public Object getValueAt(int aRow, int aColumn) {
			Vector<Object> row = rows.elementAt(aRow);
			return row.elementAt(aColumn);
		}

		/**
		 * Any cell write, in-place notes edits included, adds the row to modifiedRows once.
		 */
		public void setValueAt(Object value, int row, int column) {

			// update modifiedRows Vector
			if (modifiedRows.indexOf(new Integer(row)) < 0) {
				modifiedRows.addElement(new Integer(row));
			}
			Vector<Object> dataRow = rows.elementAt(row);
			dataRow.setElementAt(value, column);
		}

		public boolean modified() {
			if (modifiedRows.isEmpty() && !deletedRows) {
				return false;
			} else {
				return true;
			}
		}

	}

	/**
	 * Pairs an attachment saved in the temp directory with its Outlook content ID, so importEmails
	 * can match cid: image references and later copy the file.
	 */
	class EmailAttachmentFile {
		private File attachmentFile;

		private String contentID;

		EmailAttachmentFile() {

		}

		EmailAttachmentFile(File attachmentFile, String contentID) {

			this.attachmentFile = attachmentFile;
			this.contentID = contentID;

		}

		private File getAttachmentFile() {
			return attachmentFile;
		}

		private String getContentID() {
			return contentID;
		}

	}

}

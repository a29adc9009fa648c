/*
 * Shows a desktop alert window that lists jobs with an unpaid '2nd Deposit' invoice and an
 * appointment of type 1 due within the next 33 days, including overdue ones, and lets the user
 * open the job, email a chaser with the invoice as a PDF, dismiss reminders or snooze them. The
 * outer class owns the frame, buttons and table, and passes each action to
 * SecondDepositReminderModel, which runs the queries. The model keeps two vectors in step by
 * index: rows, holding the text shown in each cell, and keys, holding the job ID, appointment date
 * text and invoice details. Dismissed job IDs and snoozed jobs live in the model for the life of
 * the window, so every later query filters them out. refresh compares a fresh query result with
 * the displayed rows and reruns find only when they differ, and RefreshThread calls it once a
 * second.
 */
package com.welrira.customworld;

import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

class SecondDepositReminder
{
	/**
	 * Labels for the snooze combo box, matched by index to snoozeReminderMinutes, so both arrays
	 * must keep the same length and order.
	 */
	public static final String[] snoozeReminderNames = { "5 minutes before start",
														 "0 minutes before start",
														 "5 minutes",
														 "10 minutes",
														 "15 minutes",
														 "30 minutes",
														 "1 hour",
														 "2 hours",
														 "3 hours",
														 "4 hours",
														 "5 hours",
														 "6 hours",
														 "7 hours",
														 "8 hours",
														 "9 hours",
														 "10 hours",
														 "11 hours",
														 "0.5 days",
														 "18 hours",
														 "1 day",
														 "2 days",
														 "3 days",
														 "4 days",
														 "1 week",
														 "2 weeks" };

	/**
	 * Snooze lengths in minutes, picked by the combo box index; for example "2 days" is index 20
	 * and gives 2 * 24 * 60 = 2880. The values -5 and 0 are treated by the model's snooze as
	 * offsets from the appointment start rather than from now.
	 */
	public static final int[] snoozeReminderMinutes = { -5,
														 0,
														 5,
														 10,
														 15,
														 30,
														 1 * 60,
														 2 * 60,
														 3 * 60,
														 4 * 60,
														 5 * 60,
														 6 * 60,
														 7 * 60,
														 8 * 60,
														 9 * 60,
														 10 * 60,
														 11 * 60,
														 12 * 60,
														 18 * 60,
														 24 * 60,
														 2 * 24 * 60,
														 3 * 24 * 60,
														 4 * 24 * 60,
														 7 * 24 * 60,
														 14 * 24 * 60 };

	private JFrame frame = new JFrame();
	private SecondDepositReminderModel secondDepositReminderModel = new SecondDepositReminderModel();
	private JTable secondDepositReminderTable = new JTable(secondDepositReminderModel);
	private JScrollPane secondDepositReminderTableScrollPane = new JScrollPane(secondDepositReminderTable);
	/**
	 * Index of the lowest selected table row, updated by the selection listener; every button acts
	 * on this row.
	 */
	private int selectedRow = 0;
	/**
	 * Created on first use by jobDetail and reused after that, with this window passed as its
	 * owner.
	 */
	private JobDetails jobDetails;
	private RefreshThread refreshThread;
	private SimpleDateFormat currentDateTimeFormat = new SimpleDateFormat("EEEE, dd MMMM yyyy HH:mm");
	private JLabel currentDateTime = new JLabel("");
	private JButton dismissButton = new JButton("Dismiss");
	private JButton dismissAllButton = new JButton("Dismiss All");
	private JButton openJobButton = new JButton("Open Job");
	private JButton emailChaseButton = new JButton("Email Chase");
	private JComboBox snoozeReminder = new JComboBox(snoozeReminderNames);
	private JButton snoozeReminderButton = new JButton("Snooze");
	/**
	 * Statement names passed to DatabaseManager; the per-row invoice lookup uses dbStatement2
	 * while the result set from dbStatement is still being read.
	 */
	private String dbStatement = "secondDepositReminder_db_statement";
	private String dbStatement2 = "secondDepositReminder_db_statement2";

	SecondDepositReminder()
	{
		// On close, the polling thread is stopped and every job shown is dismissed, so those jobs
		// are not listed again by this instance.
		frame.addWindowListener(new WindowAdapter()
			{
				public void windowOpened(WindowEvent e)
				{
				}

			 	public void windowClosing(WindowEvent e)
				{
					if (refreshThread != null)
					{
						refreshThread.cancel();
					}
					try
					{
						dismissAll();
					}
					catch(Exception ex)
				  	{
				    	JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				  	}
				}
			});
	    frame.setTitle("2nd Deposit Due");
		frame.setIconImage(Images.iconImage);
	    frame.getContentPane().add(getPanel(), BorderLayout.CENTER);
		frame.pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = frame.getPreferredSize();
		// An over-tall frame is centred as if it were half the screen height, and an over-wide one
		// as if it were the screen width; for example, a 1200-pixel frame on a 1080-pixel screen
		// is placed as if it were 540 pixels tall. Only the location uses these values, and the
		// frame keeps its packed size.
		if (frameSize.height > screenSize.height)
		{
			frameSize.height = screenSize.height / 2;
		}
		if (frameSize.width > screenSize.width)
		{
			frameSize.width = screenSize.width;
		}
		frame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
	}

	/**
	 * Queries first so that the window never appears with stale or empty rows.
	 */
	public void show()
	{
		// Run the query
		find();

		// Show the dialog
		frame.setVisible(true);
	}

	public void requestFocus()
	{
		frame.toFront();
		frame.requestFocus();
	}

	/**
	 * Synchronized with find and checkChanges so the polling thread and button handlers do not run
	 * queries at the same time. If nothing changed and no refresh is forced, only the clock label
	 * is updated. Otherwise the query runs again, the frame is hidden when no reminders remain,
	 * and the title shows the count, for example 3 rows give "3 Job Alerts".
	 */
	public synchronized void refresh(boolean forceRefresh)
	{
		try
		{
			// Check for changes
			if (!forceRefresh && !checkChanges())
			{
				// Update the system datetime
				currentDateTime.setText(currentDateTimeFormat.format(Params.getCurrentTime().getTime()));
				return;
			}

			// Run the query
			find();

			// Update the screen
			if (getNumberOfJobs() < 1)
			{
				// Hide the dialog
				frame.setVisible(false);
			}
			else
			{
				if (getNumberOfJobs() == 1)
				{
					frame.setTitle("1 Job Alert");
					currentDateTime.setText(currentDateTimeFormat.format(Params.getCurrentTime().getTime()));
				}
				else
				{
					frame.setTitle(getNumberOfJobs() + " Job Alerts");
					currentDateTime.setText(currentDateTimeFormat.format(Params.getCurrentTime().getTime()));
				}
			}
		}
		catch(Exception ex)
		{
	    	JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	public int getNumberOfJobs()
	{
		return secondDepositReminderModel.getRowCount();
	}

	/**
	 * True when a fresh query, after the dismiss and snooze filters, would show different cell
	 * text from the table.
	 */
	public synchronized boolean checkChanges() throws Exception
	{
		// Compare the current query results with the displayed rows
		return secondDepositReminderModel.checkChanges();
	}

	public boolean isVisible()
	{
		return frame.isVisible();
	}

	/**
	 * Adds the job IDs of all displayed rows to the model's dismissed list; the table itself only
	 * changes on the next find.
	 */
	private void dismissAll() throws Exception
	{
		secondDepositReminderModel.dismissAll();
	}

	/**
	 * Acts on selectedRow, so a row must be selected and the model must hold at least that many
	 * rows.
	 */
	private void dismiss() throws Exception
	{
		secondDepositReminderModel.dismiss(selectedRow);
	}

	/**
	 * The combo box index picks the matching minutes; for example "1 hour" at index 6 gives 60.
	 */
	private void snooze() throws Exception
	{
		int snoozeReminderMinutes = SecondDepositReminder.snoozeReminderMinutes[snoozeReminder.getSelectedIndex()];
		secondDepositReminderModel.snooze(selectedRow, snoozeReminderMinutes);
	}

	/**
	 * resultsTable configures the table before its scroll pane is added to the layout.
	 */
	private JPanel getPanel()
	{
		JPanel panel = new JPanel();

		resultsTable();
		
		panel.setLayout(new BorderLayout(0,5));
		panel.add(controlPanel(), BorderLayout.NORTH);
		panel.add(secondDepositReminderTableScrollPane, BorderLayout.CENTER);
		panel.add(actionPanel(), BorderLayout.SOUTH);
		panel.setBorder(new EmptyBorder(5,5,5,5));
		return panel;
	}

	private JPanel controlPanel()
	{
		// If reading the current time fails, the exception is ignored and the label stays empty
		// until the next refresh sets it.
		currentDateTime.setFont(currentDateTime.getFont().deriveFont(Font.BOLD, (float)14));

		try
		{
			currentDateTime.setText(currentDateTimeFormat.format(Params.getCurrentTime().getTime()));
		}
		catch(Exception e)
		{
		}

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 0));
		controlPanel.add(currentDateTime);

		return controlPanel;
	}

	private JPanel actionPanel()
	{
		JPanel actionPanel = new JPanel();

		openJobButton.setMnemonic('O');
		openJobButton.setToolTipText("Open the selected job");
		openJobButton.setFont(openJobButton.getFont().deriveFont(11F));
		// Each button keeps its natural width but is forced to 20 pixels high to match the combo
		// box.
		openJobButton.setPreferredSize(new Dimension((int)openJobButton.getPreferredSize().getWidth(), 20));
		openJobButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					jobDetail(selectedRow);
				}
			});
		
		emailChaseButton.setMnemonic('E');
		emailChaseButton.setToolTipText("Email a chaser for the selected job");
		emailChaseButton.setFont(emailChaseButton.getFont().deriveFont(11F));
		emailChaseButton.setPreferredSize(new Dimension((int)emailChaseButton.getPreferredSize().getWidth(), 20));
		emailChaseButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					try
					{
						// Key column 0 holds the job ID as a Long, column 2 the invoice ID as an
						// Integer and column 3 the invoice number; when no unpaid invoice was
						// found these are 0 and "".
						Long jobID = (Long)secondDepositReminderModel.getKeyValueAt(selectedRow, 0);
						
						int invoiceID = (Integer)secondDepositReminderModel.getKeyValueAt(selectedRow, 2);
						String invoiceNumber = (String)secondDepositReminderModel.getKeyValueAt(selectedRow, 3);
		
						// Slashes and backslashes become underscores so the invoice number cannot
						// add path parts; for example "INV/12" gives "InvoiceINV_12.pdf".
						String filename = "Invoice" + invoiceNumber + ".pdf";
	
						filename = StringManager.replaceChar(filename, '\\', "_");
						filename = StringManager.replaceChar(filename, '/', "_");
	
						// A throwaway temp file is created only to find the system temp directory,
						// and the PDF is written there under the invoice file name.
						String tempDir = File.createTempFile("tmp", "tmp").getParentFile().getPath();
	
						File exportFile = new File(tempDir, filename);
						// The export file is added to the shared Params.tempFiles list.
						Params.tempFiles.addElement(exportFile);
	
						// The PDF is written first so it exists before the email action gets it as
						// an attachment.
						Params.crystalReport.runInvoiceReport(jobID.longValue(), invoiceID, CrystalReport.EXPORT_REPORT_TO_PDF, exportFile.getPath());
	
						Vector attachments = new Vector();
						attachments.addElement(exportFile);
	
						new ProcessActionEmail(0L, jobID.longValue(), 0L, ActionEmail.action_SECOND_DEPOSIT, attachments, frame);
					}
					catch(Exception ex)
				  	{
				    	JOptionPane.showMessageDialog(frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				  	}
				}
			});
		
		dismissButton.setMnemonic('D');
		dismissButton.setToolTipText("Dismiss the selected job reminder");
		dismissButton.setFont(dismissButton.getFont().deriveFont(11F));
		dismissButton.setPreferredSize(new Dimension((int)dismissButton.getPreferredSize().getWidth(), 20));
		dismissButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					// The forced refresh requeries, so the dismissed row disappears and the frame
					// hides when it was the last one.
					try
					{
						// Dismiss
						dismiss();

						// Update
						refresh(true);
					}
					catch(Exception ex)
				  	{
				    	JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				  	}
				}
			});
		
		dismissAllButton.setMnemonic('A');
		dismissAllButton.setToolTipText("Dismiss all job reminders");
		dismissAllButton.setFont(dismissAllButton.getFont().deriveFont(11F));
		dismissAllButton.setPreferredSize(new Dimension((int)dismissAllButton.getPreferredSize().getWidth(), 20));
		dismissAllButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					try
					{
						// Dismiss All Reminders
						dismissAll();

						// Update
						refresh(true);
					}
					catch(Exception ex)
				  	{
				    	JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				  	}
				}
			});
		
		snoozeReminderButton.setMnemonic('S');
		snoozeReminderButton.setFont(snoozeReminderButton.getFont().deriveFont(11F));
		// The snooze button takes its width from the dismiss button's preferred width.
		snoozeReminderButton.setPreferredSize(new Dimension((int)dismissButton.getPreferredSize().getWidth(), 20));
		snoozeReminderButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					try
					{
						// Snooze
						snooze();

						// Update
						refresh(true);
					}
					catch(Exception ex)
				  	{
				    	JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				  	}
				}
			});
		
		snoozeReminder.setEditable(false);
		snoozeReminder.setBackground(Color.white);
		snoozeReminder.setFont(snoozeReminder.getFont().deriveFont(Font.PLAIN));
		snoozeReminder.setPreferredSize(new Dimension(280, 20));
		
		JLabel snoozeLabel = new JLabel("Click Snooze to be reminded again in:");
		snoozeLabel.setFont(snoozeLabel.getFont().deriveFont(11F));
		JPanel snoozeLabelPanel = new JPanel();
		snoozeLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		snoozeLabelPanel.add(snoozeLabel);

		JPanel snoozeDetailsPanel = new JPanel();
		snoozeDetailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		snoozeDetailsPanel.add(snoozeReminder);
		snoozeDetailsPanel.add(new JLabel("  "));
		snoozeDetailsPanel.add(snoozeReminderButton);

		JPanel snoozePanel = new JPanel();
		snoozePanel.setLayout(new BorderLayout(0, 0));
		snoozePanel.add(snoozeLabelPanel, BorderLayout.NORTH);
		snoozePanel.add(snoozeDetailsPanel, BorderLayout.SOUTH);

		JPanel dismissPanel = new JPanel();
		dismissPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		dismissPanel.add(dismissButton);
		dismissPanel.add(dismissAllButton);
		dismissPanel.setBorder(new EmptyBorder(15, 0, 0, 0));

		JPanel openJobPanel = new JPanel();
		openJobPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		openJobPanel.add(openJobButton);
		openJobPanel.add(emailChaseButton);
		openJobPanel.setBorder(new EmptyBorder(15, 0, 0, 0));

		// Dismiss buttons, snooze controls and job buttons sit left to right in three groups,
		// centred with 15-pixel gaps.
		actionPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 15, 0));
		actionPanel.add(dismissPanel);
		actionPanel.add(snoozePanel);
		actionPanel.add(openJobPanel);

		return actionPanel;
	}

	// ===========================================================
	// Results Table
	// ===========================================================
	private void resultsTable()
	{
		// The column sizes and widths add up to the 600-pixel viewport, and the row height is
		// doubled so each multi-line cell shows two lines of text.
		secondDepositReminderTableScrollPane.getViewport().setBackground(Color.white);
		secondDepositReminderTable.setPreferredScrollableViewportSize(new Dimension(600, 300));
		
		// Set the column cells before adding a selection listener
		setColumnSizes();
		setColumnCells();

		secondDepositReminderTable.setShowHorizontalLines(false);

		secondDepositReminderTable.setRowHeight(												secondDepositReminderTable.getRowHeight() * 2);

		secondDepositReminderTable.getSelectionModel().addListSelectionListener(
			new ListSelectionListener()
			{
				public void valueChanged(ListSelectionEvent e)
				{
					// getMinSelectionIndex returns -1 when the selection is cleared, which
					// happens, for example, when the model fires a full table change.
					selectedRow = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();
				}
			});

	   	secondDepositReminderTable.addMouseListener(new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
					// A double-click on the table opens the job in the row that the selection
					// listener last recorded.
					if (e.getClickCount() == 2)
					{
						jobDetail(selectedRow);
					}
                }
            });

   		// Handle Enter key press
		KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		// Registered for WHEN_ANCESTOR_OF_FOCUSED_COMPONENT so Enter still opens the job while
		// focus is in a child of the table, such as an active cell editor.
		secondDepositReminderTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(enter, "Enter");
		secondDepositReminderTable.getActionMap().put("Enter", new EnterAction());
	}

	/**
	 * Bound to the Enter key in resultsTable; it opens the selected job and shows any error in a
	 * message box.
	 */
	private class EnterAction extends AbstractAction
	{
		public void actionPerformed(ActionEvent e)
		{
			try
			{
				jobDetail(selectedRow);
			}
			catch(Exception ex)
		  	{
		    	JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		  	}
		}
	}

	/**
	 * Must run again after each full model change, because JTable rebuilds its columns from the
	 * model and the widths set here are lost.
	 */
	private void setColumnSizes()
	{
		TableColumn column = null;
		column = secondDepositReminderTable.getColumnModel().getColumn(0);
		column.setPreferredWidth(130);
		column = secondDepositReminderTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(220);
		column = secondDepositReminderTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(250);
	}

	/**
	 * Column 0 gets the due-time renderer and editor, which colour overdue appointments red;
	 * columns 1 and 2 get multi-line cells. The model marks every cell editable, so each editor
	 * also gets a double-click listener that opens the job, in the same way as the table's own
	 * listener.
	 */
	private void setColumnCells()
	{
	    TableCellRenderer headerRenderer = secondDepositReminderTable.getTableHeader().getDefaultRenderer();
	    // Only a DefaultTableCellRenderer header can take the tooltip and centring, so other
	    // look-and-feel renderers are left unchanged.
	    if (headerRenderer instanceof DefaultTableCellRenderer)
	    {
	    	((DefaultTableCellRenderer)headerRenderer).setToolTipText("Job 2nd Deposit Reminders");
	    	((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
	    }

		SecondDepositTableCellRenderer secondDepositRenderer = new SecondDepositTableCellRenderer(false, false);
		secondDepositRenderer.setToolTipText("2nd Deposit due");
		secondDepositReminderTable.getColumnModel().getColumn(0).setCellRenderer(secondDepositRenderer);

		SecondDepositTableCellEditor secondDepositDueEditor = new SecondDepositTableCellEditor(frame, "2nd Deposit Due", false, false);
		secondDepositDueEditor.addMouseListener(new MouseAdapter()
	        {
	            public void mouseClicked(MouseEvent e)
	            {
					if (e.getClickCount() == 2)
					{
						jobDetail(selectedRow);
					}
	            }
	        });
		secondDepositReminderTable.getColumnModel().getColumn(0).setCellEditor(secondDepositDueEditor);

		MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("Customer name");
		secondDepositReminderTable.getColumnModel().getColumn(1).setCellRenderer(multiLineRenderer);
		MultiLineCellEditor editor = new MultiLineCellEditor(frame, "Customer Name", false, false);
		editor.addMouseListener(new MouseAdapter()
	        {
	            public void mouseClicked(MouseEvent e)
	            {
					if (e.getClickCount() == 2)
					{
						jobDetail(selectedRow);
					}
	            }
	        });
		secondDepositReminderTable.getColumnModel().getColumn(1).setCellEditor(editor);

		multiLineRenderer = new MultiLineCellRenderer(false, false);
		multiLineRenderer.setToolTipText("Address");
		secondDepositReminderTable.getColumnModel().getColumn(2).setCellRenderer(multiLineRenderer);
		editor = new MultiLineCellEditor(frame, "Address", false, false);
		editor.addMouseListener(new MouseAdapter()
	        {
	            public void mouseClicked(MouseEvent e)
	            {
					if (e.getClickCount() == 2)
					{
						jobDetail(selectedRow);
					}
	            }
	        });
		secondDepositReminderTable.getColumnModel().getColumn(2).setCellEditor(editor);
	}

	/**
	 * Reselects rowId so the highlight matches the job being opened, then shows a wait cursor
	 * while JobDetails loads the job whose ID is in key column 0. Errors from JobDetails are shown
	 * in a message box, and the cursors are restored afterwards.
	 */
	private void jobDetail(int rowId)
	{
		// If there is a row, select it
		if (secondDepositReminderModel.getRowCount() > 0)
		{
			secondDepositReminderTable.clearSelection();
			secondDepositReminderTable.addRowSelectionInterval(rowId, rowId);
		}

		frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		secondDepositReminderTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		long jobID = ((Long)secondDepositReminderModel.getKeyValueAt(rowId, 0)).longValue();

		try
		{
			if (jobDetails == null)
			{
				jobDetails = new JobDetails(this);
			}
			jobDetails.find(0, jobID, false, false);
		}
		catch(Exception e)
		{
			JOptionPane.showMessageDialog(frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

		frame.setCursor(Cursor.getDefaultCursor());
		secondDepositReminderTable.setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Called after the job is saved; the other arguments are ignored and the list is simply
	 * requeried, because the save may have paid the invoice or moved the appointment.
	 */
	public void jobSaved(Integer rowId, Long jobID, String reference, String customerName, String address, String designer, String type, String status) throws Exception
	{
		refresh(true);
	}

	/**
	 * Brings this window back to the front after the job dialog closes.
	 */
	public void dialogClosed()
	{
		requestFocus();
	}

	/**
	 * Scrolls so that the top-left corner of the row's first cell sits at the top of the viewport.
	 */
	private void scrollRowToVisible(int row)
	{
		JViewport viewport = secondDepositReminderTableScrollPane.getViewport();
		Rectangle rect = secondDepositReminderTable.getCellRect(row, 0, true);
		viewport.setViewPosition(rect.getLocation());
		frame.repaint();
	}

	/**
	 * Empties both model vectors; the model's full change event drops the table's column setup, so
	 * it is applied again.
	 */
	public void clear()
	{
		// Clear the model
		secondDepositReminderModel.clear();

		// Re-apply the cell renderers and sizes
		setColumnSizes();
		setColumnCells();
	}

	/**
	 * Query errors are reported but not thrown, and the table is still reset, so an error leaves
	 * an empty or partial list. After the query, row 0 is selected when rows exist, which sets
	 * selectedRow to 0 through the selection listener.
	 */
	public synchronized void find()
	{
		frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		secondDepositReminderTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// Query the results table
		try
		{
	  		secondDepositReminderModel.executeQuery();
	  	}
	  	catch(Exception e)
	  	{
	      	JOptionPane.showMessageDialog(frame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	  	}

		// Sort out the screen cell sizes, editors and renderers
		setColumnSizes();
   	 	setColumnCells();

		if (secondDepositReminderModel.getRowCount() < 1)
		{
			// Make sure the results table is empty
			secondDepositReminderModel.clear();
		   	// Each clear fires a full table change, and the column setup is applied again after
		   	// it.
		   	secondDepositReminderModel.clear();
			setColumnSizes();
	   	 	setColumnCells();
		}
		else
		{
			// Always select the first row
			secondDepositReminderTable.addRowSelectionInterval(0, 0);
		}

		frame.setCursor(Cursor.getDefaultCursor());
		secondDepositReminderTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Pairs a job with the time before which its reminder stays hidden; the model keeps at most
	 * one per job ID.
	 */
	class SnoozedJob
	{
		long jobID;
		Calendar reminderDateTime;

		SnoozedJob()
		{
		}

		SnoozedJob(long jobID, Calendar reminderDateTime)
		{
			this.jobID = jobID;
			this.reminderDateTime = reminderDateTime;
		}

		public long getJobID()
		{
			return jobID;
		}
		
		public Calendar getReminderDateTime()
		{
			return reminderDateTime;
		}
		
		public void setReminderDateTime(Calendar reminderDateTime)
		{
			this.reminderDateTime = reminderDateTime;
		}
	}
	
	/**
	 * Holds the displayed reminders and the filters that persist between queries; for row i,
	 * rows.elementAt(i) holds what the table shows and keys.elementAt(i) holds the data behind it.
	 */
	class SecondDepositReminderModel extends AbstractTableModel
	{
		String[] columnNames = { "2nd Deposit Due", 
						         "Customer Name",
						         "Address"};

		/**
		 * Each row is a 3-element Vector of due-time text, customer name and address, matching
		 * columnNames. Each key is a 4-element Vector of job ID (Long), appointment date-time
		 * text, invoice ID (Integer) and invoice number.
		 */
		Vector rows = new Vector();
		Vector keys = new Vector();
		/**
		 * Row indexes that setValueAt has changed since the last query or clear.
		 */
		Vector modifiedRows = new Vector();
		
		/**
		 * Unlike rows and keys, these two lists are never reset, so dismissals and snoozes last
		 * until the window object is discarded.
		 */
		Vector dismissedJobIDs = new Vector();
		Vector snoozedJobs = new Vector();

	    public SecondDepositReminderModel()
	    {
	    }

		/**
		 * The cutoff is now, rounded down to the hour, plus 33 days; for example at 14:37 it
		 * becomes 14:00 thirty-three days later. There is no lower bound, so past appointments
		 * stay listed until the invoice is paid or the reminder is dismissed. Results come back
		 * soonest first.
		 */
		private String getQuery() throws Exception
		{
			LightDateTimeField fittingDate = new LightDateTimeField();
			fittingDate.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
			Calendar now = Params.getCurrentTime();
			now.set(Calendar.SECOND, 0);
			now.set(Calendar.MILLISECOND, 0);
			now.set(Calendar.MINUTE, 0);
			now.add(Calendar.DATE, 33);
			fittingDate.setDateTime(now);

			String query = 	" select tblAppointment.ID, " +
							"       tblAppointment.AppointmentDateTime, " +
							"       tblJob.ID," +
							"	    tblJob.Reference," +
							"	    tblCustomer.Salutation," +
							"	    tblCustomer.Forenames," +
							"	    tblCustomer.Surname," +
							"       tblAddress.Line1," +
							"       tblAddress.Line2," +
							"       tblAddress.Line3," +
							"       tblAddress.Town," +
							"       tblAddress.County," +
							"       tblAddress.Postcode," +
							"       tblAddress.Country" +
							" from   ((tblAppointment left join tblJob on" +
							"    tblJob.ID = tblAppointment.JobID) left join tblCustomer on" +
							"    tblCustomer.ID = tblJob.CustomerID) left join tblAddress on" +
							"	 tblAddress.ID = tblJob.AddressID" +
							" where  tblAppointment.Type = 1" +
							" and    tblAppointment.AppointmentDateTime <= " + fittingDate.getDBQueryDateTime() +
							" and    tblJob.ID in " +
							"	(select JobID" +
							"	 from   tblJobInvoice" +
							"	 where  InvoiceType = '2nd Deposit'" +
							" 	 and    PaidAmount = 0" +
							"	)" +
							" order by tblAppointment.AppointmentDateTime";
			return query;
		}

		/**
		 * Rebuilds rows, keys and modifiedRows from scratch, filtering out dismissed and
		 * still-snoozed jobs, and works out the due text relative to the current time. A second
		 * query per row fetches the unpaid invoice. On an SQLException the message is rethrown
		 * with its SQL state and error code, and no change event is fired.
		 */
		public synchronized void executeQuery() throws Exception
		{
		    LightDateTimeField fittingDateTime = new LightDateTimeField();
		    fittingDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);

			SimpleDateFormat formatter = new SimpleDateFormat("EEEE, dd MMMM yyyy HH:mm");
			LightDateTimeField now = new LightDateTimeField();
			now.setDateTime(Params.getCurrentTime());
	    	
	    	// The vectors are replaced before the query runs, so any failure leaves the model
	    	// empty rather than half-filled with old rows.
	    	rows = new Vector();
	    	keys = new Vector();
			modifiedRows = new Vector();

	    	try
	    	{
	    		ResultSet resultSet = DatabaseManager.executeQuery(dbStatement, getQuery());

				while (resultSet.next())
				{
					long appointmentID = resultSet.getLong(1);
					fittingDateTime.setDateTime(resultSet.getTimestamp(2));

					long jobID = resultSet.getLong(3);
					String jobReference = resultSet.getString(4);
					String customerSalutation = resultSet.getString(5);
					String customerForenames = resultSet.getString(6);
					String customerSurname = resultSet.getString(7);
					String addressLine1 = resultSet.getString(8);
					String addressLine2 = resultSet.getString(9);
					String addressLine3 = resultSet.getString(10);
					String addressTown = resultSet.getString(11);
					String addressCounty = resultSet.getString(12);
					String addressPostcode = resultSet.getString(13);
					String addressCountry = resultSet.getString(14);

					if (jobReference != null) jobReference = jobReference.trim();
			
					if (customerSalutation != null) customerSalutation = customerSalutation.trim();
					if (customerForenames != null) customerForenames = customerForenames.trim();
					if (customerSurname != null) customerSurname = customerSurname.trim();
	
					// Empty strings are left as they are; only non-empty values are trimmed before
					// formatting.
					if ((addressLine1 != null)  && (!addressLine1.equals(""))) addressLine1 = addressLine1.trim();
					if ((addressLine2 != null)  && (!addressLine2.equals(""))) addressLine2 = addressLine2.trim();
					if ((addressLine3 != null)  && (!addressLine3.equals(""))) addressLine3 = addressLine3.trim();
					if ((addressTown != null)  && (!addressTown.equals(""))) addressTown = addressTown.trim();
					if ((addressCounty != null)  && (!addressCounty.equals(""))) addressCounty = addressCounty.trim();
					if ((addressPostcode != null)  && (!addressPostcode.equals(""))) addressPostcode = addressPostcode.trim();
					if ((addressCountry != null)  && (!addressCountry.equals(""))) addressCountry = addressCountry.trim();

					String customerName = Params.formatName(customerSalutation, customerForenames, customerSurname);
					String jobAddress = Params.formatAddress(addressLine1, addressLine2, addressLine3, addressTown, addressCounty, addressPostcode, addressCountry);

					// Check whether the job reminder has been dismissed
					if (dismissedJobIDs.indexOf(new Long(jobID)) >= 0)
					{
						// Get the next reminder
						continue;
					}

	    			// Skip the reminder while it is snoozed
	    			boolean snoozed = false;
		    		// Only the first entry for the job counts. The row stays hidden while that
		    		// entry's time is after now and comes back once the time has passed; the entry
		    		// itself is kept.
		    		for (int i = 0; i < snoozedJobs.size(); i++)
	    			{
	    				SnoozedJob job = (SnoozedJob)snoozedJobs.elementAt(i);
	    				if (job.getJobID() == jobID)
	    				{
	    					if (job.getReminderDateTime().after(now.getDateTime()))
	    					{
	    						snoozed = true;
	    					}
	    					break;
	    				}
	    			}
	    			if (snoozed)
	    			{
	    				// Don't display it
	    				continue;
	    			}

					// Format the time till (or since) the fitting date
					long dueTimeInMillis = fittingDateTime.getDateTime().getTimeInMillis() - now.getDateTime().getTimeInMillis();
					String dueTime = "";

					if (dueTimeInMillis < 0)
					{
						dueTime = Params.formatTime((dueTimeInMillis * -1) / 1000, false);
						if (!dueTime.trim().equals(""))
						{
							dueTime += " ago";
						}
						else
						{
							dueTime = "Now";
						}
					}
					else
					{
						dueTime = Params.formatTime(dueTimeInMillis / 1000, false);
						if (!dueTime.trim().equals(""))
						{
							dueTime = "In " + dueTime;
						}
						else
						{
							dueTime = "Now";
						}
					}

					// Get the outstanding 2nd deposit invoice
					int invoiceID = 0;
					String invoiceNumber = "";

					// Only the first matching invoice is used; if none is returned, the ID stays 0
					// and the number stays "", which the email action then receives.
					String query2 =	" select ID," +
									"        InvoiceNumber" +
									" from   tblJobInvoice" +
									" where  JobID = " + jobID +
									" and    InvoiceType = '2nd Deposit'" +
									" and    PaidAmount = 0";
						
		    		ResultSet resultSet2 = DatabaseManager.executeQuery(dbStatement2, query2);

					if (resultSet2.next())
					{
						invoiceID = resultSet2.getInt(1);
						invoiceNumber = resultSet2.getString(2);
					}
					resultSet2.close();
					
					// Add the new reminder
		    		Vector newRow = new Vector();
		    		newRow.addElement(dueTime);
		    		newRow.addElement(customerName);
		    		newRow.addElement(jobAddress);
		    		rows.addElement(newRow);

					Vector newKey = new Vector();
					newKey.addElement(new Long(jobID));
					// The appointment time is stored as display text and parsed back by the
					// renderers and by snooze, so all of them must use the same display format.
					newKey.addElement(fittingDateTime.getText());
					newKey.addElement(new Integer(invoiceID));
					newKey.addElement(invoiceNumber);
		    		keys.addElement(newKey);
				}
				resultSet.close();
	    	}
			catch(SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			// A little protection against throws
			try
			{
		  		// Firing with a null event makes JTable treat it as a full structure change, which
		  		// clears the selection and rebuilds the columns; this is why find and clear set
		  		// the column sizes and cells again afterwards.
		  		fireTableChanged(null);
		  	}
		  	catch(Exception e)
		  	{

		  	}
		}

		/**
		 * Repeats executeQuery's filtering and formatting without changing the model, skipping the
		 * invoice lookup, and compares only the display rows. Because the due text depends on the
		 * current time, a change in the formatted text alone makes this return true and triggers a
		 * full requery.
		 */
		public synchronized boolean checkChanges() throws Exception
		{
		    LightDateTimeField fittingDateTime = new LightDateTimeField();
		    fittingDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);

			SimpleDateFormat formatter = new SimpleDateFormat("EEEE, dd MMMM yyyy HH:mm");
			LightDateTimeField now = new LightDateTimeField();
			now.setDateTime(Params.getCurrentTime());
	    	
	    	Vector checkRows = new Vector();

	    	try
	    	{
	    		ResultSet resultSet = DatabaseManager.executeQuery(dbStatement, getQuery());

				while (resultSet.next())
				{
					long appointmentID = resultSet.getLong(1);
					fittingDateTime.setDateTime(resultSet.getTimestamp(2));

					long jobID = resultSet.getLong(3);
					String jobReference = resultSet.getString(4);
					String customerSalutation = resultSet.getString(5);
					String customerForenames = resultSet.getString(6);
					String customerSurname = resultSet.getString(7);
					String addressLine1 = resultSet.getString(8);
					String addressLine2 = resultSet.getString(9);
					String addressLine3 = resultSet.getString(10);
					String addressTown = resultSet.getString(11);
					String addressCounty = resultSet.getString(12);
					String addressPostcode = resultSet.getString(13);
					String addressCountry = resultSet.getString(14);

					if (jobReference != null) jobReference = jobReference.trim();
			
					if (customerSalutation != null) customerSalutation = customerSalutation.trim();
					if (customerForenames != null) customerForenames = customerForenames.trim();
					if (customerSurname != null) customerSurname = customerSurname.trim();
	
					if ((addressLine1 != null)  && (!addressLine1.equals(""))) addressLine1 = addressLine1.trim();
					if ((addressLine2 != null)  && (!addressLine2.equals(""))) addressLine2 = addressLine2.trim();
					if ((addressLine3 != null)  && (!addressLine3.equals(""))) addressLine3 = addressLine3.trim();
					if ((addressTown != null)  && (!addressTown.equals(""))) addressTown = addressTown.trim();
					if ((addressCounty != null)  && (!addressCounty.equals(""))) addressCounty = addressCounty.trim();
					if ((addressPostcode != null)  && (!addressPostcode.equals(""))) addressPostcode = addressPostcode.trim();
					if ((addressCountry != null)  && (!addressCountry.equals(""))) addressCountry = addressCountry.trim();

					String customerName = Params.formatName(customerSalutation, customerForenames, customerSurname);
					String jobAddress = Params.formatAddress(addressLine1, addressLine2, addressLine3, addressTown, addressCounty, addressPostcode, addressCountry);

					// Check whether the job reminder has been dismissed
					if (dismissedJobIDs.indexOf(new Long(jobID)) >= 0)
					{
						// Get the next reminder
						continue;
					}

	    			// Skip the reminder while it is snoozed
	    			boolean snoozed = false;
		    		for (int i = 0; i < snoozedJobs.size(); i++)
	    			{
	    				SnoozedJob job = (SnoozedJob)snoozedJobs.elementAt(i);
	    				if (job.getJobID() == jobID)
	    				{
	    					if (job.getReminderDateTime().after(now.getDateTime()))
	    					{
	    						snoozed = true;
	    					}
	    					break;
	    				}
	    			}
	    			if (snoozed)
	    			{
	    				// Don't display it
	    				continue;
	    			}

					// Format the time till (or since) the fitting date
					long dueTimeInMillis = fittingDateTime.getDateTime().getTimeInMillis() - now.getDateTime().getTimeInMillis();
					String dueTime = "";

					if (dueTimeInMillis < 0)
					{
						dueTime = Params.formatTime((dueTimeInMillis * -1) / 1000, false);
						if (!dueTime.trim().equals(""))
						{
							dueTime += " ago";
						}
						else
						{
							dueTime = "Now";
						}
					}
					else
					{
						dueTime = Params.formatTime(dueTimeInMillis / 1000, false);
						if (!dueTime.trim().equals(""))
						{
							dueTime = "In " + dueTime;
						}
						else
						{
							dueTime = "Now";
						}
					}

  	    			// Add the reminder
		    		Vector newRow = new Vector();
		    		newRow.addElement(dueTime);
		    		newRow.addElement(customerName);
		    		newRow.addElement(jobAddress);
		    		checkRows.addElement(newRow);
				}
				resultSet.close();
	    	}
			catch(SQLException ex)
			{
				throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

			// Vector.equals compares element by element, including the nested row vectors, so the
			// same jobs in a different order, or with different text, count as changed.
			if (checkRows.equals(rows))
			{
				return false;
			}
			
			return true;
		}

		public void clear()
		{
	    	rows = new Vector();
	    	keys = new Vector();
			modifiedRows = new Vector();

			// A little protection against throws
			try
			{
		  		fireTableChanged(null);
		  	}
		  	catch(Exception e)
		  	{

		  	}
		}

		public void addRow(int rowId)
		{
		}

		public void deleteRow(int rowId) throws Exception
		{
		}

		public void save() throws Exception
		{
		}

		/**
		 * Adds the row's job ID once; a duplicate is ignored. The row stays in the table until the
		 * next query.
		 */
		public void dismiss(int rowId) throws Exception
		{
			long jobID = ((Long)getKeyValueAt(rowId, 0)).longValue();

			if (dismissedJobIDs.indexOf(new Long(jobID)) < 0)
			{
				dismissedJobIDs.addElement(new Long(jobID));
			}
		}

		/**
		 * Covers only the rows now displayed; jobs hidden by a snooze are not dismissed and can
		 * still appear once the snooze ends.
		 */
		public void dismissAll() throws Exception
		{
	    	for (int rowId = 0; rowId < rows.size(); rowId++)
	    	{
				long jobID = ((Long)getKeyValueAt(rowId, 0)).longValue();

				if (dismissedJobIDs.indexOf(new Long(jobID)) < 0)
				{
					dismissedJobIDs.addElement(new Long(jobID));
				}
			}
		}

		/**
		 * -5 sets the wake-up time to five minutes before the row's appointment, 0 sets it to the
		 * appointment itself, and any other value adds that many minutes to now; for example 60 at
		 * 10:15 wakes at 11:15. An existing entry for the job is overwritten, otherwise a new one
		 * is added. Times are built by formatting to text and parsing it back.
		 */
		public void snooze(int rowId, int snoozeReminderMinutes) throws Exception
		{
			LightDateTimeField reminderDateTime = new LightDateTimeField();
			reminderDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);

			if (snoozeReminderMinutes == -5)
			{
			    LightDateTimeField fittingDateTime = new LightDateTimeField();
			    fittingDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);

				// Parses key column 1, the appointment text saved by executeQuery.
				fittingDateTime.setDateTime((String)getKeyValueAt(rowId, 1));
				reminderDateTime.setDateTime(fittingDateTime.getText());
				// The Calendar returned by getDateTime is changed in place, and the same object is
				// later stored in the SnoozedJob.
				reminderDateTime.getDateTime().add(Calendar.MINUTE, -5);
			}
			else if (snoozeReminderMinutes == 0)
			{
			    LightDateTimeField fittingDateTime = new LightDateTimeField();
			    fittingDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);

				fittingDateTime.setDateTime((String)getKeyValueAt(rowId, 1));
				reminderDateTime.setDateTime(fittingDateTime.getText());
			}
			else
			{
	    		LightDateTimeField now = new LightDateTimeField();
		    	now.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
				now.setDateTime(Params.getCurrentTime());

				reminderDateTime.setDateTime(now.getText());
				reminderDateTime.getDateTime().add(Calendar.MINUTE, snoozeReminderMinutes);
			}
			
			long jobID = ((Long)getKeyValueAt(rowId, 0)).longValue();

			boolean exists = false;
			for (int i = 0; i < snoozedJobs.size(); i++)
			{
				SnoozedJob job = (SnoozedJob)snoozedJobs.elementAt(i);
				if (job.getJobID() == jobID)
				{
					job.setReminderDateTime(reminderDateTime.getDateTime());
					exists = true;
					break;
				}
			}
			
			if (!exists)
			{
				snoozedJobs.addElement(new SnoozedJob(jobID, reminderDateTime.getDateTime()));
			}
		}

		public int getColumnCount()
		{
			return columnNames.length;
		}

	    public int getRowCount()
	    {
			return rows.size();
		}

	    public String getColumnName(int column)
	    {
	      	// Throws for a column outside 0 to 2, since columnNames has three entries.
	      	if (columnNames[column] != null)
			{
		        return columnNames[column];
			}
			return "";
	    }

		/**
		 * All three columns hold formatted text; any other index falls back to Object.
		 */
		public Class getColumnClass(int column)
	    {
			if (column == 0)
			{
				return String.class;
			}
			else if (column == 1)
			{
				return String.class;
			}
			else if (column == 2)
			{
				return String.class;
			}
			return Object.class;
		}


	    /**
	     * Every cell reports editable so that clicks go to the cell editors set in setColumnCells,
	     * which provide the double-click handling.
	     */
	    public boolean isCellEditable(int row, int column)
	    {
            return true;
		}

		public Object getValueAt(int aRow, int aColumn)
		{
		    Vector row = (Vector)rows.elementAt(aRow);
	    	return row.elementAt(aColumn);
	    }

		/**
		 * Reads the hidden key vector for a row; the index is the same as in getValueAt.
		 */
		public Object getKeyValueAt(int aRow, int aColumn)
		{
		    Vector key = (Vector)keys.elementAt(aRow);
	    	return key.elementAt(aColumn);
	    }

	    /**
	     * Records each edited row index once, then changes only the displayed cell and not the
	     * keys.
	     */
	    public void setValueAt(Object value, int row, int column)
	    {
		    if (modifiedRows.indexOf(new Integer(row)) < 0)
		    {
		    	modifiedRows.addElement(new Integer(row));
		   	}
		    Vector dataRow = (Vector)rows.elementAt(row);
		    dataRow.setElementAt(value, column);
	    	fireTableCellUpdated(row, column);
		}

	    public void setKeyValueAt(Object value, int row, int column)
	    {
		    Vector keyRow = (Vector)keys.elementAt(row);
		    keyRow.setElementAt(value, column);
	    }

		/**
		 * True when any cell has been edited through setValueAt since the vectors were last reset.
		 */
		public boolean modified()
		{
			if (modifiedRows.isEmpty())
			{
				return false;
			}
			return true;
		}
	}

	/**
	 * Once a second, updates the clock label and calls refresh(false), so the list only requeries
	 * when checkChanges reports a difference. Exceptions from a pass are ignored, and an interrupt
	 * during the sleep ends the loop.
	 */
	class RefreshThread extends Thread
	{
		private boolean keepRunning = true;
		
		public void cancel()
		{
			keepRunning = false;
		}

		public void run()
		{
			while (keepRunning)
			{
				try
				{
					// Update the system datetime
					currentDateTime.setText(currentDateTimeFormat.format(Params.getCurrentTime().getTime()));

					// Update the screen if necessary
					refresh(false);
				}
				catch (Exception e)
				{
				}
				// Checked again after the work so that a cancel during refresh exits at once
				// instead of after the next sleep.
				if (!keepRunning)
				{
					break;
				}
				try
				{
					sleep(1000l);
				}
				catch (Exception e)
				{
					break;
				}
			}
		}
	}

	/**
	 * One instance paints every cell in column 0, so the colour and border are reset on each call.
	 * The text turns red when the row's appointment time, parsed from key column 1, is before now
	 * rounded down to the minute.
	 */
	class SecondDepositTableCellRenderer implements TableCellRenderer
	{
		private JTextArea ta;
		private JScrollPane scrollPane;
		private boolean editable = true;
		private boolean showScrollbar = true;
	    private LightDateTimeField fittingDateTime = new LightDateTimeField();

	    /**
	     * Editable and with the vertical scrollbar always shown; the other constructors differ
	     * only in which flags they take as parameters.
	     */
	    public SecondDepositTableCellRenderer()
	    {
	    	editable = true;
	    	showScrollbar = true;
		    fittingDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);

			ta = new JTextArea();
			ta.setLineWrap(true);
			ta.setWrapStyleWord(true);
			ta.setOpaque(true);
			scrollPane = new JScrollPane(ta);
			scrollPane.setBorder(BorderFactory.createEmptyBorder());
			if (showScrollbar)
			{
				scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			}
			else
			{
				scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
			}
	    }

	    public SecondDepositTableCellRenderer(boolean editable)
	    {
	    	this.editable = editable;
	    	showScrollbar = true;
		    fittingDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
		
			ta = new JTextArea();
			ta.setLineWrap(true);
			ta.setWrapStyleWord(true);
			ta.setOpaque(true);
			scrollPane = new JScrollPane(ta);
			scrollPane.setBorder(BorderFactory.createEmptyBorder());
			if (showScrollbar)
			{
				scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			}
			else
			{
				scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
			}
	    }

		public SecondDepositTableCellRenderer(boolean editable, boolean showScrollbar)
	    {
	    	this.editable = editable;
	    	this.showScrollbar = showScrollbar;
		    fittingDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
		
			ta = new JTextArea();
			ta.setLineWrap(true);
			ta.setWrapStyleWord(true);
			ta.setOpaque(true);
			scrollPane = new JScrollPane(ta);
			scrollPane.setBorder(BorderFactory.createEmptyBorder());
			if (this.showScrollbar)
			{
				scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			}
			else
			{
				scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
			}
	    }

	    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	    {
			ta.setForeground(Color.BLACK);
			ta.setBackground(table.getBackground());

		    try
		    {
			    // Parse errors are ignored, leaving the text black.
			    fittingDateTime.setDateTime((String)secondDepositReminderModel.getKeyValueAt(row, 1));
		    
		    	Calendar now = Params.getCurrentTime();
		    	now.set(Calendar.SECOND, 0);
		    	now.set(Calendar.MILLISECOND, 0);

		    	if (fittingDateTime.getDateTime().before(now))
			    {
	    			ta.setForeground(Color.RED);
				}
			}
		    catch(Exception e)
		    {
		    }

	    	ta.setFont(table.getFont());

			// A focused and selected cell gets a blue line border, an unfocused cell gets
			// 1/2-pixel padding, and a focused cell that is not selected keeps whatever border it
			// had last.
			if (hasFocus)
			{
				if (isSelected)
				{
					ta.setBorder(BorderFactory.createLineBorder(Color.blue));
				}
			}
			else
			{
				ta.setBorder(new EmptyBorder(1, 2, 1, 2));
			}

			ta.setText((value == null) ? "" : value.toString());
			// Moving the caret to 0 keeps long wrapped text scrolled to its first line.
			ta.setCaretPosition(0);
			return scrollPane;
	    }

		/**
		 * Sets the tooltip on both the text area and its scroll pane, so it appears wherever the
		 * pointer is over the cell.
		 */
		public void setToolTipText(String text)
		{
			ta.setToolTipText(text);
			scrollPane.setToolTipText(text);
		}
	}

	/**
	 * Reuses the inherited multi-line editor but paints its ta and panel with the selection
	 * background, and turns the text red when the row's appointment time is past.
	 */
	class SecondDepositTableCellEditor extends MultiLineCellEditor
	{
	    private LightDateTimeField fittingDateTime = new LightDateTimeField();

		SecondDepositTableCellEditor(JFrame parentFrame, String columnName, boolean isEditable)
		{
			super(parentFrame, columnName, isEditable);
		    fittingDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
		}

		SecondDepositTableCellEditor(JFrame parentFrame, String columnName, boolean isEditable, boolean enablePopup)
		{
			super(parentFrame, columnName, isEditable, enablePopup);
		    fittingDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
		}

		SecondDepositTableCellEditor(JFrame parentFrame, String columnName, boolean isEditable, boolean enablePopup, JTextArea ta)
		{
			super(parentFrame, columnName, isEditable, enablePopup, ta);
		    fittingDateTime.setDisplayFormat(Params.dateTimeFormat, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			// The cast assumes column 0 values are Strings, which executeQuery guarantees.
			String s = (String)value;

			ta.setText(s);

			ta.setForeground(Color.BLACK);
			ta.setBackground(table.getSelectionBackground());
			
		    try
		    {
			    fittingDateTime.setDateTime((String)secondDepositReminderModel.getKeyValueAt(row, 1));
		    
		    	Calendar now = Params.getCurrentTime();
		    	now.set(Calendar.SECOND, 0);
		    	now.set(Calendar.MILLISECOND, 0);

		    	if (fittingDateTime.getDateTime().before(now))
			    {
	    			ta.setForeground(Color.RED);
				}
			}
		    catch(Exception e)
		    {
		    }

			return panel;
		}
	}
}

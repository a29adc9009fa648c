/*
 * Edits one room of a job, stored as a tblJobRoom row keyed by JobID and ID, with ranges and
 * fitters shown as tabbed child panels. find loads a row, save inserts or updates it, and modified
 * re-reads the row to compare it with the fields. The ranges and fitters panels are found, saved,
 * cleared and compared in step, using the same job and room IDs. The save-then-navigate buttons
 * call the parent object's public no-argument methods by reflection. setJobID scopes every query,
 * and init sets the amount and date display formats the fields use.
 */
package com.welrira.customworld;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.AmountFieldFormat;
import com.welrira.textfields.DateField;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.TextArea;
import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

/**
 *
 * This class encapsulates the job room details.
 *
 */
class JobRoom extends JPanel
{
    /** The reference to the parent object. */
	private Object parent;
	/** The reference to the parent frame. */
	private JFrame parentFrame;
	/** The value of the job ID (primary key). */
	private long jobID;
	/** The value of the job room ID (primary key). */
	private int jobRoomID;
	/** A holder for the name. */
	private TextField name = new TextField(25);
	/** A holder for the description. */
	private TextArea description = new TextArea(10, 5);
	/** A holder for the price. */
	private AmountField price = new AmountField(8);
	/** A holder for the over/under amount. */
	private AmountField overUnderAmount = new AmountField(8);
	/** A holder for the fitting date. */
	private DateField fittingDate = new DateField(8);
	/** Flag indicating whether the fitting date is confirmed. */
	private JCheckBox fittingDateConfirmed = new JCheckBox(" Confirmed", false);
	/** A holder for the number of fitting days. */
	private AmountField numberOfFittingDays = new AmountField(4);
	/** The job room range object. */
	private JobRoomRange ranges;
	/** The job room fitter object. */
	private JobRoomFitter fitters;
	/**
	 * Button for finding preceding record.
	 */
	private JButton previous = new JButton(Images.upIcon);

	/**
	 * Button for finding following record.
	 */
	private JButton next = new JButton(Images.downIcon);

	/** Flag indicating if the job room is found. */
	private boolean foundJobRoom = false;

	/**
	 * Constructor
	 */
	JobRoom(Object parent, JFrame parentFrame)
	{
		// parent is held as a plain Object and reached only through reflection, so it needs public
		// no-argument methods actionSave, previousRecord and nextRecord for the navigation buttons
		// to work.
		this.parent = parent;
		this.parentFrame = parentFrame;
		// Both child panels are created before setupPanel, because setupPanel adds them to the
		// tabbed pane and the checkbox listener refers to ranges.
		ranges = new JobRoomRange(this, this.parentFrame);
		fitters = new JobRoomFitter(this, this.parentFrame);
		setupPanel();
	}

	/**
	 * Setup the UI.
	 */
	private void setupPanel()
	{
		// A fixed 22-pixel size keeps the icon buttons small and square beside the name field.
		previous.setPreferredSize(new Dimension(22, 22));
		previous.setMaximumSize(new Dimension(22, 22));
		previous.setToolTipText("Previous record");
		previous.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					// The parent's save runs first; if it throws, the move is skipped and the
					// message is shown, so the user stays on the current record.
					actionSave(); // save the parent's record before moving on
					previousRecord();
				}
				catch(Exception ex)
				{
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		next.setPreferredSize(new Dimension(22, 22));
		next.setMaximumSize(new Dimension(22, 22));
		next.setToolTipText("Next record");
		next.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				try
				{
					actionSave(); // save the parent's record before moving on
					nextRecord();
				}
				catch(Exception ex)
				{
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Fitting date and number of days are display-only: find fills them, and setUpdateable
		// never makes them editable.
		fittingDate.setEditable(false);
		numberOfFittingDays.setEditable(false);
		description.setLineWrap(true);
		description.setWrapStyleWord(true);

		fittingDateConfirmed.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// stop editing any ranges
				ranges.stopEditing();
			}
		});

		// The padded label texts are sized so the name and description fields line up with the
		// field column of the rows below.
		JPanel namePanel = new JPanel();
        namePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        namePanel.add(new JLabel("Name:                   "));
        namePanel.add(name);
        namePanel.add(new JLabel("  "));
        namePanel.add(previous);
        namePanel.add(new JLabel(" "));
        namePanel.add(next);

        JPanel descriptionLabelPanel = new JPanel();
        descriptionLabelPanel.setLayout(new BorderLayout(0, 0));
        descriptionLabelPanel.add(new JLabel("Description:         "), BorderLayout.NORTH);
        // An empty panel in CENTER keeps the label pinned to the top of its column as the text
        // area grows.
        descriptionLabelPanel.add(new JPanel(), BorderLayout.CENTER);

        JPanel descriptionDetailsPanel = new JPanel();
        descriptionDetailsPanel.setLayout(new BorderLayout());
        descriptionDetailsPanel.add(new JScrollPane(description), BorderLayout.CENTER);

        JPanel descriptionPanel = new JPanel();
        descriptionPanel.setLayout(new BorderLayout(0, 0));
        descriptionPanel.add(descriptionLabelPanel, BorderLayout.WEST);
        descriptionPanel.add(descriptionDetailsPanel, BorderLayout.CENTER);

		JPanel pricePanel = new JPanel();
        pricePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        pricePanel.add(price);
        pricePanel.add(new JLabel("    Over/Under: "));
        pricePanel.add(overUnderAmount);

		JPanel fittingDatePanel = new JPanel();
		fittingDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		fittingDatePanel.add(fittingDate);
		fittingDatePanel.add(new JLabel("    "));
		fittingDatePanel.add(fittingDateConfirmed);

		JPanel numberOfDaysPanel = new JPanel();
		numberOfDaysPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		numberOfDaysPanel.add(numberOfFittingDays);

		JPanel labelsPanel = new JPanel();
		// Labels and field rows sit in two separate three-row grids placed side by side, so each
		// label lines up beside its field row.
		labelsPanel.setLayout(new GridLayout(3, 0, 0, 9));
		labelsPanel.add(new JLabel("Price: "));
		labelsPanel.add(new JLabel("Fitting date:  "));
		labelsPanel.add(new JLabel("Number of days: "));

		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(3, 0, 0, 3));
		fieldsPanel.add(pricePanel);
		fieldsPanel.add(fittingDatePanel);
		fieldsPanel.add(numberOfDaysPanel);

		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		detailsPanel.add(labelsPanel);
		detailsPanel.add(fieldsPanel);

		JPanel roomPanel = new JPanel();
		roomPanel.setLayout(new BorderLayout(0, 5));
		roomPanel.add(namePanel, BorderLayout.NORTH);
		roomPanel.add(descriptionPanel, BorderLayout.CENTER);
		roomPanel.add(detailsPanel, BorderLayout.SOUTH);

		// create tabbed pane
		JTabbedPane fitterPane = new JTabbedPane();
		// Ranges is added first, so it is the tab selected when the panel opens.
		fitterPane.add("Range(s)", ranges);
		fitterPane.add("Fitter(s)", fitters);

		// The room details take their preferred height at the top, and the tabbed pane gets all
		// remaining space.
		setLayout(new BorderLayout(0, 5));
		add(roomPanel, BorderLayout.NORTH);

		add(fitterPane, BorderLayout.CENTER);

		setBorder(new EmptyBorder(5, 5, 5, 5));
	}

	/**
	 * Call the parent's action save method via reflection.
	 */
	private void actionSave() throws Exception
	{
		try
		{
			// retrieve the method
			Class<?>[] parameterTypes = null;
			Object[] arguments = null;

			// Null parameter types look up a public no-argument method, including inherited ones,
			// on the parent's runtime class; getMethod throws NoSuchMethodException when none
			// exists.
			Method actionSaveMethod = parent.getClass().getMethod("actionSave", parameterTypes);

			// invoke the method
			actionSaveMethod.invoke(parent, arguments);
		}
		catch(NoSuchMethodException e)
		{
			// Rethrown unchanged so the button handler can show its message in a dialog.
			throw e;
		}
		catch(IllegalAccessException e)
		{
			throw e;
		}
		catch(InvocationTargetException e)
		{
			// Rethrow the exception
			throw (Exception) e.getCause();
		}
	}

	/**
	 * This handles the move to the preceding record.
	 */
	private void previousRecord() throws Exception
	{
		try
		{
			// retrieve the method
			Class<?>[] parameterTypes = null;
			Object[] arguments = null;

			// Same reflective lookup as actionSave, here for the parent's previousRecord method.
			Method previousRecordMethod = parent.getClass().getMethod("previousRecord", parameterTypes);

			// invoke the method
			previousRecordMethod.invoke(parent, arguments);
		}
		catch(NoSuchMethodException e)
		{
			throw e;
		}
		catch(IllegalAccessException e)
		{
			throw e;
		}
		catch(InvocationTargetException e)
		{
			// Rethrow the exception
			throw (Exception) e.getCause();
		}
	}

	/**
	 * This handles the move to the next record.
	 */
	private void nextRecord() throws Exception
	{
		try
		{
			// retrieve the method
			Class<?>[] parameterTypes = null;
			Object[] arguments = null;

			// Same reflective lookup as actionSave, here for the parent's nextRecord method.
			Method nextRecordMethod = parent.getClass().getMethod("nextRecord", parameterTypes);

			// invoke the method
			nextRecordMethod.invoke(parent, arguments);
		}
		catch(NoSuchMethodException e)
		{
			throw e;
		}
		catch(IllegalAccessException e)
		{
			throw e;
		}
		catch(InvocationTargetException e)
		{
			// Rethrow the exception
			throw (Exception) e.getCause();
		}
	}

	/**
	 * Return the job ID value (primary key).
	 */
	public long getJobID()
	{
		return jobID;
	}

	/**
	 * Set the job ID value (primary key).
	 */
	public void setJobID(long jobID)
	{
		// jobID is part of every select, insert and update in this class, so set it before calling
		// find, save or modified.
		this.jobID = jobID;
	}

	/**
	 * This method does the mandatory checking.
	 */
	public void checkMand() throws Exception
	{
		// Only the name is mandatory. An empty name moves focus to the field before throwing, and
		// a name of only spaces passes because the text is not trimmed here.
		if(name.getText().equals(""))
		{
    		name.requestFocus();
    		throw new Exception("Enter a name");
    	}
	}
	/**
	 * Switches the editable fields and both child panels between read-only and editable together;
	 * fitting date and number of days stay read-only either way.
	 */
	public void setUpdateable(boolean updateable)
	{
		name.setEditable(updateable);
		description.setEditable(updateable);
		price.setEditable(updateable);
		overUnderAmount.setEditable(updateable);
		fittingDateConfirmed.setEnabled(updateable);
		ranges.setUpdateable(updateable);
		fitters.setUpdateable(updateable);
	}
	/**
	 * The cast unboxes the Float, so a null argument throws NullPointerException.
	 */
	public void setTotalPrice(Float price) throws Exception
	{
		this.price.setAmount((float)price);
	}
	public void setTotalOverUnderAmount(Float overUnderAmount) throws Exception
	{
		this.overUnderAmount.setAmount((float)overUnderAmount);
	}
	/**
	 * This method does the stuff necessary to display amounts etc before displaying details.
	 */
	public void init()
	{
		price.setAmountFormat(Params.amountFormat);
		overUnderAmount.setAmountFormat(Params.amountFormat);
		fittingDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
		// The days field uses its own fixed pattern with one decimal place, not
		// Params.amountFormat.
		AmountFieldFormat numberOfFittingDaysFormat = new AmountFieldFormat("###,##0.0", '.', ',', '-',
                true, "", false, false);
		numberOfFittingDays.setAmountFormat(numberOfFittingDaysFormat);

		// The child panels are initialised before clear, which also clears them.
		ranges.init();
		fitters.init();

		clear();
		name.requestFocus();
	}

	/**
	 * This method clears the UI fields.
	 */
	public void clear()
	{
		// After clear, jobRoomID 0 normally matches no row, so the next save inserts and takes a
		// fresh ID from getID.
		jobRoomID = 0;
		name.setText("");
		description.setText("");
		// The setters declare exceptions, and any failure on empty input is ignored so clearing
		// never stops partway.
		try {price.setAmount("");} catch(Exception e) {}
		try {overUnderAmount.setAmount("");} catch(Exception e) {}
		try {fittingDate.setDate("");} catch(Exception e) {}
		fittingDateConfirmed.setSelected(false);
		try {numberOfFittingDays.setAmount("");} catch(Exception e) {}

		ranges.clear();
		fitters.clear();

		// The navigation buttons stay disabled until the three-argument find enables them;
		// foundJobRoom false makes modified compare against empty defaults.
		previous.setEnabled(false);
		next.setEnabled(false);
		foundJobRoom = false;

		name.requestFocus();

	} // clear()

	/**
	 * This method is called after the add button is clicked in the parent UI.
	 * It clears the fields etc.
	 */
	public void add()
	{
		clear();
		name.requestFocus();
	}
	/**
	 * Loads the given room with both navigation buttons left disabled, since clear disables them.
	 */
	public void find(int jobRoomID) throws Exception
	{
		clear();
		this.jobRoomID = jobRoomID;

		find();
	}

	/**
	 * Find the specified job room record, enabling the navigation buttons as given.
	 */
	public void find(int jobRoomID, boolean enablePrevious, boolean enableNext) throws Exception
	{
		clear();
		this.jobRoomID = jobRoomID;

		// Set after clear, which disables them, and before the query, so they keep these states
		// even if find throws.
		previous.setEnabled(enablePrevious);
		next.setEnabled(enableNext);

		find();
	}

	/**
	 * Find the specified job room record.
	 */
	public void find() throws Exception
	{
		// Reset first, so a missing row or a failed query leaves modified comparing against blank
		// values.
		foundJobRoom = false;
		String fittingDateConf;

		String query = " select Name,"
					 + "\t Description,"
					 + "\t Price,"
					 + "\t OverUnderAmount,"
					 + "\t FittingDate,"
					 + "\t FittingDateConfirmed,"
					 + "\t NumberOfFittingDays"
				   + " from"
				   + "\t tblJobRoom"
				   + " where"
				   + "\t JobID = " + jobID
				   + " and    ID = " + jobRoomID;
		try
		{
			ResultSet rs =  DatabaseManager.executeQuery("db_statement", query);

			if(rs.next())
			{
				// Columns are read by position in the order of the select list, so reordering the
				// query means changing these indexes.
				name.setText(rs.getString(1)); // Name
				description.setText(rs.getString(2)); // Description
				price.setAmount(rs.getFloat(3)); // Price
				overUnderAmount.setAmount(rs.getFloat(4)); // OverUnderAmount
				fittingDate.setDate(rs.getDate(5)); // FittingDate
				fittingDateConf = rs.getString(6); // FittingDateConfirmed
				numberOfFittingDays.setAmount(rs.getFloat(7)); // NumberOfFittingDays

				// Stored text is trimmed for display, and modified trims both sides, so padding in
				// the column does not count as a change.
				if(!name.getText().equals(""))
					name.setText(name.getText().trim());
				if(!description.getText().equals(""))
					description.setText(description.getText().trim());
				// Only "T" ticks the box; null or any other value leaves it unticked, matching the
				// 'T'/'F' that save writes.
				if(fittingDateConf != null && fittingDateConf.equals("T"))
					fittingDateConfirmed.setSelected(true);
				else
					fittingDateConfirmed.setSelected(false);

				// A stored day count of zero is shown as an empty field; JDBC getFloat also
				// returns 0 for SQL NULL, so both show blank.
				if(numberOfFittingDays.getAmount() == 0)
				{
					try {numberOfFittingDays.setAmount("");} catch(Exception e) {}
				}

				foundJobRoom = true;
			}

			rs.close();
		}
		catch(Exception ex)
		{
			throw ex;
		}
		// Find ranges and fitters if a record was found.
		if(foundJobRoom)
		{
			try
			{
				ranges.find(jobID, jobRoomID);
				fitters.find(jobID, jobRoomID);
			}
			catch(Exception ex)
			{
				throw ex;
			}
		}

		name.requestFocus();

	} // find()

	/**
	 * This method saves the job room record.
	 */
	public int save() throws Exception
	{
		// Returns the room ID; a new row gets its ID from getID just before the insert.
		boolean insert = true;
		String saveStatement;
		
		try
		{
			checkMand();
		}
		catch(Exception me)
		{
			throw me;
		}
		// check whether the record already exists
		String select = " select 0 from"
					  + "   tblJobRoom"
					  + " where"
					  + "  JobID = " + jobID
					  + " and    ID = " + jobRoomID;
		try
		{
			ResultSet rs =  DatabaseManager.executeQuery("db_statement", select);
			if(rs.next())
			{
				insert = false;
			}
			rs.close();
		}
		catch(Exception ex)
		{
			throw ex;
		}
		String name = null;
		String description = null;

		// The flag is written as a quoted 'T' or 'F' literal, the values find reads back.
		String fittingDateConfirmed = "'F'";
		if(this.fittingDateConfirmed.isSelected())
			fittingDateConfirmed = "'T'";

		// Empty text leaves the variable null, which concatenation writes as the bare word null,
		// storing SQL NULL. Other text goes through StringManager.SQLStringFormat and is wrapped
		// in quotes.
		if(!this.name.getText().equals(""))
			name = "'" + StringManager.SQLStringFormat(this.name.getText()) + "'";
		if(!this.description.getText().equals(""))
			description = "'" + StringManager.SQLStringFormat(this.description.getText()) + "'";

		saveStatement = "";
		if(insert)
		{
			try
			{
				// get next available id
				jobRoomID = getID();
			}
			catch(Exception ex)
			{
				// rollback
				try
				{
					// If getID fails, "db" is rolled back before rethrowing; a rollback failure is
					// ignored so the original error reaches the caller.
					DatabaseManager.rollback("db");
				}
				catch(Exception e) {}
				throw ex;
			}

			// Values are spliced in column order: the amounts as the fields' float values and the
			// date as returned by getDBDate.
			saveStatement = " insert into tblJobRoom"
						  + "\t(JobID,"
						  + "    ID,"
						  + "\t Name,"
						  + "\t Description,"
						  + "    Price,"
						  + "    OverUnderAmount,"
						  + "    FittingDate,"
						  + "    FittingDateConfirmed,"
						  + "    NumberOfFittingDays)"
						  + " values ("
						  + jobID + ","
						  + jobRoomID + ","
						  + name + ","
						  + description + ","
						  + price.getAmount() + ","
						  + overUnderAmount.getAmount() + ","
						  + fittingDate.getDBDate() + ","
						  + fittingDateConfirmed + ","
						  + numberOfFittingDays.getAmount()
						  + ")";

		}
		else
		{
			// The update rewrites every column for the current job and room IDs, including the
			// read-only fitting date and day count as currently shown.
			saveStatement = " update tblJobRoom set"
						  + "    Name = " + name + ","
						  + "\t     Description = " + description + ","
						  + "        Price = " + price.getAmount() + ","
						  + "        OverUnderAmount = " + overUnderAmount.getAmount() + ","
						  + "        FittingDate = " + fittingDate.getDBDate() + ","
						  + "        FittingDateConfirmed = " + fittingDateConfirmed + ","
						  + "        NumberOfFittingDays = " + numberOfFittingDays.getAmount()
						  + " where"
						  + "  JobID = " + jobID
						  + " and    ID = " + jobRoomID;
		}
		// perform the insert/update....

		try
		{
			// The room row is written first, then ranges and fitters with the same IDs, and "db"
			// is committed only after all three. A failure in any step rolls back and rethrows.
			DatabaseManager.executeUpdate("db_statement", saveStatement);
			ranges.save(jobID, jobRoomID);
			fitters.save(jobID, jobRoomID);
			DatabaseManager.commit("db");
		}
		catch(Exception ex)
		{
			// rollback
			try
			{
				DatabaseManager.rollback("db");
			}
			catch(Exception e) {}
			throw ex;
		}
		// After a successful save the record counts as found, so modified compares against the row
		// just written.
		foundJobRoom = true;

		return jobRoomID;
	}
	/**
	 * This method returns the next ID value.
	 */
	private int getID() throws Exception
	{
		// Returns one more than the highest ID for this job. With no rows, MAX gives SQL NULL,
		// getInt returns 0 and the first room gets ID 1; existing IDs 1, 2 and 5 give 6.
		int ID = 0;
		// get the id
		String query = " select MAX(ID) from"
					 + "   tblJobRoom"
					 + " where"
					 + "  JobID = " + jobID;

		try
		{
			ResultSet rs =  DatabaseManager.executeQuery("db_statement", query);
			if(rs.next())
			{
				ID = rs.getInt(1);
			}

			rs.close();
		}
		catch(Exception ex)
		{
			throw ex;
		}
		ID++;

		return ID;
	}
	/**
	 * This method returns a flag indicating whether the UI fields have been modified.
	 */
	public boolean modified()
	{
		// Re-reads the stored row instead of keeping values from find, then compares it field by
		// field; when no record was found, blanks and zeros are the baseline, so any entered value
		// counts as a change.
		boolean modifiedFlag = false;

		String name = "";
		String description = "";
		float price = 0;
		float overUnderAmount = 0;
		// A separate date field with the same formats turns the stored date into text that can be
		// compared with the displayed date text.
		LightDateField fittingDate = new LightDateField();
		boolean fittingDateConfirmed = false;
		float numberOfFittingDays = 0;

		fittingDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

		if(foundJobRoom)
		{
			String query = " select Name,"
				         + "        Description,"
				         + "        Price,"
				         + "        OverUnderAmount,"
				         + "        FittingDate,"
				         + "        FittingDateConfirmed,"
				         + "        NumberOfFittingDays"
				       + " from"
				       + "   tblJobRoom"
				       + " where"
				       + "  JobID = " + jobID
				       + " and    ID = " + jobRoomID;

			try
			{
				ResultSet rs =  DatabaseManager.executeQuery("db_statement", query);
				if(rs.next())
				{
					name = rs.getString(1); // Name
					description = rs.getString(2); // Description
					price = rs.getFloat(3); // Price
					overUnderAmount = rs.getFloat(4); // OverUnderAmount
					fittingDate.setDate(rs.getDate(5)); // FittingDate
					String fittingDateConf = rs.getString(6); // FittingDateConfirmed
					numberOfFittingDays = rs.getFloat(7); // NumberOfFittingDays

					// Null columns become empty strings so the equals checks below never run on
					// null.
					if(name != null)
						name = name.trim();
					else
						name = "";
					if(description != null)
						description = description.trim();
					else
						description = "";
					if(fittingDateConf != null && fittingDateConf.equals("T"))
						fittingDateConfirmed = true;
				}
				rs.close();
			}
			catch(Exception ex)
			{
				// A query failure returns false straight away, so the range and fitter checks are
				// skipped.
				return false;
			}
		}

		if(!name.equals(this.name.getText().trim()))
			modifiedFlag = true;
		if(!description.equals(this.description.getText().trim()))
			modifiedFlag = true;
		// Amounts are compared by exact float equality with each field's getAmount value.
		if(price != this.price.getAmount())
			modifiedFlag = true;
		if(overUnderAmount != this.overUnderAmount.getAmount())
			modifiedFlag = true;
		if(!fittingDate.getText().equals(this.fittingDate.getText()))
			modifiedFlag = true;
		if(fittingDateConfirmed != this.fittingDateConfirmed.isSelected())
			modifiedFlag = true;
		if(numberOfFittingDays != this.numberOfFittingDays.getAmount())
			modifiedFlag = true;
		// check ranges
		if(ranges.modified())
			modifiedFlag = true;
		// check fitters
		if(fitters.modified())
			modifiedFlag = true;

		// Every check runs even after a change is found; the result is true if any room field or
		// either child panel reports a change.
		return modifiedFlag;
	}

	/**
	 * Add key listener to fields and JTables.
	 */
	@Override
	public void addKeyListener(KeyListener keyListener)
	{
		// Attaching the listener to each input and to both child panels, instead of to this
		// container, lets key presses in any field reach the caller.
		name.addKeyListener(keyListener);
		description.addKeyListener(keyListener);
		price.addKeyListener(keyListener);
		overUnderAmount.addKeyListener(keyListener);
		fittingDate.addKeyListener(keyListener);
		fittingDateConfirmed.addKeyListener(keyListener);
		numberOfFittingDays.addKeyListener(keyListener);
		ranges.addKeyListener(keyListener);
		fitters.addKeyListener(keyListener);
	}

	/**
	 * Return job room ID.
	 */
	public long getJobRoomID()
	{
		// The int room ID is widened to long.
		return jobRoomID;
	}
	/**
	 * Return Name
	 */
	@Override
	public String getName()
	{
		// Overrides Component.getName to return the room name text instead of the component's
		// name.
		return name.getText();
	}
	/**
	 * Return Description
	 */
	public String getDescription()
	{
		return description.getText();
	}
	/**
	 * Return Price
	 */
	public String getPrice()
	{
		// Returns the field's displayed text, not its numeric amount.
		return price.getText();
	}
	/**
	 * Return OverUnderAmount
	 */
	public String getOverUnderAmount()
	{
		return overUnderAmount.getText();
	}
	/**
	 * Return FittingDate
	 */
	public String getFittingDate()
	{
		return fittingDate.getText();
	}
	/**
	 * Return FittingDateConfirmed
	 */
	public boolean getFittingDateConfirmed()
	{
		return fittingDateConfirmed.isSelected();
	}
	/**
	 * Return NumberOfFittingDays
	 */
	public String getNumberOfFittingDays()
	{
		return numberOfFittingDays.getText();
	}
	/**
	 * Return Fitters
	 */
	public String getFitters()
	{
		return fitters.getFitters();
	}

	public void dialogClosed()
	{
		// Takes focus back onto this panel when a dialog closes.
		requestFocus();
	}
} // class JobRoom

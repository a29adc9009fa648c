package com.welrira.customworld;

import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.FileManager;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/** A panel that lists the files related to a job and opens them on request
*
*/
class JobRelatedFiles extends JPanel
{
    private Object parent;  // The parent job

	// User interface objects for query panel

    private JFrame parentFrame;
    private JobRelatedFilesModel jobRelatedFilesModel = new JobRelatedFilesModel ();
    private JTable jobRelatedFilesTable = new JTable (jobRelatedFilesModel);
    private JScrollPane jobRelatedFilesTableScrollPane = new JScrollPane (jobRelatedFilesTable);
    /**
     * The sort state is shared by the header listener, which changes it, and the model, which
     * reads it in executeQuery.
     */
    private int sortColumn = 0;
    private String sortDirection = "asc";
    private int selectedRow = 0;
    private int previousSelectedRow = 0;
    private String jobReference;

    private JButton listFiles = new JButton ("List");

    JobRelatedFiles (Object parent, JFrame parentFrame)
    {
        this.parent = parent;
        this.parentFrame = parentFrame;

        // Create the files table
        resultsTable ();

        // Display the components
        setLayout (new BorderLayout (0, 10));

        // BorderLayout's string constraints expect exactly "North" and "Center".
        add (setupControlPanel (), "North");
        add (jobRelatedFilesTableScrollPane, "Center");

        // Set the border for this panel
        setBorder (new EmptyBorder (5, 5, 5, 600));
    }

    // Method to create the control panel with buttons

    private JPanel setupControlPanel ()
    {
        listFiles.setPreferredSize (new Dimension (60, 22));
        listFiles.setToolTipText ("List the files relating to the job");
        listFiles.addActionListener
        (
            new ActionListener ()
            {
                public void actionPerformed (ActionEvent e)
                {
                    try
                    {
                        listFiles ();
                    }
                    catch (Exception ex)
                    {
                        JOptionPane.showMessageDialog (parentFrame, ex.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        );

        JPanel controlPanel = new JPanel ();
        controlPanel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
        controlPanel.add (listFiles);

        return controlPanel;
    }

    // Method to set up the files table and its listeners

    private void resultsTable ()
    {
        jobRelatedFilesTable.setPreferredScrollableViewportSize (new Dimension (480, 60));

        // Size the columns
        setColumnSizes ();
        // Renderers are per column, so they must be reinstalled whenever the columns are
        // recreated.
        setColumnCells ();

        jobRelatedFilesTable.setShowHorizontalLines (false);

        // Install a listener for table header mouse clicks

        JTableHeader th = jobRelatedFilesTable.getTableHeader ();
        th.addMouseListener
        (
            new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    TableColumnModel columnModel = jobRelatedFilesTable.getColumnModel ();
                    int viewColumn = columnModel.getColumnIndexAtX (e.getX ());
                    int column = jobRelatedFilesTable.convertColumnIndexToModel (viewColumn);
                    // getColumnIndexAtX gives -1 for a click past the last column, and that click
                    // is ignored.
                    if (e.getClickCount () == 1 && column != -1)
                    {
                        // Clicking the sorted column again flips its direction, and clicking a
                        // different column starts it at "asc".
                        if (column == sortColumn)
                        {
                            if (sortDirection.equals ("asc"))
                                sortDirection = "desc";
                            else
                                sortDirection = "asc";
                        }
                        else
                            sortDirection = "asc";
                        sortColumn = column;

                        // A re-sort rescans every document folder and the database rather than
                        // reordering the rows already shown.
                        find ();
                    }
                }
            }
        );

        // Set up a listener to track the selected row

        jobRelatedFilesTable.getSelectionModel ().addListSelectionListener
        (
            new ListSelectionListener ()
            {
                // Each selection change first saves the old row and then records the new one.
                // Enter relies on that one-step lag to find the row it was pressed on.
                public void valueChanged (ListSelectionEvent e)
                {
                    // Keep the previous selected row for the keyboard actions

                    if (selectedRow < 0)
                        previousSelectedRow = 0;
                    else
                        previousSelectedRow = selectedRow;

                    // Get the selected entry ID and check for no selection

                    int row = ((ListSelectionModel)e.getSource ()).getMinSelectionIndex ();
                    // Events with no selection (-1), such as the one from clearSelection, leave
                    // selectedRow at the last real row.
                    if (row >= 0)
                        selectedRow = row;
                }
            }
        );

        // Install a listener for table mouse clicks
        // Double clicking will result in the document being viewed

        jobRelatedFilesTable.addMouseListener
        (
            new MouseAdapter ()
            {
                public void mouseClicked (MouseEvent e)
                {
                    // The first click of the double-click has already moved the selection, so
                    // selectedRow is the row that was clicked. A double-click below the last row
                    // opens the last selected row.
                    if (e.getClickCount() == 2)
                    {
                        try
                        {
                            openFile (selectedRow);
                        }
                        catch (Exception ex)
                        {
                            JOptionPane.showMessageDialog (parentFrame, ex.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            }
        );

        // Add keystroke facility to the table

        jobRelatedFilesTable.addKeyListener
        (
            new KeyAdapter ()
            {
                public void keyTyped (KeyEvent ke)
                {
                    if (ke.getKeyChar () == '\n')
                    {
                        try
                        {
                            // JTable's own Enter binding moves the selection down one row before
                            // keyTyped fires. previousSelectedRow therefore still holds the row
                            // the user was on when Enter was pressed, and that is the row opened.
                            openFile (previousSelectedRow);
                        }
                        catch (Exception ex)
                        {
                            JOptionPane.showMessageDialog (parentFrame, ex.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            }
        );
    }

    // Method to set the column sizes

    private void setColumnSizes ()
    {
        TableColumn column = null;

        column = jobRelatedFilesTable.getColumnModel ().getColumn (0);
        column.setPreferredWidth (290);

        column = jobRelatedFilesTable.getColumnModel ().getColumn (1);
        column.setPreferredWidth (80);

        column = jobRelatedFilesTable.getColumnModel ().getColumn (2);
        column.setPreferredWidth (110);
    }

    // Method to set the column cell justification

    private void setColumnCells ()
    {
        // Set justification for data in the column headers
        // Set the tooltip for the table header

        TableCellRenderer headerRenderer = jobRelatedFilesTable.getTableHeader ().getDefaultRenderer ();
        if (headerRenderer instanceof DefaultTableCellRenderer)
        {
            ((DefaultTableCellRenderer)headerRenderer).setToolTipText ("Related Files");
            ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment (JLabel.CENTER);
        }

        // Set the tooltip and justification for the table cells
        // Install the renderer

        MyDefaultCellRenderer renderer = new MyDefaultCellRenderer ();

        renderer = new MyDefaultCellRenderer ();
        renderer.setToolTipText ("Filename");
        renderer.setHorizontalAlignment(JLabel.LEFT);
        jobRelatedFilesTable.getColumnModel().getColumn (0).setCellRenderer (renderer);

        renderer = new MyDefaultCellRenderer ();
        renderer.setToolTipText ("File size");
        renderer.setHorizontalAlignment(JLabel.RIGHT);
        jobRelatedFilesTable.getColumnModel().getColumn (1).setCellRenderer (renderer);

        renderer = new MyDefaultCellRenderer ();
        renderer.setToolTipText ("Date modified");
        renderer.setHorizontalAlignment(JLabel.CENTER);
        jobRelatedFilesTable.getColumnModel().getColumn (2).setCellRenderer (renderer);
    }

    // Scroll the chosen row into view

    private void scrollRowToVisible (int row)
    {
        JViewport viewport = jobRelatedFilesTableScrollPane.getViewport ();

        // This rectangle is relative to the table where the
        // northwest corner of cell (0,0) is always (0,0).
        Rectangle rect = jobRelatedFilesTable.getCellRect (row, 0, true);

        // Move the view to the cell location
        viewport.setViewPosition (rect.getLocation ());
        // getCellRect includes the cell spacing, so setting the view to its corner puts the row at
        // the top of the viewport.
        Params.frame.repaint ();
    }

    /** List files related to the job
    *
    */

    private void listFiles () throws Exception
    {
        // This local shadows the field, and find(String) stores it into the field that the filter
        // uses.
        String jobReference = "";

        try
        {
            Class[] parameterTypes = null;
            Object[] arguments = null;
            // The parent is reached only through reflection, so it must have a public no-argument
            // getReference returning a String. A null parameter or argument array is treated as
            // empty.
            Method getReferenceMethod = parent.getClass ().getMethod ("getReference", parameterTypes);
            jobReference = (String)getReferenceMethod.invoke (parent, arguments);
        }
        catch (NoSuchMethodException e)
        {
            throw e;
        }
        catch (IllegalAccessException e)
        {
            throw e;
        }
        catch (InvocationTargetException e)
        {
            // The exception thrown inside getReference is passed on rather than its reflective
            // wrapper, so the dialog shows the real message.
            throw (Exception)e.getCause ();
        }

        find (jobReference);
    }

    /* Open a file
    *  @param rowId Table row for the entry
    */

    private void openFile (int rowId) throws Exception
    {
        // Set the selection according to the action being performed

        if (jobRelatedFilesModel.getRowCount () > 0)
        {
            jobRelatedFilesTable.clearSelection ();
            // The row is reselected so the file being opened is highlighted. This fires the
            // selection listener with -1 and then with rowId.
            jobRelatedFilesTable.addRowSelectionInterval (rowId, rowId);
        }

        // On an empty table or a row index out of range this throws. Callers report that in a
        // dialog.
        File f = jobRelatedFilesModel.getKeyValueAt (rowId);

        try
        {
            // This throws if the platform has no desktop support, if the file no longer exists, or
            // if no application is associated with its type.
            Desktop.getDesktop().open (f);
        }
        catch (Exception e)
        {
            throw e;
        }
    }

	/**
	* Initialisation method
	*/

	public void init ()
	{
	}

	/**
	* Clear the model without a query
	*/

	public void clear ()
	{
	    // Set the list model to empty

        jobRelatedFilesModel.clear ();

        // Set up the columns

        setColumnSizes ();
        setColumnCells ();
	}

	/**
	* Refresh the files table
	*/

	public void find (String jobReference)
	{
	    this.jobReference = jobReference;

        find ();
    }

	/**
	* Refresh the files table
	*/

	public void find ()
	{
        // With no reference, every file would match only a bare "_" prefix, so the table is
        // cleared instead of scanning.
        if (jobReference == null || jobReference.equals (""))
        {
            clear ();
            return;
        }

	    // Set the list model to the records

	    try
	    {
            jobRelatedFilesModel.executeQuery ();

            // Reset the appearance of the columns

            setColumnSizes ();
            setColumnCells ();
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog (parentFrame, e.getMessage (), "Error", JOptionPane.ERROR_MESSAGE);
        }

        // This runs even after a failed query, selecting the first row of whatever the model still
        // holds.
        if (jobRelatedFilesModel.getRowCount () > 0)
            jobRelatedFilesTable.addRowSelectionInterval (0, 0);
	}

	/** Add a KeyListener
    * @param l KeyListener
    */

    public void addKeyListener (KeyListener l)
    {
        // Listeners go on the table because the table, not this panel, holds keyboard focus.
        jobRelatedFilesTable.addKeyListener(l);
    }

	// A table model that lists the job files found in the document folders

	class JobRelatedFilesModel extends AbstractTableModel
	{
		// Table columns
		String[] columnNames = {"Filename", "Size", "Date Modified"};

		// Data vectors
		// Note that there is a separate vector for the keys, which hold the files

		Vector<Vector<Object>> rows = new Vector<Vector<Object>> ();
		Vector<File> keys = new Vector<File> ();

		/**
		* The Constructor sets up the basic data structures
		*/

		public JobRelatedFilesModel ()
		{
		}

        /**
        * Execute the query - this assumes that the database has been opened and prepared
        * @throws Exception Thrown if an exception occurs
        */

        public void executeQuery () throws Exception
        {
            try
            {
                // Scan the root folders for the files

                Vector<File> matchingFiles = getMatchingFiles ();

                // Put the matches in an array for sorting

                File[] files = matchingFiles.toArray (new File[matchingFiles.size ()]);

                // Sort the files by filename if selected

                if (sortColumn == 0)
                {
                    if (sortDirection.equals ("asc"))
                        Arrays.sort (files, new Comparator ()
                        {
                            public int compare (Object o1, Object o2)
                            {
                                // String.compareTo is case-sensitive, so "B.pdf" sorts before
                                // "a.pdf". String.compareTo never returns Integer.MIN_VALUE, so
                                // the negation in the descending comparator cannot overflow.
                                return ((File)o1).getName ().compareTo (((File)o2).getName ());
                            }
                        }
                        );
                    else
                        Arrays.sort (files, new Comparator ()
                        {
                            public int compare (Object o1, Object o2)
                            {
                                return -((File)o1).getName ().compareTo (((File)o2).getName ());
                            }
                        }
                        );
                }

                // Sort the files by size if selected

                if (sortColumn == 1)
                {
                    if (sortDirection.equals ("asc"))
                        Arrays.sort (files, new Comparator ()
                        {
                            public int compare (Object o1, Object o2)
                            {
                                // For size, "asc" puts the larger file first and the other branch
                                // reverses it. For example, 10 KB sorts above 2 KB under "asc".
                                if (((File)o1).length () > ((File)o2).length ())
                                    return -1;
                                if (((File)o1).length () < ((File)o2).length ())
                                    return 1;
                                return 0;
                            }
                        }
                        );
                    else
                        Arrays.sort (files, new Comparator ()
                        {
                            public int compare (Object o1, Object o2)
                            {
                                if (((File)o1).length () > ((File)o2).length ())
                                    return 1;
                                if (((File)o1).length () < ((File)o2).length ())
                                    return -1;
                                return 0;
                            }
                        }
                        );
                }

                // Sort the files by date modified if selected

                if (sortColumn == 2)
                {
                    if (sortDirection.equals ("asc"))
                        Arrays.sort (files, new Comparator ()
                        {
                            public int compare (Object o1, Object o2)
                            {
                                // Under "asc" the later lastModified value sorts first, so the
                                // newest file is at the top.
                                if (((File)o1).lastModified () > ((File)o2).lastModified ())
                                    return -1;
                                if (((File)o1).lastModified () < ((File)o2).lastModified ())
                                    return 1;
                                return 0;
                            }
                        }
                        );
                    else
                        Arrays.sort (files, new Comparator ()
                        {
                            public int compare (Object o1, Object o2)
                            {
                                if (((File)o1).lastModified () > ((File)o2).lastModified ())
                                    return 1;
                                if (((File)o1).lastModified () < ((File)o2).lastModified ())
                                    return -1;
                                return 0;
                            }
                        }
                        );
                }

                // Add the data to the model

                LightDateTimeField modifiedDate = new LightDateTimeField ();
                modifiedDate.setDisplayFormat ((byte) 2, Params.dateDelimiter, Params.timeDelimiter, Params.dateTimeDBFormat);

                // rows and keys are rebuilt together so that index i in both refers to the same
                // file. getKeyValueAt depends on that.
                rows = new Vector<Vector<Object>> ();
                keys = new Vector<File> ();

                for (int i = 0; i < files.length; i++)
                {
                    File file = files [i];
                    String filename = file.getName ();
                    String size = FileManager.getSize (file);
                    // A single field formats every date, and its text is copied into each row
                    // straight away.
                    modifiedDate.setDateTime (new Date (file.lastModified ()));

                    // Trim the strings to remove trailing spaces

                    if (filename != null)
                        filename = filename.trim ();

                    // Add the data to the current record

                    Vector<Object> newRow = new Vector<Object> ();

                    newRow.addElement (file.getName ());
                    newRow.addElement (size);
                    newRow.addElement (modifiedDate.getText ());

                    rows.addElement (newRow);
                    keys.addElement (file);
                }

                // Update the model
                // Not essential

                try
                {
                    // A null event makes JTable treat this as a structure change, so it rebuilds
                    // its columns from the model and clears the selection. That is why find()
                    // reapplies the column widths and renderers and then reselects row 0
                    // afterwards.
                    fireTableChanged (null);
                }
                catch (Exception e)
                {
                }
            }
            catch (Exception ex)
            {
                throw ex;
            }
        }

        // Method to get the files matching the job reference

        private Vector<File> getMatchingFiles () throws Exception
        {
            // Initialise the vector for the matching files

            Vector<File> matchingFiles = new Vector<File> ();

            // Get a list of the root folders

            String query =
            " select JobDocumentFolder from   tblJobDocumentFolder";

            try
            {
                ResultSet resultSet = DatabaseManager.executeQuery ("db_statement", query);

                while (resultSet.next ())
                {
                    String folder = resultSet.getString (1);
                    // Null or empty folder rows and folders that do not exist are skipped without
                    // an error.
                    if (folder != null && ! folder.equals (""))
                    {
                        File directory = new File (folder);
                        if (directory.exists ())
                        {
                            // Only the top level of each folder is listed. The filter also accepts
                            // subfolders, so they appear here whatever their names.
                            File[] files = directory.listFiles (new JobFileFilter (jobReference));
                            // listFiles returns null on an I/O error, and that folder then
                            // contributes nothing.
                            for (int i = 0; files != null && i < files.length; i++)
                                matchingFiles.addElement (files [i]);
                        }
                    }
                }

                resultSet.close ();
                return matchingFiles;
            }
            catch (Exception ex)
            {
                throw ex;
            }
        }

		/**
		* Clear the records from the table
		*/

		public void clear ()
		{
			rows = new Vector<Vector<Object>> ();
			keys = new Vector<File> ();

			// Update the model
			// Not essential

			try
			{
				fireTableChanged (null);
			}
			catch (Exception e)
			{
			}
		}

		  /**
		 * Add a row to the data vectors
		 * @param rowId The table row in which the new entry will be added
		 */

		public void addRow (int rowId)
		{
			// Blank content for a new entry

			Vector<Object> newRow = new Vector<Object> ();

            newRow.addElement (null);
            newRow.addElement (null);
            newRow.addElement (null);

			rows.insertElementAt (newRow, rowId);
			// The new row has a null key, so opening it would pass null to Desktop.open.
			keys.insertElementAt (null, rowId);


			// Update the model
			// Not essential

			try
			{
				fireTableChanged (null);
			}
			catch (Exception e)
			{
			}
		}

		  /**
		 * Delete a row from the table at the specified index
		 * @param rowId The table row from which the entry will be deleted
		 * @throws Exception Thrown if an error occurs
		 */

		public void deleteRow (int rowId) throws Exception
		{
			// Both vectors shrink together to keep them parallel.
			rows.removeElementAt (rowId);
			keys.removeElementAt (rowId);

			fireTableRowsDeleted (rowId, rowId);
		}

		/**
		* Get the number of columns
		*/

		public int getColumnCount ()
		{
			return columnNames.length;
		}

		/**
		* Get the number of rows
		*/

		public int getRowCount ()
		{
			return rows.size ();
		}

		/**
		* Get the name of a column
		*/

		public String getColumnName (int column)
		{
			// An index outside the three columns throws rather than returning "".
			if (columnNames [column] != null)
				return columnNames [column];
			else
				return "";
		}

		/**
		* Get the class for a column
		*/

		public Class getColumnClass (int column)
		{
		    if (column == 0)
		        return String.class;
		    if (column == 1)
		        return String.class;
		    if (column == 2)
		        return String.class;

			return Object.class;
		}

		/**
		* Get the cell editable status for an element
		*/

		public boolean isCellEditable(int row, int col)
		{
			return false;
		}

		/**
		* Set the data value at the specified row and column
		*/

		public void setValueAt(Object value, int row, int col)
		{
			Vector<Object> dataRow = rows.elementAt (row);
			// This only changes the displayed text, never the file key. The table never calls it,
			// since no cell is editable.
			dataRow.setElementAt (value, col);
		}

		/**
		* Get the key value at the specified row
		*/

		public File getKeyValueAt (int aRow)
		{
			return keys.elementAt (aRow);
		}

		/**
		*  Get the data value at the specified row
		*/

		public Object getValueAt(int aRow, int aColumn)
		{
			return rows.elementAt (aRow).elementAt (aColumn);
		}

        /**
         * Set the key value at a specific row
         *
         * @param value New key value
         * @param row Relevant row
         */

        public void setKeyValueAt (File value, int row)
        {
            keys.setElementAt (value, row);
        }
	}

	// File filter for job related files

	class JobFileFilter implements FileFilter
	{
	    private String jobReference;

	    /**
	    * Constructor specifies the job reference for the current job
	    *
	    * @param jobReference Job reference for the current job
	    */

        JobFileFilter (String jobReference)
        {
            this.jobReference = jobReference;
        }

        /**
        * Implementation of the FileFilter that accepts or rejects files
        *
        * @param f File for which the decision is to be made
        * @return true if the file is to be included, otherwise false
        */

        public boolean accept (File f)
        {
            // Always include folders

            if (f.isDirectory ())
                return true;

            // Get the filename after removing the path

            String filename = f.getName ();

            // Include files starting with the job reference

            if (filename.startsWith (jobReference + "_"))
                return true;
            else
                return false;
        }

        /**
        * Method to return a description for the file type
        *
        * @return Description The description of the file filter
        */

        public String getDescription ()
        {
            // java.io.FileFilter declares only accept, so this description is reached only by a
            // direct call.
            return "Job Files (" + jobReference + "_*.*)";
        }
	}
}

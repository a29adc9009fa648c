/*
 * Shows a modeless dialog listing every address whose postcode matches a search string, gathered
 * from every table in the address database, and passes the picked one back to the caller.
 * Construction builds and shows the dialog, and the window-opened event runs find, which has the
 * inner table model query each table and fill two lists: display text and Address keys. The
 * selection listener keeps the chosen row index. Ok, a double click on the table or a double click
 * in the cell editor reads the Address at that index, hands it to the parent's public
 * showAddress(Address) method through reflection, and disposes of the dialog. The rows and keys
 * lists must stay the same length and in the same order, because one row index reads both.
 */
package com.welrira.customworld;

import com.welrira.utils.EscapeDialog;
import com.welrira.utils.MultiLineCellEditor;
import com.welrira.utils.MultiLineCellRenderer;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/*
---------------------------------------------------------------------
This class provides the postcode lookup screen.
---------------------------------------------------------------------
*/

class LookupAddress
{
  /**
   * Receives the chosen address; its class must declare a public showAddress method taking an
   * Address, which is looked up by reflection.
   */
  private Object                parent;
  /**
   * Owns the dialog, is the reference for centring it, and shows the wait cursor during a search.
   */
  private JFrame                parentFrame;
  /**
   * Matched exactly, with single quotes doubled, against each table's Postcode column.
   */
  private String                postcodeSearch;
  private EscapeDialog          dialog;

  /**
   * The model and table are created with the object, so resultsTable and the column setup can use
   * them while createDialog builds the rest.
   */
  private LookupAddressModel    lookupAddressModel = new LookupAddressModel();
  private JTable                lookupAddressTable = new JTable(lookupAddressModel);
  /**
   * Enabled only after a search returns at least one row.
   */
  private JButton               okay;
  private Address               address;

  /**
   * Last non-negative lowest selected index; it starts at 0, so the first row is used if nothing
   * has been picked.
   */
  private int                   selectedRow        = 0;
  /**
   * Holds the value selectedRow had before the latest selection event, with a negative value
   * replaced by 0.
   */
  private int                   previousSelectedRow = 0;

  /*-----------------------------------------------
  -- Constructors
  -----------------------------------------------*/
  LookupAddress(Object parent, String postcodeSearch)
  {
    this.parent         = parent;
    // Uses the frame held in Params as owner; the other constructor takes the owner explicitly.
    this.parentFrame    = Params.frame;
    this.postcodeSearch = postcodeSearch;
    // createDialog ends by making the dialog visible, so the search runs when the window-opened
    // event arrives.
    createDialog();
  };

  LookupAddress(Object parent, JFrame parentFrame, String postcodeSearch)
  {
    this.parent         = parent;
    this.parentFrame    = parentFrame;
    this.postcodeSearch = postcodeSearch;
    createDialog();
  };

  /*-----------------------------------------------
  -- Creates the dialog box and positions on screen
  -----------------------------------------------*/
  private void createDialog()
  {
    // The third argument makes the dialog modeless, so setVisible returns at once and the caller
    // carries on while the list is open.
    dialog       = new EscapeDialog(parentFrame, "Addresses", false);

    // The search waits for the first window-opened event, so the dialog is already on screen while
    // the database is read.
    dialog.addWindowListener(new WindowAdapter()
    {
      public void windowOpened(WindowEvent e)
      {
         find();
      }
    });


    // Create a scrollpane with table in it
    JScrollPane resultsPane = resultsTable();

    // Create button
    okay = new JButton("Ok");
    okay.setMnemonic('O');
    // Stays off until find loads at least one row.
    okay.setEnabled(false);
    okay.setToolTipText("Accept the currently selected address");
    okay.setPreferredSize(new Dimension(65,25));

    // Set actions
    okay.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // With no rows, getKeyValueAt would throw, so an empty model just closes the dialog.
          if (lookupAddressModel.getRowCount() > 0)
          {
            // selectedRow comes from the selection listener; find selects row 0 first, so the
            // index points at a loaded row.
            address = lookupAddressModel.getKeyValueAt(selectedRow);
            showAddress();
          }

          // Disposes in both branches, so Ok always closes the window.
          dialog.dispose();
        }
      }
    );

    // Create a panel. Add okay button at top
    JPanel okayPanel = new JPanel();
    okayPanel.setLayout(new BorderLayout());
    okayPanel.add(okay, BorderLayout.NORTH);
    okayPanel.setBorder(new EmptyBorder(0, 10, 10, 0));

    // Create a panel. Add table and okay panel
    JPanel workPanel = new JPanel();
    workPanel.setLayout(new BorderLayout());
    workPanel.add(resultsPane, BorderLayout.CENTER);
    workPanel.add(okayPanel, BorderLayout.EAST);
    workPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

    // Add the panel to the dialog
    dialog.getContentPane().add(workPanel, BorderLayout.CENTER);

    // Pack the dialog, get the main frame dimensions
    // Translate the position. Set the location of the dialog box
    dialog.pack();
    Point point         = parentFrame.getLocation();
    int   frameHeight   = parentFrame.getHeight();
    int   frameWidth    = parentFrame.getWidth();
    int   dialogHeight  = dialog.getHeight();
    int   dialogWidth   = dialog.getWidth();
    // Centres over the parent. For example, a 1000x800 frame at (100,50) and a 440x390 dialog give
    // offsets 280 and 205, placing the dialog at (380,255). Odd sizes truncate in the integer
    // division.
    int   translateX    = (frameWidth/2)-(dialogWidth/2);
    int   translateY    = (frameHeight/2)-(dialogHeight/2);

    point.translate(translateX, translateY);
    dialog.setLocation(point);

    // Shown only after the location is set, so it opens already centred.
    dialog.setVisible(true);
  }

  /*-----------------------------------------------
  -- This method creates the scrollpane and table
  -----------------------------------------------*/
  private JScrollPane resultsTable()
  {
    JScrollPane scrollpane = new JScrollPane(lookupAddressTable);
    // This 400x350 viewport sets the initial size that pack uses.
    lookupAddressTable.setPreferredScrollableViewportSize(new Dimension(400, 350));

    setColumnSizes();
    setColumnCells();

    lookupAddressTable.setShowHorizontalLines(false);
    // Double height gives the multi-line address cells room for two text lines at the default
    // font.
    lookupAddressTable.setRowHeight(lookupAddressTable.getRowHeight()*2);

    // Establish the interval selection listener
    lookupAddressTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        // When nothing is selected, getMinSelectionIndex returns -1. Such events are ignored
        // below, so selectedRow keeps the last real row and a later double click still reads a
        // valid index.
        if (selectedRow < 0)
        {
          previousSelectedRow = 0;
        }
        else
        {
          previousSelectedRow = selectedRow;
        }

        // If several rows are selected, the lowest selected index counts.
        int row = ((ListSelectionModel)e.getSource()).getMinSelectionIndex();

        if (row >= 0)
        {
          selectedRow = row;
        }
      }
    });

    // Establish mouse clicks - if it's two clicks then
    // present the address
    lookupAddressTable.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        // The press that starts the click has already updated selectedRow through the selection
        // listener, so the double-clicked row is the one accepted.
        if (e.getClickCount() == 2)
        {
          address = lookupAddressModel.getKeyValueAt(selectedRow);
          showAddress();
          dialog.dispose();
        }
      }
    });

    return scrollpane;
  }

  /*-----------------------------------------------
  -- Sets the widths of the columns in the table.
  -----------------------------------------------*/
  private void setColumnSizes()
  {
    TableColumn column = null;

    // Address column
    column = lookupAddressTable.getColumnModel().getColumn(0);
    // Only column 0 exists; 400 matches the viewport width.
    column.setPreferredWidth(400);
  }

  /*-----------------------------------------------
  -- Set the multi-line renderer and editor for the address column
  -----------------------------------------------*/
  private void setColumnCells()
  {
    JTableHeader header           = lookupAddressTable.getTableHeader();
    TableCellRenderer renderer   = header.getDefaultRenderer();

    // The header changes apply only when the look and feel supplies a DefaultTableCellRenderer;
    // any other header renderer is left as it is.
    if (renderer instanceof DefaultTableCellRenderer)
    {
      ((DefaultTableCellRenderer)renderer).setToolTipText("Addresses");
      ((DefaultTableCellRenderer)renderer).setHorizontalAlignment(SwingConstants.CENTER);
    }

    MultiLineCellRenderer multiLineRenderer = new MultiLineCellRenderer();
    MultiLineCellEditor editor = null;

    multiLineRenderer = new MultiLineCellRenderer(false, false);
    multiLineRenderer.setToolTipText("Address");

    // A full table change rebuilds the columns and drops this renderer and editor, which is why
    // clear and find call this method again after the model changes.
    lookupAddressTable.getColumnModel().getColumn(0).setCellRenderer(multiLineRenderer);

    // isCellEditable returns true for every cell, so clicks can reach this editor once it is
    // active. Its listener repeats the table's double-click accept, so either path passes on the
    // address at selectedRow.
    editor = new MultiLineCellEditor(parentFrame, "Address", false, false);
    editor.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        if (e.getClickCount() == 2)
        {
          // Set the address
          address = lookupAddressModel.getKeyValueAt(selectedRow);
          showAddress();
          dialog.dispose();
        }
      }
    });


    lookupAddressTable.getColumnModel().getColumn(0).setCellEditor(editor);
  }

  /*-----------------------------------------------
  -- Show the selected address
  -----------------------------------------------*/
  private void showAddress()
  {
    try
    {
      Class[]  parameterTypes = { Address.class };
      Object[] arguments      = { address         };
      // getMethod finds only public methods, inherited ones included, whose parameter list is
      // exactly Address, so any parent type with that method can receive the result.
      Method method = parent.getClass().getMethod("showAddress", parameterTypes);
      // A failure here is only printed to the error stream; the caller still disposes of the
      // dialog.
      method.invoke(parent, arguments);
    }
    catch (NoSuchMethodException e)
    {
      e.printStackTrace();
    }
    catch (IllegalAccessException e)
    {
      e.printStackTrace();
    }
    catch (InvocationTargetException e)
    {
      e.printStackTrace();
    }
  }

  /*-----------------------------------------------
  -- Clear the table and disable the okay button
  -----------------------------------------------*/
  public void clear()
  {
    // Emptying the model fires a full table change, which rebuilds the column, so width, renderer
    // and editor are applied again.
    okay.setEnabled(false);
    lookupAddressModel.clear();

    setColumnSizes();
    setColumnCells();
  }

  /*-----------------------------------------------
  -- This method loads results from the database via the supplied
  -- query and populates the JTable.
  -- Find the addresses matching the postcode searched for
  -----------------------------------------------*/
  public void find()
  {
    // The wait cursor goes on the frame, the dialog and the header. Because executeQuery's
    // exceptions are caught below, the reset at the end still runs when the query fails.
    parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    lookupAddressTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    try
    {
      // On failure the message from executeQuery is shown and the method continues; any rows added
      // before the error stay in the model and are displayed.
      lookupAddressModel.executeQuery();
    }
    catch (Exception e)  // Database error
    {
      JOptionPane.showMessageDialog(parentFrame, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }

    // executeQuery ends with a full table change that rebuilds the column from the model, so its
    // setup is applied again here.
    setColumnSizes();
    setColumnCells();

    if (lookupAddressModel.getRowCount() < 1)
    {
      lookupAddressModel.clear();
      lookupAddressModel.clear();
      setColumnSizes();
      setColumnCells();
      okay.setEnabled(false);

      // The empty result is reported through the shared navigation status line as well as by the
      // disabled Ok button.
      Params.navigation.setStatus("No matching entries found");
    }
    else
    {
      // The full table change cleared the selection, so row 0 is selected explicitly. This fires
      // the listener, which sets selectedRow to 0, the row Ok will accept.
      lookupAddressTable.addRowSelectionInterval(0, 0);
      lookupAddressTable.requestFocus();
      okay.setEnabled(true);
    }

    parentFrame.setCursor(Cursor.getDefaultCursor());
    dialog.setCursor(Cursor.getDefaultCursor());
    lookupAddressTable.getTableHeader().setCursor(Cursor.getDefaultCursor());

    // Packs again so the dialog fits the loaded rows and the rebuilt column; the top-left corner
    // set earlier stays in place.
    dialog.pack();
  }

  /*-----------------------------------------------
  -- Close the dialog
  -----------------------------------------------*/
  public void close()
  {
    if (dialog != null)
    {
      dialog.dispose();
    }
  }

  /*-----------------------------------------------
  ---------------- Inner Class JTable Model -------
  -----------------------------------------------*/
  class LookupAddressModel extends AbstractTableModel
  {
    /*-----------------------------------------------
    -- Constructor
    -----------------------------------------------*/
    public LookupAddressModel()
    {
      super();
    }

    /*-----------------------------------------------
    -- This method lists the tables in the address database
    -- and collects, from each table holding the postcode
    -- searched for, the matching addresses.
    -----------------------------------------------*/
    public void executeQuery() throws Exception
    {
      // Table names are collected first; each table is then probed for the postcode and, if it
      // matches, read in full.
      Vector<String> tableNameList = new Vector<String>();

      // Get the list of tables in the address database
      try
      {
        DatabaseMetaData md = DatabaseManager.paf_db.getMetaData();
        // With null catalog, schema and name pattern and the type "TABLE", every plain table the
        // connection can see is listed; views and system tables are not.
        ResultSet  rs = md.getTables(null, null, null, new String[] {"TABLE"});

        while (rs.next())
        {
          String tableName = rs.getString("TABLE_NAME");
          if (tableName != null) tableNameList.addElement(tableName.trim());
         }

        rs.close();
      }
      catch(SQLException e)
      {
        // The SQL error becomes a plain Exception whose message adds the SQL state and vendor
        // error code, and find shows that message to the user.
        throw new Exception(e.getMessage()+" ["+e.getSQLState()+"] Database error code:"+e.getErrorCode());
      }

      // Quote-escaped postcode for use inside the SQL literals
      String postcodeValue = (postcodeSearch == null) ? null : postcodeSearch.replace("'", "''");

      // Extract data from table rows
      // Loop for each table name
      for (int i = 0; i < tableNameList.size(); i++)
      {
        String tableName = tableNameList.elementAt(i);

        // Determine whether to include it in the results
        // Check if there is a matching postcode
        boolean     include = false;
        ResultSet   rs;
        // Existence probe: one returned row is enough to mark the table as holding the postcode.
        // The postcode goes in as a literal with each single quote doubled, so O'X becomes O''X.
        String      query  =  " select 0"                                 +
                              " from   "+tableName                        +
                              " where  Postcode = '"+postcodeValue+"'"    ;

        // Any error in the probe, such as a table with no Postcode column, leaves include false,
        // and the table is skipped without notice.
        try
        {
          rs = DatabaseManager.executeQuery("paf_db_statement", query);

          if (rs.next())
          {
            include = true;
          }

          rs.close();
        }
        catch (Exception e){}

        // If there are rows with the specified postcode to search for
        if (include)
        {
          // Rows are ordered by building name, then by building number as an integer, so number 2
          // sorts before 10.
          query  =  " select OrganisationName,"        +
                    "        DepartmentName,"          +
                    "        POBox,"                   +
                    "        BuildingName,"            +
                    "        SubBuildingName,"         +
                    "        BuildingNumber,"          +
                    "        Thoroughfare,"            +
                    "        Street,"                  +
                    "        DoubleDependentLocality," +
                    "        DependentLocality,"       +
                    "        PostTown,"                +
                    "        Postcode"                 +
                    " from   "+tableName               +
                    " where  Postcode = '"+postcodeValue+"'"+
                    " order by BuildingName,"          +
                    "          CAST(BuildingNumber AS INT)";

          // Unlike the probe, a failure here leaves executeQuery, so later tables are not read and
          // find reports the error.
          try
          {
            rs = DatabaseManager.executeQuery("paf_db_statement", query);

            while (rs.next())
            {
              String organisationName          = rs.getString(1);
              String departmentName            = rs.getString(2);
              String poBox                     = rs.getString(3);
              String buildingName              = rs.getString(4);
              String subBuildingName           = rs.getString(5);
              String buildingNumber            = rs.getString(6);
              String thoroughfare              = rs.getString(7);
              String street                    = rs.getString(8);
              String doubleDependentLocality   = rs.getString(9);
              String dependentLocality         = rs.getString(10);
              String town                      = rs.getString(11);
              String postcode                  = rs.getString(12);

              // Trimming makes blank-padded values equal to "", so the checks below treat them as
              // absent.
              if (organisationName          != null) organisationName           = organisationName.trim();
              if (departmentName            != null) departmentName             = departmentName.trim();
              if (poBox                     != null) poBox                      = poBox.trim();
              if (buildingName              != null) buildingName               = buildingName.trim();
              if (subBuildingName           != null) subBuildingName            = subBuildingName.trim();
              if (buildingNumber            != null) buildingNumber             = buildingNumber.trim();
              if (thoroughfare              != null) thoroughfare               = thoroughfare.trim();
              if (street                    != null) street                     = street.trim();
              if (doubleDependentLocality   != null) doubleDependentLocality    = doubleDependentLocality.trim();
              if (dependentLocality         != null) dependentLocality          = dependentLocality.trim();
              if (town                      != null) town                       = town.trim();
              if (postcode                  != null) postcode                   = postcode.trim();

              // Put the data in the address lines
              String line1   = "";
              // Each present field takes the first empty line, in this order: organisation,
              // department, PO box, sub-building, building, thoroughfare, street, double dependent
              // locality, dependent locality. Once all three lines are used, later fields are
              // dropped. For example, organisation Harbour Stores, building Mill House, number 12,
              // street High Street and locality Northtown give Harbour Stores, Mill House, 12 High
              // Street, and Northtown is dropped.
              String line2   = "";
              String line3   = "";
              // County and country stay empty strings; no column fills them.
              String county  = "";
              String country = "";

              // If the data exists in the field, put it in a line
              // - Organisation name
              if (organisationName != null && !organisationName.equals(""))
              {
                line1 = organisationName;
              }
              // - Department name
              if (departmentName != null && !departmentName.equals(""))
              {
                if (line1.equals(""))
                {
                  line1 = departmentName;
                }
                else if (line2.equals(""))
                {
                  line2 = departmentName;
                }
                else if (line3.equals(""))
                {
                  line3 = departmentName;
                }
              }
              // - PO Box
              if (poBox != null && !poBox.equals(""))
              {
                if (line1.equals(""))
                {
                  line1 = poBox;
                }
                else if (line2.equals(""))
                {
                  line2 = poBox;
                }
                else if (line3.equals(""))
                {
                  line3 = poBox;
                }
              }
              // - Sub-building name
              if (subBuildingName != null && !subBuildingName.equals(""))
              {
                if (line1.equals(""))
                {
                  line1 = subBuildingName;
                }
                else if (line2.equals(""))
                {
                  line2 = subBuildingName;
                }
                else if (line3.equals(""))
                {
                  line3 = subBuildingName;
                }
              }
              // - Building name
              if (buildingName != null && !buildingName.equals(""))
              {
                if (line1.equals(""))
                {
                  line1 = buildingName;
                }
                else if (line2.equals(""))
                {
                  line2 = buildingName;
                }
                else if (line3.equals(""))
                {
                  line3 = buildingName;
                }
              }
              // - Thoroughfare
              if (thoroughfare != null && !thoroughfare.equals(""))
              {
                if (line1.equals(""))
                {
                  line1 = thoroughfare;
                }
                else if (line2.equals(""))
                {
                  line2 = thoroughfare;
                }
                else if (line3.equals(""))
                {
                  line3 = thoroughfare;
                }
              }
              // - Street
              if (street != null && !street.equals(""))
              {
                if (line1.equals(""))
                {
                  // The building number is used only with a street, as a prefix on the street's
                  // line; a number with no street does not appear.
                  if (buildingNumber != null && !buildingNumber.equals(""))
                  {
                    line1 = buildingNumber+" "+street;
                  }
                  else
                  {
                    line1 = street;
                  }
                }
                else if (line2.equals(""))
                {
                  if (buildingNumber != null && !buildingNumber.equals(""))
                  {
                    line2 = buildingNumber+" "+street;
                  }
                  else
                  {
                    line2 = street;
                  }
                }
                else if (line3.equals(""))
                {
                  if (buildingNumber != null && !buildingNumber.equals(""))
                  {
                    line3 = buildingNumber+" "+street;
                  }
                  else
                  {
                    line3 = street;
                  }
                }
              }
              // - Double Dependent Locality
              if (doubleDependentLocality != null && !doubleDependentLocality.equals(""))
              {
                if (line1.equals(""))
                {
                  line1 = doubleDependentLocality;
                }
                else if (line2.equals(""))
                {
                  line2 = doubleDependentLocality;
                }
                else if (line3.equals(""))
                {
                  line3 = doubleDependentLocality;
                }
              }
              // - Dependent Locality
              if (dependentLocality != null && !dependentLocality.equals(""))
              {
                if (line1.equals(""))
                {
                  line1 = dependentLocality;
                }
                else if (line2.equals(""))
                {
                  line2 = dependentLocality;
                }
                else if (line3.equals(""))
                {
                  line3 = dependentLocality;
                }
              }

              // Init cap. the address/
              line1   = initCap(line1);
              line2   = initCap(line2);
              line3   = initCap(line3);
              town    = initCap(town);
              county  = initCap(county);
              country = initCap(country);

              // Format for display...
              String addr = Params.formatAddress(line1, line2, line3, town, county, postcode, country);

              // Format the row
              Vector<Object> newRow = new Vector<Object>();
              // Each row holds one element, matching the single Address column.
              newRow.addElement(addr);

              // Add row to the table row vector
              rows.addElement(newRow);

              // Store the address key
              keys.addElement(new Address(line1, line2, line3, town, county, postcode, country));
            }
          }
          catch (Exception e)
          {
            throw e;
          }
        }
      }

      try
      {
        // JTable treats a null event as a structure change: it rebuilds the columns from the model
        // and clears the selection. That is why find reapplies the column setup and selects row 0
        // again.
        fireTableChanged(null);
      }
      catch (Exception e){}

    }

    /*-----------------------------------------------
    -- Model methods
    -----------------------------------------------*/
    String[] columnNames = { "Address" };

    Vector<Vector<Object>>          rows = new Vector<Vector<Object>>();   // Implemented as vector of vectors
    Vector<Address>            keys = new Vector<Address>();   // Implemented as vector

    public void clear()
    {
      // Both lists are replaced together, keeping them the same length, before the full table
      // change is fired.
      rows = new Vector<Vector<Object>>();
      keys = new Vector<Address>();

      try
      {
        fireTableChanged(null);
      }
      catch (Exception e){}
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
      // A null column name is shown as an empty header.
      return (columnNames[column] != null) ? columnNames[column] : "";
    }

    public Class getColumnClass(int column)
    {
      if (column == 0)
      {
        return String.class;
      }

      return Object.class;
    }

    public boolean isCellEditable(int row, int column)
    {
      // Every cell is editable so the multi-line editor can open. An edit goes through setValueAt
      // into the display text only, and the Address key for that row stays as it was.
      return true;
    }

    // This method gets the key value for this model
    public Address getKeyValueAt(int aRow)
    {
      // Throws ArrayIndexOutOfBoundsException when aRow is outside 0 to size-1, for example any
      // index on an empty model.
      return keys.elementAt(aRow);
    }

    // This method sets the key value for this model
    public void setKeyValueAt(Address value, int row)
    {
      keys.setElementAt(value, row);
    }

    // This method retrieves the data value for the corresponding row and column
    public Object getValueAt(int aRow, int aColumn)
    {
      Vector<Object> row = rows.elementAt(aRow);

      // Don't really need a try...catch here, as the Swing table display component
      // handles any Java Runtime exceptions which occur...
      return  row.elementAt(aColumn);
    }

    // This method sets the data value for the corresponding row and column
    public void setValueAt(Object value, int row, int column)
    {
      Vector<Object> dataRow = rows.elementAt(row);
      dataRow.setElementAt(value, column);

      // A single-cell update, unlike a full table change, keeps the column setup and the current
      // selection.
      fireTableCellUpdated(row, column);
    }

    /*-----------------------------------------------
    -- Private utilities
    -----------------------------------------------*/
    private String initCap(String text)
    {
      // Starting with a space makes the first character upper case; after that, a character is
      // upper-cased only when it follows a space, apostrophe or hyphen. For example,
      // "o'neill's-way" becomes "O'Neill'S-Way", "HIGH STREET" becomes "High Street", and ""
      // returns "".
      char prevChar    = ' ';
      String initCapText = new String();

      for (int i = 0; i < text.length(); i++)
      {
        if (prevChar == ' ' || prevChar == '\'' || prevChar == '-')
        {
          initCapText = initCapText+Character.toUpperCase(text.charAt(i));
        }
        else
        {
          initCapText = initCapText+Character.toLowerCase(text.charAt(i));
        }

        prevChar = text.charAt(i);
      }

      return initCapText;
    }
  }
}

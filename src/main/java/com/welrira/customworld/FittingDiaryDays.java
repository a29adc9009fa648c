/*
 * Shows a week as the header row of an empty table: a blank first column, seven day columns and a
 * narrow blank trailing column. The model reports no rows, so only the header is seen, and each
 * day header is built as HTML when the table asks for column names. Until setWeekCommencing
 * supplies a date the headers show day names only. After that each header also shows the date of
 * that weekday on or after the given date, in blue when it matches today's date text and in red on
 * Saturday and Sunday.
 */
package com.welrira.customworld;

import com.welrira.textfields.LightDateField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

class FittingDiaryDays extends JPanel
{
	/**
	 * Its length sets the column count (nine); indices 1 to 7 give the header day names, while
	 * entries 0 and 8 are never shown because those headers are blank.
	 */
	private static final String[] days =
	{"Fitter", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday", ""};
	
	private Object parent;
	/**
	 * Stays null until setWeekCommencing is called, and getColumnName shows dates only when it is
	 * set.
	 */
	private Date weekCommencing;
	
	private FittingDiaryDaysModel fittingDiaryDaysModel = new FittingDiaryDaysModel();
	private JTable fittingDiaryDaysTable = new JTable(fittingDiaryDaysModel);
	private JScrollPane fittingDiaryDaysTableScrollPane = new JScrollPane(fittingDiaryDaysTable);
	
	FittingDiaryDays(Object parent)
	{
		this.parent = parent;
		
		resultsTable();
				
		fittingDiaryDaysTableScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		setLayout(new BorderLayout(0, 0));
		add(fittingDiaryDaysTableScrollPane, BorderLayout.CENTER);
	}

	private void resultsTable()
	{		
		// A height of 0 asks for no row area in the viewport, since the table never has rows.
		fittingDiaryDaysTable.setPreferredScrollableViewportSize(new Dimension(1670, 0));
		setColumnSizes();
		setColumnCells();
		fittingDiaryDaysTable.setShowHorizontalLines(false);
		// With auto resize off the columns keep the widths set below instead of being stretched to
		// fit, and the horizontal scroll bar is turned off in the constructor.
		fittingDiaryDaysTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	}
	
	private void setColumnSizes()
	{
		TableColumn column = null;
		// Column 0 gets a preferred width of 110 and columns 1 to 7 get 220; the last column is
		// handled after the loop with setWidth rather than setPreferredWidth.
		for (int i = 0; i < days.length-1; i++)
		{
			column = fittingDiaryDaysTable.getColumnModel().getColumn(i);
			if (i == 0)
				column.setPreferredWidth(110);
			else
				column.setPreferredWidth(220);
		}
		column = fittingDiaryDaysTable.getColumnModel().getColumn(days.length-1);
		column.setWidth(10);
	}
	
	private void setColumnCells()
	{
		TableCellRenderer headerRenderer = fittingDiaryDaysTable.getTableHeader().getDefaultRenderer();
		// Tooltip and centring are applied only when the header's default renderer is a
		// DefaultTableCellRenderer.
		if (headerRenderer instanceof DefaultTableCellRenderer)
		{
			((DefaultTableCellRenderer)headerRenderer).setToolTipText("Fitting Appointment Diary");
			((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(JLabel.CENTER);
		}
	}
	
	public void init()
	{
		
	}
	
	public void setWeekCommencing(Date weekCommencing)
	{
		this.weekCommencing = weekCommencing;
		
		try
		{
			// JTable treats a null event as a structure change and rebuilds its columns from the
			// model, which re-reads the headers but drops the widths, so the two calls below must
			// follow it; any exception is swallowed.
			fittingDiaryDaysModel.fireTableChanged(null);
		}
		catch(Exception e){}
		
		setColumnSizes();
		setColumnCells();
	}
	
	class FittingDiaryDaysModel extends AbstractTableModel
	{
		public FittingDiaryDaysModel()
		{			
		}
		
		public int getColumnCount()
		{
			return days.length;
		}
		
		public int getRowCount()
		{
			// No rows, so getValueAt's null is never displayed and only the header row is visible.
			return 0;
		}
		
		public String getColumnName(int column)
		{
			if (column == 0)
			{
				return "";
			}
			if (column == days.length-1)
			{
				return "";
			}
			
			// Columns 1 to 7 map to Calendar weekday constants; columns 0 and 8 have already
			// returned, so d is never left at 0 here.
			int d = 0;
			if (column == 1)
				d = Calendar.MONDAY;
			if (column == 2)
				d = Calendar.TUESDAY;
			if (column == 3)
				d = Calendar.WEDNESDAY;	
			if (column == 4)
				d = Calendar.THURSDAY;	
			if (column == 5)
				d = Calendar.FRIDAY;	
			if (column == 6)
				d = Calendar.SATURDAY;	
			if (column == 7)
				d = Calendar.SUNDAY;	
			
			String day = days[column];
			
			if (weekCommencing != null)
			{
				LightDateField date = new LightDateField();
				date.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				date.setDate(weekCommencing);
				
				// Steps forward a day at a time until the weekday matches, at most six steps; for
				// a Wednesday start the Monday column steps Thursday, Friday, Saturday, Sunday,
				// Monday and so shows the following Monday.
				while (date.getDate().get(Calendar.DAY_OF_WEEK) != d)
				{
					date.getDate().add(Calendar.DAY_OF_MONTH, 1);					
				}
				// Passes the advanced date back to setDate so getText below is read after the
				// stepping.
				date.setDate(date.getDate());
				
				LightDateField today = new LightDateField();
				today.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);
				// A failure to read the current date is ignored.
				try
				{today.setDate(Params.getCurrentDate());}catch(Exception e){}
				
				// Today is matched on the formatted text, which works because both fields use the
				// same display format, and the blue check comes first, so a weekend day that is
				// today shows blue.
				if (date.getText().equals(today.getText()))
					return "<html><div align=\"center\"><font color=\"blue\">" + day + "<br>" + date.getText() + "</font></div></html>";
				else
				{
					if (d == Calendar.SATURDAY || d == Calendar.SUNDAY)
						return "<html><div align=\"center\"><font color=\"red\">" + day + "<br>" + date.getText() + "</font></div></html>";
					else
						return "<html><div align=\"center\">" + day + "<br>" + date.getText() + "</div></html>";
				}
			}
			else
				return "<html><div align=\"center\">" + day + "<br></div></html>";
		}
		
		public Object getValueAt(int aRow, int aColumn)
		{
			return null;
		}
	}
}

package com.welrira.customworld;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.TextLayout;
import java.util.Vector;

/**
 * <p>Address Label Report class.
 */
class MultiAddressLabelReport extends Report
{
	// The label sheet in use.
	private AddressLabelSheet sheet;
	
	// The row and column where we start on the first label sheet when printing.
	private int offsetRow;
	private int offsetColumn;

	// The label font
	private Font labelFont;
	
	private Vector addresses;

	private int numberOfRows;
	private int numberOfColumns;
	private int labelsPerPage;
	private int page1LabelsPerPage;

	/**
	 * <p>Constructor.
	 */
	MultiAddressLabelReport(AddressLabelSheet sheet, int offsetRow, int offsetColumn, Font labelFont, Vector addresses)
	{
		this.sheet = sheet;
		this.offsetRow = offsetRow;
		this.offsetColumn = offsetColumn;
		this.labelFont = labelFont;
		this.addresses = addresses;
		
		lineSpacing = this.labelFont.getSize();
		
		numberOfRows = this.sheet.getNumberOfRows();
		numberOfColumns = this.sheet.getNumberOfColumns();
		labelsPerPage = numberOfRows * numberOfColumns;
		
		page1LabelsPerPage = 0;
		for (int row = offsetRow; row <= numberOfRows; row++)
    	{
    		for (int column = offsetColumn; column <= numberOfColumns; column++)
        	{
    			page1LabelsPerPage++;
        	}
    		
    		offsetColumn = 1;
    	}
		
		// Get the number of pages in the report.
		numPages = 1;
		if (this.addresses.size() > page1LabelsPerPage)
		{
			int numAddr = this.addresses.size() - page1LabelsPerPage;
			numPages += (numAddr + labelsPerPage - 1) / labelsPerPage;
		}	
	}

	/**
	 * <p>Method called to draw a page of the report.
	 */
	protected void drawReport(Graphics2D g2, int pageNumber)
	{
		g2.setFont(labelFont);

		int label = 0;
		int firstRow = 1;
		int firstColumn = 1;

		if (pageNumber == 0)
		{	
			firstRow = offsetRow;
			firstColumn = offsetColumn;
		}
		else
		{
			label = page1LabelsPerPage + ((pageNumber - 1) * labelsPerPage);
		}
		
	 	for (int row = firstRow; row <= numberOfRows; row++)
    	{
    		for (int column = firstColumn; column <= numberOfColumns; column++)
        	{
    			Vector addressLines = (Vector) addresses.elementAt(label);

    			Xorigin = sheet.getLabelXOrigin(row, column) + 10;
    			Yorigin = sheet.getLabelYOrigin(row, column) + 20;
    			
    			int currLine = Yorigin;

    			for (int i = 0; i < addressLines.size(); i++)
    			{
    				TextLayout addressLine = (TextLayout) addressLines.elementAt(i);
    				if (addressLine != null)
    				{
    					addressLine.draw(g2, Xorigin, currLine);
    					currLine += lineSpacing;
    				}
    			}

    			label++;
    			if (label >= addresses.size()) return;
        	}

    		firstColumn = 1;	// First column on subsequent rows is always 1!
    	}
	}
}

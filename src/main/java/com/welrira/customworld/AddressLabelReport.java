/*
 * Draws the same block of prepared text lines onto an address label sheet, either on every label
 * or on one chosen label. Label positions come from AddressLabelSheet and are nudged 10 units
 * right and 20 down. The lines are then drawn downward, one font-size step apart. The origin
 * fields and the line spacing used here are inherited from Report.
 */
package com.welrira.customworld;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.TextLayout;
import java.util.Vector;

class AddressLabelReport extends Report {
	private AddressLabelSheet sheet;
	private boolean fullPage;
	private int selectedRow;
	private int selectedColumn;
	private Font labelFont;
	/**
	 * Holds TextLayout objects, cast on each read; null entries are allowed and skipped.
	 */
	private Vector addressLines;

	AddressLabelReport ( AddressLabelSheet sheet, boolean fullPage, int selectedRow, int selectedColumn, Font labelFont, Vector addressLines ) {
		this.sheet = sheet;
		this.fullPage = fullPage;
		this.selectedRow = selectedRow;
		this.selectedColumn = selectedColumn;
		this.labelFont = labelFont;
		this.addressLines = addressLines;
		// Line pitch equals the font's point size, so a 12-point font puts baselines 12 units
		// apart; labelFont must be non-null here.
		lineSpacing = this.labelFont.getSize ( );
	}

	protected void drawReport ( Graphics2D g2, int pageNumber ) {
		TextLayout addressLine = null;
		int numberOfRows = 0;
		int numberOfColumns = 0;
		int row = 0;
		int column = 0;
		int currLine = 0;
		int i = 0;

		g2.setFont ( labelFont );

		if ( fullPage ) {
			numberOfRows = sheet.getNumberOfRows ( );
			numberOfColumns = sheet.getNumberOfColumns ( );

			// Rows and columns run from 1 because the sheet's origin methods subtract one before
			// scaling.
			for ( row = 1; row <= numberOfRows; row++ ) {
				for ( column = 1; column <= numberOfColumns; column++ ) {
					// The +10/+20 offset keeps text off the label edge and puts the first baseline
					// below the top.
					Xorigin = sheet.getLabelXOrigin ( row, column ) + 10;
					Yorigin = sheet.getLabelYOrigin ( row, column ) + 20;
					currLine = Yorigin;
					for ( i = 0; i < addressLines.size ( ); i++ ) {
						addressLine = ( TextLayout ) addressLines.elementAt ( i );
						// A null line is skipped without advancing currLine, so it leaves no blank
						// gap.
						if ( addressLine != null ) {
							addressLine.draw ( g2, Xorigin, currLine );
							currLine += lineSpacing;
						}
					}
				}
			}
		} else {
			// selectedRow and selectedColumn must also be 1-based for the sheet's origin
			// arithmetic.
			Xorigin = sheet.getLabelXOrigin ( selectedRow, selectedColumn ) + 10;
			Yorigin = sheet.getLabelYOrigin ( selectedRow, selectedColumn ) + 20;
			currLine = Yorigin;

			for ( i = 0; i < addressLines.size ( ); i++ ) {
				addressLine = ( TextLayout ) addressLines.elementAt ( i );
				if ( addressLine != null ) {
					addressLine.draw ( g2, Xorigin, currLine );
					currLine += lineSpacing;
				}
			}
		}
	}
}

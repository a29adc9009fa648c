/*
 * Describes a label sheet's grid and dimensions and turns a 1-based row and column into a label's
 * top-left origin. Each dimension getter multiplies the stored value by dpi (72), so a stored 0.5
 * comes back as 36. The origin methods build on those scaled getters: they start from the top or
 * left margin and add one spacing step per preceding row or column.
 */
package com.welrira.customworld;

class AddressLabelSheet {
	private int numberOfRows;
	private int numberOfColumns;
	private float topMargin;
	private float bottomMargin;
	private float leftMargin;
	private float rightMargin;
	private float labelHeight;
	private float labelWidth;
	private float labelHorizontalSpacing;
	private float labelVerticalSpacing;
	/**
	 * Scale factor applied by every dimension getter; stored values are in units of 1/72 of the
	 * returned unit.
	 */
	private float dpi = 72f;

	/**
	 * Leaves the row and column counts at zero, so a full-page loop over this sheet draws nothing
	 * until the setters are called.
	 */
	AddressLabelSheet ( ) {
	}

	AddressLabelSheet ( int numberOfRows, int numberOfColumns, float topMargin, float bottomMargin, float leftMargin, float rightMargin, float labelHeight, float labelWidth, float labelHorizontalSpacing, float labelVerticalSpacing ) {
		this.numberOfRows = numberOfRows;
		this.numberOfColumns = numberOfColumns;
		this.topMargin = topMargin;
		this.bottomMargin = bottomMargin;
		this.leftMargin = leftMargin;
		this.rightMargin = rightMargin;
		this.labelHeight = labelHeight;
		this.labelWidth = labelWidth;
		this.labelHorizontalSpacing = labelHorizontalSpacing;
		this.labelVerticalSpacing = labelVerticalSpacing;
	}

	public void setNumberOfRows ( int numberOfRows )  {
		this.numberOfRows = numberOfRows;
	}

	public int getNumberOfRows ( ) {
		return numberOfRows;
	}

	public void setNumberOfColumns ( int numberOfColumns )  {
		this.numberOfColumns = numberOfColumns;
	}

	public int getNumberOfColumns ( ) {
		return numberOfColumns;
	}

	public void setTopMargin ( float topMargin )  {
		this.topMargin = topMargin;
	}

	/**
	 * Returns the stored margin scaled by dpi, so a setter value of 0.5 reads back as 36.
	 */
	public float getTopMargin ( ) {
		return topMargin * dpi;
	}

	public void setBottomMargin ( float bottomMargin )  {
		this.bottomMargin = bottomMargin;
	}

	public float getBottomMargin ( ) {
		return bottomMargin * dpi;
	}

	public void setLeftMargin ( float leftMargin )  {
		this.leftMargin = leftMargin;
	}

	public float getLeftMargin ( ) {
		return leftMargin * dpi;
	}

	public void setRightMargin ( float rightMargin )  {
		this.rightMargin = rightMargin;
	}

	public float getRightMargin ( ) {
		return rightMargin * dpi;
	}

	public void setLabelHeight ( float labelHeight )  {
		this.labelHeight = labelHeight;
	}

	public float getLabelHeight ( ) {
		return labelHeight * dpi;
	}

	public void setLabelWidth ( float labelWidth )  {
		this.labelWidth = labelWidth;
	}

	public float getLabelWidth ( ) {
		return labelWidth * dpi;
	}

	public void setLabelHorizontalSpacing ( float labelHorizontalSpacing )  {
		this.labelHorizontalSpacing = labelHorizontalSpacing;
	}

	/**
	 * The horizontal spacing acts as the column pitch, measured from one label's left edge to the
	 * next.
	 */
	public float getLabelHorizontalSpacing ( ) {
		return labelHorizontalSpacing * dpi;
	}

	public void setLabelVerticalSpacing ( float labelVerticalSpacing )  {
		this.labelVerticalSpacing = labelVerticalSpacing;
	}

	public float getLabelVerticalSpacing ( ) {
		return labelVerticalSpacing * dpi;
	}

	/**
	 * X depends only on column. Because of compound assignment, each float addition is truncated
	 * to int. Example: left margin 0.5 gives 36, spacing 2.625 gives 189, so column 3 gives 36 +
	 * 189*2 = 414.
	 */
	public int getLabelXOrigin ( int row, int column ) {
		int xOrigin = 0;
		// Converting to 0-based puts column 1 exactly at the left margin.
		column--;
		xOrigin += getLeftMargin ( );
		xOrigin += getLabelHorizontalSpacing ( ) * column;
		return xOrigin;
	}

	/**
	 * Y depends only on row. Example: top margin 0.5 gives 36 and vertical spacing 1.0 gives 72,
	 * so row 2 gives 36 + 72 = 108.
	 */
	public int getLabelYOrigin ( int row, int column ) {
		int yOrigin = 0;
		row--;
		yOrigin += getTopMargin ( );
		yOrigin += getLabelVerticalSpacing ( ) * row;
		return yOrigin;
	}

}

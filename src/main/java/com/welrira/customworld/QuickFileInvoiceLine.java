/*
 * Holds the details of one invoice line. String details are returned via
 * StringManager.XMLStringFormat, and numeric values are returned as stored.
 */
package com.welrira.customworld;

import com.welrira.utils.StringManager;

/**
 * QuickFile invoice line
 * 
 */
public class QuickFileInvoiceLine
{
	// Invoice line details
	private String itemName;
	private String itemDescription;
	private String itemNominalCode;
	private int itemQuantity;
	private float itemUnitCost;
	private float vatRate;
		
	/**
	 * Constructor
	 * @param itemName
	 * @param itemDescription
	 * @param itemNominalCode
	 * @param itemQuantity
	 * @param itemUnitCost
	 * @param vatRate
	 */
	QuickFileInvoiceLine(String itemName, String itemDescription, String itemNominalCode, int itemQuantity, float itemUnitCost, float vatRate)
	{
		// The constructor is package-private, so only code in this package can build a line.
		// Arguments are stored without checks, and there are no setters.
		this.itemName = itemName;
		this.itemDescription = itemDescription;
		this.itemNominalCode = itemNominalCode;
		this.itemQuantity = itemQuantity;
		this.itemUnitCost = itemUnitCost;
		this.vatRate = vatRate;
	}
	
	public String getItemName()
	{
		// A null name gives an empty string, not null. The description and nominal code getters
		// follow the same rule.
		if(itemName != null)
			return StringManager.XMLStringFormat(itemName);
		else
			return "";
	}
	
	public String getItemDescription()
	{
		if(itemDescription != null)
			return StringManager.XMLStringFormat(itemDescription);
		else
			return "";
	}

	public String getItemNominalCode()
	{
		if(itemNominalCode != null)
			return StringManager.XMLStringFormat(itemNominalCode);
		else
			return "";
	}

	public int getItemQuantity()
	{
		return itemQuantity;
	}

	/**
	 * Unit cost and VAT rate are returned as stored floats, without rounding.
	 */
	public float getItemUnitCost()
	{
		return itemUnitCost;
	}
	
	public float getVATRate()
	{
		return vatRate;
	}
}

/*
 * Holds one purchase line's description, nominal code, subtotal and VAT rate, set by the
 * constructor with no setters; the text getters pass values through StringManager.XMLStringFormat
 * on each read, while the numbers come back unchanged.
 */
package com.welrira.customworld;

import com.welrira.utils.StringManager;

public class QuickFilePurchaseLine
{
    private String      itemDescription;
    private String      itemNominalCode;
    private float       itemSubTotal;
    private float       vatRate;
    
    /**
     * Package-private, so only classes in com.welrira.customworld can create lines.
     */
    QuickFilePurchaseLine( String itemDescription, String itemNominalCode, float itemSubTotal, float vatRate )
    {
        this.itemDescription = itemDescription;
        this.itemNominalCode = itemNominalCode;
        this.itemSubTotal = itemSubTotal;
        this.vatRate = vatRate;
    }
    
    public String getItemDescription()
    {
        // A null description yields an empty string instead of reaching the formatter.
        if ( itemDescription != null )
            return StringManager.XMLStringFormat( itemDescription );
        else
            return "";
    }
    
    public String getItemNominalCode()
    {
        // A null nominal code likewise gives an empty string.
        if ( itemNominalCode != null )
            return StringManager.XMLStringFormat( itemNominalCode );
        else
            return "";
    }
    
    public float getItemSubTotal()
    {
        return itemSubTotal;
    }
    
    public float getVATRate()
    {
        return vatRate;
    }
}

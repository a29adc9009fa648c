/*
 * A plain value holder for an address. Its parts are set only through the full constructor and
 * read back through getters, since it has no setters; the empty constructor leaves every part
 * null.
 */
package com.welrira.customworld;

/*
---------------------------------------------------------------------
This class holds one postal address: three address lines, town,
county, postcode and country. Any part may be null when not known.
---------------------------------------------------------------------
*/

public class Address
{
	private String line1;
	private String line2;
	private String line3;
	private String town;
	private String county;
	private String postcode;
	private String country;

	/*-----------------------------------------------
	-- Constructors
	-----------------------------------------------*/
	public Address()
	{
	}

	/**
	 * Stores each argument exactly as passed, with no trimming, checks or defaults, so empty
	 * strings and nulls reach the getters unchanged.
	 */
	public Address(String line1, String line2, String line3, String town, String county, String postcode, String country)
	{
		this.line1    = line1;
		this.line2    = line2;
		this.line3    = line3;
		this.town     = town;
		this.county   = county;
		this.postcode = postcode;
		this.country  = country;
	}

	/*-----------------------------------------------
	-- Getters
	-----------------------------------------------*/
	public String getLine1()
	{
		return line1;
	}

	public String getLine2()
	{
		return line2;
	}

	public String getLine3()
	{
		return line3;
	}

	public String getTown()
	{
		return town;
	}

	public String getCounty()
	{
		return county;
	}

	public String getPostcode()
	{
		return postcode;
	}

	public String getCountry()
	{
		return country;
	}
}

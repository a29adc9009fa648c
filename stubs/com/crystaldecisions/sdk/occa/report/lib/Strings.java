// Stand-in for the Crystal Reports Java engine (com.crystaldecisions.sdk.occa.report.lib.Strings): a list of strings.
package com.crystaldecisions.sdk.occa.report.lib;

import java.util.ArrayList;

public class Strings extends ArrayList<String> implements IStrings {

	public String getString(int index) {
		return get(index);
	}
}

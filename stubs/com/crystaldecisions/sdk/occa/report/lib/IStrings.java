// Stand-in for the Crystal Reports Java engine (com.crystaldecisions.sdk.occa.report.lib.IStrings): a list of strings.
package com.crystaldecisions.sdk.occa.report.lib;

public interface IStrings {

	int size();

	String getString(int index);
}

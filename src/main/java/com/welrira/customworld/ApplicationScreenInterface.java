/*
 * Declares what a screen supports: init, clearing, find, add, save, delete and a modified check.
 */
package com.welrira.customworld;

interface ApplicationScreenInterface {

	public void init();

	public void clearFilter();

	public void clear();

	public void find();

	public void add();

	public void save() throws Exception;

	public void delete() throws Exception;

	public boolean modified();
}

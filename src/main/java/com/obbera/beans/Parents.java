/*
 * One group row of the expandable list. Its title and icon come with the list of child texts shown
 * under it. arrayChildren stays null until setArrayChildren is called.
 */
package com.obbera.beans;

import java.util.ArrayList;

/**
 * A group of the expandable list with its child texts.
 */
public class Parents {

	private String title;
	private String icon;
	private ArrayList<String> arrayChildren;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * Returns the stored list itself, so changes made through it change this group's children.
	 */
	public ArrayList<String> getArrayChildren() {
		return arrayChildren;
	}

	public void setArrayChildren(ArrayList<String> arrayChildren) {
		this.arrayChildren = arrayChildren;
	}
}

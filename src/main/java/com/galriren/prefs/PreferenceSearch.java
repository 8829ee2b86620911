/*
 * Holds one preference's id, screen and label for searching, and shows its label when listed.
 */
package com.galriren.prefs;

public class PreferenceSearch {
	private String id;
	private String screen;
	private String label;
	private String search;
	
	
	public PreferenceSearch(String id, String screen, String label, String search) {
		super();
		this.id = id;
		this.screen = screen;
		this.label = label;
		this.search = search;
	}


	public String getId() {
		return id;
	}


	public String getScreen() {
		return screen;
	}


	public void setScreen(String screen) {
		this.screen = screen;
	}


	public String getLabel() {
		return label;
	}


	/**
	 * Label and search are joined by a space, so "Logo" and "printer" give "Logo printer".
	 */
	public String getSearch() {
		return this.label +  ' ' + this.search;
	}


	@Override
	public String toString() {
		return label;
	}
	
	
	
}

/*
 * A serializable value pair holding an integer id and the text shown for it, set only through the
 * constructor and read back through the two getters.
 */
package com.telririo.ipcam.views;

import java.io.Serializable;

public class Pickers implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private int showId;
	private String showConetnt;
	
	
	public String getShowConetnt() {
		return showConetnt;
	}

	public int getShowId() {
		return showId;
	}

	public Pickers(int showId, String showConetnt) {
		super();
		this.showId = showId;
		this.showConetnt = showConetnt;
	}
	public Pickers(){}
	
	
	

}

/*
 * Holds one document's entry for the folder list: folder, file name, info text, and flags for
 * bookmark animation, edit and check state.
 */
package com.renvedex.sosnotes;

import java.util.Date;

public class FileRecord {
	public String mfilename;
	public String minformation;
	public String mfoldername;
	public boolean mbookmarkAnim;
	public boolean mEdit;
	public boolean mChecked;
	/**
	 * Not set by the constructor, so it stays null until assigned.
	 */
	public Date mDate;

	public FileRecord(String foldername, String filename, String information, boolean animation) {
		mfoldername = foldername;
		mfilename = filename;
		minformation = information;
		mbookmarkAnim = animation;
		mEdit = false;
		mChecked = false;
	}
	public String getMfilename() {
		return mfilename;
	}
}

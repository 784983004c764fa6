/*
 * Holds one folder's entry: its name, info text and document count, plus edit and check flags that
 * start false.
 */
package com.renvedex.sosnotes;

public class FolderRecord {
	public String mfoldername;
	public String minformation;
	public boolean mEdit;
	public boolean mChecked;
	public int mnbOfDocuments;
	public FolderRecord(String foldername, String information, int nbOfDocuments) {
		mfoldername = foldername;
		minformation = information;
		mnbOfDocuments = nbOfDocuments;
		mEdit = false;
		mChecked = false;
	}
	public String getFolderName() {
		return mfoldername;
	}
}

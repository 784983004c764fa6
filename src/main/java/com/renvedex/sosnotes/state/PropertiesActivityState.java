/*
 * Plain holder of a document's page count, creation date, name, folder and a temporary folder
 * name.
 */
package com.renvedex.sosnotes.state;

import java.util.Date;

public class PropertiesActivityState {

    private static final String TAG = "PropertiesActivityState";
    
    public int mNbPages;
    public Date mDateCreation;
    public String mDocumentName;
    public String mFolderName;
    public String mTmpFolderName;
}

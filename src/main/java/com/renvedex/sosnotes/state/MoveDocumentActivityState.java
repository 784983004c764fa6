/*
 * Plain holder of a document's size, page count, creation date and current names, plus separate
 * fields for new folder and document names.
 */
package com.renvedex.sosnotes.state;

import java.util.Date;

public class MoveDocumentActivityState {

    private static final String TAG = "MoveDocumentActivityState";

    public int mSize;
    public int mNbpages;
    public Date mDateCreation;
    public String mDocumentName;
    public String mFolderName;
    public String mNewFolderName;
    public String mNewDocumentName;
    
}

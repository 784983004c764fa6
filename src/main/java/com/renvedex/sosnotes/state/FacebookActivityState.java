/*
 * Plain holder of public fields for a document's name, folder, creation date, page number and
 * group index.
 */
package com.renvedex.sosnotes.state;

import java.util.Date;

public class FacebookActivityState {
    // Constants
    private static final String TAG = "FacebookActivityState";
    
    public int mPageNb;
    public Date mDateCreation;
    public String mDocumentName;
    public String mFolderName;
    public int mGroupIndex;


}

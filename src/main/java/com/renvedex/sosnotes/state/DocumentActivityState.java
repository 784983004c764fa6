package com.renvedex.sosnotes.state;

import com.renvedex.sosnotes.MainClass;

/**
 * Plain holder with no behaviour; fields stay null, 0 or false until a caller sets them.
 */
public class DocumentActivityState {

    private static final String TAG = "DocumentActivityState";

    public String mDocumentName;
    public String mFolderName;
    public int mPage;
    public boolean mIsHiddenContrastBar;//true if the constrat bar isn't visible
    public String mTmpFolderName;//page JPEGs while the constrat bar is visible
    public MainClass.ActivityMode prevMode;
}

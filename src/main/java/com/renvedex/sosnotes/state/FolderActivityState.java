/*
 * Holds a single public folder name and has no behavior of its own.
 */
package com.renvedex.sosnotes.state;

public class FolderActivityState {

    private static final String TAG = "FolderActivityState";

    public String mFolderName;

}

package com.renvedex.sosnotes.tools;

import android.os.AsyncTask;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxFileSizeException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxParseException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.renvedex.sosnotes.ShareDirDropboxDialog;

import java.lang.ref.WeakReference;

/**
 * Off the UI thread, makes sure the folder exists in the Dropbox folder, then fetches its share
 * link. Progress and the result go to a dialog held weakly.
 */
public class ShareDirDropBox extends AsyncTask<Void, Long, Boolean> {

    // Data
    private String mErrorMsg;
    private String mShareLink;
    private DropboxAPI<?> mApi;
    private String mPath;
    private DropboxAPI.DropboxLink mLink;
    private DropboxAPI.Entry mEntry;
    private WeakReference<ShareDirDropboxDialog> dialogReference ; 

    
    public String getShareLink() {
        return this.mShareLink;
    }
    
    public String getErrorMsg() {
        return this.mErrorMsg;
    }

    public ShareDirDropBox(DropboxAPI<?> api, String foldername, ShareDirDropboxDialog dialog ) {
        mApi = api;
        String _folder=ExportTool.escapeURLFilter(foldername);
        // No separator is inserted between the constant and the escaped name, e.g. "my notes" is
        // appended as "my_notes".
        mPath = StorageTools.OPTISCAN_DROPBOX_FOLDER + _folder;
        mShareLink = "";
        
        // The weak reference lets the dialog be collected while the task runs.
        if (dialog!=null) dialogReference = new WeakReference<ShareDirDropboxDialog>(dialog);
	  else dialogReference = null; 
      // Set the initial progression value to 2%
      if (dialogReference!=null) dialogReference.get().setUploadProgress(2);
    }
    
    
    
    /**
     * Check if the folder already exists
     * return true if the folder exists
     */
    public boolean IsExist() {
        
        // Cleared first so that a failed call leaves mEntry null.
        mEntry = null;
        boolean folderExists = false;
        
        try {
            // Any Dropbox error lands in a catch below and leaves the result false, which makes
            // doInBackground try to create the folder.
            mEntry = mApi.metadata(mPath, 1, null, false, null);
            if( mEntry.isDir ) {
                folderExists = true;
                // The folder already exists, so creation is skipped and progress jumps straight to
                // 100.
                setUploadProgress(100);
            }
        } catch (DropboxUnlinkedException e) {// This app wasn't authenticated properly.
            mErrorMsg = "This app wasn't authenticated properly.";
        } catch (DropboxServerException e) { // Server error
            int _error = e.error; // This will be set if it's a 4xx error
            if (_error == 401 ||
                    _error == 403 ||
                    _error == 404 ) {
                // no specific handling
            } 
            // The user-facing message is preferred and the raw error is the fallback; both can be
            // null.
            mErrorMsg = e.body.userError;
            if( mErrorMsg == null ) {
                mErrorMsg = e.body.error;
            }
        } catch (DropboxIOException e) { // Network error
            mErrorMsg = "Network error.  Try again.";
        } catch (DropboxException e) {// Unknown error
            mErrorMsg = "Unknown error.  Try again.";
        }
        
        return folderExists;
    }
    
    
    /**
     * Create a directory in the Dropbox optiscan app
     * return true if the folder is created
     */
    public boolean createFolder() {
        
        mEntry = null;
        boolean isfolderCreated = false;
        
        try {
            // On the create path progress goes 10, then 50 here, then 60 and 100 in setShareLink.
            setUploadProgress(10);
            mEntry = mApi.createFolder(mPath);
            if( mEntry.isDir ) {
                isfolderCreated = true;
                setUploadProgress(50);
            }
        } catch (DropboxUnlinkedException e) {// This app wasn't authenticated properly.
            mErrorMsg = "This app wasn't authenticated properly.";
        } catch (DropboxServerException e) { // Server error
            int _error = e.error; // This will be set if it's a 4xx error
            if (_error == 401 ||
                    _error == 403 ||
                    _error == 404 ) {
                // no specific handling
            } 
            mErrorMsg = e.body.userError;
            if( mErrorMsg == null ) {
                mErrorMsg = e.body.error;
            }
        } catch (DropboxIOException e) { // Network error
            mErrorMsg = "Network error.  Try again.";
        } catch (DropboxException e) {// Unknown error
            mErrorMsg = "Unknown error.  Try again.";
        }
        
        return isfolderCreated;
    }

    
    /**
     * Set the share link to the folder in the Dropbox account
     */
    public boolean setShareLink() {
        
        mLink = null;
        try {
            setUploadProgress(60);
            mLink = mApi.share(mPath);
            if (mLink!=null) {
                // Kept for getShareLink and handed to the dialog in onPostExecute.
                mShareLink = mLink.url.toString();
                // A not-found error from IsExist is over once the folder is shared.
                mErrorMsg = null;
                setUploadProgress(100);
                return true;
            }
        } catch (DropboxUnlinkedException e) {// This app wasn't authenticated properly.
            mErrorMsg = "This app wasn't authenticated properly.";
        } catch (DropboxFileSizeException e) { // File size too big to upload via the API
            mErrorMsg ="This file is too big to upload";
        } catch (DropboxPartialFileException e) {// We canceled the operation
           mErrorMsg = "Upload canceled";
        } catch (DropboxServerException e) { // Server error
            int _error = e.error; // This will be set if it's a 4xx error
            if (_error == 401 ||
                    _error == 403 ||
                    _error == 404 ) {
                // no specific handling
            } 
            mErrorMsg = e.body.userError;
            if( mErrorMsg == null ) {
                mErrorMsg = e.body.error;
            }
        } catch (DropboxIOException e) {// Network error
            mErrorMsg = "Network error.  Try again.";
        } catch (DropboxParseException e) {// Response parsing error
            mErrorMsg = "Dropbox error.  Try again.";
        } catch (DropboxException e) {// Unknown error
            mErrorMsg = "Unknown error.  Try again.";
        }
        
        // Reached on any caught error or a null link; mErrorMsg is set only for the errors.
        return false;
    }
    
    
    /** The dialog may have been collected while the task runs; then nobody is shown progress. */
    private void setUploadProgress(int progress) {
        ShareDirDropboxDialog refDialog = dialogReference != null ? dialogReference.get() : null;
        if (refDialog != null) refDialog.setUploadProgress(progress);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean isCreated = false;
        if (!IsExist()) {
            isCreated = createFolder();
        } else {
            isCreated = true;
        }
        if (isCreated && !isCancelled()) setShareLink();
        // Always false: callers tell the outcome by whether the link passed to OnFinish is empty.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) { // Sharing is finished.
        if (dialogReference != null) {
            // The dialog may have been collected by now, in which case nobody is notified.
            ShareDirDropboxDialog refDialog = dialogReference.get();
            if (refDialog != null) refDialog.OnFinish(mShareLink);
        } 
    }

}

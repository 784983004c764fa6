package com.renvedex.sosnotes.tools;

import android.os.AsyncTask;
import android.util.Log;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxFileSizeException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxParseException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.renvedex.sosnotes.ProgressDropboxDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Off the UI thread, uploads a document's PDF into its folder of the Dropbox folder, replacing the
 * previous copy. Progress and the result go to a dialog held weakly; the dialog may be null (the
 * automatic upload after a scan has none).
 */
public class UploadDropBox extends AsyncTask<Void, Long, Boolean> {

    private static final String TAG = "UploadDropBox";

    // Data
    protected String mErrorMsg;
    protected DropboxAPI<?> mApi;
    protected String mPath;
    private File mFile;
    private WeakReference<ProgressDropboxDialog> dialogReference;

    public UploadDropBox(DropboxAPI<?> api, String foldername, String documentname, File file, ProgressDropboxDialog dialog) {
        mApi = api;
        mFile = file;
        // e.g. folder "my notes" and document "Memo" give "/SOS_Notes/my_notes/Memo.pdf".
        mPath = StorageTools.OPTISCAN_DROPBOX_FOLDER + ExportTool.escapeURLFilter(foldername) + "/" + documentname + ".pdf";

        if (dialog != null) dialogReference = new WeakReference<ProgressDropboxDialog>(dialog);
        else dialogReference = null;
    }

    /**
     * Uploads the file, overwriting, and publishes its progress in percent.
     * return true if the file is uploaded
     */
    protected boolean upload() {
        if (mApi == null) {
            mErrorMsg = "This app wasn't authenticated properly.";
            return false;
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(mFile);
            DropboxAPI.Entry entry = mApi.putFileOverwrite(mPath, fis, mFile.length(), new ProgressListener() {
                private long mPercent = -1;

                @Override
                public void onProgress(long bytes, long total) {
                    long percent = total > 0 ? bytes * 100 / total : 100;
                    // Only a change is published, so the UI thread gets at most 101 updates.
                    if (percent != mPercent) {
                        mPercent = percent;
                        publishProgress(percent);
                    }
                }
            });
            return entry != null;
        } catch (IOException e) { // The local file cannot be read
            mErrorMsg = "The document cannot be read.";
        } catch (DropboxException e) {
            mErrorMsg = errorMessage(e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
        return false;
    }

    /**
     * The message for a Dropbox error, as ShareDirDropBox words them.
     */
    protected static String errorMessage(DropboxException e) {
        if (e instanceof DropboxUnlinkedException) { // This app wasn't authenticated properly.
            return "This app wasn't authenticated properly.";
        } else if (e instanceof DropboxFileSizeException) { // File size too big to upload via the API
            return "This file is too big to upload";
        } else if (e instanceof DropboxPartialFileException) { // We canceled the operation
            return "Upload canceled";
        } else if (e instanceof DropboxServerException) { // Server error
            DropboxServerException se = (DropboxServerException) e;
            // The user-facing message is preferred and the raw error is the fallback.
            if (se.body == null) return "Dropbox error " + se.error;
            return se.body.userError != null ? se.body.userError : se.body.error;
        } else if (e instanceof DropboxIOException) { // Network error
            return "Network error.  Try again.";
        } else if (e instanceof DropboxParseException) { // Response parsing error
            return "Dropbox error.  Try again.";
        }
        return "Unknown error.  Try again.";
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return upload();
    }

    @Override
    protected void onProgressUpdate(Long... progress) {
        if (dialogReference != null) {
            ProgressDropboxDialog refDialog = dialogReference.get();
            if (refDialog != null) refDialog.setUploadProgress(progress[0].intValue());
        }
    }

    @Override
    protected void onPostExecute(Boolean result) { // Upload is finished.
        if (!result) Log.w(TAG, mPath + ": " + mErrorMsg);
        if (dialogReference != null) {
            // The dialog may have been collected by now, in which case nobody is notified.
            ProgressDropboxDialog refDialog = dialogReference.get();
            if (refDialog != null) {
                if (result) refDialog.OnFinish();
                else refDialog.OnClickCancel(null);
            }
        }
    }

}

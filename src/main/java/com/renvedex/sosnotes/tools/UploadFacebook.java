package com.renvedex.sosnotes.tools;

import android.util.Log;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.exception.DropboxException;
import com.renvedex.sosnotes.ProgressFacebookDialog;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Off the UI thread, uploads a document's PDF as UploadDropBox does, then fetches its share link
 * for the Facebook post. The link, or null on any failure, goes to a dialog held weakly.
 */
public class UploadFacebook extends UploadDropBox {

    private static final String TAG = "UploadFacebook";

    // Data
    private String mShareLink;
    private WeakReference<ProgressFacebookDialog> dialogReference;

    public UploadFacebook(DropboxAPI<?> api, String foldername, String documentname, File file, ProgressFacebookDialog dialog) {
        super(api, foldername, documentname, file, null);

        if (dialog != null) dialogReference = new WeakReference<ProgressFacebookDialog>(dialog);
        else dialogReference = null;
    }

    /**
     * Fetches the share link of the uploaded document
     * return the link, or null
     */
    private String shareLink() {
        try {
            DropboxAPI.DropboxLink link = mApi.share(mPath);
            if (link != null) return link.url;
        } catch (DropboxException e) {
            mErrorMsg = errorMessage(e);
        }
        return null;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        mShareLink = null;
        if (upload()) mShareLink = shareLink();
        return mShareLink != null;
    }

    @Override
    protected void onProgressUpdate(Long... progress) {
        if (dialogReference != null) {
            ProgressFacebookDialog refDialog = dialogReference.get();
            if (refDialog != null) refDialog.setUploadProgress(progress[0].intValue());
        }
    }

    @Override
    protected void onPostExecute(Boolean result) { // Upload and link are finished.
        if (!result) Log.w(TAG, mPath + ": " + mErrorMsg);
        if (dialogReference != null) {
            ProgressFacebookDialog refDialog = dialogReference.get();
            if (refDialog != null) refDialog.OnFinishDropBox(mShareLink);
        }
    }

}

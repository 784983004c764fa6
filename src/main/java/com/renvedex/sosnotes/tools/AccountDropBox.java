package com.renvedex.sosnotes.tools;

import android.os.AsyncTask;
import android.util.Log;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.exception.DropboxException;
import com.renvedex.sosnotes.SettingsActivity;

import java.lang.ref.WeakReference;

/**
 * Off the UI thread, reads the linked account's display name, then hands it to the settings
 * screen (held weakly), which stores and shows it.
 */
public class AccountDropBox extends AsyncTask<Void, Void, String> {

    private static final String TAG = "AccountDropBox";

    private DropboxAPI<?> mApi;
    private WeakReference<SettingsActivity> activityReference;

    public AccountDropBox(DropboxAPI<?> api, SettingsActivity act) {
        mApi = api;
        activityReference = new WeakReference<SettingsActivity>(act);
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            return mApi.accountInfo().displayName;
        } catch (DropboxException e) {
            Log.w(TAG, "Cannot read the Dropbox account", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String name) {
        // On failure the screen keeps its "..." placeholder: a null name must not reach
        // MainClass.mDropBoxLogin.
        if (name == null) return;
        SettingsActivity act = activityReference.get();
        if (act != null) act.setAccountDropbox(name);
    }

}

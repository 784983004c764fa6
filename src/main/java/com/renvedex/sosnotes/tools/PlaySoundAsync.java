/*
 * Plays one sound resource on a background thread, polling every 100 ms until playback stops. It
 * then releases the player on the main thread. Every path returns false.
 */
package com.renvedex.sosnotes.tools;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;

public class PlaySoundAsync extends AsyncTask<Void, Long, Boolean> {

    private MediaPlayer mMediaPlayer;
    private Context mContext;
    private int mSoundId;
    
    public PlaySoundAsync(Context context, int soundId ) {
        // The application context keeps the task from holding an Activity while it runs.
        mContext = context.getApplicationContext();
        mSoundId = soundId;
    }
    
    @Override
    protected Boolean doInBackground(Void... unused) {
        try {
            // Create the MediaPlayer to play that sound
            mMediaPlayer = MediaPlayer.create(mContext, mSoundId);
            // If create returns null, start throws, the exception is swallowed, and onPostExecute
            // skips the release.
            mMediaPlayer.start();
            // Wait until the sound is finished.
            while (mMediaPlayer.isPlaying()) {
                Thread.sleep(100);
            }
            return false;
        } catch (Exception e) {
            // ignored
        }
        return false;   
    }

    @Override
    protected void onPostExecute(Boolean unused) { // Playing is finishing.
        if (mMediaPlayer != null) mMediaPlayer.release();
    }
}

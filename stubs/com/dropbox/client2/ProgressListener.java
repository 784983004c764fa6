// Stand-in for the Dropbox client: a small working replacement whose "server" is a folder on this
// machine (system property sosnotes.dropbox.root, default ${java.io.tmpdir}/sosnotes-dropbox).
package com.dropbox.client2;

/**
 * Told how far an upload has gone, on the uploading thread.
 */
public abstract class ProgressListener {

    public abstract void onProgress(long bytes, long total);
}

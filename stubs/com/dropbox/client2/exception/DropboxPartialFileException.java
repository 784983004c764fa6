// Stand-in for the Dropbox client: a small working replacement whose "server" is a folder on this
// machine (system property sosnotes.dropbox.root, default ${java.io.tmpdir}/sosnotes-dropbox).
package com.dropbox.client2.exception;

/**
 * Thrown when an upload ends before all its bytes were sent; nothing is stored.
 */
public class DropboxPartialFileException extends DropboxException {

    public DropboxPartialFileException(long bytesTransferred) {
        super("Transfer stopped after " + bytesTransferred + " bytes");
    }
}

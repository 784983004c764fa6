// Stand-in for the Dropbox client: a small working replacement whose "server" is a folder on this
// machine (system property sosnotes.dropbox.root, default ${java.io.tmpdir}/sosnotes-dropbox).
package com.dropbox.client2.exception;

/**
 * Thrown when a file is too big to be uploaded in one call.
 */
public class DropboxFileSizeException extends DropboxException {

    public DropboxFileSizeException(String message) {
        super(message);
    }
}

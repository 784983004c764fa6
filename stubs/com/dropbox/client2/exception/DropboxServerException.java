// Stand-in for the Dropbox client: a small working replacement whose "server" is a folder on this
// machine (system property sosnotes.dropbox.root, default ${java.io.tmpdir}/sosnotes-dropbox).
package com.dropbox.client2.exception;

/**
 * An error answered by the server: 400 bad path, 403 conflict, 404 missing path.
 */
public class DropboxServerException extends DropboxException {

    /** The error body; never null here. */
    public static class Body {
        /** Technical description. */
        public String error;
        /** Text meant for the user, or null. */
        public String userError;

        Body(String error, String userError) {
            this.error = error;
            this.userError = userError;
        }
    }

    /** The HTTP status code. */
    public int error;
    public Body body;

    public DropboxServerException(int error, String message) {
        super(error + " " + message);
        this.error = error;
        this.body = new Body(message, null);
    }
}

// Stand-in for the Dropbox client: a small working replacement whose "server" is a folder on this
// machine (system property sosnotes.dropbox.root, default ${java.io.tmpdir}/sosnotes-dropbox).
package com.dropbox.client2.exception;

/**
 * An unreadable server answer. The local folder never gives one, so nothing throws it here.
 */
public class DropboxParseException extends DropboxException {
}

// Stand-in for the Dropbox client: a small working replacement whose "server" is a folder on this
// machine (system property sosnotes.dropbox.root, default ${java.io.tmpdir}/sosnotes-dropbox).
package com.dropbox.client2.session;

/**
 * The application's key and secret.
 */
public class AppKeyPair {

    public final String key;
    public final String secret;

    public AppKeyPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}

// Stand-in for the Dropbox client: a small working replacement whose "server" is a folder on this
// machine (system property sosnotes.dropbox.root, default ${java.io.tmpdir}/sosnotes-dropbox).
package com.dropbox.client2.session;

/**
 * A session: linked while it holds a non-empty access token.
 */
public abstract class AbstractSession {

    private String mAccessToken;

    protected AbstractSession(AppKeyPair appKeyPair, String accessToken) {
        if (appKeyPair == null) throw new IllegalArgumentException("'appKeyPair' must be non-null");
        mAccessToken = accessToken;
    }

    public synchronized boolean isLinked() {
        return mAccessToken != null && !mAccessToken.isEmpty();
    }

    public synchronized String getOAuth2AccessToken() {
        return mAccessToken;
    }

    protected synchronized void setOAuth2AccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public synchronized void unlink() {
        mAccessToken = null;
    }
}

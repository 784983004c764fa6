// Stand-in for the Dropbox client: a small working replacement whose "server" is a folder on this
// machine (system property sosnotes.dropbox.root, default ${java.io.tmpdir}/sosnotes-dropbox).
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AbstractSession;
import com.dropbox.client2.session.AppKeyPair;

import java.util.UUID;

/**
 * Session with the sign-in flow. There is no browser: starting the sign-in records it as approved,
 * and finishAuthentication then links the session with a new token.
 */
public class AndroidAuthSession extends AbstractSession {

    private boolean mAuthStarted;

    public AndroidAuthSession(AppKeyPair appKeyPair) {
        super(appKeyPair, null);
    }

    /** Linked when the token is not empty. */
    public AndroidAuthSession(AppKeyPair appKeyPair, String accessToken) {
        super(appKeyPair, accessToken);
    }

    public synchronized void startOAuth2Authentication(Context context) {
        mAuthStarted = true;
    }

    /** True after a sign-in was started and not yet finished. */
    public synchronized boolean authenticationSuccessful() {
        return mAuthStarted;
    }

    public synchronized void finishAuthentication() throws IllegalStateException {
        if (!mAuthStarted) throw new IllegalStateException("No authentication was started");
        mAuthStarted = false;
        setOAuth2AccessToken(UUID.randomUUID().toString());
    }

    @Override
    public synchronized void unlink() {
        mAuthStarted = false;
        super.unlink();
    }
}

// Stand-in for the Facebook SDK class of this name: the "server" is a JSON graph file on this
// machine (see Request.java). Signing in shows no UI: it succeeds when the graph file has a
// "me" user and fails (CLOSED_LOGIN_FAILED) otherwise. No token is cached between runs.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Session {
    private static Session activeSession;

    private volatile SessionState state = SessionState.CREATED;
    private final List<String> permissions = new ArrayList<String>();

    private Session() {
    }

    public static synchronized Session getActiveSession() {
        return activeSession;
    }

    public static synchronized void setActiveSession(Session session) {
        activeSession = session;
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        SessionState s = state;
        return s == SessionState.OPENED || s == SessionState.OPENED_TOKEN_UPDATED;
    }

    /** A copy of the granted permissions; empty until the session is opened. */
    public synchronized List<String> getPermissions() {
        return new ArrayList<String>(permissions);
    }

    /**
     * Opens the session at once (OPENED, permissions = the requested ones) when the graph file
     * has a "me" user, else sets CLOSED_LOGIN_FAILED; then posts the request's callback to the
     * main looper.
     */
    public void openForPublish(OpenRequest request) {
        Exception failure = null;
        boolean hasUser;
        try {
            hasUser = Request.readGraph().optJSONObject("me") != null;
        } catch (Exception e) {
            hasUser = false;
            failure = e;
        }
        synchronized (this) {
            permissions.clear();
            if (hasUser) {
                permissions.addAll(request.permissions);
                state = SessionState.OPENED;
            } else {
                state = SessionState.CLOSED_LOGIN_FAILED;
                if (failure == null) {
                    failure = new Exception("login failed: no \"me\" user in the graph file");
                }
            }
        }
        final StatusCallback callback = request.callback;
        if (callback != null) {
            final SessionState newState = state;
            final Exception exception = failure;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.call(Session.this, newState, exception);
                }
            });
        }
    }

    /** Adds the requested permissions to an opened session; ignored otherwise. */
    public synchronized void requestNewPublishPermissions(NewPermissionsRequest request) {
        if (!isOpened()) {
            return;
        }
        for (String p : request.permissions) {
            if (!permissions.contains(p)) {
                permissions.add(p);
            }
        }
    }

    public synchronized void closeAndClearTokenInformation() {
        permissions.clear();
        state = SessionState.CLOSED;
    }

    /** Sign-in starts no activity here, so no result is ever consumed. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public Builder setApplicationId(String applicationId) {
            return this;
        }

        public Session build() {
            return new Session();
        }
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class OpenRequest {
        private List<String> permissions = new ArrayList<String>();
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = new ArrayList<String>(permissions);
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static final class NewPermissionsRequest {
        private final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = new ArrayList<String>(permissions);
        }
    }
}

// Stand-in for the Facebook SDK class of this name: the "server" is a JSON graph file on this
// machine (see Request.java). Not the SDK itself; only what the app calls.
package com.facebook;

public enum SessionState {
    CREATED,
    CREATED_TOKEN_LOADED,
    OPENING,
    OPENED,
    OPENED_TOKEN_UPDATED,
    CLOSED_LOGIN_FAILED,
    CLOSED
}

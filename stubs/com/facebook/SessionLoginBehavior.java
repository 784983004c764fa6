// Stand-in for the Facebook SDK class of this name: the "server" is a JSON graph file on this
// machine (see Request.java). The login behaviour is accepted and ignored.
package com.facebook;

public enum SessionLoginBehavior {
    SSO_WITH_FALLBACK
}

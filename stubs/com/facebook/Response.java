// Stand-in for the Facebook SDK class of this name: the "server" is a JSON graph file on this
// machine (see Request.java). A response has either a graph object or an error.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
    private final GraphObject graphObject;
    private final FacebookRequestError error;

    Response(GraphObject graphObject, FacebookRequestError error) {
        this.graphObject = graphObject;
        this.error = error;
    }

    /** The answer, or null when the request failed. */
    public GraphObject getGraphObject() {
        return graphObject;
    }

    /** Null when the request succeeded. */
    public FacebookRequestError getError() {
        return error;
    }

}

// Stand-in for the Facebook SDK interface of this name: the "server" is a JSON graph file on this
// machine (see com/facebook/Request.java). The user is the graph file's "me" object.
package com.facebook.model;

public interface GraphUser extends GraphObject {
    String getId();

    String getName();
}

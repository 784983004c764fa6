// Stand-in for the Facebook SDK interface of this name: the "server" is a JSON graph file on this
// machine (see com/facebook/Request.java). A graph object wraps a JSONObject.
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
    JSONObject getInnerJSONObject();

    final class Factory {
        private Factory() {
        }

        public static GraphObject create(final JSONObject json) {
            return new GraphObject() {
                @Override
                public JSONObject getInnerJSONObject() {
                    return json;
                }
            };
        }
    }
}

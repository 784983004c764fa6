// Stand-in for the Facebook SDK class of this name: the "server" is a JSON graph file on this
// machine, not the network.
//
// Graph file: the path in system property "sosnotes.facebook.graph", by default
// ${java.io.tmpdir}/sosnotes-facebook.json. It is one JSON object whose keys are graph paths
// (without a leading "/") and whose values are what a GET of that path answers:
//
//   {
//     "me":        {"id": "1", "name": "Ann"},
//     "1/groups":  {"data": [{"id": "10", "name": "Group"}]},
//     "1/feed":    {"data": []},
//     "10/feed":   {"data": []}
//   }
//
// - Sign-in (Session.openForPublish) succeeds only when "me" holds an object.
// - executeMeRequestAsync answers "me" as a GraphUser (getId, getName).
// - executeGraphPathRequestAsync answers the object stored under the path ("<id>/groups" etc.).
// - executePostRequestAsync to a path whose object has a "data" array ("<id>/feed") appends the
//   posted fields to that array, rewrites the file and answers {"id": "<owner>_<n>"}, where
//   <owner> is the path before its last "/" and n the array's new length.
// - A closed session, a path absent from the file (a missing file counts as {}), or a post to a
//   path without a "data" array gives a Response with a FacebookRequestError and no graph object.
// The file is read and written on a background thread; callbacks run on the main looper.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Request {
    private static final String GRAPH_FILE_PROPERTY = "sosnotes.facebook.graph";

    private static final Object LOCK = new Object();

    private Request() {
    }

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public static void executeMeRequestAsync(final Session session, final GraphUserCallback callback) {
        run(session, new Job() {
            @Override
            public Response work() throws Exception {
                return new Response(new User(stored("me")), null);
            }
        }, new Callback() {
            @Override
            public void onCompleted(Response response) {
                if (callback != null) {
                    callback.onCompleted((GraphUser) response.getGraphObject(), response);
                }
            }
        });
    }

    public static void executeGraphPathRequestAsync(Session session, final String graphPath, Callback callback) {
        run(session, new Job() {
            @Override
            public Response work() throws Exception {
                return new Response(GraphObject.Factory.create(stored(graphPath)), null);
            }
        }, callback);
    }

    public static void executePostRequestAsync(Session session, final String graphPath,
                                               final GraphObject graphObject, Callback callback) {
        run(session, new Job() {
            @Override
            public Response work() throws Exception {
                String path = normalize(graphPath);
                JSONObject posted = graphObject == null ? new JSONObject()
                        : new JSONObject(graphObject.getInnerJSONObject().toString());
                synchronized (LOCK) {
                    JSONObject graph = readGraph();
                    JSONObject target = graph.optJSONObject(path);
                    JSONArray data = target == null ? null : target.optJSONArray("data");
                    if (data == null) {
                        throw new Exception("cannot post to " + path);
                    }
                    data.put(posted);
                    writeGraph(graph);
                    int slash = path.lastIndexOf('/');
                    String owner = slash < 0 ? path : path.substring(0, slash);
                    JSONObject answer = new JSONObject();
                    answer.put("id", owner + "_" + data.length());
                    return new Response(GraphObject.Factory.create(answer), null);
                }
            }
        }, callback);
    }

    private interface Job {
        Response work() throws Exception;
    }

    /** Runs the job off the UI thread and delivers its response on the main looper. */
    private static void run(Session session, final Job job, final Callback callback) {
        final boolean opened = session != null && session.isOpened();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response;
                if (!opened) {
                    response = new Response(null, new FacebookRequestError("session is not opened"));
                } else {
                    try {
                        response = job.work();
                    } catch (Exception e) {
                        response = new Response(null, new FacebookRequestError(String.valueOf(e.getMessage())));
                    }
                }
                final Response result = response;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onCompleted(result);
                        }
                    }
                });
            }
        }, "facebook-graph-file").start();
    }

    private static String normalize(String graphPath) {
        String path = graphPath == null ? "" : graphPath;
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return path;
    }

    /** A copy of the object stored under the path. */
    private static JSONObject stored(String graphPath) throws Exception {
        String path = normalize(graphPath);
        JSONObject value = readGraph().optJSONObject(path);
        if (value == null) {
            throw new Exception("unknown path: " + path);
        }
        return new JSONObject(value.toString());
    }

    static File graphFile() {
        String name = System.getProperty(GRAPH_FILE_PROPERTY);
        if (name == null || name.isEmpty()) {
            return new File(System.getProperty("java.io.tmpdir"), "sosnotes-facebook.json");
        }
        return new File(name);
    }

    /** The whole graph; a missing file reads as an empty graph. */
    static JSONObject readGraph() throws IOException, JSONException {
        synchronized (LOCK) {
            File file = graphFile();
            if (!file.exists()) {
                return new JSONObject();
            }
            InputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    bytes.write(buffer, 0, n);
                }
                String text = bytes.toString("UTF-8").trim();
                return text.isEmpty() ? new JSONObject() : new JSONObject(text);
            } finally {
                in.close();
            }
        }
    }

    private static void writeGraph(JSONObject graph) throws IOException, JSONException {
        synchronized (LOCK) {
            OutputStream out = new FileOutputStream(graphFile());
            try {
                out.write(graph.toString(2).getBytes("UTF-8"));
            } finally {
                out.close();
            }
        }
    }

    /** The "me" object seen as a user. */
    private static final class User implements GraphUser {
        private final JSONObject json;

        User(JSONObject json) {
            this.json = json;
        }

        @Override
        public JSONObject getInnerJSONObject() {
            return json;
        }

        @Override
        public String getId() {
            return json.optString("id", null);
        }

        @Override
        public String getName() {
            return json.optString("name", null);
        }
    }
}

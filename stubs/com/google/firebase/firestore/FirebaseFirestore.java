// Stand-in for Cloud Firestore written for this project: one in-process document store per process.
// Documents live in memory under their full path ("user/<uid>", "user/<uid>/openData/openData", ...);
// writes are applied at once, and every Task (the real play-services-tasks Task) completes later on the
// main looper, so listeners fire as with the real SDK.
// The server's base documents (settings, the shared user lists, streams) come from firestore-seed.json.
// Test hook: FirebaseFirestore.reset() (static) deletes every document and loads the seed again.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    private final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();

    private FirebaseFirestore() {
        seed();
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    /** Deletes all data of the process-wide store (for tests). */
    public static void reset() {
        synchronized (INSTANCE) {
            INSTANCE.documents.clear();
            INSTANCE.seed();
        }
    }

    private void seed() {
        try (java.io.InputStream in = FirebaseFirestore.class.getResourceAsStream("/firestore-seed.json")) {
            org.json.JSONObject all = new org.json.JSONObject(new String(in.readAllBytes(), "UTF-8"));
            for (java.util.Iterator<String> it = all.keys(); it.hasNext(); ) {
                String path = it.next();
                documents.put(path, (Map<String, Object>) fromJson(all.get(path)));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Object fromJson(Object value) throws org.json.JSONException {
        if (value instanceof org.json.JSONObject) {
            org.json.JSONObject o = (org.json.JSONObject) value;
            Map<String, Object> map = new HashMap<>();
            for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, fromJson(o.get(key)));
            }
            return map;
        }
        if (value instanceof org.json.JSONArray) {
            org.json.JSONArray a = (org.json.JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) list.add(fromJson(a.get(i)));
            return list;
        }
        if (value instanceof Integer) return ((Integer) value).longValue();
        return value;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    /** A task completed on the main looper with the result, or failed with error if not null. */
    static <T> Task<T> complete(final T result, final Exception error) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error == null) source.setResult(result);
            else source.setException(error);
        });
        return source.getTask();
    }

    @SuppressWarnings("unchecked")
    synchronized Map<String, Object> read(String path) {
        Map<String, Object> doc = documents.get(path);
        return doc == null ? null : (Map<String, Object>) Values.copy(doc);
    }

    /** The documents directly inside a collection, by id. */
    @SuppressWarnings("unchecked")
    synchronized Map<String, Map<String, Object>> list(String collectionPath) {
        Map<String, Map<String, Object>> out = new TreeMap<>();
        for (Map.Entry<String, Map<String, Object>> e : documents.subMap(collectionPath + "/", collectionPath + "0").entrySet()) {
            String id = e.getKey().substring(collectionPath.length() + 1);
            if (id.indexOf('/') < 0) out.put(id, (Map<String, Object>) Values.copy(e.getValue()));
        }
        return out;
    }

    synchronized void put(String path, Map<String, Object> data) {
        documents.put(path, data);
    }

    synchronized void remove(String path) {
        documents.remove(path);
    }

    /** Applies an update of dotted field paths; false (and no change) if the document does not exist. */
    @SuppressWarnings("unchecked")
    synchronized boolean update(String path, List<String[]> fields, List<Object> values) {
        Map<String, Object> doc = documents.get(path);
        if (doc == null) return false;
        doc = (Map<String, Object>) Values.copy(doc);
        for (int i = 0; i < fields.size(); i++) {
            String[] parts = fields.get(i);
            Map<String, Object> m = doc;
            for (int j = 0; j < parts.length - 1; j++) {
                Object next = m.get(parts[j]);
                if (!(next instanceof Map)) {
                    next = new HashMap<String, Object>();
                    m.put(parts[j], next);
                }
                m = (Map<String, Object>) next;
            }
            String last = parts[parts.length - 1];
            m.put(last, Values.encode(values.get(i), m.get(last)));
        }
        documents.put(path, doc);
        return true;
    }

    static List<String[]> parseFields(Iterable<String> fields) {
        List<String[]> out = new ArrayList<>();
        for (String f : fields) out.add(Values.parsePath(f));
        return out;
    }
}

// Stand-in for Firebase Realtime Database: one in-process JSON tree; listeners fire on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    /** Firebase key order: 32-bit integer keys first, numerically; then the rest as strings. */
    static final Comparator<String> KEYS = (a, b) -> {
        Integer ia = intKey(a), ib = intKey(b);
        if (ia != null && ib != null) return ia.equals(ib) ? a.compareTo(b) : ia.compareTo(ib);
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    };

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    private final Random random = new Random();
    private final int[] lastRandom = new int[12];
    private long lastPushTime;
    private Object root;

    private static final class Registration {
        Query query;
        ValueEventListener listener;
        boolean fired;
        Object last;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    /** Tests: drops the whole tree and every listener. */
    public static synchronized void resetForTests() {
        instance = null;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, join("", path));
    }

    static String join(String base, String sub) {
        StringBuilder sb = new StringBuilder(base);
        for (String seg : sub.split("/")) {
            if (seg.isEmpty()) continue;
            if (sb.length() > 0) sb.append('/');
            sb.append(seg);
        }
        return sb.toString();
    }

    private static Integer intKey(String k) {
        if (!k.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        long v = Long.parseLong(k);
        return v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE ? (int) v : null;
    }

    private static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    synchronized Object read(String path) {
        Object node = root;
        for (String seg : segments(path)) {
            if (!(node instanceof TreeMap)) return null;
            node = ((TreeMap<?, ?>) node).get(seg);
        }
        return Mapper.copy(node);
    }

    Task<Void> write(String path, Object value) {
        synchronized (this) {
            root = put(root, segments(path), 0, value);
        }
        for (Registration r : snapshotRegistrations()) deliver(r);
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        // The write task completes on the next main-loop turn, whereas Firebase completes it only
        // once the server has committed the write.
        main.post(() -> done.setResult(null));
        return done.getTask();
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] segs, int i, Object value) {
        if (i == segs.length) return value;
        TreeMap<String, Object> map = node instanceof TreeMap ? (TreeMap<String, Object>) node : new TreeMap<>(KEYS);
        Object child = put(map.get(segs[i]), segs, i + 1, value);
        if (child == null) map.remove(segs[i]);
        else map.put(segs[i], child);
        return map.isEmpty() ? null : map;
    }

    synchronized String nextPushId() {
        long now = System.currentTimeMillis();
        boolean sameMs = now == lastPushTime;
        lastPushTime = now;
        char[] id = new char[20];
        for (int i = 7; i >= 0; i--) {
            id[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        if (!sameMs) {
            for (int i = 0; i < 12; i++) lastRandom[i] = random.nextInt(64);
        } else {
            int i = 11;
            while (i >= 0 && lastRandom[i] == 63) lastRandom[i--] = 0;
            if (i >= 0) lastRandom[i]++;
        }
        for (int i = 0; i < 12; i++) id[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        return new String(id);
    }

    void listen(Query query, ValueEventListener listener) {
        Registration r = new Registration();
        r.query = query;
        r.listener = listener;
        synchronized (this) {
            registrations.add(r);
        }
        deliver(r);
    }

    synchronized void unlisten(String path, ValueEventListener listener) {
        registrations.removeIf(r -> r.listener == listener && r.query.path.equals(path));
    }

    private synchronized List<Registration> snapshotRegistrations() {
        return new ArrayList<>(registrations);
    }

    /**
     * This method only ever calls onDataChange, since no security rules deny a read here; Firebase
     * calls onCancelled when a read is denied.
     */
    private void deliver(Registration r) {
        Object value = read(r.query.path);
        synchronized (this) {
            if (r.fired && Objects.equals(value, r.last)) return;
            r.fired = true;
            r.last = value;
        }
        DataSnapshot snapshot = new DataSnapshot(new DatabaseReference(this, r.query.path), value, r.query.orderBy);
        main.post(() -> {
            if (snapshotRegistrations().contains(r)) r.listener.onDataChange(snapshot);
        });
    }
}

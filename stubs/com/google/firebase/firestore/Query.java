// Stand-in for Cloud Firestore's Query, written for this project (see FirebaseFirestore): filters, order,
// cursor and limit are evaluated over the documents stored in the collection when get() is called.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore firestore;
    final String path;
    private final List<Object[]> filters = new ArrayList<>();  // {field, op, value}
    private final List<Object[]> orders = new ArrayList<>();   // {field, Direction}
    private long limit = -1;
    private DocumentSnapshot cursor;

    Query(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(firestore, path);
        q.filters.addAll(filters);
        q.orders.addAll(orders);
        q.limit = limit;
        q.cursor = cursor;
        return q;
    }

    private Query where(String field, String op, Object value) {
        Query q = copy();
        q.filters.add(new Object[]{field, op, Values.encode(value, null)});
        return q;
    }

    public Query whereEqualTo(String field, Object value) {
        return where(field, "==", value);
    }

    public Query whereGreaterThan(String field, Object value) {
        return where(field, ">", value);
    }

    public Query orderBy(String field, Direction direction) {
        Query q = copy();
        q.orders.add(new Object[]{field, direction});
        return q;
    }

    public Query limit(long limit) {
        Query q = copy();
        // This stub accepts any long, and a negative value turns the limit off in get(); the real
        // SDK throws an IllegalArgumentException for a limit that is not positive.
        q.limit = limit;
        return q;
    }

    public Query startAfter(DocumentSnapshot snapshot) {
        Query q = copy();
        q.cursor = snapshot;
        return q;
    }

    private static boolean matches(DocumentSnapshot doc, Object[] filter) {
        Object v = Values.lookup(doc.data, (String) filter[0]);
        if (v == Values.MISSING) return false;
        if (filter[1].equals("==")) return Values.equal(v, filter[2]);
        return Values.sameType(v, filter[2]) && Values.compare(v, filter[2]) > 0;
    }

    /** Explicit orderBy clauses; with none, a range filter's field orders the results (as in Firestore). */
    private List<Object[]> effectiveOrders() {
        if (!orders.isEmpty()) return orders;
        List<Object[]> out = new ArrayList<>();
        for (Object[] f : filters) {
            if (!f[1].equals("==")) {
                out.add(new Object[]{f[0], Direction.ASCENDING});
                break;
            }
        }
        return out;
    }

    public Task<QuerySnapshot> get() {
        final List<Object[]> order = effectiveOrders();
        Comparator<DocumentSnapshot> comparator = (a, b) -> {
            for (Object[] o : order) {
                int c = Values.compare(a.get((String) o[0]), b.get((String) o[0]));
                if (c != 0) return o[1] == Direction.DESCENDING ? -c : c;
            }
            int c = a.getId().compareTo(b.getId());
            return !order.isEmpty() && order.get(order.size() - 1)[1] == Direction.DESCENDING ? -c : c;
        };
        List<QueryDocumentSnapshot> docs = new ArrayList<>();
        outer:
        for (Map.Entry<String, Map<String, Object>> e : firestore.list(path).entrySet()) {
            QueryDocumentSnapshot doc = new QueryDocumentSnapshot(new DocumentReference(firestore, path + "/" + e.getKey()), e.getValue());
            for (Object[] f : filters) if (!matches(doc, f)) continue outer;
            for (Object[] o : order) if (Values.lookup(doc.data, (String) o[0]) == Values.MISSING) continue outer;
            if (cursor != null && comparator.compare(doc, cursor) <= 0) continue;
            docs.add(doc);
        }
        Collections.sort(docs, comparator);
        if (limit >= 0 && docs.size() > limit) docs = new ArrayList<>(docs.subList(0, (int) limit));
        return FirebaseFirestore.complete(new QuerySnapshot(docs), null);
    }
}

// Stand-in for Cloud Firestore's FieldValue, written for this project: sentinels that the in-process
// store applies to the current field value when a set/update is written.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class FieldValue {
    FieldValue() {
    }

    /** The new stored value, given the value currently stored at that field (null if none). */
    abstract Object apply(Object current);

    public static FieldValue serverTimestamp() {
        return new FieldValue() {
            @Override
            Object apply(Object current) {
                return Timestamp.now();
            }
        };
    }

    public static FieldValue arrayUnion(Object... elements) {
        final List<Object> add = Values.encodeList(Arrays.asList(elements));
        return new FieldValue() {
            @Override
            Object apply(Object current) {
                List<Object> result = current instanceof List ? new ArrayList<>((List<?>) current) : new ArrayList<>();
                for (Object e : add) {
                    if (!Values.containsEqual(result, e)) result.add(e);
                }
                return result;
            }
        };
    }

    public static FieldValue arrayRemove(Object... elements) {
        final List<Object> remove = Values.encodeList(Arrays.asList(elements));
        return new FieldValue() {
            @Override
            Object apply(Object current) {
                List<Object> result = new ArrayList<>();
                if (current instanceof List) {
                    for (Object e : (List<?>) current) {
                        if (!Values.containsEqual(remove, e)) result.add(e);
                    }
                }
                return result;
            }
        };
    }
}

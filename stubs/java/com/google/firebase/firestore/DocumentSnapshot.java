// Stand-in for Firebase Firestore's DocumentSnapshot (firebase-firestore is not served): the parsed fields of one
// JSON document as plain Java values (Map, List, String, Boolean, Long, Double).
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {

    private final DocumentReference reference;
    private final Map<String, Object> data;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return reference.id;
    }

    public DocumentReference getReference() {
        return reference;
    }

    /** The value at the path through nested maps, or null when the document or any segment is missing. */
    public Object get(FieldPath fieldPath) {
        Object value = data;
        for (String segment : fieldPath.segments) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(segment);
        }
        return value;
    }

    /** A dot-separated field path, as Firestore reads it. */
    public Object get(String field) {
        return get(FieldPath.of(field.split("\\.")));
    }

    public Long getLong(String field) {
        Number value = (Number) get(field);
        return value == null ? null : value.longValue();
    }
}

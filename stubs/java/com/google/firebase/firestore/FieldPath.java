// Stand-in for Firebase Firestore's FieldPath (firebase-firestore is not served): field names leading into a document.
package com.google.firebase.firestore;

public class FieldPath {

    final String[] segments;

    private FieldPath(String[] segments) {
        this.segments = segments;
    }

    public static FieldPath of(String... fieldNames) {
        return new FieldPath(fieldNames.clone());
    }
}

// Stand-in for Firebase Firestore's CollectionReference (firebase-firestore is not served): a folder of JSON documents.
package com.google.firebase.firestore;

public class CollectionReference {

    private final String path;

    CollectionReference(String path) {
        this.path = path;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(path, documentPath);
    }
}

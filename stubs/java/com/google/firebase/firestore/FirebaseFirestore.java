// Stand-in for Firebase Firestore's FirebaseFirestore (firebase-firestore is not served): a document store
// reading <dir>/<collection>/<document>.json, dir = system property firestore.stub.dir (default stubs/data/firestore).
package com.google.firebase.firestore;

import java.io.File;

public class FirebaseFirestore {

    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }

    /** The file holding the document at "collection/doc", read from the folder the setting names now. */
    static File documentFile(String path) {
        return new File(System.getProperty("firestore.stub.dir", "stubs/data/firestore"), path + ".json");
    }
}

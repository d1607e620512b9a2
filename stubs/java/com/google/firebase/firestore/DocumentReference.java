// Stand-in for Firebase Firestore's DocumentReference (firebase-firestore is not served): get() parses
// <dir>/<collection>/<document>.json with Gson; integers come back as Long, decimals as Double, like Firestore.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import java.io.File;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

public class DocumentReference {

    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    private final String collection;
    final String id;

    DocumentReference(String collection, String id) {
        this.collection = collection;
        this.id = id;
    }

    public String getPath() {
        return collection + "/" + id;
    }

    /** A missing file gives a snapshot that does not exist; an unreadable one fails the task. */
    public Task<DocumentSnapshot> get() {
        File file = FirebaseFirestore.documentFile(getPath());
        if (!file.isFile()) {
            return Tasks.forResult(new DocumentSnapshot(this, null));
        }
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            Map<String, Object> data = GSON.fromJson(reader, Map.class);
            return Tasks.forResult(new DocumentSnapshot(this, data));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}

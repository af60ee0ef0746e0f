// Stand-in for Firestore's DocumentReference: reads and writes one document of the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collection, String id) {
        this.firestore = firestore;
        this.collection = collection;
        this.id = id;
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(id, firestore.read(collection, id)));
    }

    /** Writes a map or an object's fields; with SetOptions.merge() the fields join the stored ones. */
    public Task<Void> set(Object data, SetOptions options) {
        try {
            firestore.write(collection, id, data, options.merge);
            return Tasks.forResult(null);
        } catch (RuntimeException e) {
            // Bad data gives a failed task here, while Firestore throws IllegalArgumentException
            // from set itself.
            return Tasks.forException(e);
        }
    }
}

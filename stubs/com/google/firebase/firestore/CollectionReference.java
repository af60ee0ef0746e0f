// Stand-in for Firestore's CollectionReference: a query over one in-memory collection that also names its documents.
package com.google.firebase.firestore;

import java.util.ArrayList;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String collectionPath) {
        super(firestore, collectionPath, new ArrayList<>(), new ArrayList<>());
    }

    public DocumentReference document(String documentPath) {
        // Taken as a plain id here, while Firestore also accepts slashed paths into
        // subcollections.
        return new DocumentReference(firestore, collection, documentPath);
    }
}

// Stand-in for Firestore's QueryDocumentSnapshot: a document a query found, so it always exists.
package com.google.firebase.firestore;

import java.util.HashMap;

public class QueryDocumentSnapshot extends DocumentSnapshot {

    QueryDocumentSnapshot(String id, HashMap<String, Object> data) {
        super(id, data);
    }
}

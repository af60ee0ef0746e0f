// Stand-in for Firestore's Query: equality filters and ordering run over the in-memory collection.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {

    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore firestore;
    final String collection;
    private final List<Object[]> filters;
    private final List<Object[]> orders;

    Query(FirebaseFirestore firestore, String collection, List<Object[]> filters, List<Object[]> orders) {
        this.firestore = firestore;
        this.collection = collection;
        this.filters = filters;
        this.orders = orders;
    }

    public Query whereEqualTo(String field, Object value) {
        List<Object[]> more = new ArrayList<>(filters);
        more.add(new Object[] {field, FirebaseFirestore.toStored(value)});
        return new Query(firestore, collection, more, orders);
    }

    public Query orderBy(String field, Direction direction) {
        List<Object[]> more = new ArrayList<>(orders);
        more.add(new Object[] {field, direction});
        return new Query(firestore, collection, filters, more);
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> found = new ArrayList<>();
        for (QueryDocumentSnapshot doc : firestore.documents(collection)) {
            if (matches(doc.fields())) found.add(doc);
        }
        // Each orderBy sorts in its own direction; ties fall back to the ids, in the last direction given.
        Comparator<QueryDocumentSnapshot> order = Comparator.comparing(QueryDocumentSnapshot::getId);
        if (!orders.isEmpty() && orders.get(orders.size() - 1)[1] == Direction.DESCENDING) order = order.reversed();
        for (int i = orders.size() - 1; i >= 0; i--) {
            String field = (String) orders.get(i)[0];
            Comparator<QueryDocumentSnapshot> byField = (a, b) -> compare(a.fields().get(field), b.fields().get(field));
            order = (orders.get(i)[1] == Direction.DESCENDING ? byField.reversed() : byField).thenComparing(order);
        }
        found.sort(order);
        return Tasks.forResult(new QuerySnapshot(found));
    }

    /** A document needs every filtered value to be equal and every ordered field to be present. */
    private boolean matches(Map<String, Object> fields) {
        for (Object[] filter : filters) {
            if (!fields.containsKey((String) filter[0]) || !same(fields.get((String) filter[0]), filter[1])) return false;
        }
        for (Object[] order : orders) {
            if (!fields.containsKey((String) order[0])) return false;
        }
        return true;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        return Objects.equals(a, b);
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof String) return 3;
        // Lists and maps share one rank and compare as equal, so they tie and fall back to the id,
        // while Firestore orders arrays before maps and compares them element by element.
        return 4;
    }

    private static int compare(Object a, Object b) {
        int byRank = Integer.compare(rank(a), rank(b));
        if (byRank != 0) return byRank;
        if (a instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        // Compares UTF-16 code units here, while Firestore sorts strings by their UTF-8 bytes, so
        // a character above U+FFFF sorts before U+FFFD here but after it in Firestore.
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }
}

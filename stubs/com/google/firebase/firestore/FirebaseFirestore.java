// Stand-in for Firebase Firestore: a small in-memory document store, seeded from firestore-seed.json on the class path.
package com.google.firebase.firestore;

import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    /** Collection name -> document id -> fields. */
    private final Map<String, TreeMap<String, HashMap<String, Object>>> collections = new HashMap<>();
    private FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().build();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
            instance.seed();
        }
        return instance;
    }

    public FirebaseFirestoreSettings getFirestoreSettings() {
        return settings;
    }

    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        // Accepted at any time here, while Firestore throws IllegalStateException once the
        // instance has started.
        this.settings = settings;
    }

    public CollectionReference collection(String collectionPath) {
        // Any string is taken as a collection name here, while Firestore throws
        // IllegalArgumentException for a path with an even number of segments.
        return new CollectionReference(this, collectionPath);
    }

    @SuppressWarnings("unchecked")
    private void seed() {
        InputStream in = FirebaseFirestore.class.getClassLoader().getResourceAsStream("firestore-seed.json");
        if (in == null) return;
        Map<String, Object> json = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                .fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Map.class);
        for (Map.Entry<String, Object> collection : json.entrySet()) {
            for (Map.Entry<String, Object> doc : ((Map<String, Object>) collection.getValue()).entrySet()) {
                write(collection.getKey(), doc.getKey(), doc.getValue(), false);
            }
        }
    }

    synchronized HashMap<String, Object> read(String collection, String id) {
        TreeMap<String, HashMap<String, Object>> docs = collections.get(collection);
        HashMap<String, Object> data = docs == null ? null : docs.get(id);
        return data == null ? null : copy(data);
    }

    @SuppressWarnings("unchecked")
    synchronized void write(String collection, String id, Object data, boolean merge) {
        HashMap<String, Object> fields = (HashMap<String, Object>) toStored(data);
        TreeMap<String, HashMap<String, Object>> docs = collections.computeIfAbsent(collection, k -> new TreeMap<>());
        HashMap<String, Object> old = docs.get(id);
        if (merge && old != null) mergeInto(old, fields);
        else docs.put(id, fields);
    }

    synchronized List<QueryDocumentSnapshot> documents(String collection) {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        TreeMap<String, HashMap<String, Object>> docs = collections.get(collection);
        if (docs != null) {
            for (Map.Entry<String, HashMap<String, Object>> doc : docs.entrySet()) {
                result.add(new QueryDocumentSnapshot(doc.getKey(), copy(doc.getValue())));
            }
        }
        return result;
    }

    /** Nested maps are merged field by field; any other value replaces the old one. */
    @SuppressWarnings("unchecked")
    private static void mergeInto(HashMap<String, Object> target, HashMap<String, Object> source) {
        for (Map.Entry<String, Object> e : source.entrySet()) {
            Object old = target.get(e.getKey());
            if (old instanceof HashMap && e.getValue() instanceof HashMap) {
                mergeInto((HashMap<String, Object>) old, (HashMap<String, Object>) e.getValue());
            } else {
                target.put(e.getKey(), e.getValue());
            }
        }
    }

    /** Turns what the app writes into stored values: whole numbers as Long, maps as HashMap, objects by their fields. */
    static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Double || value instanceof Float) return ((Number) value).doubleValue();
        // Other numbers are truncated to long, so a BigDecimal 2.5 is stored as 2, where Firestore
        // rejects BigDecimal.
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof Enum) return ((Enum<?>) value).name();
        if (value instanceof Map) {
            HashMap<String, Object> map = new HashMap<>();
            // Keys of any type become strings, so a key 1 is stored as "1", while Firestore
            // rejects maps whose keys are not strings.
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) map.put(String.valueOf(e.getKey()), toStored(e.getValue()));
            return map;
        }
        if (value instanceof Collection) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) list.add(toStored(item));
            return list;
        }
        // Objects are read by their declared fields, private ones too, and an int array becomes an
        // empty map, while Firestore uses public getters and fields and rejects arrays.
        HashMap<String, Object> map = new HashMap<>();
        for (Class<?> c = value.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers()) || f.isSynthetic()) continue;
                try {
                    f.setAccessible(true);
                    map.putIfAbsent(f.getName(), toStored(f.get(value)));
                } catch (IllegalAccessException e) {
                    throw new IllegalArgumentException("Could not read field " + f.getName(), e);
                }
            }
        }
        return map;
    }

    /** Deep copy of stored maps and lists, so readers never change the store. */
    @SuppressWarnings("unchecked")
    static <T> T copy(T value) {
        if (value instanceof Map) {
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) map.put(e.getKey(), copy(e.getValue()));
            return (T) map;
        }
        if (value instanceof List) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object item : (List<Object>) value) list.add(copy(item));
            return (T) list;
        }
        return value;
    }
}

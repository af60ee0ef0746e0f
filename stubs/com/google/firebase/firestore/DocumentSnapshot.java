// Stand-in for Firestore's DocumentSnapshot: one document's fields as read, and their mapping onto a model class.
package com.google.firebase.firestore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocumentSnapshot {

    private final String id;
    private final HashMap<String, Object> data;

    DocumentSnapshot(String id, HashMap<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    HashMap<String, Object> fields() {
        return data;
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return data != null;
    }

    /** A copy of the fields, or null when the document does not exist. */
    public Map<String, Object> getData() {
        return FirebaseFirestore.copy(data);
    }

    /** Builds the class with its no-argument constructor and sets each field named like a stored field. */
    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : map(data, valueType);
    }

    private static <T> T map(Map<String, Object> fields, Class<T> type) {
        T object;
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            object = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object. Class " + type.getName() + " does not define a no-argument constructor", e);
        }
        for (Map.Entry<String, Object> entry : fields.entrySet()) {
            Field field = findField(type, entry.getKey());
            // Unknown stored fields are skipped silently here, while Firestore logs a warning
            // unless the class has @IgnoreExtraProperties.
            if (field == null) continue;
            Object value = convert(FirebaseFirestore.copy(entry.getValue()), field);
            if (value == null && field.getType().isPrimitive()) continue;
            try {
                field.setAccessible(true);
                // Fields are set directly, private ones too, bypassing setters and @PropertyName,
                // while Firestore's mapper writes through public setters and fields and honours
                // @PropertyName.
                field.set(object, value);
            } catch (IllegalAccessException e) {
                throw new RuntimeException("Could not set field " + field.getName(), e);
            }
        }
        return object;
    }

    private static Field findField(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                if (!Modifier.isStatic(field.getModifiers())) return field;
            } catch (NoSuchFieldException ignored) {
                // looked up in the superclass next
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Object convert(Object value, Field field) {
        Class<?> type = field.getType();
        if (value == null) return null;
        if (value instanceof Number) {
            Number number = (Number) value;
            // Narrowing just truncates: a stored 3000000000 becomes -1294967296 in an int field,
            // where Firestore throws for values outside the 32-bit range.
            if (type == int.class || type == Integer.class) return number.intValue();
            if (type == long.class || type == Long.class) return number.longValue();
            if (type == double.class || type == Double.class) return number.doubleValue();
            if (type == float.class || type == Float.class) return number.floatValue();
        }
        if (type == boolean.class && value instanceof Boolean) return value;
        if (type.isInstance(value)) return value;
        if (value instanceof Map && !Map.class.isAssignableFrom(type) && !List.class.isAssignableFrom(type)) {
            return map((Map<String, Object>) value, type);
        }
        throw new RuntimeException("Failed to convert value of type " + value.getClass().getName() + " to "
                + type.getSimpleName() + " (found in field '" + field.getName() + "')");
    }
}

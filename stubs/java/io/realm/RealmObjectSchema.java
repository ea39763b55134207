// Stand-in for Realm Java's io.realm.RealmObjectSchema (see Realm.java).
package io.realm;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** One class of a schema: its fields, each with its Java type or the class it links to. */
public class RealmObjectSchema {
    private final String className;
    private final Map<String, Object> fields = new LinkedHashMap<>();

    RealmObjectSchema(String className) {
        this.className = className;
    }

    /**
     * Any type is accepted here, whereas real Realm rejects a class it cannot store.
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        return add(fieldName, fieldType);
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        return add(fieldName, objectSchema);
    }

    public synchronized Set<String> getFieldNames() {
        return new LinkedHashSet<>(fields.keySet());
    }

    private synchronized RealmObjectSchema add(String fieldName, Object type) {
        if (fields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
        fields.put(fieldName, type);
        return this;
    }
}

// Stand-in for Realm Java's io.realm.RealmSchema (see Realm.java).
package io.realm;

import java.util.HashMap;
import java.util.Map;

/** The classes of a store by name: each model class is added the first time the store meets it. */
public class RealmSchema {
    private final Map<String, RealmObjectSchema> classes = new HashMap<>();

    /** The class of that name, or null. */
    public synchronized RealmObjectSchema get(String className) {
        return classes.get(className);
    }

    public synchronized RealmObjectSchema create(String className) {
        if (classes.containsKey(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        RealmObjectSchema classSchema = new RealmObjectSchema(className);
        classes.put(className, classSchema);
        return classSchema;
    }
}

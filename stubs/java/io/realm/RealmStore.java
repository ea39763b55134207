// Part of the Realm stand-in (see Realm.java): the in-memory store behind one configuration.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The objects of one configuration, by model class. Reads and changes hold this object's monitor; a
 * write transaction also holds the write lock, so one thread writes at a time. Every change bumps the
 * version, which is how live results know to evaluate again.
 */
final class RealmStore {
    private static final Map<String, RealmStore> OPEN = new HashMap<>();
    private static final Map<Class<?>, Map<String, Field>> FIELDS = new ConcurrentHashMap<>();

    private static final class Registration<T> {
        final T results;
        final RealmChangeListener<T> listener;
        final Handler handler;
        boolean pending;

        Registration(T results, RealmChangeListener<T> listener, Handler handler) {
            this.results = results;
            this.listener = listener;
            this.handler = handler;
        }
    }

    final RealmSchema schema = new RealmSchema();
    private final ReentrantLock writeLock = new ReentrantLock();
    private final Map<Class<?>, List<RealmObject>> objects = new HashMap<>();
    private final Map<Class<?>, Map<Object, RealmObject>> byPrimaryKey = new HashMap<>();
    private final List<Registration<?>> registrations = new ArrayList<>();
    private long schemaVersion;
    private long version;
    private boolean changedInWrite;

    /**
     * The store of the configuration's path, made empty at the configuration's schema version the
     * first time; a store kept at an older version is migrated first.
     */
    static RealmStore open(RealmConfiguration configuration) {
        synchronized (OPEN) {
            RealmStore store = OPEN.get(configuration.path);
            if (store == null) {
                store = new RealmStore();
                store.schemaVersion = configuration.schemaVersion;
                OPEN.put(configuration.path, store);
            } else if (store.schemaVersion > configuration.schemaVersion) {
                throw new IllegalArgumentException("Provided schema version " + configuration.schemaVersion
                        + " is less than last set version " + store.schemaVersion + ".");
            } else if (store.schemaVersion < configuration.schemaVersion) {
                if (configuration.migration == null) {
                    // Real Realm throws RealmMigrationNeededException in this case rather than
                    // IllegalStateException.
                    throw new IllegalStateException("Migration is required: schema version "
                            + store.schemaVersion + " to " + configuration.schemaVersion + ".");
                }
                // The migration only edits the schema object and stored objects keep their fields
                // and values, whereas a real migration changes the file's tables and rows.
                configuration.migration.migrate(new DynamicRealm(store), store.schemaVersion, configuration.schemaVersion);
                store.schemaVersion = configuration.schemaVersion;
            }
            return store;
        }
    }

    synchronized long version() {
        return version;
    }

    // ---- transactions and listeners ----

    void beginWrite() {
        if (writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        writeLock.lock();
    }

    void commitWrite() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changes cannot be committed outside a write transaction.");
        }
        boolean changed;
        synchronized (this) {
            changed = changedInWrite;
            changedInWrite = false;
        }
        writeLock.unlock();
        if (changed) {
            notifyListeners();
        }
    }

    private void checkInWrite() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    private void changed() {
        version++;
        changedInWrite = true;
    }

    synchronized <T> void addListener(T results, RealmChangeListener<T> listener) {
        Looper looper = Looper.myLooper();
        if (looper == null) {
            throw new IllegalStateException("Realm cannot be automatically updated on a thread without a looper.");
        }
        registrations.add(new Registration<>(results, listener, new Handler(looper)));
    }

    synchronized void removeListeners(Object results) {
        registrations.removeIf(registration -> registration.results == results);
    }

    /** Posts each listener once to its looper; commits made before it runs are told in that one call. */
    private synchronized void notifyListeners() {
        for (Registration<?> registration : registrations) {
            if (!registration.pending) {
                registration.pending = true;
                // Each registration is posted after any change to the data, even when its results
                // stayed the same, while real Realm calls a results listener only when that
                // collection changed.
                registration.handler.post(() -> deliver(registration));
            }
        }
    }

    private <T> void deliver(Registration<T> registration) {
        synchronized (this) {
            registration.pending = false;
            if (!registrations.contains(registration)) {
                return;
            }
        }
        registration.listener.onChange(registration.results);
    }

    // ---- objects ----

    @SuppressWarnings("unchecked")
    synchronized <E> List<E> all(Class<E> modelClass) {
        register(modelClass);
        List<RealmObject> stored = objects.get(modelClass);
        return stored == null ? new ArrayList<>() : new ArrayList<>((List<E>) stored);
    }

    /** Stores a copy of the object and of every unmanaged object it reaches (cycles included). */
    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> E copyToRealm(E object) {
        checkInWrite();
        E copy = (E) copy(object, new IdentityHashMap<>());
        changed();
        return copy;
    }

    private RealmObject copy(RealmObject source, Map<RealmObject, RealmObject> copies) {
        if (source.store == this) {
            return source;
        }
        RealmObject done = copies.get(source);
        if (done != null) {
            return done;
        }
        Class<? extends RealmObject> modelClass = source.getClass();
        register(modelClass);
        RealmObject target;
        try {
            target = modelClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(modelClass.getName() + " needs a constructor without arguments.", e);
        }
        copies.put(source, target);
        for (Field field : storedFields(modelClass)) {
            Object value = get(field, source);
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                Map<Object, RealmObject> keys = byPrimaryKey.computeIfAbsent(modelClass, k -> new HashMap<>());
                if (keys.putIfAbsent(value, target) != null) {
                    // Real Realm throws RealmPrimaryKeyConstraintException for a duplicate key,
                    // not IllegalArgumentException.
                    throw new IllegalArgumentException("Primary key value already exists: " + value
                            + " ('" + modelClass.getSimpleName() + "')");
                }
            }
            set(field, target, copyValue(value, copies));
        }
        // The copy's fields stay plain Java fields, so setting them needs no write transaction and
        // bumps no version, and live results and listeners miss the change; real managed objects
        // throw when set outside a transaction.
        target.store = this;
        objects.computeIfAbsent(modelClass, k -> new ArrayList<>()).add(target);
        return target;
    }

    private Object copyValue(Object value, Map<RealmObject, RealmObject> copies) {
        if (value instanceof RealmObject) {
            return copy((RealmObject) value, copies);
        }
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            list.store = this;
            for (Object element : (RealmList<?>) value) {
                list.add(copyValue(element, copies));
            }
            return list;
        }
        return value;
    }

    /** Deletes managed objects: links to them become null and lists drop them. */
    synchronized void delete(Collection<? extends RealmObject> doomed) {
        checkInWrite();
        Set<Object> gone = Collections.newSetFromMap(new IdentityHashMap<>());
        for (RealmObject object : doomed) {
            if (object.store == this) {
                gone.add(object);
            }
        }
        if (gone.isEmpty()) {
            return;
        }
        for (List<RealmObject> stored : objects.values()) {
            stored.removeIf(gone::contains);
        }
        for (Map<Object, RealmObject> keys : byPrimaryKey.values()) {
            keys.values().removeIf(gone::contains);
        }
        for (List<RealmObject> stored : objects.values()) {
            for (RealmObject object : stored) {
                for (Field field : storedFields(object.getClass())) {
                    Object value = get(field, object);
                    if (value instanceof RealmObject && gone.contains(value)) {
                        set(field, object, null);
                    } else if (value instanceof RealmList) {
                        ((RealmList<?>) value).removeIf(gone::contains);
                    }
                }
            }
        }
        // A deleted object keeps its field values and can still be read here, whereas real Realm
        // throws on reading a deleted object.
        for (Object object : gone) {
            ((RealmObject) object).store = null;
        }
        changed();
    }

    synchronized void deleteAll() {
        checkInWrite();
        List<RealmObject> everything = new ArrayList<>();
        objects.values().forEach(everything::addAll);
        delete(everything);
    }

    // ---- paths ----

    /** Every value reached from the object along the dotted path (lists and back-links fan out). */
    synchronized List<Object> values(Object object, String[] path) {
        List<Object> found = new ArrayList<>();
        collect(object, path, 0, found);
        return found;
    }

    private void collect(Object object, String[] path, int step, List<Object> found) {
        if (step == path.length) {
            found.add(object);
            return;
        }
        if (object == null) {
            return;
        }
        Field field = field(object.getClass(), path[step]);
        LinkingObjects backLink = field.getAnnotation(LinkingObjects.class);
        if (backLink == null) {
            Object value = get(field, object);
            if (value instanceof List) {
                for (Object element : (List<?>) value) {
                    collect(element, path, step + 1, found);
                }
            } else {
                collect(value, path, step + 1, found);
            }
            return;
        }
        Class<?> source = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
        Field link = field(source, backLink.value());
        for (RealmObject candidate : objects.getOrDefault(source, Collections.emptyList())) {
            Object value = get(link, candidate);
            if (value == object || (value instanceof List && ((List<?>) value).stream().anyMatch(e -> e == object))) {
                collect(candidate, path, step + 1, found);
            }
        }
    }

    // ---- model reflection ----

    private void register(Class<?> modelClass) {
        if (schema.get(modelClass.getSimpleName()) == null) {
            RealmObjectSchema classSchema = schema.create(modelClass.getSimpleName());
            for (Field field : storedFields(modelClass)) {
                classSchema.addField(field.getName(), field.getType());
            }
        }
    }

    /** The instance fields of a model by name, back-links included. */
    private static Map<String, Field> fields(Class<?> modelClass) {
        return FIELDS.computeIfAbsent(modelClass, c -> {
            Map<String, Field> fields = new LinkedHashMap<>();
            for (Class<?> k = c; k != null && k != RealmObject.class; k = k.getSuperclass()) {
                for (Field field : k.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                        field.setAccessible(true);
                        fields.putIfAbsent(field.getName(), field);
                    }
                }
            }
            return fields;
        });
    }

    /** The stored fields of a model: back-links and transient fields left out. */
    private static List<Field> storedFields(Class<?> modelClass) {
        List<Field> stored = new ArrayList<>();
        for (Field field : fields(modelClass).values()) {
            if (!Modifier.isTransient(field.getModifiers()) && !field.isAnnotationPresent(LinkingObjects.class)) {
                stored.add(field);
            }
        }
        return stored;
    }

    private static Field field(Class<?> modelClass, String name) {
        Field field = fields(modelClass).get(name);
        if (field == null) {
            throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '"
                    + modelClass.getSimpleName() + "'.");
        }
        return field;
    }

    private static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}

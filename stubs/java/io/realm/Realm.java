// Stand-in for the Realm Java database (io.realm, realm-android-library): the served library needs
// Android-only native code and a Gradle bytecode transformer, so it cannot run on a desktop JVM.
// This one keeps the objects in memory, one store per configuration (its path under the app's files
// folder), with the members the app calls: transactions, copyToRealm of object graphs, live queries
// over fields, links and back-links, deletes, change listeners and the migration schema API.
package io.realm;

import android.content.Context;

import java.io.File;

/** A handle on the store of a configuration. */
public class Realm {
    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;

    private final RealmStore store;
    private boolean closed;

    private Realm(RealmStore store) {
        this.store = store;
    }

    /** Must run before any other call; sets a default configuration at schema version 0. */
    public static void init(Context context) {
        synchronized (Realm.class) {
            applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        setDefaultConfiguration(new RealmConfiguration.Builder().build());
    }

    static synchronized File filesDir() {
        if (applicationContext == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before using Realm.");
        }
        return applicationContext.getFilesDir();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    /** The default configuration's store, migrated first when it was kept at an older schema version. */
    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        // Each call gives a new handle on the one shared store, and no thread is checked; real
        // Realm keeps a reference-counted instance per thread and throws when it, or an object
        // read from it, is used on another thread.
        return new Realm(RealmStore.open(configuration));
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> modelClass) {
        checkOpen();
        return new RealmQuery<>(store, modelClass);
    }

    /** Starts a write; one thread writes at a time, others wait here. */
    public void beginTransaction() {
        checkOpen();
        store.beginWrite();
    }

    /** Ends the write; when it changed the data, the change listeners are posted to their loopers. */
    public void commitTransaction() {
        checkOpen();
        store.commitWrite();
    }

    /** Stores a copy of the object and of the unmanaged objects it links to, and returns the stored copy. */
    public <E extends RealmObject> E copyToRealm(E object) {
        checkOpen();
        return store.copyToRealm(object);
    }

    public void deleteAll() {
        checkOpen();
        store.deleteAll();
    }

    public void close() {
        // Only this handle is marked and the store and its objects stay, unlike real Realm, where
        // closing the last instance on a thread makes its objects unusable.
        closed = true;
    }
}

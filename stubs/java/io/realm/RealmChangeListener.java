// Stand-in for Realm Java's io.realm.RealmChangeListener (see Realm.java).
package io.realm;

/** Told, on the looper of the thread that registered it, that a committed write changed the data. */
public interface RealmChangeListener<T> {
    void onChange(T t);
}

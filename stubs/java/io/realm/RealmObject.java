// Stand-in for Realm Java's io.realm.RealmObject (see Realm.java).
package io.realm;

import java.util.Collections;

/**
 * Base class of the stored models. An object is managed once copyToRealm has stored (a copy of) it;
 * objects read back from queries are the managed ones.
 */
public abstract class RealmObject {
    /** The store that holds this object; null while unmanaged or once deleted. */
    transient RealmStore store;

    /** Deletes this managed object; links to it become null and lists drop it. Needs a write transaction. */
    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalStateException("Object is not managed by Realm, or was deleted.");
        }
        store.delete(Collections.singletonList(this));
    }
}

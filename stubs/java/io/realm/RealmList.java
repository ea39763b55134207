// Stand-in for Realm Java's io.realm.RealmList (see Realm.java).
package io.realm;

import java.util.ArrayList;
import java.util.List;

/** A to-many link of a model. Built empty by the models; copyToRealm gives the stored copy a managed list. */
public class RealmList<E> extends ArrayList<E> {
    /** The store holding the list's owner; null while unmanaged. */
    transient RealmStore store;

    /**
     * A managed list can be changed through the inherited ArrayList methods outside a write
     * transaction here, while real Realm throws then.
     */
    public RealmList() {
    }

    /** Deletes every object in this managed list from the store and empties the list. Needs a write transaction. */
    public boolean deleteAllFromRealm() {
        if (store == null) {
            throw new IllegalStateException("This method is only available in managed mode.");
        }
        List<RealmObject> doomed = new ArrayList<>();
        for (E element : this) {
            if (element instanceof RealmObject) {
                doomed.add((RealmObject) element);
            }
        }
        store.delete(doomed);
        clear();
        return !doomed.isEmpty();
    }
}

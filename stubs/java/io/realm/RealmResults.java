// Stand-in for Realm Java's io.realm.RealmResults (see Realm.java).
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * The live answer of a query: it evaluates the query again whenever a write changed the store since it
 * last looked, so it always lists what the query matches now.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final RealmStore store;
    private final Supplier<List<E>> query;
    private List<E> rows;
    private long seenVersion = -1;

    RealmResults(RealmStore store, Supplier<List<E>> query) {
        this.store = store;
        this.query = query;
    }

    private List<E> rows() {
        synchronized (store) {
            // A commit from any thread shows here at once, whereas real results on other threads
            // see it only after their Realm refreshes.
            if (seenVersion != store.version()) {
                rows = query.get();
                seenVersion = store.version();
            }
            return rows;
        }
    }

    @Override
    public E get(int index) {
        return rows().get(index);
    }

    @Override
    public int size() {
        return rows().size();
    }

    /** Calls the listener on this thread's looper after each commit that changed the data. */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        store.addListener(this, listener);
    }

    public void removeAllChangeListeners() {
        store.removeListeners(this);
    }

    /** Deletes every object these results hold now. Needs a write transaction. */
    public boolean deleteAllFromRealm() {
        List<E> doomed = new ArrayList<>(rows());
        store.delete(doomed);
        return !doomed.isEmpty();
    }
}

// Stand-in for Realm Java's io.realm.DynamicRealm (see Realm.java).
package io.realm;

/** The store as a migration sees it: by class name, through its schema. */
public class DynamicRealm {
    private final RealmStore store;

    DynamicRealm(RealmStore store) {
        this.store = store;
    }

    public RealmSchema getSchema() {
        return store.schema;
    }
}

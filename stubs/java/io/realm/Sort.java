// Stand-in for Realm Java's io.realm.Sort (see Realm.java).
package io.realm;

/**
 * Only the two constants here; Realm's Sort also has getValue().
 */
public enum Sort {
    ASCENDING,
    DESCENDING
}

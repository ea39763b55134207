// Stand-in for Realm Java's io.realm.RealmMigration (see Realm.java).
package io.realm;

/** Brings a store written under an older schema version up to the configured one. */
public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}

// Stand-in for Realm Java's io.realm.Case (see Realm.java).
package io.realm;

/** Whether a string condition tells upper and lower case apart. */
public enum Case {
    SENSITIVE,
    INSENSITIVE
}

// Stand-in for Realm Java's io.realm.annotations.LinkingObjects (see io/realm/Realm.java).
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A back-link: a field of type RealmResults&lt;Source&gt; that stands for every stored Source object whose
 * field {@link #value()} links to (or lists) this object. It is not stored; queries follow it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface LinkingObjects {
    String value();
}

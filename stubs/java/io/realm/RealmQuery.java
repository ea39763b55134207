// Stand-in for Realm Java's io.realm.RealmQuery (see Realm.java).
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Conditions over a model's fields. A field name may be a dotted path through links, lists and
 * {@code @LinkingObjects} back-links; a condition holds when any value reached by the path satisfies it.
 * Conditions are joined by AND; {@link #or()} starts an alternative, which binds looser than AND, and
 * beginGroup/endGroup bracket a sub-expression.
 */
public class RealmQuery<E extends RealmObject> {
    /** One bracket level: alternatives joined by OR, each a list of conditions joined by AND. */
    private static final class Group implements Predicate<Object> {
        final List<List<Predicate<Object>>> alternatives = new ArrayList<>();

        Group() {
            alternatives.add(new ArrayList<>());
        }

        @Override
        public boolean test(Object object) {
            for (List<Predicate<Object>> conditions : alternatives) {
                if (conditions.stream().allMatch(condition -> condition.test(object))) {
                    return true;
                }
            }
            return false;
        }
    }

    private final RealmStore store;
    private final Class<E> modelClass;
    private final Deque<Group> groups = new ArrayDeque<>();
    private Comparator<E> order;

    RealmQuery(RealmStore store, Class<E> modelClass) {
        this.store = store;
        this.modelClass = modelClass;
        groups.push(new Group());
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        List<List<Predicate<Object>>> alternatives = groups.peek().alternatives;
        alternatives.get(alternatives.size() - 1).add(condition);
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        String[] path = fieldName.split("\\.");
        // An unknown field throws only when the query is evaluated, while real Realm throws as
        // soon as the condition is added.
        return add(object -> store.values(object, path).stream().anyMatch(found -> Objects.equals(found, value)));
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        String[] path = fieldName.split("\\.");
        // Lowercasing with the root locale covers all of Unicode here, whereas real Realm matches
        // case-insensitively only for Latin-1 characters.
        String wanted = casing == Case.INSENSITIVE ? value.toLowerCase(Locale.ROOT) : value;
        // A field that holds no string simply fails to match here, while real Realm throws a
        // type-mismatch IllegalArgumentException.
        return add(object -> store.values(object, path).stream().anyMatch(found -> found instanceof String
                && (casing == Case.INSENSITIVE ? ((String) found).toLowerCase(Locale.ROOT) : (String) found).contains(wanted)));
    }

    public RealmQuery<E> beginGroup() {
        groups.push(new Group());
        return this;
    }

    public RealmQuery<E> or() {
        groups.peek().alternatives.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> endGroup() {
        return add(groups.pop());
    }

    /** Sorts by each field in turn, in its order; null sorts before any value. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(String[] fieldNames, Sort[] sortOrders) {
        Comparator<E> sorting = null;
        for (int i = 0; i < fieldNames.length; i++) {
            String[] path = fieldNames[i].split("\\.");
            Comparator<E> byField = Comparator.comparing(object -> (Comparable) firstValue(object, path),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            if (sortOrders[i] == Sort.DESCENDING) {
                byField = byField.reversed();
            }
            sorting = sorting == null ? byField : sorting.thenComparing(byField);
        }
        order = sorting;
        return this;
    }

    private Object firstValue(E object, String[] path) {
        List<Object> values = store.values(object, path);
        return values.isEmpty() ? null : values.get(0);
    }

    /** Live results: they follow later writes. */
    public RealmResults<E> findAll() {
        return new RealmResults<>(store, this::evaluate);
    }

    public E findFirst() {
        List<E> rows = evaluate();
        return rows.isEmpty() ? null : rows.get(0);
    }

    private List<E> evaluate() {
        synchronized (store) {
            Group conditions = groups.getLast();
            List<E> rows = new ArrayList<>();
            for (E object : store.all(modelClass)) {
                if (conditions.test(object)) {
                    rows.add(object);
                }
            }
            if (order != null) {
                rows.sort(order);
            }
            return rows;
        }
    }
}

// Stand-in for Realm's RealmQuery over the in-memory Realm: it starts from the rows of one class
// (or of a RealmResults) and each condition narrows them. Integer and Long values match any
// whole-number field of equal value.
package io.realm;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Objects;

public class RealmQuery<E extends RealmModel> {
    private final Realm realm;
    private final Class<E> clazz;
    private final LinkedHashMap<Object, E> rows;

    RealmQuery(Realm realm, Class<E> clazz, LinkedHashMap<Object, E> rows) {
        this.realm = realm;
        this.clazz = clazz;
        this.rows = rows;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return filter(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return filter(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return filter(fieldName, value);
    }

    private RealmQuery<E> filter(String fieldName, Object value) {
        Field field = Realm.field(clazz, fieldName);
        rows.values().removeIf(row -> !same(Realm.read(field, row), value));
        return this;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return Objects.equals(a, b);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, clazz, new LinkedHashMap<>(rows));
    }

    public E findFirst() {
        return rows.isEmpty() ? null : rows.values().iterator().next();
    }

    /** The largest value of a number field: a Double for a decimal field, else a Long; null with no values. */
    public Number max(String fieldName) {
        Field field = Realm.field(clazz, fieldName);
        Number max = null;
        for (E row : rows.values()) {
            Number n = (Number) Realm.read(field, row);
            if (n != null && (max == null || n.doubleValue() > max.doubleValue())) {
                max = n;
            }
        }
        if (max == null) {
            return null;
        }
        return max instanceof Double || max instanceof Float ? (Number) max.doubleValue() : (Number) max.longValue();
    }
}

// Stand-in for Realm's RealmResults: a list of the copies a query found, remembering each row's
// key so deleteAllFromRealm can remove the rows from the in-memory Realm.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final LinkedHashMap<Object, E> rows;
    private final List<E> list;

    RealmResults(Realm realm, Class<E> clazz, LinkedHashMap<Object, E> rows) {
        this.realm = realm;
        this.clazz = clazz;
        this.rows = rows;
        this.list = new ArrayList<>(rows.values());
    }

    @Override
    public E get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    /** Valid while the Realm it came from is open. */
    public boolean isValid() {
        return !realm.isClosed();
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(realm, clazz, new LinkedHashMap<>(rows));
    }

    /** Removes these rows from the Realm (inside a transaction) and empties this list. */
    public boolean deleteAllFromRealm() {
        boolean any = !rows.isEmpty();
        realm.delete(clazz, new ArrayList<>(rows.keySet()));
        rows.clear();
        list.clear();
        return any;
    }
}

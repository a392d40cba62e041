// Stand-in for Realm (io.realm.Realm), kept in memory: one store per configuration path, a table
// per model class, rows keyed by the @PrimaryKey field (rows of a class without one are only
// added). Writes store a field-by-field copy and reads return copies, like Realm's unmanaged
// copies, so changing a returned object changes nothing until it is written again. Writes need a
// transaction; one transaction at a time per store, and cancelling one restores the store.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class Realm implements Closeable {
    private static final Map<String, Store> STORES = new HashMap<>();
    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;

    private final Store store;
    private Map<Class<?>, LinkedHashMap<Object, Object>> snapshot;
    private boolean inTransaction;
    private boolean closed;

    public interface Transaction {
        void execute(Realm realm);
    }

    private static final class Store {
        final ReentrantLock writeLock = new ReentrantLock();
        final Map<Class<?>, LinkedHashMap<Object, Object>> tables = new HashMap<>();

        LinkedHashMap<Object, Object> table(Class<?> clazz) {
            return tables.computeIfAbsent(clazz, c -> new LinkedHashMap<>());
        }

        Map<Class<?>, LinkedHashMap<Object, Object>> copyTables() {
            Map<Class<?>, LinkedHashMap<Object, Object>> copy = new HashMap<>();
            for (Map.Entry<Class<?>, LinkedHashMap<Object, Object>> e : tables.entrySet()) {
                copy.put(e.getKey(), new LinkedHashMap<>(e.getValue()));
            }
            return copy;
        }
    }

    private Realm(Store store) {
        this.store = store;
    }

    public static synchronized void init(Context context) {
        // No default configuration is set here, unlike Realm.init, which also sets one built from
        // the context.
        Context app = context.getApplicationContext();
        applicationContext = app != null ? app : context;
    }

    public static synchronized Context getApplicationContext() {
        return applicationContext;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        synchronized (STORES) {
            // Each call makes a new instance over the shared store, tied to no thread; Realm hands
            // back the thread's cached, reference-counted instance and throws
            // IllegalStateException when one is used on another thread.
            return new Realm(STORES.computeIfAbsent(configuration.getPath(), p -> new Store()));
        }
    }

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        store.writeLock.lock();
        synchronized (store) {
            snapshot = store.copyTables();
        }
        inTransaction = true;
    }

    public void commitTransaction() {
        endTransaction(false);
    }

    public void cancelTransaction() {
        endTransaction(true);
    }

    private void endTransaction(boolean restore) {
        if (!inTransaction) {
            throw new IllegalStateException("No write transaction is open");
        }
        if (restore) {
            synchronized (store) {
                store.tables.clear();
                store.tables.putAll(snapshot);
            }
        }
        snapshot = null;
        inTransaction = false;
        store.writeLock.unlock();
    }

    /** Runs the transaction and commits it; if it throws, the writes are undone and it rethrows. */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (Throwable e) {
            if (inTransaction) {
                cancelTransaction();
            }
            throw e;
        }
    }

    public boolean isClosed() {
        return closed;
    }

    /** Closing during a transaction cancels it. */
    @Override
    public void close() {
        if (!closed && inTransaction) {
            cancelTransaction();
        }
        closed = true;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        LinkedHashMap<Object, E> rows = new LinkedHashMap<>();
        synchronized (store) {
            for (Map.Entry<Object, Object> e : store.table(clazz).entrySet()) {
                // Rows are copied at this call, so these results never show later writes, unlike
                // Realm's live managed results.
                rows.put(e.getKey(), clazz.cast(copy(e.getValue())));
            }
        }
        return new RealmQuery<>(this, clazz, rows);
    }

    /** Stores a copy, replacing the row with the same primary key; returns another copy. */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        // A class without a @PrimaryKey just gets a new row here; Realm throws
        // IllegalArgumentException for such a class.
        insertOrUpdate(object);
        return copy(object);
    }

    public void insertOrUpdate(RealmModel object) {
        checkInTransaction();
        Object stored = copy(object);
        Field key = primaryKey(object.getClass());
        Object id = key == null ? new Object() : read(key, stored);
        synchronized (store) {
            store.table(object.getClass()).put(id, stored);
        }
    }

    void delete(Class<?> clazz, Collection<Object> keys) {
        checkInTransaction();
        synchronized (store) {
            store.table(clazz).keySet().removeAll(keys);
        }
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
    }

    private void checkInTransaction() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Cannot modify a Realm outside of a write transaction");
        }
    }

    /** A new object of the same class with every instance field (own and inherited) copied. */
    @SuppressWarnings("unchecked")
    static <E> E copy(E source) {
        try {
            Constructor<?> constructor = source.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            Object target = constructor.newInstance();
            for (Class<?> c = source.getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers())) {
                        f.setAccessible(true);
                        // Field values are copied by reference, so linked objects and lists stay
                        // shared, unlike Realm, which copies the whole object graph.
                        f.set(target, f.get(source));
                    }
                }
            }
            return (E) target;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot copy " + source.getClass().getName(), e);
        }
    }

    static Field primaryKey(Class<?> clazz) {
        for (Class<?> c = clazz; c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(io.realm.annotations.PrimaryKey.class)) {
                    return f;
                }
            }
        }
        return null;
    }

    static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name) && !Modifier.isStatic(f.getModifiers())) {
                    return f;
                }
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
    }

    static Object read(Field field, Object object) {
        try {
            field.setAccessible(true);
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}

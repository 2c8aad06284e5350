// Stand-in: in-memory replacement for Realm, whose native library can't run on the JVM.
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps objects in memory for the life of the process: one static store, keyed by class, shared by
 * every instance. Writes (createObject, delete, deleteAll, deleteFromRealm) need an open
 * transaction on some instance, as with Realm; there is no rollback.
 */
public class Realm {
    private static final Object LOCK = new Object();
    private static final Map<Class<?>, List<RealmObject>> STORE = new LinkedHashMap<>();
    private static volatile boolean initialized;
    private static int openTransactions;

    private boolean closed;
    private boolean inTransaction;

    private Realm() {
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        initialized = true;
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        if (!initialized) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return new Realm();
    }

    /** Empties the store. */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        synchronized (LOCK) {
            STORE.clear();
        }
        return true;
    }

    public void close() {
        if (inTransaction) {
            inTransaction = false;
            synchronized (LOCK) {
                openTransactions--;
            }
        }
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        inTransaction = true;
        synchronized (LOCK) {
            openTransactions++;
        }
    }

    public void commitTransaction() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        inTransaction = false;
        synchronized (LOCK) {
            openTransactions--;
        }
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    public void deleteAll() {
        checkWrite();
        synchronized (LOCK) {
            STORE.clear();
        }
    }

    public <E extends RealmObject> void delete(Class<E> clazz) {
        checkWrite();
        synchronized (LOCK) {
            STORE.remove(clazz);
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkWrite();
        E object;
        try {
            object = clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + clazz.getName() + ": needs a public no-argument constructor", e);
        }
        synchronized (LOCK) {
            List<RealmObject> list = STORE.get(clazz);
            if (list == null) {
                list = new ArrayList<>();
                STORE.put(clazz, list);
            }
            list.add(object);
        }
        return object;
    }

    /** Copy of the stored objects of one class, in insertion order. */
    @SuppressWarnings("unchecked")
    <E extends RealmObject> List<E> snapshot(Class<E> clazz) {
        checkOpen();
        synchronized (LOCK) {
            List<RealmObject> list = STORE.get(clazz);
            return list == null ? new ArrayList<E>() : new ArrayList<>((List<E>) list);
        }
    }

    /** Removes one object (by identity); called by RealmObject.deleteFromRealm(). */
    static void removeObject(RealmObject object) {
        synchronized (LOCK) {
            if (openTransactions <= 0) {
                throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
            }
            List<RealmObject> list = STORE.get(object.getClass());
            boolean removed = false;
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) == object) {
                        list.remove(i);
                        removed = true;
                        break;
                    }
                }
            }
            if (!removed) {
                throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
            }
        }
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private void checkWrite() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }
}

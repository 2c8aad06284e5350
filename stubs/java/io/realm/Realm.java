// Stand-in: in-memory replacement for Realm, whose native library can't run on the JVM.
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Keeps the objects in memory for the life of the process, one list a class, shared by every instance. */
public class Realm {
    static final Map<Class<?>, List<RealmObject>> STORE = new HashMap<>();

    public static void init(Context context) {
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        return new Realm();
    }

    public static synchronized boolean deleteRealm(RealmConfiguration configuration) {
        STORE.clear();
        return true;
    }

    public void close() {
    }

    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    public void deleteAll() {
        deleteRealm(null);
    }

    public <E extends RealmObject> void delete(Class<E> clazz) {
        synchronized (Realm.class) {
            STORE.remove(clazz);
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        try {
            E object = clazz.getDeclaredConstructor().newInstance();
            synchronized (Realm.class) {
                STORE.computeIfAbsent(clazz, c -> new ArrayList<>()).add(object);
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }
}

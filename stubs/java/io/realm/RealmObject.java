// Stand-in: in-memory replacement for Realm, whose native library can't run on the JVM.
package io.realm;

/** Base of the stored models, which keep their data in public fields. */
public abstract class RealmObject {

    public final void deleteFromRealm() {
        synchronized (Realm.class) {
            Realm.STORE.get(getClass()).remove(this);
        }
    }
}

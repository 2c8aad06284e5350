// Stand-in: in-memory replacement for Realm, whose native library can't run on the JVM.
package io.realm;

/** Base of the stored models; subclasses keep their data in public fields. */
public abstract class RealmObject {

    /** Removes this object from the in-memory store. Must be called inside a transaction. */
    public final void deleteFromRealm() {
        Realm.removeObject(this);
    }
}

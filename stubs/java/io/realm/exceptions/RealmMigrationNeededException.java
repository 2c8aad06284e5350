// Stand-in: in-memory replacement for Realm, whose native library can't run on the JVM.
package io.realm.exceptions;

/** Thrown by Realm when a stored schema needs migrating; the in-memory store never throws it. */
public class RealmMigrationNeededException extends RuntimeException {
}

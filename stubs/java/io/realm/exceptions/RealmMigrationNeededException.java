// Stand-in: in-memory replacement for Realm, whose native library can't run on the JVM.
package io.realm.exceptions;

/** Thrown when a stored schema does not match the configuration. The in-memory store never throws it. */
public class RealmMigrationNeededException extends RuntimeException {
    private final String path;

    public RealmMigrationNeededException(String path, String detailMessage) {
        super(detailMessage);
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}

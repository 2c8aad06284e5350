// Stand-in: in-memory replacement for Realm, whose native library can't run on the JVM.
package io.realm;

/** The in-memory store has one configuration; the schema version is not used. */
public class RealmConfiguration {

    public static class Builder {
        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}

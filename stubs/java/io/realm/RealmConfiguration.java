// Stand-in: in-memory replacement for Realm, whose native library can't run on the JVM.
package io.realm;

/** Holds the settings the app sets; the in-memory store keeps them only for reference. */
public class RealmConfiguration {
    private final long schemaVersion;

    private RealmConfiguration(Builder builder) {
        this.schemaVersion = builder.schemaVersion;
    }

    public long getSchemaVersion() {
        return schemaVersion;
    }

    public static class Builder {
        private long schemaVersion = 0;

        public Builder() {
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: " + schemaVersion);
            }
            this.schemaVersion = schemaVersion;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}

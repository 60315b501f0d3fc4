// Stands in for io.realm.RealmConfiguration (Realm Java 4.x): equal configurations open the same store.
package io.realm;

import java.util.Objects;

public class RealmConfiguration {
    private final long schemaVersion;
    private final RealmMigration migration;

    private RealmConfiguration(long schemaVersion, RealmMigration migration) {
        this.schemaVersion = schemaVersion;
        this.migration = migration;
    }

    @Override
    public boolean equals(Object o) {
        // Only the schema version and migration are kept and compared, while Realm's class also
        // carries the file name, encryption key and other settings.
        return o instanceof RealmConfiguration && schemaVersion == ((RealmConfiguration) o).schemaVersion
                && Objects.equals(migration, ((RealmConfiguration) o).migration);
    }

    @Override
    public int hashCode() {
        return Objects.hash(schemaVersion, migration);
    }

    public static class Builder {
        private long schemaVersion;
        private RealmMigration migration;

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(schemaVersion, migration);
        }
    }
}

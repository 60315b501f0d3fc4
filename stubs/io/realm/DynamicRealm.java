// Stands in for io.realm.DynamicRealm (Realm Java 4.x): the schema a migration edits.
package io.realm;

public class DynamicRealm {
    private final RealmSchema schema = new RealmSchema();

    public RealmSchema getSchema() {
        return schema;
    }
}

// Stands in for io.realm.FieldAttribute (Realm Java 4.x).
package io.realm;

public enum FieldAttribute {
    PRIMARY_KEY
}

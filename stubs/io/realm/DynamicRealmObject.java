// Stands in for io.realm.DynamicRealmObject (Realm Java 4.x): an object's values by field name, as a migration sets them.
package io.realm;

import java.util.HashMap;
import java.util.Map;

public class DynamicRealmObject {
    private final Map<String, Object> values = new HashMap<>();

    public void set(String fieldName, Object value) {
        values.put(fieldName, value);
    }
}

// Stands in for io.realm.RealmQuery (Realm Java 4.x): a query over the stored objects of one class, by their fields.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {
    final Realm.Store store;
    private final Class<E> modelClass;
    private final Map<String, Object> equalTo = new LinkedHashMap<>();

    RealmQuery(Realm.Store store, Class<E> modelClass) {
        this.store = store;
        this.modelClass = modelClass;
    }

    static Object value(Object object, String fieldName) {
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(fieldName, e);
        }
    }

    /** Orders values by their natural order, null first. */
    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        return a == null ? (b == null ? 0 : -1) : b == null ? 1 : ((Comparable<Object>) a).compareTo(b);
    }

    /**
     * Neither a closed Realm nor use from another thread is checked here, unlike Realm, which
     * throws IllegalStateException in either case.
     */
    List<E> find() {
        List<E> found = new ArrayList<>();
        synchronized (store) {
            next:
            for (RealmObject object : store.objects) {
                if (object.getClass() != modelClass) continue;
                for (Map.Entry<String, Object> entry : equalTo.entrySet())
                    if (!Objects.equals(value(object, entry.getKey()), entry.getValue())) continue next;
                found.add(modelClass.cast(object));
            }
        }
        return found;
    }

    /**
     * Only Long values can be matched here, where Realm offers an overload for each field type.
     */
    public RealmQuery<E> equalTo(String fieldName, Long value) {
        equalTo.put(fieldName, value);
        return this;
    }

    public E findFirst() {
        List<E> found = find();
        return found.isEmpty() ? null : found.get(0);
    }

    public Number max(String fieldName) {
        Object max = null;
        for (E object : find()) {
            Object value = value(object, fieldName);
            if (compare(value, max) > 0) max = value;
        }
        return (Number) max;
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        return new RealmResults<>(this, fieldName, sortOrder);
    }
}

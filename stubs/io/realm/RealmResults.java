// Stands in for io.realm.RealmResults (Realm Java 4.x): live sorted results; each access runs the query again,
// so objects saved or deleted later show up. Iteration walks a snapshot.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> implements OrderedRealmCollection<E> {
    private final RealmQuery<E> query;
    private final String sortField;
    private final Sort sortOrder;
    private final List<Runnable> listeners = new ArrayList<>();

    RealmResults(RealmQuery<E> query, String sortField, Sort sortOrder) {
        this.query = query;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
    }

    private List<E> evaluate() {
        List<E> found = query.find();
        int sign = sortOrder == Sort.DESCENDING ? -1 : 1;
        found.sort((a, b) -> sign * RealmQuery.compare(RealmQuery.value(a, sortField), RealmQuery.value(b, sortField)));
        return found;
    }

    @Override
    public E get(int location) {
        return evaluate().get(location);
    }

    @Override
    public int size() {
        return query.find().size();
    }

    @Override
    public Iterator<E> iterator() {
        return evaluate().iterator();
    }

    /** The listener runs after each commit to the store, until removeAllChangeListeners. */
    void addChangeListener(Runnable listener) {
        // Works on any thread; Realm throws IllegalStateException when adding a listener on a
        // thread without a Looper.
        synchronized (query.store) {
            listeners.add(listener);
            query.store.listeners.add(listener);
        }
    }

    public void removeAllChangeListeners() {
        synchronized (query.store) {
            query.store.listeners.removeAll(listeners);
            listeners.clear();
        }
    }
}

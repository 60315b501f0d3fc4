// Stands in for io.realm.RealmObject (Realm Java 4.x): the base class of stored models.
package io.realm;

public abstract class RealmObject {
    Realm.Store store;

    public final void deleteFromRealm() {
        synchronized (store) {
            store.objects.remove(this);
        }
    }
}

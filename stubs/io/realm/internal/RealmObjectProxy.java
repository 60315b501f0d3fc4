// Stands in for io.realm.internal.RealmObjectProxy (Realm Java 4.x), the interface of the proxies Realm generates;
// nothing implements it here.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}

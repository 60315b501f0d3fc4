// Stands in for io.realm.OrderedRealmCollection (Realm Java 4.x): the ordered collection RealmRecyclerViewAdapter shows.
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E> extends List<E> {
}

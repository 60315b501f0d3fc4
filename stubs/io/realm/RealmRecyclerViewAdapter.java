// Stands in for io.realm.RealmRecyclerViewAdapter (realm-android-adapters 2.x, not served): a RecyclerView adapter
// over a Realm collection; with autoUpdate it refreshes on the main thread after each commit to the store.
package io.realm;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

public abstract class RealmRecyclerViewAdapter<T extends RealmObject, S extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<S> {
    private final OrderedRealmCollection<T> data;

    public RealmRecyclerViewAdapter(OrderedRealmCollection<T> data, boolean autoUpdate) {
        this.data = data;
        // Listens from construction and is never removed; the real adapter listens only while
        // attached.
        if (autoUpdate && data instanceof RealmResults) {
            Handler main = new Handler(Looper.getMainLooper());
            ((RealmResults<T>) data).addChangeListener(() -> main.post(this::notifyDataSetChanged));
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public T getItem(int index) {
        return data.get(index);
    }
}

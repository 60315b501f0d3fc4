// Stands in for io.realm.Realm (Realm Java 4.x, whose native library does not run under Robolectric): an in-memory
// store shared by every Realm opened on an equal RealmConfiguration, from any thread. A store starts empty at the
// configured schema version, so no migration runs.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;
import io.realm.internal.IOException;

import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {
    static class Store {
        final List<RealmObject> objects = new ArrayList<>();
        final List<Runnable> listeners = new ArrayList<>();
        final ReentrantLock writeLock = new ReentrantLock();
    }

    private static final Map<RealmConfiguration, Store> stores = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    final Store store;
    private boolean closed;

    private Realm(Store store) {
        this.store = store;
    }

    public static void init(Context context) {
        setDefaultConfiguration(new RealmConfiguration.Builder().build());
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        return getInstance(defaultConfiguration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        synchronized (stores) {
            Store store = stores.get(configuration);
            if (store == null) stores.put(configuration, store = new Store());
            // No thread check here; Realm throws when an instance is used on a thread other than
            // the one that opened it.
            return new Realm(store);
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> modelClass) {
        return new RealmQuery<>(store, modelClass);
    }

    /** Write transactions of one store run one at a time; the committing thread tells the store's listeners. */
    public void beginTransaction() {
        store.writeLock.lock();
    }

    public void commitTransaction() {
        store.writeLock.unlock();
        List<Runnable> listeners;
        synchronized (store) {
            listeners = new ArrayList<>(store.listeners);
        }
        for (Runnable listener : listeners) listener.run();
    }

    /** Stores the object itself, replacing a stored object of its class with the same primary key. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        // A class without a @PrimaryKey field is just added, where Realm throws
        // IllegalArgumentException; no open transaction is needed either, unlike Realm.
        String key = null;
        for (Field field : object.getClass().getDeclaredFields())
            if (field.isAnnotationPresent(PrimaryKey.class)) key = field.getName();
        synchronized (store) {
            for (Iterator<RealmObject> it = store.objects.iterator(); it.hasNext(); ) {
                RealmObject stored = it.next();
                if (stored == object || key != null && stored.getClass() == object.getClass()
                        && Objects.equals(RealmQuery.value(stored, key), RealmQuery.value(object, key))) it.remove();
            }
            object.store = store;
            store.objects.add(object);
        }
        return object;
    }

    /** Writes each stored object as a line: its class and its fields. */
    public void writeCopyTo(File destination) {
        try (PrintWriter out = new PrintWriter(destination, "UTF-8")) {
            synchronized (store) {
                for (RealmObject object : store.objects) {
                    out.print(object.getClass().getSimpleName());
                    for (Field field : object.getClass().getDeclaredFields())
                        if (!Modifier.isStatic(field.getModifiers()))
                            out.print(" " + field.getName() + "=" + RealmQuery.value(object, field.getName()));
                    out.println();
                }
            }
        } catch (java.io.IOException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }
}

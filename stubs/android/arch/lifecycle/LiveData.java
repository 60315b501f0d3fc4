// Stands in for android.arch.lifecycle.LiveData (livedata-core 1.1.1, not served), as loader 28 uses it:
// a value handed to observers while their owner is at least STARTED; an observer goes with its owner's DESTROYED.
package android.arch.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class LiveData<T> {
    private final Map<Observer<? super T>, Binding> bindings = new LinkedHashMap<>();
    private int activeCount;
    private int version;
    private T value;

    private class Binding implements GenericLifecycleObserver {
        final LifecycleOwner owner;
        final Observer<? super T> observer;
        boolean active;
        int seen;

        Binding(LifecycleOwner owner, Observer<? super T> observer) {
            this.owner = owner;
            this.observer = observer;
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            Lifecycle.State state = owner.getLifecycle().getCurrentState();
            if (state == Lifecycle.State.DESTROYED) removeObserver(observer);
            else setActive(state.isAtLeast(Lifecycle.State.STARTED));
        }

        void setActive(boolean now) {
            if (now == active) return;
            active = now;
            activeCount += now ? 1 : -1;
            if (now && activeCount == 1) onActive();
            if (!now && activeCount == 0) onInactive();
            if (now) dispatch(this);
        }
    }

    private void dispatch(Binding binding) {
        if (!binding.active || binding.seen >= version) return;
        binding.seen = version;
        binding.observer.onChanged(value);
    }

    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) return;
        if (bindings.containsKey(observer)) return;
        Binding binding = new Binding(owner, observer);
        bindings.put(observer, binding);
        owner.getLifecycle().addObserver(binding);
    }

    public void removeObserver(Observer<? super T> observer) {
        Binding binding = bindings.remove(observer);
        if (binding == null) return;
        binding.owner.getLifecycle().removeObserver(binding);
        binding.setActive(false);
    }

    protected void postValue(final T value) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setValue(value);
            }
        });
    }

    protected void setValue(T value) {
        version++;
        this.value = value;
        for (Binding binding : new ArrayList<>(bindings.values())) dispatch(binding);
    }

    public T getValue() {
        return value;
    }

    public boolean hasActiveObservers() {
        return activeCount > 0;
    }

    protected void onActive() {
    }

    protected void onInactive() {
    }
}

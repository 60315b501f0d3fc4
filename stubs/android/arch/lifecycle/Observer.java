// Stands in for android.arch.lifecycle.Observer (livedata-core 1.1.1, not served), as support-fragment/loader 28 use it.
package android.arch.lifecycle;

public interface Observer<T> {
    void onChanged(T t);
}

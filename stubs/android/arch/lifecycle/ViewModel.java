// Stands in for android.arch.lifecycle.ViewModel (viewmodel 1.1.1, not served), as support-fragment/loader 28 use it.
package android.arch.lifecycle;

public abstract class ViewModel {
    protected void onCleared() {
    }
}

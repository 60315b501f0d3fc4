// Stands in for android.arch.lifecycle.ViewModelStoreOwner (viewmodel 1.1.1, not served), as support-fragment 28 uses it.
package android.arch.lifecycle;

public interface ViewModelStoreOwner {
    ViewModelStore getViewModelStore();
}

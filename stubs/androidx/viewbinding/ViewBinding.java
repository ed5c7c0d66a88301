package androidx.viewbinding;

import android.view.View;

/**
 * Stand-in for androidx.databinding:viewbinding (not served here): the one interface that the
 * app's hand-written view bindings implement, and that utils.FragmentViewBindingDelegate binds.
 */
public interface ViewBinding {
    View getRoot();
}

/*
 * Pairs the fragment with a factory that turns its View into a binding, through
 * FragmentViewBindingDelegate.
 */
package ellevex.android.utils

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

fun <T : ViewBinding> Fragment.viewBinding(viewBindingFactory: (View) -> T) =
    FragmentViewBindingDelegate(this, viewBindingFactory)

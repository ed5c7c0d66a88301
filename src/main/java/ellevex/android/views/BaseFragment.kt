package ellevex.android.views

/**
 * Base of the app's plain dialog fragments; its hand-written Hilt base injects it on attach.
 */
open class BaseFragment : Hilt_BaseFragment()

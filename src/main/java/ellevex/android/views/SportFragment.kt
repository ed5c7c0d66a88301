package ellevex.android.views

/**
 * Base of the dialog fragments that take injected fields; its hand-written Hilt base injects
 * them on attach.
 */
open class SportFragment : Hilt_SportFragment()

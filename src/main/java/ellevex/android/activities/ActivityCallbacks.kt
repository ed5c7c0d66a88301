package ellevex.android.activities

/**
 * The activity component's injector: MainActivity hands itself in before its first use of the
 * injected fields.
 */
interface ActivityCallbacks {
    fun inject(mainActivity: MainActivity)
}

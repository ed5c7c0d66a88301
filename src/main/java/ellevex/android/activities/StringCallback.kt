package ellevex.android.activities

/**
 * Callback interface that receives a String result.
 */
fun interface StringCallback {
    /**
     * Has a single abstract method, so a Kotlin lambda can be passed directly.
     */
    fun onResult(result: String)
}

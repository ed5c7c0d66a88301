// Stand-in for CompletionListener of the Emarsys CRM SDK, which no registry serves.
package com.emarsys.core.api.result

fun interface CompletionListener {
    fun onCompleted(errorCause: Throwable?)
}

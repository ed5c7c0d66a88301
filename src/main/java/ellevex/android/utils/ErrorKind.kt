package ellevex.android.utils

/**
 * Kinds of page-load failure that the main screen records (AppWebViewClient.onReceivedError).
 */
class ErrorKind {
    enum class ConnectionErrorType {
        NO_CONNECTION
    }
}

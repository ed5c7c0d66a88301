package ellevex.android.core.utils

/**
 * Brand configuration for the application.
 */
enum class AppBrand {
    /**
     * AppConfig.brand picks one of these; RETHINK is the current value.
     */
    REBRUSH,
    RETHINK
}

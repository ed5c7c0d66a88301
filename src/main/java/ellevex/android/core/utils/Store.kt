package ellevex.android.core.utils

/**
 * Store configuration for the application.
 */
enum class Store {
    /**
     * AppConfig.store picks one of these; GOOGLE is the current value.
     */
    AMAZON,
    GOOGLE,
    HUAWEI
}

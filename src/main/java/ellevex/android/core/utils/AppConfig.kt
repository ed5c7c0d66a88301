package ellevex.android.core.utils

/**
 * Centralized application configuration for compile-time flags.
 */
object AppConfig {
    /**
     * Debug flag
     */
    val isDebugEnabled: Boolean = false

    @JvmName("debugEnabled")
    fun isDebugEnabled(): Boolean = isDebugEnabled

    /**
     * Store configuration
     */
    val store: Store = Store.GOOGLE

    /**
     * Brand configuration
     */
    val brand: AppBrand = AppBrand.RETHINK

    /**
     * Product type configuration
     */
    fun getProductType(): ProductType = ProductType.GAMES
}

package ellevex.android.core.utils

/**
 * Centralized application configuration for compile-time flags.
 */
object AppConfig {
    /**
     * Debug flag
     */
    val isDebugEnabled: Boolean = false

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
    val productType: ProductType = ProductType.GAMES
}

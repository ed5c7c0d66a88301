package ellevex.android.core.utils

/**
 * Product type configuration for the application.
 */
enum class ProductType {
    /**
     * AppConfig.productType picks one of these; GAMES is the current value.
     */
    SPORT,
    CASINO,
    B6,
    GAMES,
    TipicoDe,
    TipicoDk,
    GamesStore,
    PVC
}

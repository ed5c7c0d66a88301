/*
 * Maps ProductType ordinals to switch case numbers: SPORT 1, CASINO 2, B6 3 and GAMES 4. A product
 * type not listed reads 0, the array default.
 */
package ellevex.android.manager.upgrade;

import ellevex.android.core.utils.ProductType;

public final class ProductTypeSwitchMap {
    public static final int[] $SwitchMap$ellevex$android$core$utils$ProductType = new int[ProductType.values().length];

    static {
        $SwitchMap$ellevex$android$core$utils$ProductType[ProductType.SPORT.ordinal()] = 1;
        $SwitchMap$ellevex$android$core$utils$ProductType[ProductType.CASINO.ordinal()] = 2;
        $SwitchMap$ellevex$android$core$utils$ProductType[ProductType.B6.ordinal()] = 3;
        $SwitchMap$ellevex$android$core$utils$ProductType[ProductType.GAMES.ordinal()] = 4;
    }
}

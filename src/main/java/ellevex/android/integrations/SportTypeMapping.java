/*
 * Builds two arrays once, at class load, indexed by ProductType ordinal, that give each handled
 * constant a small case number. Both arrays are sized by values().length, so every constant has a
 * slot, and constants not listed read 0. For example, GAMES reads 1 in the first table and 0 in
 * the second.
 */
package ellevex.android.integrations;

import ellevex.android.core.utils.ProductType;

// Ordinal lookup tables used by switches over ProductType
public final class SportTypeMapping {
    public static final int[] $SwitchMap$ellevex$android$core$utils$ProductType = new int[ProductType.values().length];
    public static final int[] $SwitchMap$ellevex$android$core$utils$ProductType$;

    static {
        $SwitchMap$ellevex$android$core$utils$ProductType[ProductType.GAMES.ordinal()] = 1;
        $SwitchMap$ellevex$android$core$utils$ProductType$ = new int[ProductType.values().length];
        $SwitchMap$ellevex$android$core$utils$ProductType$[ProductType.SPORT.ordinal()] = 1;
        $SwitchMap$ellevex$android$core$utils$ProductType$[ProductType.CASINO.ordinal()] = 2;
        $SwitchMap$ellevex$android$core$utils$ProductType$[ProductType.B6.ordinal()] = 3;
    }
}

/*
 * Builds two lookup tables, indexed by ProductType ordinal, that turn SPORT, B6 and GAMES into the
 * switch case numbers 1, 2 and 3. Every other product type keeps 0, the default of a new int
 * array.
 */
package ellevex.android.manager.emarsys;

import ellevex.android.core.utils.ProductType;

public final class ProductTypeOrdinalMap {
    public static final int[] $SwitchMap$ellevex$android$core$utils$ProductType = new int[ProductType.values().length];
    /**
     * Filled in the static block after the first table, with the same three entries, so both
     * tables agree.
     */
    public static final int[] $SwitchMap$ellevex$android$core$utils$ProductType$;

    static {
        ProductType sport = ProductType.SPORT;
        $SwitchMap$ellevex$android$core$utils$ProductType[sport.ordinal()] = 1;
        ProductType b6 = ProductType.B6;
        $SwitchMap$ellevex$android$core$utils$ProductType[b6.ordinal()] = 2;
        ProductType games = ProductType.GAMES;
        $SwitchMap$ellevex$android$core$utils$ProductType[games.ordinal()] = 3;
        $SwitchMap$ellevex$android$core$utils$ProductType$ = new int[ProductType.values().length];
        $SwitchMap$ellevex$android$core$utils$ProductType$[sport.ordinal()] = 1;
        $SwitchMap$ellevex$android$core$utils$ProductType$[b6.ordinal()] = 2;
        $SwitchMap$ellevex$android$core$utils$ProductType$[games.ordinal()] = 3;
    }
}

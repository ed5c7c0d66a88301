/*
 * Maps the imported result type's status-code enum, by ordinal, to switch case numbers: FINISHED
 * to 1, CANCELLED to 2 and ERROR to 3. Any other status reads 0.
 */
package ellevex.android.manager.idnowauto;

import de.valvidex.core.IDnowResult;

public final class IdnowStatusSwitchMap {
    public static final int[] $SwitchMap$de$idnow$core$IDnowResult$IDnowStatusCode = new int[IDnowResult.IDnowStatusCode.values().length];

    static {
        $SwitchMap$de$idnow$core$IDnowResult$IDnowStatusCode[IDnowResult.IDnowStatusCode.FINISHED.ordinal()] = 1;
        $SwitchMap$de$idnow$core$IDnowResult$IDnowStatusCode[IDnowResult.IDnowStatusCode.CANCELLED.ordinal()] = 2;
        $SwitchMap$de$idnow$core$IDnowResult$IDnowStatusCode[IDnowResult.IDnowStatusCode.ERROR.ordinal()] = 3;
    }
}

// Stand-in for HuaweiApiAvailability of Huawei Mobile Services (HMS base), which no registry serves.
// There are no Huawei services on this host: every check answers SERVICE_MISSING, which the user
// cannot resolve, so no resolution dialog exists.
package com.huawei.hms.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class HuaweiApiAvailability {
    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isHuaweiMobileServicesAvailable(Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }

    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return null;
    }
}

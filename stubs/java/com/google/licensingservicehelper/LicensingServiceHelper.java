// Stand-in for the licence server's helper: the server can't be reached here, so every check is refused.
package com.google.licensingservicehelper;

import android.content.Context;

public class LicensingServiceHelper {
    public static final int NOT_LICENSED = 1;

    public LicensingServiceHelper(Context context, String licenseKey, boolean usePromo) {}

    /**
     * Calls back at once, before checkLicense returns.
     */
    public void checkLicense(LicensingServiceCallback callback) {
        callback.dontAllow(NOT_LICENSED, null);
    }

    public void onDestroy() {}
}

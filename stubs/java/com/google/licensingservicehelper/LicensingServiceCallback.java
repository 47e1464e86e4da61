// Stand-in for the licence check's callback interface.
package com.google.licensingservicehelper;

import android.app.PendingIntent;

public interface LicensingServiceCallback {
    void allow(int reason, String signedData);

    void dontAllow(int reason, PendingIntent pendingIntent);

    void applicationError(int reason, String message);
}

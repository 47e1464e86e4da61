/*
 * Static helpers that query the Android device and the app: total memory, the secure Android ID,
 * TV mode, the native library folder, and whether the maker or the installing store is Amazon's.
 * Each one reads a system service, a setting or a build constant through the given Context and
 * keeps no state.
 */
package melratec.rusdk.rucore;

import android.app.ActivityManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

public class RuCoreHelpers {

    /// ================================================================================================
    /// == Device Queries

    public static float GetDeviceTotalMemoryMB(Context context) {
        ActivityManager actManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        // totalMem is in bytes and is divided by 1,000,000, giving decimal megabytes:
        // 2,000,000,000 bytes gives 2000.0.
        return memInfo.totalMem / 1000000.0f;
    }

    public static String GetUDID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean GetIsAndroidTV(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // If the service is unavailable, the device counts as not a TV.
        if (uiModeManager != null) {
            return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
        }
        return false;
    }

    public static String GetNativeLibraryDirectory(Context context){
        ApplicationInfo appInfo = context.getApplicationInfo();
        return appInfo.nativeLibraryDir;
    }

    // Detect if this is an Amazon device
    // Provide a context to also check the installer package name

    public static boolean GetIsAmazonModel(Context context)
    {
        // Lowercasing first makes the check ignore case, so "Amazon" and "AMAZON" both match.
        boolean isAmazon = Build.MANUFACTURER.toLowerCase().equals("amazon");
        // The installer check runs only when the maker check fails and a context is given; with a
        // null context only the maker decides.
        if (isAmazon == false && context != null) {
            // Fall back to checking which store installed the app
            String packageInstallerName = null;
            try {
                packageInstallerName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                if (packageInstallerName != null) {
                    Log.d("RuCoreHelpers", "GetIsAmazonModel.packageInstallerName() = "+packageInstallerName);
                    // Matches only when the installer package name equals this exact string.
                    isAmazon = packageInstallerName.equals("com.android.venezia");
                }
            } catch (Exception E) {
                // Could potentially throw null pointer etc, catch generic
            }
        }
        // Any exception in the installer lookup leaves the result false.
        return isAmazon;
    }

    /// ================================================================================================
    /// == Constructor

    public RuCoreHelpers(){}

}

/*
 * Reads an installed package's application meta-data through PackageManager, never returning null.
 */
package util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class PackageUtils {

    /**
     * The application meta-data of an installed package; an empty Bundle when it has none. A package
     * that is not installed throws NameNotFoundException.
     */
    public static Bundle getMetaData(Context context, String packageName) throws PackageManager.NameNotFoundException {
        Bundle metaData = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
        // getApplicationInfo leaves metaData null when the package declares none, so callers can
        // read keys without a null check.
        return metaData == null ? new Bundle() : metaData;
    }
}

// Stand-in (stubs/) for the XXPermissions library, which no registry serves.
package com.hjq.permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Stand-in for the XXPermissions library, which no registry serves: its permission check alone.
 */
public final class XXPermissions {

    /**
     * True only when every named permission is granted.
     */
    public static boolean isHasPermission(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}

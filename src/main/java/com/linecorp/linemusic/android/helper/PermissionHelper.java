/*
 * Wraps runtime permission checks and requests for a fragment, and turns a permission request
 * result into granted, denied or blocked.
 */
package com.linecorp.linemusic.android.helper;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.linecorp.linemusic.android.util.AppUtils;

public class PermissionHelper
{
    public enum PermissionType
    {
        GRANTED,
        DENIED,
        BLOCKED
    }

    /**
     * Below Marshmallow, permissions are granted at install, so this always returns true there.
     */
    public static boolean isPermissionGranted(Fragment fragment, String permission)
    {
        if (!AppUtils.isMarshmallowOrHigher())
        {
            return true;
        }

        return ContextCompat.checkSelfPermission(fragment.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Fragment fragment, String permission, int requestCode)
    {
        fragment.requestPermissions(new String[]{permission}, requestCode);
    }

    /**
     * A result for a different request code, or an empty result (an interrupted request), is
     * treated as DENIED.
     */
    public static PermissionType getPermissionType(Fragment fragment, int requestCode, int compareRequestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        if (requestCode != compareRequestCode)
        {
            return PermissionType.DENIED;
        }

        if (grantResults.length == 0)
        {
            return PermissionType.DENIED;
        }

        for (int i = 0, n = grantResults.length; i < n; i++)
        {
            String permission = permissions[i];
            int grantResult = grantResults[i];

            if (grantResult == PackageManager.PERMISSION_GRANTED)
            {
                continue;
            }

            // The first permission that was not granted decides. If a rationale may still be
            // shown, it is DENIED and can be asked again. Otherwise it is BLOCKED, since the
            // system will no longer prompt.
            return fragment.shouldShowRequestPermissionRationale(permission) ? PermissionType.DENIED : PermissionType.BLOCKED;
        }

        return PermissionType.GRANTED;
    }
}

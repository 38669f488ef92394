package com.pellaza.ixine;

import android.os.Build;

public final class DeviceUtils
{
    /**
     * Devices on which the app may not set the wallpaper: Amazon's Fire devices keep their own
     * home screen, with no wallpaper to set.
     */
    public static boolean isRestricted()
    {
        // Case is ignored, so "amazon" or "AMAZON" as the manufacturer also matches.
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }
}

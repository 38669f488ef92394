package com.pellaza.ixine;

import android.content.Context;

public final class ConfigHelper
{
    /** The variant of the app's configuration that this build carries. */
    public static int getVariant(Context context)
    {
        // This is read from resources on each call, so resource qualifiers may pick the value.
        return context.getResources().getInteger(R.integer.config_variant);
    }
}

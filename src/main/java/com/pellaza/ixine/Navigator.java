package com.pellaza.ixine;

import android.app.Activity;
import android.content.Intent;

public final class Navigator
{
    /** Opens the screen that the intent names. */
    public static void navigate(Activity from, Intent intent)
    {
        // This throws ActivityNotFoundException when no activity matches the intent.
        from.startActivity(intent);
    }
}

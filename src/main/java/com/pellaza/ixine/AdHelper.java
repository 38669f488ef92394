package com.pellaza.ixine;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The ad stand-in: the app has no ad network, so no banner is ever shown and the banner's
 * container is hidden.
 */
public final class AdHelper
{
    public static void showBanner(Activity activity, LinearLayout container)
    {
        // A null container means the screen has no banner slot, so there is nothing to hide.
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }
}

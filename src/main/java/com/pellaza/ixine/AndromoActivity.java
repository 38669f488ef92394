package com.pellaza.ixine;

import android.app.Activity;
import android.content.Context;

/**
 * The app's base screen. A screen lays itself out in initLayout and names itself in
 * getActivityTitle; setUpActivity puts these together and loads ads where the screen has them.
 */
public abstract class AndromoActivity extends Activity
{
    public static class AppHelper
    {
        /**
         * Whether an ad placement may show. "none" is the placement of a screen that shows none.
         */
        public boolean isAllowed(Context context, String placement)
        {
            // A null placement is allowed too, since only the exact string "none" is refused.
            return !"none".equals(placement);
        }
    }

    protected abstract boolean isAdEnabled();

    public abstract String[] getActivityClasses();

    protected abstract String getActivityTitle();

    protected abstract boolean shouldShowInterstitial();

    protected abstract void initLayout();

    public void loadAds()
    {
    }

    protected void setUpActivity()
    {
        // initLayout and the title always run; ads load only for screens whose isAdEnabled is
        // true.
        initLayout();
        setTitle(getActivityTitle());
        if (isAdEnabled()) {
            loadAds();
        }
    }
}

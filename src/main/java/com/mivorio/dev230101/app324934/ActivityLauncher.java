/*
 * Starts an activity through the app's interstitial helper. The start is handed over as a
 * Runnable, and when showOrDefer answers true the ad is shown from the same activity.
 */
package com.mivorio.dev230101.app324934;

import android.app.Activity;
import android.content.Intent;

/** Starts the app's screens, giving the interstitial ad its turn. */
public final class ActivityLauncher {

    public static void launch(final Activity activity, final Intent intent) {
        InterstitialHelper helper = InterstitialHelper.getInstance(activity);
        // With the shared helper the start is held until the ad is dismissed or fails to load;
        // AdsTest's tap test shows a start that waits for the dismissal.
        boolean showAd = helper.showOrDefer(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
        if (showAd) {
            helper.showAd(activity);
        }
    }
}

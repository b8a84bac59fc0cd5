/*
 * Binds InterstitialHelperBase to one InterstitialAd: the base's hooks for loading, checking and
 * showing map onto the ad, and the ad's listener reports load failures and dismissals back to the
 * base. A dismissal also marks the ad as dismissed and, when background loading is on, loads the
 * next ad. The app uses one shared helper built on the application context; tests build their own
 * helpers in other modes.
 */
package com.mivorio.dev230101.app324934;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import standin.ads.InterstitialAd;

/** The app's interstitial helper over the ad network's interstitial. */
public class InterstitialHelper extends InterstitialHelperBase {

    private static InterstitialHelper instance;

    private final int adState;
    final InterstitialAd ad;
    private boolean adDismissed = false;

    /** The app's helper: the action waits for the ad to close or to fail, and runs then. */
    static synchronized InterstitialHelper getInstance(Context context) {
        if (instance == null) {
            instance = new InterstitialHelper(context, AdState.RUN_ON_DISMISS_OR_FAILURE);
        }
        return instance;
    }

    InterstitialHelper(Context context, int adState) {
        this.adState = adState;
        // Keeps the application context rather than the activity, so the shared helper does not
        // hold on to a screen.
        appContext = context.getApplicationContext();
        localBroadcastManager = LocalBroadcastManager.getInstance(appContext);
        // A receiver already held is unregistered before a new one is made, so only one stays
        // registered with the local broadcast manager.
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
        }
        audioServiceReceiver = new AudioServiceReceiver();
        localBroadcastManager.registerReceiver(audioServiceReceiver, new IntentFilter(""));

        ad = new InterstitialAd(appContext, getAdUnitId(), new InterstitialAd.Listener() {
            @Override
            public void onFailedToLoad() {
                onAdLoadFailed();
            }

            @Override
            public void onDismissed() {
                // Set before onAdDismissed, so isAdDismissed already answers true while the base
                // handles the dismissal.
                adDismissed = true;
                onAdDismissed();
                // Reloading right after a dismissal gets an ad ready for the next showOrDefer.
                if (backgroundLoadEnabled) {
                    loadAd();
                }
            }
        });
        if (backgroundLoadEnabled) {
            loadAd();
        }
    }

    @Override
    protected int getAdState() {
        return adState;
    }

    @Override
    protected boolean canShowAd() {
        // An ad is offered only while one is loaded. With nothing loaded, showOrDefer answers
        // false, as AdsTest checks for every mode.
        return isAdLoaded();
    }

    /** While the ad is up, the audio service pauses; the item it pauses is kept. */
    @Override
    protected boolean showAd(Activity activity) {
        // Cleared before each show, so a dismissal from an earlier show does not count for this
        // one.
        adDismissed = false;
        boolean shown = ad.show(activity);
        if (shown) {
            // Set only when the ad actually appeared; the next Paused broadcast then records its
            // item, as AdsTest shows.
            audioCapturePending = true;
        }
        return shown;
    }

    @Override
    protected boolean isAdDismissed() {
        return adDismissed;
    }

    @Override
    protected boolean isAdLoaded() {
        return ad.isLoaded();
    }

    @Override
    protected void loadAd() {
        ad.load();
    }
}

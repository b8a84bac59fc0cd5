/*
 * Base for interstitial ad helpers that holds one deferred action and runs it at the point chosen
 * by the subclass's getAdState(): before the show, after it, when the ad is dismissed, or when it
 * is dismissed or fails to load. showOrDefer stores the action, and onAdLoadFailed and
 * onAdDismissed run it when the state matches; each path also refreshes the banner. Static fields
 * hold audio details captured by a broadcast receiver.
 */
package com.mivorio.dev230101.app324934;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase 
{
    private Runnable pendingAction;

    // Audio playback state captured by AudioServiceReceiver.
    static Context appContext;
    static AudioServiceReceiver audioServiceReceiver;
    static AudioItem lastAudioItem;
    static boolean audioCapturePending = false;
    static android.support.v4.content.LocalBroadcastManager localBroadcastManager;

    public static class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null && "".equals(intent.getAction()))
            {
                AudioStates.AudioState state = AudioStates.AudioState.valueOf(intent.getStringExtra(""));
                switch (state)
                {
                    case Paused:
                        // Only the first pause after audioCapturePending is set records the item,
                        // because the flag is cleared right away.
                        if (audioCapturePending)
                        {
                            lastAudioItem = intent.getParcelableExtra("");
                            audioCapturePending = false;
                        }
                        break;
                }
            }
        }
    }

    boolean backgroundLoadEnabled = true;


    /**
     * Clearing the action after it runs means the two checks in showOrDefer and the later
     * callbacks can never run the same action twice.
     */
    private void runPendingAction()
    {
        if (pendingAction != null)
        {
            pendingAction.run();
            pendingAction = null;
        }
    }

    public final boolean showOrDefer(Runnable pendingAction)
    {
        this.pendingAction = pendingAction;
        // With RUN_BEFORE_SHOW the action runs at once; with RUN_AFTER_SHOW, or whenever canShowAd
        // is false, it runs after the check; any other state leaves it for onAdLoadFailed or
        // onAdDismissed.
        if (getAdState() == AdState.RUN_BEFORE_SHOW)
        {
            runPendingAction();
            AdBannerHelper.refresh();
        }
        boolean result = canShowAd();
        if (!result || getAdState() == AdState.RUN_AFTER_SHOW)
        {
            runPendingAction();
            AdBannerHelper.refresh();
        }
        return result;
    }

    protected abstract int getAdState();
    protected abstract boolean canShowAd();
    protected abstract boolean showAd(Activity activity);
    protected abstract boolean isAdDismissed();
    protected abstract boolean isAdLoaded();

    public String getAdUnitId()
    {
        return "developer_forgot_about_this_one";
    }

    protected abstract void loadAd();

    protected final void onAdLoadFailed()
    {
        // Only RUN_ON_DISMISS_OR_FAILURE runs the action on a failed load, while RUN_ON_DISMISS
        // waits for a dismissal.
        if (getAdState() == AdState.RUN_ON_DISMISS_OR_FAILURE)
        {
            runPendingAction();
        }
        AdBannerHelper.refresh();
    }

    protected final void onAdDismissed()
    {
        if (getAdState() == AdState.RUN_ON_DISMISS || getAdState() == AdState.RUN_ON_DISMISS_OR_FAILURE)
        {
            runPendingAction();
        }
        AdBannerHelper.refresh();
    }
}

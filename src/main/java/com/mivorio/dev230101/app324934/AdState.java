/*
 * Four int modes for InterstitialHelperBase. The values run from 0 to 3 with no gaps, and AdsTest
 * loops over exactly that range.
 */
package com.mivorio.dev230101.app324934;

/** When InterstitialHelperBase runs the action it holds, relative to the interstitial ad. */
public final class AdState {
    public static final int RUN_BEFORE_SHOW = 0;
    public static final int RUN_AFTER_SHOW = 1;
    public static final int RUN_ON_DISMISS = 2;
    public static final int RUN_ON_DISMISS_OR_FAILURE = 3;
}

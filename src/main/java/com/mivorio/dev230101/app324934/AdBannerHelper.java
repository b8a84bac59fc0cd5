/*
 * Puts a newly made banner into a layout and loads it, then keeps a weak reference to it so that
 * refresh can load whichever banner was shown last.
 */
package com.mivorio.dev230101.app324934;

import android.app.Activity;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

import standin.ads.BannerAd;

/** Puts the ad network's banner into a screen's banner area, and loads it again on refresh. */
public final class AdBannerHelper {

    /**
     * Weak, so the helper on its own never keeps a closed screen's banner alive; once that banner
     * is collected, refresh does nothing.
     */
    private static WeakReference<BannerAd> shownBanner = new WeakReference<BannerAd>(null);

    public static void load(Activity activity, LinearLayout layout) {
        show(activity, layout, AdPlacements.CONTENT_BANNER);
    }

    public static void show(Activity activity, LinearLayout layout, String placement) {
        BannerAd banner = new BannerAd(activity, placement);
        // Any earlier banner is removed first, so the layout holds only this one, at child index
        // 0.
        layout.removeAllViews();
        layout.addView(banner);
        banner.load();
        shownBanner = new WeakReference<BannerAd>(banner);
    }

    /** Loads the banner shown last again. */
    public static void refresh() {
        BannerAd banner = shownBanner.get();
        if (banner != null) {
            banner.load();
        }
    }
}

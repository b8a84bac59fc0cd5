/*
 * Placement names passed unchanged to each BannerAd when it is made.
 */
package com.mivorio.dev230101.app324934;

/** Where the app's banners go, as the ad network names the places. */
public final class AdPlacements {
    public static final String CONTENT_BANNER = "content_banner";
}

/*
 * Fixes the edition as a compile-time constant, so isFreeBuild always returns false in this build.
 */
package com.mivorio.dev230101.app324934;

/** The edition this build is. It is fixed when the app is built; nothing is checked at run time. */
public final class BuildFlags {

    /** The free edition has no wallpaper actions; this build is the full edition. */
    private static final boolean FREE_BUILD = false;

    public static boolean isFreeBuild() {
        return FREE_BUILD;
    }
}

/*
 * Returns the theme resource id set on the manifest's application element, or 0 when none is set.
 */
package com.mivorio.dev230101.app324934;

import android.content.Context;

/** Finds the theme the app runs with. */
public final class ThemeResolver {

    public static int resolve(Context context) {
        return context.getApplicationInfo().theme;
    }
}

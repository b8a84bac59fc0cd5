/*
 * Common base of the app's screens. onCreate applies the detail style before the layout is
 * inflated, inflates the layout through the subclass, installs the toolbar with Up when a parent
 * is reachable, logs the screen and posts onDelayedAdLoad once on the main looper; onDestroy
 * cancels that post. Up from the toolbar starts the first parent class named by the subclass with
 * CLEAR_TOP, then finishes this screen.
 */
package com.mivorio.dev230101.app324934;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;

/**
 * Base of the app's screens: content view, toolbar with Up, the detail style overrides, the
 * delayed ad load and the screen's analytics line.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    private static final String TAG = "MivorioActivity";
    /**
     * One second. AdsTest idles the main looper for exactly this long to fire the delayed load.
     */
    static final long DELAYED_AD_LOAD_MILLIS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one field so that removeCallbacks in onDestroy removes exactly this post.
     */
    private final Runnable delayedAdLoad = new Runnable() {
        @Override
        public void run() {
            onDelayedAdLoad();
        }
    };

    /**
     * Up is shown when the manifest gives the screen a parent activity. The style names the look
     * of the navigation; only "material" is used.
     */
    public static class ParentChecker {
        public boolean isReachable(Activity activity, String style) {
            // Returns true whenever the manifest names a parent for the activity, whatever style
            // is passed.
            return NavUtils.getParentActivityName(activity) != null;
        }
    }

    protected abstract void setContentView();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    public abstract String[] getParentClassNamesArray();

    /** The style laid over the theme on detail screens. */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isDetailActivity()) {
            // Applied with force before setContentView, because views read theme attributes when
            // they are inflated; applying it later would not restyle them.
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        setContentView();
        if (isToolbarEnabled()) {
            // Needs the content view in place, since the toolbar is looked up in it; after this
            // call getSupportActionBar is non-null.
            setSupportActionBar(findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
        // Analytics is not part of this build: the screen is reported as a log line.
        Log.i(TAG, "screen " + getActivityTypeForAnalytics() + ": " + getActivityTitleForAnalytics());
        // Posted once per creation, so a recreated screen posts again.
        handler.postDelayed(delayedAdLoad, DELAYED_AD_LOAD_MILLIS);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(delayedAdLoad);
        super.onDestroy();
    }

    protected void setToolbarTitle(int titleResId) {
        // Null when no toolbar was installed and the theme provides no action bar; the title is
        // then dropped.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(titleResId);
        }
    }

    /** Called once, a while after the screen is created, to load its ads again. */
    public void onDelayedAdLoad() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Needs at least one parent class name, since an empty array throws here. CLEAR_TOP
            // brings an existing parent instance forward and removes the screens above it.
            Intent up = new Intent().setClassName(this, getParentClassNamesArray()[0]);
            up.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(up);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Robolectric tests of the ad helpers. They cover the banners on both screens and their delayed
 * reload, the interstitial holding back the grid tap, when each AdState mode runs the held action
 * relative to the show, the dismissal and a load failure, and the capture of paused audio after a
 * show. Each interstitial case builds its own helper on the application, and the static audio
 * capture flag is reset after every test.
 */
package com.mivorio.dev230101.app324934;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import standin.ads.BannerAd;
import standin.ads.InterstitialAd;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Counts how often the held action ran; each test gets its own instance.
     */
    private final AtomicInteger runs = new AtomicInteger();
    private final Runnable action = new Runnable() {
        @Override
        public void run() {
            runs.incrementAndGet();
        }
    };

    @After
    public void tearDown() {
        // The flag is static, so a show in one test would otherwise leave capture armed for the
        // next test.
        InterstitialHelperBase.audioCapturePending = false;
    }

    private static InterstitialHelper helper(int adState, boolean adGiven) {
        // giveAd comes before the helper is built, so the load the helper starts finds an ad.
        // Without it nothing is loaded and showOrDefer answers false.
        if (adGiven) {
            InterstitialAd.giveAd();
        }
        return new InterstitialHelper(RuntimeEnvironment.getApplication(), adState);
    }

    private static BannerAd banner(Activity activity) {
        // AdBannerHelper.show clears the layout before adding, so the banner is always child 0.
        return (BannerAd) ((LinearLayout) activity.findViewById(R.id.contentAdLayout)).getChildAt(0);
    }

    @Test
    public void bothScreensShowTheBannerAgainAfterTheDelayedLoad() {
        Activity grid = Robolectric.buildActivity(Gallery32851.class).setup().get();
        Activity detail = Robolectric.buildActivity(Gallery32851_Content.class).setup().get();
        BannerAd gridFirst = banner(grid);
        BannerAd detailFirst = banner(detail);
        // Each screen loaded its first banner once during setup.
        assertEquals(1, gridFirst.getLoadCount());
        assertEquals(1, detailFirst.getLoadCount());

        // Both screens posted their delayed load for the same moment. Idling this long runs the
        // posts in order, grid first and then detail, and each puts in a new banner.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MivorioActivity.DELAYED_AD_LOAD_MILLIS));
        assertNotSame(gridFirst, banner(grid));
        assertNotSame(detailFirst, banner(detail));

        // The detail screen's banner was shown last, so refresh loads it a second time, for a
        // count of 2.
        AdBannerHelper.refresh();
        assertEquals(2, banner(detail).getLoadCount());
    }

    @Test
    public void tapOpensTheDetailScreenOnceTheInterstitialCloses() {
        Gallery32851 activity = Robolectric.buildActivity(Gallery32851.class).setup().get();
        // The shared helper may already exist from the screen's setup, before the ad was given, so
        // the load is requested by hand.
        InterstitialHelper helper = InterstitialHelper.getInstance(activity);
        InterstitialAd.giveAd();
        helper.loadAd();
        ((RecyclerView) activity.findViewById(R.id.recycler)).getChildAt(0).performClick();
        // Nothing has started yet: the tap's start waits behind the shown ad.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The dismissal releases the held start, which opens the detail screen.
        helper.ad.dismiss();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery32851_Content.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void withoutAnAdTheActionRunsAtOnceInEveryState() {
        // Modes 0 to 3 each get a new helper with no ad, and each runs the action at once, for
        // four runs in all.
        for (int state = AdState.RUN_BEFORE_SHOW; state <= AdState.RUN_ON_DISMISS_OR_FAILURE; state++) {
            assertFalse(helper(state, false).showOrDefer(action));
        }
        assertEquals(4, runs.get());
    }

    @Test
    public void beforeAndAfterShowRunTheActionOnceAtOnce() {
        InterstitialHelper before = helper(AdState.RUN_BEFORE_SHOW, true);
        // Both early modes run the action inside showOrDefer, before any show. Dismissing
        // afterwards adds no run, so the count stays at 2.
        assertTrue(before.showOrDefer(action));
        assertEquals(1, runs.get());
        before.showAd(null);
        before.ad.dismiss();
        InterstitialHelper after = helper(AdState.RUN_AFTER_SHOW, true);
        assertTrue(after.showOrDefer(action));
        assertEquals(2, runs.get());
        after.showAd(null);
        after.ad.dismiss();
        assertEquals(2, runs.get());
    }

    @Test
    public void onDismissWaitsThroughALoadFailureForTheDismissal() {
        InterstitialHelper helper = helper(AdState.RUN_ON_DISMISS, true);
        assertTrue(helper.showOrDefer(action));
        helper.showAd(null);
        // In this mode, a load failure after the show does not release the action.
        helper.ad.failToLoad();
        assertEquals(0, runs.get());
        helper.ad.dismiss();
        // The second dismissal finds nothing held, because the action ran once and was dropped.
        helper.ad.dismiss();
        assertEquals(1, runs.get());
    }

    @Test
    public void onDismissOrFailureRunsOnALoadFailure() {
        InterstitialHelper helper = helper(AdState.RUN_ON_DISMISS_OR_FAILURE, true);
        assertTrue(helper.showOrDefer(action));
        helper.showAd(null);
        // This mode runs the action on the load failure, and the later dismissal adds nothing.
        helper.ad.failToLoad();
        assertEquals(1, runs.get());
        helper.ad.dismiss();
        assertEquals(1, runs.get());
    }

    /**
     * The receiver reads the state and the item under one hidden extra name, so the broadcast's
     * intent answers each read itself.
     */
    private static Intent pausedBroadcast(final AudioItem item) {
        // LocalBroadcastManager hands this very object to the receiver in-process, so the
        // overrides answer whatever names the receiver reads.
        return new Intent("") {
            @Override
            public String getStringExtra(String name) {
                return AudioStates.AudioState.Paused.name();
            }

            @Override
            @SuppressWarnings("unchecked")
            public <T extends Parcelable> T getParcelableExtra(String name) {
                return (T) item;
            }
        };
    }

    @Test
    public void pausedAudioIsCapturedOnceAfterAnInterstitialShows() {
        InterstitialHelper helper = helper(AdState.RUN_ON_DISMISS, true);
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        AudioItem first = new AudioItem();
        broadcasts.sendBroadcastSync(pausedBroadcast(first));
        // No show has happened yet, so a Paused broadcast records nothing.
        assertFalse(InterstitialHelperBase.lastAudioItem == first);

        helper.showAd(null);
        // After the show, the first Paused item is kept and the second, a new item, is ignored:
        // capture happens once per show.
        broadcasts.sendBroadcastSync(pausedBroadcast(first));
        broadcasts.sendBroadcastSync(pausedBroadcast(new AudioItem()));
        assertSame(first, InterstitialHelperBase.lastAudioItem);
    }
}

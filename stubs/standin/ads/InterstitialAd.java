package standin.ads;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the ad network's interstitial; the network is not part of this build. It has no ad
 * to show unless a test's own call gives it one (giveAd); the next load takes it. A shown ad
 * stays up until dismiss(), and a load fails only when failToLoad() says so.
 */
public class InterstitialAd {

    public interface Listener {
        void onFailedToLoad();

        void onDismissed();
    }

    private static boolean adGiven = false;

    private final Listener listener;
    private boolean loaded = false;
    private boolean showing = false;

    public InterstitialAd(Context context, String adUnitId, Listener listener) {
        this.listener = listener;
    }

    public static void giveAd() {
        adGiven = true;
    }

    public void load() {
        if (adGiven) {
            adGiven = false;
            loaded = true;
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean show(Activity activity) {
        showing = loaded;
        loaded = false;
        return showing;
    }

    public void dismiss() {
        if (showing) {
            showing = false;
            listener.onDismissed();
        }
    }

    public void failToLoad() {
        loaded = false;
        listener.onFailedToLoad();
    }
}

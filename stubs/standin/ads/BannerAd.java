package standin.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the ad network's banner; the network is not part of this build. It shows a plain
 * labelled placeholder and counts its loads.
 */
public class BannerAd extends TextView {

    private final String placement;
    private int loadCount = 0;

    public BannerAd(Context context, String placement) {
        super(context);
        this.placement = placement;
        setGravity(Gravity.CENTER);
        setPadding(0, 24, 0, 24);
        setBackgroundColor(Color.rgb(255, 224, 130));
        setTextColor(Color.rgb(33, 33, 33));
    }

    public void load() {
        loadCount++;
        setText("Ad (" + placement + ", load " + loadCount + ")");
    }

    public int getLoadCount() {
        return loadCount;
    }
}

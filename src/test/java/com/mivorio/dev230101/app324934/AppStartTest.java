/*
 * Resolves the launcher activity from the package manager's launch intent instead of naming a
 * class, then starts it with that intent. It checks the grid screen's title, that there is no Up,
 * and that three thumbnails have drawables. The window is then drawn into a bitmap, which needs
 * native graphics mode to hold real pixels, and written out as a PNG.
 */
package com.mivorio.dev230101.app324934;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

/** Starts the app as Android does: the manifest's launcher activity, drawn to target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherShowsTheGrid() throws Exception {
        // doInBackground runs inline on the calling thread, but onPostExecute is still posted to
        // the main looper, hence the idle below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        assertEquals(activity.getString(R.string.Gallery32851_activity_title), actionBar.getTitle());
        // The launcher has no parent, so the Up bit is clear.
        assertEquals(0, actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        RecyclerView grid = activity.findViewById(R.id.recycler);
        assertEquals(3, grid.getChildCount());
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertNotNull(((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable());
        }

        View root = activity.getWindow().getDecorView();
        // Sized from the decor view, which setup has already measured and laid out.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The target folder must already exist, because FileOutputStream does not create it. PNG
        // is lossless, so the quality value 100 has no effect.
        try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertFalse(activity.isFinishing());
    }
}

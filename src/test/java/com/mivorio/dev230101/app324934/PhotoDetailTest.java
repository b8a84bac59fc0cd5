/*
 * Drives the photo detail activity Gallery32851_Content, opened at index 1, through its pager
 * pages, options and context menus, sharing, wallpaper export, up navigation and theme. setUp runs
 * AsyncTask work inline and idles the main looper, so each test starts with the pages already
 * loaded. The helpers asset, bytes, startedSetAs and wallpaperFile are shared with
 * GalleryGridTest.
 */
package com.mivorio.dev230101.app324934;

import static com.mivorio.dev230101.app324934.GalleryGridTest.asset;
import static com.mivorio.dev230101.app324934.GalleryGridTest.bytes;
import static com.mivorio.dev230101.app324934.GalleryGridTest.startedSetAs;
import static com.mivorio.dev230101.app324934.GalleryGridTest.wallpaperFile;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
public class PhotoDetailTest {

    private Application app;
    /**
     * The controller is kept so a test can recreate the activity, after which the activity field
     * must be fetched again.
     */
    private ActivityController<Gallery32851_Content> controller;
    private Gallery32851_Content activity;

    @Before
    public void setUp() {
        // Runs AsyncTask work on the calling thread, so work started during setup has finished
        // before the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        // The index_position extra picks the first page shown, checked as current item 1 below.
        Intent intent = new Intent(app, Gallery32851_Content.class).putExtra("index_position", 1);
        controller = Robolectric.buildActivity(Gallery32851_Content.class, intent).setup();
        activity = controller.get();
        // Runs the posted main-thread work so the pager's fragments and their views exist before
        // any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Works only for a page whose fragment the adapter still holds. With the pager on page 1 and
     * ViewPager's default offscreen limit of 1, pages 0, 1 and 2 are all available.
     */
    private View page(int position) {
        return activity.pagerAdapter.fragmentRefs.get(position).get().getView();
    }

    /**
     * INVISIBLE and GONE both count as hidden.
     */
    private static boolean captionShown(View page) {
        return page.findViewById(R.id.caption).getVisibility() == View.VISIBLE;
    }

    @Test
    public void opensAtTheGivenIndexWithPhotoTitleAndHiddenCaption() {
        assertEquals(1, activity.photoPager.getCurrentItem());
        View page = page(1);
        // Fails with a ClassCastException if the photo is not a BitmapDrawable, and with a
        // NullPointerException if it has no drawable.
        assertNotNull(((BitmapDrawable) ((ImageView) page.findViewById(R.id.photo)).getDrawable()).getBitmap());
        assertEquals("Green", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("A green placeholder photo.", ((TextView) page.findViewById(R.id.caption)).getText().toString());
        assertFalse(captionShown(page));
        // The margin is 16 dp in pixels, and the 0.5 tolerance allows for rounding. At a density
        // of 1.5, for example, the expected margin is 24 px.
        assertEquals(activity.getResources().getDisplayMetrics().density * 16, activity.photoPager.getPageMargin(), 0.5);
    }

    @Test
    public void captionsActionShowsCaptionsOnLivePagesAndSurvivesRecreation() {
        // Calling the handler directly still reaches the captions action, even though the options
        // menu does not contain that item.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.captions)));
        // All live pages must change, including those next to the current page.
        assertTrue(captionShown(page(0)));
        assertTrue(captionShown(page(1)));
        assertTrue(captionShown(page(2)));

        // The assertion after this only passes if caption visibility is carried across recreation.
        controller.recreate();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(captionShown(page(1)));
    }

    @Test
    public void optionsMenuHoldsShareAndWallpaperButNotCaptions() {
        // RoboMenu lets the test inspect what onCreateOptionsMenu adds without an action bar.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.share).getIcon());
        assertNotNull(menu.findItem(R.id.set_as_wallpaper));
        assertNull(menu.findItem(R.id.captions));
    }

    @Test
    public void shareHandsTheCurrentPhotoOverTheFileProvider() throws Exception {
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.share)));
        // The share intent arrives wrapped in a chooser, so the real send intent is taken from
        // EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI has to come from the provider whose authority is the package name plus
        // .provider.
        assertEquals(app.getPackageName() + ".provider", stream.getAuthority());
        // Index 1 maps to photo_1 in gallery_0, and the provider returns that asset's exact bytes.
        assertArrayEquals(asset("Gallery32851/gallery_0/photo_1.jpg"),
                bytes(app.getContentResolver().openInputStream(stream)));

        // With no writable files folder there is nothing to share, and nothing is started.
        File files = activity.getFilesDir();
        for (File copy : files.listFiles()) {
            copy.delete();
        }
        // Replaces the files folder with a plain file of the same name. Because of the &&,
        // createNewFile runs only if the delete succeeded.
        assertTrue(files.delete() && files.createNewFile());
        // The action still counts as handled even though nothing can be shared.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.share)));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wallpaperFromOptionsAndLongPressExportsThePhoto() throws Exception {
        // With the permission already granted, the export goes ahead without a request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.set_as_wallpaper));
        startedSetAs(activity);
        assertArrayEquals(asset("Gallery32851/gallery_0/photo_1.jpg"),
                bytes(new FileInputStream(wallpaperFile("wallpaper.jpg"))));

        // The photo view's registered context menu fills this builder when createContextMenu is
        // called.
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        page(1).findViewById(R.id.photo).createContextMenu(menu);
        assertEquals(2, menu.size());
        assertEquals(1, menu.getItem(0).getGroupId());
        assertEquals(3, menu.getItem(1).getGroupId());
        // The first item, in group 1, also triggers the wallpaper export.
        assertTrue(activity.onContextItemSelected(menu.getItem(0)));
        startedSetAs(activity);
        // Because wallpaper.jpg already exists, this second export lands in wallpaper1.jpg.
        assertTrue(wallpaperFile("wallpaper1.jpg").exists());
    }

    @Test
    public void wallpaperWithoutPermissionAsksAndGoesOnAfterTheGrant() {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.set_as_wallpaper));
        // The activity asks with request code 2, and the result below must carry the same code.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(wallpaperFile("wallpaper.jpg").exists());
        // Removing this intent from the queue keeps startedSetAs from seeing it in place of the
        // export.
        shadowOf(activity).getNextStartedActivity(); // the system's permission request

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is set both in the shadow and in the result array.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        startedSetAs(activity);
    }

    @Test
    public void upShowsAndReturnsToTheGrid() {
        ActionBar actionBar = activity.getSupportActionBar();
        // Tests the DISPLAY_HOME_AS_UP bit within the action bar's display options.
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        Intent up = shadowOf(activity).getNextStartedActivity();
        // Up starts the grid screen explicitly and finishes this activity.
        assertEquals(Gallery32851.class.getName(), up.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void detailScreenUsesThePinnedOverrides() {
        TypedValue background = new TypedValue();
        // Passing true follows any reference, so data holds the resolved colour value.
        activity.getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
        assertEquals(Color.BLACK, background.data);
    }
}

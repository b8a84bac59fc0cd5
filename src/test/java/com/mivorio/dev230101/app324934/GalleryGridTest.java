/*
 * Robolectric tests of the grid screen on a 360 x 640 dp screen. They cover thumbnail size and
 * spacing, tapping to the detail screen, the long-press menu with share and wallpaper, the storage
 * permission flow with its rationale dialog, the wallpaper-changed toast, and ImageCache with
 * ImageLoadTask. AsyncTask work runs inline and the main looper is idled, so loaded thumbnails are
 * set before each test looks at them.
 */
package com.mivorio.dev230101.app324934;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class GalleryGridTest {

    private Application app;
    private Gallery32851 activity;
    private RecyclerView grid;

    @Before
    public void setUp() {
        // Background decodes run at once on this thread; their onPostExecute waits for the idle
        // two lines down.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Gallery32851.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        grid = activity.findViewById(R.id.recycler);
    }

    static byte[] bytes(InputStream in) throws Exception {
        // Closes the stream after reading all of it, including streams from the content resolver.
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    static byte[] asset(String path) throws Exception {
        return bytes(RuntimeEnvironment.getApplication().getAssets().open(path));
    }

    /**
     * Builds the context menu a cell would show on a long press and returns its first item in the
     * given group, or null when that group is absent. In these tests, group 1 is wallpaper and
     * group 3 is share.
     */
    private MenuItem longPressItem(int position, int group) {
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        grid.getChildAt(position).createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    /** The ACTION_ATTACH_DATA intent inside the "set as" chooser that was started last. */
    static Intent startedSetAs(Activity activity) {
        // Takes the oldest start not yet read, so each call moves on to the next started activity.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        return setAs;
    }

    /**
     * Where exported wallpapers land, in the public Pictures folder.
     */
    static File wallpaperFile(String name) {
        return new File(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Plaid Wallpapers"), name);
    }

    @Test
    public void gridShowsOneSquareThumbnailPerIndexEntry() {
        String[] thumbs = activity.getResources().getStringArray(R.array.Gallery32851_photo_index_files);
        assertEquals(thumbs.length, grid.getChildCount());
        for (int i = 0; i < thumbs.length; i++) {
            ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
            assertNotNull(((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
            // 360 x 640 px: a third of the shorter side.
            assertEquals(120, thumbnail.getLayoutParams().width);
            assertEquals(120, thumbnail.getLayoutParams().height);
        }
        // 4 dp of spacing between cells.
        assertEquals(4, grid.getChildAt(1).getLeft() - grid.getChildAt(0).getRight());
    }

    @Test
    public void tapOpensTheDetailScreenAtThatIndex() {
        grid.getChildAt(2).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery32851_Content.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("index_position", -1));
    }

    @Test
    public void longPressOffersWallpaperAndShareForThatPhoto() {
        assertEquals(1, longPressItem(1, 1).getItemId());
        assertEquals(activity.getString(R.string.photo_context_menu_wallpaper), longPressItem(1, 1).getTitle());
        assertEquals(activity.getString(R.string.photo_context_menu_share), longPressItem(1, 3).getTitle());
    }

    @Test
    public void shareHandsThePhotoOverTheAssetProvider() throws Exception {
        assertTrue(activity.onContextItemSelected(longPressItem(1, 3)));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The bytes read back through the content resolver are exactly those of photo_1, cell 1's
        // photo, so the share hands over the original asset.
        assertArrayEquals(asset("Gallery32851/gallery_0/photo_1.jpg"),
                bytes(app.getContentResolver().openInputStream(stream)));
    }

    @Test
    public void wallpaperWithPermissionExportsThePhotoAndOffersSetAs() throws Exception {
        // With the permission already granted, the export and the set-as chooser happen in one
        // step, with no request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onContextItemSelected(longPressItem(0, 1));
        assertArrayEquals(asset("Gallery32851/gallery_0/photo_0.jpg"), bytes(new FileInputStream(wallpaperFile("wallpaper.jpg"))));
        Intent setAs = startedSetAs(activity);
        // The set-as Uri belongs to MediaStore, and the read grant lets the receiving app open it.
        assertEquals(MediaStore.AUTHORITY, setAs.getData().getAuthority());
        assertEquals("image/*", setAs.getType());
        assertTrue((setAs.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        activity.onContextItemSelected(longPressItem(2, 1));
        // wallpaper.jpg already exists, so the second export goes to wallpaper1.jpg instead of
        // overwriting it.
        assertArrayEquals(asset("Gallery32851/gallery_0/photo_2.jpg"), bytes(new FileInputStream(wallpaperFile("wallpaper1.jpg"))));
        startedSetAs(activity);
    }

    @Test
    public void wallpaperWithoutPermissionAsksAndGoesOnAfterTheGrant() {
        activity.onContextItemSelected(longPressItem(1, 1));
        // Without the permission, the screen asks with request code 2 and writes nothing yet.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(wallpaperFile("wallpaper.jpg").exists());
        // Popped here, so that startedSetAs below finds the chooser rather than the permission
        // request.
        shadowOf(activity).getNextStartedActivity(); // the system's permission request

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The request is not answered on its own here, so the grant is delivered by hand with the
        // same code 2.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        startedSetAs(activity);
        assertTrue(wallpaperFile("wallpaper.jpg").exists());
    }

    @Test
    public void rationaleDialogAsksOnlyFromItsPositiveButton() {
        // When a rationale is due, the screen shows a dialog before any request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        activity.onContextItemSelected(longPressItem(1, 1));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The button's click reaches its listener through the main looper, hence the idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getLastRequestedPermission());

        activity.onContextItemSelected(longPressItem(1, 1));
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void wallpaperChangedToastsOnlyAfterTheAppsOwnChange() {
        // A wallpaper change the app did not make shows no toast.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());

        // No app takes the photo, so the wallpaper is set from the asset stream.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With activity checking on, no app matches the set-as intent, which sends the screen to
        // the stream fallback.
        shadowOf(app).checkActivities(true);
        activity.onContextItemSelected(longPressItem(0, 1));
        // The WallpaperManager shadow now holds a system bitmap, so the wallpaper was set.
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // Only after the app's own change does the broadcast bring the toast.
        assertEquals(activity.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cacheMissLoadsInTheBackgroundThenHits() {
        // A private 1 MiB cache, so entries left by other tests cannot produce a hit.
        ImageCache cache = new ImageCache(1 << 20);
        String path = "Gallery32851/gallery_0/thumb_1.jpg";
        ImageView view = new ImageView(activity);
        view.setTag(path);
        // On the miss, null comes back and the decode runs inline; the view gets its drawable only
        // when the idle runs onPostExecute.
        assertNull(cache.get(path, new ImageLoadTask(view, path)));
        shadowOf(Looper.getMainLooper()).idle();
        BitmapDrawable loaded = (BitmapDrawable) view.getDrawable();
        assertNotNull(loaded);
        // The hit returns the same drawable object, and the second task is never started.
        assertSame(loaded, cache.get(path, new ImageLoadTask(new ImageView(activity), path)));
    }

    @Test
    public void recycledViewKeepsTheImageItWaitsFor() {
        ImageCache cache = new ImageCache(1 << 20);
        ImageView view = new ImageView(activity);
        String old = "Gallery32851/gallery_0/thumb_0.jpg";
        view.setTag(old);
        cache.get(old, new ImageLoadTask(view, old));
        // The view is recycled to another path before the load's result arrives.
        view.setTag("Gallery32851/gallery_0/thumb_2.jpg");
        shadowOf(Looper.getMainLooper()).idle();
        // The result for the old path is not shown, although it still went into the cache.
        assertNull(view.getDrawable());
    }
}

/*
 * Shows a swipeable, full-screen gallery of photos that are bundled as app assets and listed in
 * string-array resources, with caption, share and set-as-wallpaper actions. PhotoPagerAdapter
 * builds one PhotoViewerFragment per page and keeps weak references to the live ones, so that a
 * caption toggle can reach pages already on screen; the shared captionsVisible flag survives
 * recreation through the "CaptionState" bundle key. Sharing copies the current asset into internal
 * storage and sends it through a file-provider URI. Setting a wallpaper first needs storage write
 * permission, then either streams the asset to WallpaperManager or exports it to the public
 * Pictures folder, registers it with MediaStore and offers an attach-data chooser. A
 * wallpaper-changed receiver registered in onCreate shows a success toast while a stream set is
 * pending.
 */
package com.mivorio.dev230101.app324934;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery32851_Content extends MivorioActivity implements ViewPager.OnPageChangeListener
{
    /**
     * Static, so every instance of this activity shares one checker; it is used only by
     * isParentReachable.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager photoPager;
    int currentIndex = -1;

    /**
     * Set to 2 by setWallpaperWithPermission before any request, and onRequestPermissionsResult
     * matches that same literal in its switch.
     */
    private int permissionRequestCode;

    /**
     * When true, onCreate jumps the pager to the "index_position" intent extra.
     */
    private boolean applyIntentIndex = true;

    /**
     * Off when BuildFlags.isFreeBuild(). It gates the context menu item, the options menu item
     * and both wallpaper setters.
     */
    private boolean wallpaperAllowed = !BuildFlags.isFreeBuild();
    /**
     * Gates the share context item, the share options item and both share builders.
     */
    private boolean shareAllowed = true;
    /**
     * False here, so the captions options item is removed and captions start hidden when there is
     * no saved state.
     */
    private boolean captionsAllowed = false;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
     * activity.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

    /**
     * Set just before a direct stream set, and cleared by the receiver after it shows the toast or
     * by the IOException handler on failure.
     */
    private boolean wallpaperPending = false;
    /**
     * Caption state shared by every fragment that getItem creates and by the scroll callbacks that
     * push it to pages.
     */
    private boolean captionsVisible = captionsAllowed;

    private ImageCache imageCache = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery32851_activity_title);

        if (savedInstanceState != null)
        {
            // A missing key restores as true, which differs from the captionsAllowed default used
            // for a fresh start.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        else
        {
            captionsVisible = captionsAllowed;
        }

        // Must be ready before the adapter is attached, because getItem passes it into each new
        // fragment.
        imageCache = ImageCache.getInstance(this);

        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registering here means a wallpaper change during a later stream set can clear
        // wallpaperPending and show the toast.
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        int position = -1;

        photoPager = findViewById(R.id.pager);

        // Converts 16dp to pixels for the gap between pages; on a screen with density 2.0 this
        // gives 32 px.
        photoPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        // The adapter must be attached before setCurrentItem below, or the pager has no pages to
        // move to.
        photoPager.setAdapter(pagerAdapter);
        photoPager.setOnPageChangeListener(this);

        // -1 means both "no extras" and "no index_position key", and in either case the pager
        // stays on page 0; setCurrentItem with false jumps there without an animation.
        if (applyIntentIndex)
        {
            Bundle extras = getIntent().getExtras();

            if (extras != null)
                position = extras.getInt("index_position", -1);

            if (position != -1)
                photoPager.setCurrentItem(position, false);
        }

        // Banner setup, repeated in onDelayedAdLoad.
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdBannerHelper.show(this, contentAdLayout, AdPlacements.CONTENT_BANNER);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdBannerHelper.show(this, contentAdLayout, AdPlacements.CONTENT_BANNER);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Balances the registration in onCreate; without it the activity would leak the receiver.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected void setContentView()
    {
        // This layout must contain R.id.pager and R.id.contentAdLayout, which onCreate looks up.
        super.setContentView(R.layout.photo_main);
    }

    @Override
    public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels)
    {
        // During a drag both the left page and the one to its right are visible, so both get the
        // current caption state; position+1 past the last page is dropped by the range check in
        // setFragmentCaptions.
        setFragmentCaptions(position, captionsVisible, false);
        setFragmentCaptions(position+1, captionsVisible,false);
    }


    @Override
    public void onPageSelected(final int position)
    {
        photoPager.pendingTransition = null;
        // Only the settled page is updated here, and recordState stays false.
        setFragmentCaptions(position, captionsVisible, false);
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (outState != null)
        {
            // Same key that onCreate and onRestoreInstanceState read back.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            // The flag is set before super runs, so any fragments rebuilt during restore see the
            // restored value.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery32851_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected int getDetailOverridesResId() {
        int overridesResId = super.getDetailOverridesResId();
        // Maps each unpinned detail style to its pinned counterpart, so UnpinnedNoImage becomes
        // PinnedNoImage; any other style id is returned unchanged.
        if (overridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            overridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (overridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            overridesResId = R.style.DetailOverrides_PinnedNoImage;
        }
        return overridesResId;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

    @Override
    protected boolean isParentReachable()
    {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.share)
        {
            // Shares the page now on screen; a null chooser (sharing off or the copy failed)
            // starts nothing, but the item is still reported as handled.
            Intent sharingIntent = buildShareChooser(photoPager.getCurrentItem());
            if (sharingIntent != null)
            {
                startActivity(sharingIntent);
            }
            return true;
        }

        if (id == R.id.captions)
        {
            // The current page gets recordState true and every other page false, so only the page
            // the user sees records the change; the loop reads only weak references, so it never
            // creates fragments, and references that are cleared or collected are skipped.
            captionsVisible = !captionsVisible;
            int currentItem = photoPager.getCurrentItem();
            setFragmentCaptions(currentItem, captionsVisible, true);
            for (int i = 0; i < pagerAdapter.getCount(); i++)
            {
                // only update fragments that are already instantiated
                Fragment cachedFragment = null;
                WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);
                if (fragmentRef != null)
                {
                    cachedFragment = fragmentRef.get();
                }
                PhotoViewerFragment fragment = (PhotoViewerFragment) cachedFragment;
                if (i != currentItem && fragment != null)
                {
                    fragment.setCaptionsVisible(captionsVisible, false);
                }
            }
            return true;
        }

        if (id == R.id.set_as_wallpaper)
        {
            // Goes through the permission check first, because the file-based path writes to
            // external storage.
            setWallpaperWithPermission();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // Every item uses item id 0, so the group id (1 = wallpaper, 3 = share) is what
        // onContextItemSelected switches on.
        if (wallpaperAllowed)
        {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper); // Android Wallpaper
        }
        if (shareAllowed)
        {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int currentItem = photoPager.getCurrentItem();
        // Guards against a pager reporting no current page; in that case the item goes to the base
        // class.
        if (currentItem != -1)
        {
            switch (item.getGroupId())
            {
                case 1: //Android Wallpaper
                    if (wallpaperAllowed)
                    {
                        setWallpaperWithPermission();
                    }
                    return true;

                // No group 2 item is added in onCreateContextMenu, but it is still consumed
                // without doing anything.
                case 2: //Homescreen Wallpaper
                    return true;

                case 3: //Share
                    if (shareAllowed)
                    {
                        Intent sharingIntent = buildShareChooser(currentItem);
                        if (sharingIntent != null)
                        {
                            startActivity(sharingIntent);
                        }
                    }
                    return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        final MenuInflater inflater = getMenuInflater();
        // Items are inflated first and then removed according to the flags, so the menu resource
        // can declare them all.
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null)
        {
            if (!captionsAllowed)
            {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperAllowed)
            {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareAllowed)
        {
            // Added in code rather than inflated; its id R.id.share is what onOptionsItemSelected
            // checks, and SHOW_AS_ACTION_ALWAYS keeps it in the toolbar.
            MenuItem shareOptionsMenu = menu.add(Menu.NONE, R.id.share, 0, R.string.options_menu_share);
            if (shareOptionsMenu != null)
            {
                shareOptionsMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareOptionsMenu.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed()
    {
            super.onBackPressed();
    }

    /**
     * Copies an asset file to the given destination file.
     *
     * @param sourceFile      descriptor of the asset to copy
     * @param destinationFile file that receives the copy
     */
    private static void copyAssetToFile(AssetFileDescriptor sourceFile, File destinationFile) throws IOException
    {
        InputStream in = null;
        OutputStream out = null;
        try
        {
            // Copies in 8 KB chunks until read returns -1; an IOException from opening, copying or
            // closing is printed and rethrown, and exportPhotoToPictures catches it.
            byte[] buffer = new byte[8192];
            int read;
            in = new BufferedInputStream(sourceFile.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destinationFile));
            while ((read = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, read);
            }
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            throw ex;
        }
        finally
        {
            try
            {
                if (in != null)
                {
                    in.close();
                }
                if (out != null)
                {
                    out.close();
                }
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
                throw ex;
            }

        }
    }

    /**
     * Copies a photo located in the app's "assets" folder to another external location on the device.
     * This permits file access to the device's other apps and allows bitmap applications using the
     * file's URI.
     *
     * @param photoPosition photo's position in the photo list
     * @return Uri of the copied file, or null
     */
    private Uri exportPhotoToPictures(int photoPosition, boolean isWallpaper)
    {
        String photoAssetPath = getPhotoAssetPath(photoPosition);
        //Make sure we have a valid uri string to work with
        if (photoAssetPath == "")
        {
            return null;
        }
        // The asset path is parsed as a URI only to take its last path segment as the source file
        // name.
        Uri assetUri = Uri.parse(photoAssetPath);

        if (assetUri != null)
        {
            String newFileName = assetUri.getLastPathSegment();
            String newFileExt = newFileName.contains(".") ? newFileName.substring(newFileName.lastIndexOf(".")) : "";
            String uniqueFilePath = null;
            String fileNameWithoutExt;
            // With isWallpaper true the name is always "wallpaper" plus the source extension, so
            // "Gallery32851/gallery_0/sunset.png" exports as "wallpaper.png"; an empty name falls
            // back to ".jpg".
            if (!isWallpaper)
            {
                if (newFileName == null || "".equals(newFileName))
                {
                    fileNameWithoutExt = "image";
                    newFileExt = ".jpg";
                }
                else
                {
                    fileNameWithoutExt = newFileName;
                }
            }
            else
            {
                if (newFileName == null || "".equals(newFileName))
                {
                    fileNameWithoutExt = "wallpaper";
                    newFileExt = ".jpg";
                }
                else
                {
                    fileNameWithoutExt = "wallpaper";
                    newFileExt = newFileName.contains(".") ? newFileName.substring(newFileName.lastIndexOf(".")) : "";
                }
            }

                File sharedFolder;
                // API 8 and later use the platform's public Pictures directory; older versions
                // build the same location by hand from the external storage root, and in both
                // cases a fixed subfolder is added.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    sharedFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Plaid Wallpapers");
                }
                else
                {
                    sharedFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Plaid Wallpapers");
                }

                // Creates the folder on first export so uniqueFilePath and the copy below have a
                // place to write.
                if (!sharedFolder.exists())
                {
                    sharedFolder.mkdirs();
                }
                String uniqueDirPath = sharedFolder.getAbsolutePath();


                if (uniqueDirPath != null)
                {
                    uniqueFilePath = uniqueFilePath(uniqueDirPath, fileNameWithoutExt, newFileExt);
                }

                Uri destinationUri = null;
                File destinationFile = null;
                if (uniqueFilePath != null)
                {
                    destinationUri = Uri.parse(uniqueFilePath);
                    if (destinationUri != null)
                    {
                        destinationFile = new File(destinationUri.getPath());
                    }
                }
                if (destinationFile != null)
                {
                    //Copy the file from the app's asset folder to the external location
                    try
                    {
                        AssetFileDescriptor fileDescriptor = getResources().getAssets().openFd(photoAssetPath);
                        copyAssetToFile(fileDescriptor, destinationFile);
                        // The media scanner broadcast makes the new file known to MediaStore and
                        // gallery apps.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationUri));
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                return destinationUri;
        }
        else
        {
            return null;
        }
    }

    /**
     * Finds the MediaStore row whose DATA column equals the file's absolute path and returns its
     * content URI, such as EXTERNAL_CONTENT_URI with "/42" appended for _ID 42. If there is no row
     * it inserts one for an existing file and returns the URI from insert; if the file does not
     * exist it returns null. The cursor is closed on both branches before returning.
     */
    private static Uri findMediaStoreUri(Context context, File imageFile)
    {
        // try and find a MediaStore URI
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst())
        {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id) );
        }
        else
        {
            if (cursor != null)
            {
                cursor.close();
            }
            // if we have an imageFile, add it to the MediaStore
            if (imageFile.exists())
            {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            else
            {
                return null;
            }
        }
    }


    /**
     * Returns a unique file path by appending a number to the file name ("image.png", "image1.png", etc.)
     *
     * @param baseUniqueDirPath directory where the file will be added
     * @param fileName          original filename to test
     * @param fileExt           extension of filename to test
     * @return return a unique file path in this location
     */
    private static String uniqueFilePath(String baseUniqueDirPath, String fileName, String fileExt)
    {
        int uniqueCount = 0;
        String uniqueFileName = fileName + fileExt;
        File candidateFile = new File(baseUniqueDirPath, uniqueFileName);
        //Continue checking whether unique filename already exists until we find a valid path
        while (candidateFile.exists())
        {
            uniqueFileName = fileName + (++uniqueCount) + fileExt;
            candidateFile = new File(baseUniqueDirPath, uniqueFileName);
        }
        return "file://" + baseUniqueDirPath + File.separator + uniqueFileName;
    }


    /**
     * Sets the wallpaper at once when write permission is held; otherwise it asks for permission,
     * and the grant comes back through onRequestPermissionsResult with code 2. When the system
     * says a rationale is due, the request is made only if the user presses OK in the rationale
     * dialog.
     */
    private void setWallpaperWithPermission()
    {
        permissionRequestCode = 2; //2 represents write to storage request

        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        {
            setWallpaperFromAssets(photoPager.getCurrentItem());
        }
        else
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (which == DialogInterface.BUTTON_POSITIVE)
                        {
                            ActivityCompat.requestPermissions(Gallery32851_Content.this,
                                    new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                    permissionRequestCode);
                        }
                    }

                });
            }
            else
            {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {

            case 2:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // Uses the page current when the result arrives, which can differ from the
                    // page shown when the request was made.
                    setWallpaperFromAssets(photoPager.getCurrentItem());
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void showPermissionRationale(String message, DialogInterface.OnClickListener listener)
    {
        // The same listener is attached to both buttons, so it must check which button was
        // pressed; the one in setWallpaperWithPermission acts only on BUTTON_POSITIVE.
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create()
                .show();
    }


    /**
     * Copies the asset into the app's private files directory under a new name made from the
     * current time, such as "1234.jpg", so each share writes a new file. The file is exposed
     * through FileProviderWrapper with the package name plus ".provider" as the authority, and
     * FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read it. Any exception while copying
     * or building the URI leaves the result null.
     */
    private Intent buildShareIntent(int photoPosition)
    {
        Intent result = null;

        if (shareAllowed)
        {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("image/*");

            String photoAssetPath = getPhotoAssetPath(photoPosition);
            //Make sure we have a valid uri string
            if (photoAssetPath != "")
            {
                // The extension keeps its dot: "a.jpg" gives ".jpg", and a name without a dot gives "".
                String publicFileExt = photoAssetPath.contains(".") ? photoAssetPath.substring(photoAssetPath.lastIndexOf(".")) : "";
                String uniqueFileName = System.currentTimeMillis() + publicFileExt;

                File newFile = new File(getFilesDir(), uniqueFileName);

                InputStream in = null;
                FileOutputStream fout = null;
                try
                {
                    in = getAssets().open(photoAssetPath);
                    int read;
                    byte[] buffer = new byte[1024];
                    fout = new FileOutputStream(newFile);

                    // Stops when read returns 0 or -1, the end of the asset.
                    while ((read = in.read(buffer, 0, 1024)) > 0)
                    {
                        fout.write(buffer, 0, read);
                    }

                    fout.close();
                    in.close();

                    Uri contentUri = FileProviderWrapper.getUriForFile(this.getApplicationContext(), getPackageName()+ ".provider", newFile);

                    sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, contentUri);
                    result = sharingIntent;
                }
                catch (Exception exception)
                {
                }
                finally
                {
                    // On failure the streams are still open here; closing them twice is harmless.
                    try
                    {
                        if (fout != null)
                        {
                            fout.close();
                        }
                        if (in != null)
                        {
                            in.close();
                        }
                    }
                    catch (IOException ignored)
                    {
                    }
                }

            }
        }

        return result;
    }

     // Returns the Android Intent chooser used to share the photo
    private Intent buildShareChooser(int photoPosition)
    {
        Intent result = null;

        if (shareAllowed)
        {
            Intent intent = buildShareIntent(photoPosition);
            if (intent != null)
            {
                result = Intent.createChooser(intent, getString(R.string.share_using));
            }
        }

        return result;
    }

    /**
     * Returns the asset path under "Gallery32851/gallery_0/" for a position inside the file array
     * with a non-empty name, and an empty string otherwise, which callers treat as no photo.
     */
    private String getPhotoAssetPath(int photoPosition)
    {
        String[] photoNames = getResources().getStringArray(R.array.Gallery32851_photo_files);
        if (photoPosition >= 0 && photoPosition < photoNames.length && !photoNames[photoPosition].isEmpty())
        {
            return "Gallery32851/gallery_0/" + photoNames[photoPosition];
        }
        else
        {
            return "";
        }
    }

    /**
     * Being an inner class, it reads and clears the activity's wallpaperPending, so wallpaper
     * changes made while no stream set is pending produce no toast.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    private void setWallpaperFromAssets(int photoPosition)
    {
        if (!wallpaperAllowed)
        {
            return;
        }

        // The direct stream path runs only below API 9 and only when WallpaperCompat has no native
        // setter; every other device goes through setWallpaperFromFile.
        boolean useStreamWallpaper = Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD;
        useStreamWallpaper = useStreamWallpaper && !WallpaperCompat.hasNativeSetter();

        if (useStreamWallpaper)
        {
            String photoAssetPath = getPhotoAssetPath(photoPosition);
            // Make sure we have a valid uri string to work with
            if (photoAssetPath != "")
            {
                try
                {
                    // The flag is raised before setStream so that the wallpaper-changed broadcast
                    // finds it set and shows the success toast.
                    wallpaperPending = true;
                    InputStream inputStream = getResources().getAssets().open(photoAssetPath);
                    WallpaperManager.getInstance(this).setStream(inputStream);
                    inputStream.close();
                    getActivityTitleForAnalytics();
                }
                catch (IOException ioe)
                {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
        else
        {
            // Export, MediaStore lookup and an attach-data chooser.
            setWallpaperFromFile(photoPosition);
        }
    }

    private void setWallpaperFromFile(int photoPosition)
    {
        if (!wallpaperAllowed)
        {
            return;
        }

        String photoAssetPath = getPhotoAssetPath(photoPosition);
        //Make sure we have a valid uri string to work with
        if (photoAssetPath != "")
        {
            // wallpaperAllowed is always true at this point because of the early return, so the
            // export uses the "wallpaper" base name.
            Uri exportedPhotoUri = exportPhotoToPictures(photoPosition, wallpaperAllowed);
            File imageFile = new File(exportedPhotoUri.getPath());
            // A content URI from MediaStore is needed for ACTION_ATTACH_DATA; a null result ends
            // the method without any action.
            Uri mediaUri = findMediaStoreUri(this, imageFile);

            if (mediaUri != null)
            {
                Intent attach = new Intent(Intent.ACTION_ATTACH_DATA);
                attach.setDataAndType(mediaUri, "image/*");
                attach.putExtra("mimeType", "image/*");
                int flags = attach.getFlags();
                // Read and write grants let the chosen app open the MediaStore item;
                // FLAG_ACTIVITY_NEW_TASK is added to the chooser itself.
                flags |= Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                attach.addFlags(flags);

                Intent choice = Intent.createChooser(attach, getString(R.string.set_as_chooser_title));
                choice.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                getActivityTitleForAnalytics();
                try
                {
                    startActivity(choice);
                    return;
                }
                catch (ActivityNotFoundException e)
                {
                    // When no app can take the attach intent, the WallpaperCompat dialog is tried
                    // first, and a direct stream set second.
                    if (WallpaperCompat.canShowSetterDialog())
                    {
                        WallpaperCompat.showSetterDialog(this);
                        return;
                    }

                    try
                    {
                        if (photoAssetPath != "")
                        {
                            try
                            {
                                wallpaperPending = true;
                                InputStream inputStream = getResources().getAssets().open(photoAssetPath);
                                WallpaperManager.getInstance(this).setStream(inputStream);
                                inputStream.close();
                                getActivityTitleForAnalytics();
                            }
                            catch (IOException ioe)
                            {
                                wallpaperPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    catch (NullPointerException npe)
                    {
                    }
                }
            }
        }
    }


    /**
     * Applies the visibility to one page if the position is in range; instantiateItem returns the
     * page's existing fragment or creates it through getItem, so calling this for a nearby page
     * can build it early.
     */
    private void setFragmentCaptions(int position, boolean visibility, boolean recordState)
    {
        if (position >= 0 && position < pagerAdapter.getCount())
        {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(photoPager, position);
            if (fragment != null) {
                fragment.setCaptionsVisible(visibility, recordState);
            }
        }
    }

    /**
     * Pages are created from three parallel string arrays (files, titles, captions) read by the
     * same index, so the title and caption arrays need at least as many entries as the file array
     * that getCount uses. fragmentRefs maps each position to a weak reference to the fragment last
     * created for it, which lets the caption toggle reach live pages without holding them in
     * memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            Resources resources = getResources();
            if (resources != null)
            {
                String[] photoFileNames = resources.getStringArray(R.array.Gallery32851_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery32851_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery32851_photo_captions);
                if (photoFileNames != null && photoTitles != null && photoCaptions != null)
                {
                    String assetFile = "Gallery32851/gallery_0/" + photoFileNames[position];
                    // Each fragment receives the current captionsVisible, so pages built after a
                    // toggle start in the new state.
                    return PhotoViewerFragment.newInstance(assetFile, photoTitles[position], photoCaptions[position], captionsVisible, imageCache);
                }
            }
            return null;
        }

        @Override
        public int getCount()
        {
            return getResources().getStringArray(R.array.Gallery32851_photo_files).length;
        }

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object fragment = super.instantiateItem(container, position);
			if (fragment != null) {
				PhotoViewerFragment imageFragment = (PhotoViewerFragment)fragment;
				WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
				if (fragmentRef != null) {
					// The older reference for this position is cleared before it is replaced, so
					// only the newest fragment stays reachable through the map.
					fragmentRef.clear();
				}
				fragmentRefs.put(position, new WeakReference<Fragment>(imageFragment));
			}
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// The map entry stays but its reference is cleared, so later lookups see a null
			// fragment and skip it.
			WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
			if (fragmentRef != null) {
				fragmentRef.clear();
			}
		}
    }
}

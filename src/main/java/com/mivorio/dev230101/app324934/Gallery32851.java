/*
 * Shows a grid of photos bundled as app assets and lets the user open one, set it as wallpaper or
 * share it. onCreate sizes square cells from the display and hands them to PhotoAdapter, whose
 * view holders report taps through IndexCallback and build a long-press menu. Taps open a
 * companion content activity with the chosen index. Menu choices arrive in onContextItemSelected;
 * the wallpaper choice may first go through a storage permission request that comes back in
 * onRequestPermissionsResult. The wallpaper flag is shared with WallpaperReceiver, which confirms
 * a change only while that flag is set.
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
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery32851 extends MivorioActivity implements IndexCallback {

    /**
     * Off in free builds. It gates the wallpaper menu entry, both wallpaper methods and, together
     * with shareEnabled, whether rows get a context menu at all.
     */
    private static boolean wallpaperEnabled = !BuildFlags.isFreeBuild();
    private static boolean shareEnabled = true;

    /**
     * Static, so every instance of the activity shares one checker.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    /**
     * Set to 2 just before a permission request, so onRequestPermissionsResult can match the reply
     * with its case 2.
     */
    int permissionRequestCode;
    /**
     * -1 means no theme has been resolved yet; onCreate fills it in only in that case.
     */
    int themeId = -1;

    private int lastIndex = -1;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Set to true just before a direct setStream call. WallpaperReceiver shows its success toast
     * only while this is true and then clears it, so wallpaper changes made elsewhere stay silent.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    PhotoAdapter adapter;

    /**
     * Side length of each square thumbnail in pixels, computed in onCreate and handed to the
     * adapter.
     */
    private int columnWidth = 0;
    private int spanCount = 0;
    /**
     * 1 selects a grid with spacing decoration; 0 and any other value give a single-column list.
     */
    private int layoutMode = 1;
    /**
     * Adapter position chosen from the context menu. It is kept so the permission callback can set
     * the wallpaper after the user answers.
     */
    private int selectedPosition;

    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery32851_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The receiver is registered on every create and unregistered in onDestroy, so the two
        // calls must stay paired.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        if (themeId == -1) {
            themeId = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Gallery32851_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // The column width starts as a third of the shorter display side. The span count is
            // rounded up, and the width is then spread evenly over the span. For 1920x1080:
            // min(640, 360) = 360, 1920 / 360 = 5, 5 < 5.33 so the span becomes 6, and the width
            // becomes 1920 / 6 = 320. For 1080x1920: 360, a span of 3 with no rounding, and a
            // width of 360.
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / columnWidth;
            if (spanCount < ((double) display.getWidth() / columnWidth)) {
                spanCount += 1;
            }

            columnWidth = display.getWidth() / spanCount;
            recyclerView.setHasFixedSize(true);

            switch (layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }

            recyclerView.setLayoutManager(layoutManager);

            // The activity serves as the adapter's IndexCallback, so cell taps come back to
            // onIndexSelected; columnWidth becomes both sides of each thumbnail.
            adapter = new PhotoAdapter(this, columnWidth, this);
            if (layoutMode == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }

        // The banner is loaded here and again in onDelayedAdLoad.
        AdBannerHelper.load(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdBannerHelper.load(this, findViewById(R.id.contentAdLayout));
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 2, the wallpaper request, is handled here. On a grant the wallpaper is set
        // from selectedPosition, which was stored before the request. A denial or an empty result
        // does nothing.
        switch (requestCode) {
            case 2: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setWallpaper(selectedPosition);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onIndexSelected(int index) {
        try {
            // The target activity is found by adding a suffix to this class's name. If that class
            // does not exist, the tap is silently ignored. CLEAR_TOP brings an existing copy to
            // the front instead of stacking a new one, and the position is passed as
            // "index_position".
            Class actClass = Class.forName("com.mivorio.dev230101.app324934.Gallery32851" + "_Content");
            Intent intent = new Intent(this, actClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", index);
            ActivityLauncher.launch(this, intent);
        } catch (ClassNotFoundException e) {

        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        boolean handled = false;
        int index = item.getItemId();
        // The item id carries the adapter position given to menu.add in onCreateContextMenu. With
        // no position, the event is passed on instead.
        if (index != RecyclerView.NO_POSITION) {
            // The group ids match the ones onCreateContextMenu passes to menu.add: 1 is wallpaper
            // and 3 is share. Group 2 is consumed without any action, and any other group goes to
            // the superclass.
            switch (item.getGroupId()) {
                case 1: { // wallpaper
                    if (wallpaperEnabled) {
                        // The request code and position are stored before any permission prompt,
                        // because the result arrives later in a separate callback.
                        permissionRequestCode = 2;
                        selectedPosition = index;
                        if (ContextCompat.checkSelfPermission(Gallery32851.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            setWallpaper(selectedPosition);
                        } else {
                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // Show an explanation to the user *asynchronously* -- don't block
                                // this thread waiting for the user's response! After the user
                                // sees the explanation, try again to request the permission.
                                String message = getString(R.string.file_save_permission_request);
                                // Only the positive button goes on to request the permission;
                                // Cancel just closes the dialog and nothing is set.
                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery32851.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        permissionRequestCode);
                                                break;

                                            case DialogInterface.BUTTON_NEGATIVE:
                                                break;
                                        }
                                    }
                                };

                                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                                builder.setMessage(message).setPositiveButton(android.R.string.ok, dialogClickListener).setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();
                            } else {

                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(Gallery32851.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                            }
                        }
                    }
                    // The event counts as handled even when wallpaper is turned off, so it never
                    // reaches the superclass.
                    handled = true;
                    break;
                }
                case 3: { // share
                    if (shareEnabled) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        // The path relative to the assets folder is added to the app's content
                        // provider URI. An empty path means the position has no file, so no
                        // chooser is started.
                        String assetPath = getAssetPath(index);
                        if (assetPath != "") {
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev230101.app324934.provider.FileAssetProvider/" + assetPath));
                            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        } else {
                            shareIntent = null;
                        }
                        if (shareIntent != null) {
                            this.startActivity(shareIntent);
                        }
                    }
                    handled = true;
                    break;
                }
                case 2: {
                    handled = true;
                    break;
                }
                default: {
                    handled = super.onContextItemSelected(item);
                    break;
                }
            }
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    private Uri copyAssetToPictures(int index, boolean isWallpaper) {
        String assetPath = getAssetPath(index);
        if (assetPath != "") {
            String outPath = null;
            String fileName = null;
            String extension = null;
            Uri imageUri = Uri.parse(assetPath);
            if (imageUri != null) {
                fileName = imageUri.getLastPathSegment();
                int ix = fileName.lastIndexOf(".");
                // The extension includes the dot and comes after the last one; a name without a
                // dot gets an empty extension.
                extension = ix >= 0 ? fileName.substring(ix) : "";
                if (isWallpaper) {
                    if ((fileName == null) || ("".equals(fileName))) {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    } else {
                        ix = fileName.lastIndexOf(".");
                        extension = ix >= 0 ? fileName.substring(ix) : "";
                        fileName = "wallpaper";
                    }
                } else {

                    if ((fileName == null) || ("".equals(fileName))) {
                        fileName = "image";
                        extension = ".jpg";
                    }
                }

                File outDirectory = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    outDirectory = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Plaid Wallpapers");
                } else {
                    outDirectory = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures" + File.separator + "Plaid Wallpapers");
                }
                // The directory is created on first use. The result of mkdirs is not checked, so a
                // failure shows up later as an IOException in the copy.
                if (!outDirectory.exists()) {
                    outDirectory.mkdirs();
                }

                outPath = outDirectory.getAbsolutePath();
                Uri outputUri = null;
                if (outPath != null) {
                    String uriString = uniqueFileUri(outPath, fileName, extension);
                    if (uriString != null) {
                        outputUri = Uri.parse(uriString);
                    }
                }
                if (outputUri != null) {
                    File outFile = new File(outputUri.getPath());
                    try {
                        AssetManager assetManager = getResources().getAssets();
                        AssetFileDescriptor assetFd = assetManager.openFd(assetPath);
                        // An IOException during the copy is printed, and the computed Uri is still
                        // returned. The scanner broadcast is skipped in that case.
                        copyStream(assetFd, outFile);

                        // Tell the media scanner about the new file so that it is
                        // immediately available to the user.
                        Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri);
                        sendBroadcast(i);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return outputUri;
            }
        }
        return null;
    }

    /**
     * Finds the MediaStore row whose DATA column equals the file's absolute path and returns its
     * content Uri with the row id appended. If there is no row and the file exists, it inserts a
     * row holding only DATA and returns the Uri from insert. If the file is gone, it returns null.
     * The cursor is closed on both branches.
     */
    private static Uri getMediaStoreUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // if the file doesn't exist, insert it into the content resolver database
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null; // data does not exist anymore...
            }
        }
    }

    static private String uniqueFileUri(String dirPath, String fileName, String extension) {

        File outFile = null;
        String fileUri = "";

        String fn = fileName + extension;

        outFile = new File(dirPath, fn);
        Integer ix = 0;
        while (outFile.exists()) {
            ix += 1;
            fn = fileName + ix.toString() + extension;


            outFile = new File(dirPath, fn);

        }

        fileUri = dirPath + File.separator + fn;

        fileUri = "file://" + fileUri;


        return fileUri;

    }

    /**
     * Copies the asset through buffered streams in 8 KB chunks until read returns -1. Any
     * IOException from the copy or from closing is printed and rethrown to the caller.
     */
    static private void copyStream(AssetFileDescriptor assetFd, File outFile) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            byte[] buffer = new byte[8192];
            int length;
            is = new BufferedInputStream(assetFd.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(outFile));
            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }

        } catch (IOException e) {
            // Copy permission denied or other.
            e.printStackTrace();
            throw e;

        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Looks up the file name at the index in the full-size photo array and prefixes the gallery
     * asset folder. An empty entry gives "", which the callers treat as no image. The index must
     * be within the array's bounds. The same adapter position also indexes the adapter's thumbnail
     * array, so the two arrays correspond by position.
     */
    private String getAssetPath(int index) {
        String assetPath = "";
        int photoFilesArrayId = R.array.Gallery32851_photo_files;
        String folder = "Gallery32851/gallery_0/";
        Resources resources = getResources();
        String[] photoFiles = resources.getStringArray(photoFilesArrayId);
        if (!photoFiles[index].isEmpty()) {
            assetPath = folder + photoFiles[index] ;
        }
        return assetPath;
    }

    /**
     * On SDK levels from Gingerbread up, or when WallpaperCompat reports a native setter, the
     * chooser route in applyWallpaper is used. Otherwise the asset stream goes straight to
     * WallpaperManager.
     */
    private void setWallpaper(int index) {
        if (!wallpaperEnabled) {
            return;
        }
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || (WallpaperCompat.hasNativeSetter())) {
            applyWallpaper(index);
        } else {
            // Older devices set the wallpaper directly from the asset.
            String assetPath = getAssetPath(index);
            if (assetPath != "") {
                try {
                    // The flag is raised before setStream so the broadcast that follows produces
                    // the success toast. A failed open or set lowers it again and shows a failure
                    // toast instead.
                    wallpaperPending = true;
                    InputStream instr = getResources().getAssets().open(assetPath);
                    WallpaperManager.getInstance(this).setStream(instr);
                    instr.close();
                    getActivityTitleForAnalytics();
                }
                catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Copies the asset into Pictures, resolves a MediaStore Uri for the copy and offers it through
     * an ACTION_ATTACH_DATA chooser. The chooser carries read and write grants and NEW_TASK. If no
     * activity can take the intent, WallpaperCompat's setter dialog is tried, and then the same
     * direct setStream route as in setWallpaper.
     */
    private void applyWallpaper(int index) {
        if (!wallpaperEnabled) {
            return;
        }
        String assetPath = getAssetPath(index);
        if (assetPath != "") {
            Uri wallpaper = copyAssetToPictures(index, wallpaperEnabled);
            File toFile = new File(wallpaper.getPath());
            Uri uri = getMediaStoreUri(this, toFile);
            if (uri != null) {
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(uri, "image/*");
                intent.putExtra("mimeType", "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivityTitleForAnalytics();

                try {
                    startActivity(chooser);
                } catch (ActivityNotFoundException e) {
                    if (WallpaperCompat.canShowSetterDialog()) {
                        WallpaperCompat.showSetterDialog(this);
                    } else {
                        try {
                            if (assetPath != "") {
                                try {
                                    wallpaperPending = true;
                                    InputStream instr = getResources().getAssets().open(assetPath);
                                    WallpaperManager.getInstance(this).setStream(instr);
                                    instr.close();
                                    getActivityTitleForAnalytics();
                                } catch (IOException e2) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException e2) {
                            // ignored
                        }
                    }
                }

            }
        }

    }

    /**
     * Binds one square thumbnail per entry of the thumbnail file array. The item count is that
     * array's length, and each holder reports its adapter position back through IndexCallback.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {


        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;

            private IndexCallback clickListener;


            /**
             * The current adapter position is used, not the position at bind time, so a moved item
             * still reports where it is now.
             */
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    int position = this.getAdapterPosition();
                    clickListener.onIndexSelected(position);
                }
            }

            public PhotoViewHolder(View itemView, int layoutWidth, IndexCallback cl) {
                super(itemView);

                this.clickListener = cl;
                itemView.setOnClickListener(this);
                // When both wallpaper and share are turned off, no context menu listener is
                // attached and long presses open no menu.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // The thumbnail is forced to a square of the given width, using LinearLayout
                    // parameters for the entry layout.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(layoutWidth, layoutWidth);
                    thumbnail.setLayoutParams(params);
                }
            }

            /**
             * Each item's id carries the adapter position and its group id names the action, which
             * is what onContextItemSelected reads back.
             */
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int position = this.getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

        private final LayoutInflater inflater;
        Resources resources;
        String[] photoFiles;
        /**
         * Thumbnail file names. The full-size copies used for wallpaper and share come from a
         * different array in the activity.
         */
        int photoFilesArrayId = R.array.Gallery32851_photo_index_files;

        private ImageCache imageCache = null;
        private IndexCallback listener;
        private int height;

        public PhotoAdapter(Context context, int width, IndexCallback listener) {
            inflater = LayoutInflater.from(context);
            this.imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoFilesArrayId);
            this.height = width;
            this.listener = listener;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);

            // The height passed to each holder is the width given to the constructor, which is why
            // the cells are square.
            return new PhotoViewHolder(view, height, listener);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


            PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
            if (photoHolder != null) {
                if (photoHolder.thumbnail != null) {
                    String folder = "Gallery32851/gallery_0/";
                    String path = folder + photoFiles[position];
                    ImageLoadTask task = new ImageLoadTask(photoHolder.thumbnail, path);

                    // The tag records which asset path the view is waiting for. On a cache hit the
                    // drawable is set at once and the tag cleared. Otherwise the view keeps its
                    // tag and current image, and the new load task goes to the cache.
                    photoHolder.thumbnail.setTag(path);
                    BitmapDrawable bd = imageCache.get(path, task);
                    if (bd != null) {
                        photoHolder.thumbnail.setImageDrawable(bd);
                        photoHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return photoFiles.length;
        }
    }

    /**
     * An inner class, so it reads and clears the activity's wallpaperPending flag. It runs for
     * every wallpaper-changed broadcast while the activity is alive.
     */
    final class WallpaperReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}

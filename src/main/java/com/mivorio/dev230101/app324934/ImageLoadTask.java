/*
 * Loads one asset image for one ImageView. doInBackground opens and decodes the asset and stores
 * it in the cache passed to execute. onPostExecute then runs on the main thread and sets the image
 * only if the view's tag still equals the path.
 */
package com.mivorio.dev230101.app324934;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset image in the background into the cache that missed it. The image is set on the view only while
 * the view's tag still names the path, so a recycled view never shows an old image.
 */
public class ImageLoadTask extends AsyncTask<ImageCache, Void, BitmapDrawable> {

    private final ImageView imageView;
    private final String path;
    private final Resources resources;

    public ImageLoadTask(ImageView imageView, String path) {
        this.imageView = imageView;
        this.path = path;
        // Read here on the caller's thread, so the background work uses only Resources and never
        // touches the view.
        this.resources = imageView.getResources();
    }

    @Override
    protected BitmapDrawable doInBackground(ImageCache... cache) {
        // The cache arrives as execute's first argument. The stream is closed by
        // try-with-resources, even when decoding throws.
        try (InputStream in = resources.getAssets().open(path)) {
            BitmapDrawable drawable = new BitmapDrawable(resources, BitmapFactory.decodeStream(in));
            // Cached even if the view has since moved on to another path, so the next get for this
            // path is a hit.
            cache[0].put(path, drawable);
            return drawable;
        } catch (IOException e) {
            Log.w("ImageLoadTask", "cannot read " + path, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        // A recycled view has been given a new tag before this runs, so a late result for its old
        // path is not shown.
        if (drawable != null && path.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
        }
    }
}

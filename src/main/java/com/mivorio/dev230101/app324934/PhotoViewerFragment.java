/*
 * Builds one pager page from its arguments: the title and caption text, the photo from the shared
 * image cache, and whether the caption is visible. Everything except the cache travels in the
 * arguments Bundle, so a page the pager recreates rebuilds the same view; the cache is a plain
 * field and is looked up again when it is missing. The photo view is tagged with its asset path
 * before the lookup, so a late background load lands only on the right view.
 */
package com.mivorio.dev230101.app324934;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/** One page of the detail pager: a photo with its title and caption. */
public class PhotoViewerFragment extends Fragment {

    private static final String ARG_ASSET_FILE = "assetFile";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTIONS_VISIBLE = "captionsVisible";

    /**
     * Not saved with the fragment, so after recreation it stays null until onCreateView fills it.
     */
    private ImageCache imageCache;

    public static PhotoViewerFragment newInstance(String assetFile, String title, String caption,
                                                  boolean captionsVisible, ImageCache imageCache) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_FILE, assetFile);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
        // The arguments survive recreation of the fragment; the cache reference set below does
        // not.
        fragment.setArguments(args);
        fragment.imageCache = imageCache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_page, container, false);
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(ARG_CAPTION));

        // A page restored by the pager was not made by newInstance, so it asks for the cache.
        if (imageCache == null) {
            imageCache = ImageCache.getInstance(getActivity());
        }
        String path = args.getString(ARG_ASSET_FILE);
        ImageView photo = view.findViewById(R.id.photo);
        // Tagged before get, so that ImageLoadTask's tag check matches when the decode finishes.
        photo.setTag(path);
        // On a miss this returns null and the task sets the photo later; on a hit the photo is set
        // at once below.
        BitmapDrawable drawable = imageCache.get(path, new ImageLoadTask(photo, path));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
        }
        // A long press opens the screen's context menu (wallpaper, share).
        registerForContextMenu(photo);
        // Read from the arguments, so a choice recorded by setCaptionsVisible still applies when
        // the view is built again.
        showCaptions(view, args.getBoolean(ARG_CAPTIONS_VISIBLE));
        return view;
    }

    /** Shows or hides the caption; recordState keeps the choice when the page is made again. */
    public void setCaptionsVisible(boolean visible, boolean recordState) {
        if (recordState) {
            // Writes into the same arguments Bundle that onCreateView reads. For example, (false,
            // true) hides the caption now and on every rebuild, while (false, false) hides it only
            // until the view is made again.
            getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, visible);
        }
        // Before onCreateView, or after the view is destroyed, there is no view, and only the
        // recorded state takes effect.
        if (getView() != null) {
            showCaptions(getView(), visible);
        }
    }

    private static void showCaptions(View view, boolean visible) {
        // GONE rather than INVISIBLE, so the hidden caption takes up no space.
        view.findViewById(R.id.caption).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}

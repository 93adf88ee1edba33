/*
 * Builds one gallery page from its arguments. Glide loads the photo from the app's assets, the
 * title and caption are set, and the caption's visibility comes from the shared CaptionStore, with
 * the argument as default. setCaptionVisible records the new state in the store first, then
 * updates or fades the live caption view if there is one. Pages without a view pick the state up
 * when they are rebuilt.
 */
package com.mivorio.dev910097.app1056285;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/** One page of a gallery: a photo from the assets, its title and its caption. */
public class PhotoViewerFragment extends Fragment {
    private static final String ARG_PATH = "path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTIONS_VISIBLE = "captionsVisible";

    /**
     * Set by newInstance and null after the fragment manager recreates the fragment, so it is only
     * read through getCaptionStore.
     */
    private CaptionStore captionStore;
    /**
     * Held only while the view exists: null before onCreateView and after onDestroyView.
     */
    private View captionView;

    public static PhotoViewerFragment newInstance(String path, String title, String caption,
                                                  boolean captionsVisible, CaptionStore captionStore) {
        final Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
        final PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        fragment.captionStore = captionStore;
        // Writes the gallery's flag for this path at creation, replacing any earlier state stored
        // for it.
        captionStore.setVisible(path, captionsVisible);
        return fragment;
    }

    private CaptionStore getCaptionStore() {
        // A fragment that the fragment manager restores was not made by newInstance.
        if (captionStore == null)
            captionStore = CaptionStore.getInstance(getActivity());
        return captionStore;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final String path = args.getString(ARG_PATH);
        final View view = inflater.inflate(R.layout.photo_viewer, container, false);

        final ImageView photo = (ImageView) view.findViewById(R.id.photo);
        Glide.with(this).load("file:///android_asset/" + path).into(photo);
        // A long press on the photo opens the activity's context menu for it.
        registerForContextMenu(photo);

        ((TextView) view.findViewById(R.id.photo_title)).setText(args.getString(ARG_TITLE));
        // Kept as a field so setCaptionVisible can reach the caption later.
        captionView = view.findViewById(R.id.photo_caption);
        ((TextView) captionView).setText(args.getString(ARG_CAPTION));
        // The store wins over the argument, so a caption hidden after creation stays hidden when
        // the page is rebuilt.
        final boolean visible = getCaptionStore().isVisible(path, args.getBoolean(ARG_CAPTIONS_VISIBLE));
        captionView.setVisibility(visible ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the reference so a later toggle only records the state and touches no detached
        // view.
        captionView = null;
    }

    /** Shows or hides the caption, fading it when {@code fade} is true. */
    public void setCaptionVisible(final boolean visible, boolean fade) {
        // Recorded before the null check, so a page without a view still shows the right state
        // when it is recreated.
        getCaptionStore().setVisible(getArguments().getString(ARG_PATH), visible);
        if (captionView == null)
            return;
        // Stops a fade that is still running so its end action does not later undo this call.
        captionView.animate().cancel();
        if (!fade) {
            // A cancelled fade can leave the alpha partway, so it is reset.
            captionView.setAlpha(1f);
            captionView.setVisibility(visible ? View.VISIBLE : View.GONE);
            return;
        }
        // The caption stays visible while the fade runs in either direction. Example for hiding:
        // alpha goes from 1 to 0, then the end action sets GONE.
        captionView.setVisibility(View.VISIBLE);
        captionView.setAlpha(visible ? 0f : 1f);
        // A local copy, because onDestroyView may null captionView before the fade ends.
        final View view = captionView;
        captionView.animate().alpha(visible ? 1f : 0f).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }
}

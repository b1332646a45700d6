/*
 * Shows the featured comic in one view. onCreateView inflates a ComicView, gives it the featured
 * menu title and ComicLoader's featured URL, and returns it. onActivityCreated then hands that
 * same view to ComicLoader.loadFeatured and registers it with the activity for context menus.
 */
package be.misavio.rcg.randomcomicbrowser;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows today's featured comic. It is marked as featured, so its context menu has no favorite
 * item and links the featured page.
 */
public class FeaturedFragment extends Fragment {
    private String TAG = "FEATURED FRAGMENT";

    private ComicView mFeaturedComic;

    public static FeaturedFragment newInstance() {
        FeaturedFragment fragment = new FeaturedFragment();

        // Arguments
        Bundle args = new Bundle();
        // The bundle stays empty, since newInstance takes no parameters.
        fragment.setArguments(args);

        return fragment;
    }

    // REQUIRED
    public FeaturedFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root of fragment_featured must be a ComicView, or this cast throws
        // ClassCastException.
        mFeaturedComic = (ComicView) inflater.inflate(R.layout.fragment_featured, container, false);
        mFeaturedComic.setFeaturedComic(getString(R.string.contextmenu_title_featured),
                ComicLoader.getFeaturedComicUrl());
        return mFeaturedComic;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Runs after onCreateView, so mFeaturedComic is already set here.
        ComicLoader.loadFeatured(mFeaturedComic);
        getActivity().registerForContextMenu(mFeaturedComic);
    }
}

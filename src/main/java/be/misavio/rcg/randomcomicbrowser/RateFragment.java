/*
 * Shows one random comic with a button that loads another. On first creation a random comic is
 * loaded; after a recreation, the comic ID stored in the saved state is loaded again.
 * mInteractionAllowed locks the button from each press until ComicLoader reports that the image
 * has loaded, so presses during a load are ignored. Each finished random load posts
 * RandomComicLoadedEvent, which MainActivity turns into an analytics hit. The comic view is
 * registered for the activity's context menu.
 */
package be.misavio.rcg.randomcomicbrowser;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import de.greenrobot.event.EventBus;

public class RateFragment extends Fragment {
    private String TAG = "RATE FRAGMENT";

    private ComicView mRandomComic;
    /**
     * The Bundle key under which the current comic ID survives recreation.
     */
    private String CURRENT_COMIC = "CURRENTCOMIC";

    /**
     * False until the first image finishes loading, and cleared again by every accepted button
     * press.
     */
    private boolean mInteractionAllowed = false;

    public static RateFragment newInstance() {
        RateFragment fragment = new RateFragment();

        // Arguments
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    // REQUIRED
    public RateFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        RelativeLayout result = (RelativeLayout) inflater.inflate(R.layout.fragment_rate, container, false);

        mRandomComic = result.findViewById(R.id.random_comic);

        result.findViewById(R.id.button_new_random).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInteractionAllowed) {
                    // Cleared before the load starts, so a second press before onImageLoaded runs
                    // does nothing.
                    mInteractionAllowed = false;
                    loadRandomComic();
                }
            }
        });

        final int currentOrientation = getResources().getConfiguration().orientation;
        // Only phones in landscape hide the subtitle and pin the content to the top. Tablets, and
        // phones in portrait, show the subtitle and center the content.
        if(getResources().getBoolean(R.bool.isPhone) && currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            result.findViewById(R.id.rate_subtitle).setVisibility(View.GONE);
            ((LinearLayout) result.findViewById(R.id.ratelayout)).setGravity(Gravity.TOP);
        } else {
            result.findViewById(R.id.rate_subtitle).setVisibility(View.VISIBLE);
            ((LinearLayout) result.findViewById(R.id.ratelayout)).setGravity(Gravity.CENTER);
        }

        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle){
        // Only the ID is saved; onActivityCreated reloads the image from it.
        bundle.putString(CURRENT_COMIC, mRandomComic.getComicId());
    }

    @Override
    public void onActivityCreated(Bundle bundle){
        super.onActivityCreated(bundle);

        String savedComic = null;
        if(bundle != null) {
            savedComic = bundle.getString(CURRENT_COMIC);
        }

        // A missing bundle, a missing key or an empty ID all lead to a fresh random comic.
        if(savedComic == null || savedComic.equals("")){
            loadRandomComic();
        } else {
            loadSavedComic(savedComic);
        }

        if(mRandomComic != null) {
            // Registering lets a long press on the comic open MainActivity's context menu.
            getActivity().registerForContextMenu(mRandomComic);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void onEvent(Favorites.FavoritesUpdatedEvent ev) {
        reloadFavoriteIcon();
    }
    public void reloadFavoriteIcon() {
        mRandomComic.updateFavoriteIcon();
    }

    public void loadRandomComic() {
        ComicLoader.getInstance();
        ComicLoader.loadRandom(mRandomComic, new ComicLoader.OnImageLoadedListener() {
            @Override
            public void onImageLoaded(String id) {
                mInteractionAllowed = true;
                // Only random loads post this event, so restoring a saved comic is not counted as
                // a new random load.
                EventBus.getDefault().post(new RandomComicLoadedEvent());
            }
        });
    }

    public void loadSavedComic(String savedComic) {
        ComicLoader.getInstance();
        ComicLoader.loadImage(mRandomComic, new ComicLoader.OnImageLoadedListener() {
            @Override
            public void onImageLoaded(String id) {
                // Restoring a saved comic re-enables the button but posts no event.
                mInteractionAllowed = true;
            }
        }, savedComic);
    }

    public static class RandomComicLoadedEvent {
    }
}

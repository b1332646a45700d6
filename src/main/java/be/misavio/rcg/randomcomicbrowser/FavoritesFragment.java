/*
 * Lists the stored favorites as comic views and keeps that list current. The fragment joins the
 * default EventBus for its whole life, loads once its activity exists, and reloads on each
 * favorites update event. Every load builds a fresh adapter from Favorites, then switches between
 * the list and the empty message by its count.
 */
package be.misavio.rcg.randomcomicbrowser;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import de.greenrobot.event.EventBus;

/**
 * Shows the stored favorites as comics, reloaded on every FavoritesUpdatedEvent. An empty message
 * replaces the list while there are none.
 */
public class FavoritesFragment extends Fragment {
    private String TAG = "FAVORITES FRAGMENT";
    private ListView mFavoritesList;
    private View mEmptyMessage;

    public static FavoritesFragment newInstance() {
        FavoritesFragment fragment = new FavoritesFragment();

        // Arguments
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    // REQUIRED
    public FavoritesFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered from onCreate until onDestroy, so update events reach onEvent while the
        // fragment exists, also while its view is off screen.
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
        FrameLayout result = (FrameLayout) inflater.inflate(R.layout.fragment_favorites, container, false);

        mFavoritesList = result.findViewById(R.id.list_favorites);
        mEmptyMessage = result.findViewById(R.id.no_favorites_message);

        return result;
    }

    @Override
    public void onActivityCreated(Bundle bundle){
        super.onActivityCreated(bundle);
        loadFavorites();
    }

    /**
     * EventBus calls this by its method name for each posted FavoritesUpdatedEvent; it rebuilds
     * the whole list rather than changing the old adapter.
     */
    public void onEvent(Favorites.FavoritesUpdatedEvent ev) {
        loadFavorites();
    }

    public void loadFavorites() {
        ComicViewAdapter adapter = new ComicViewAdapter(ApplicationProvider.getContext(), R.layout.comic_view,
                Favorites.getInstance().loadFavorites(), this);
        adapter.setActivity(getActivity());
        mFavoritesList.setAdapter(adapter);
        // Exactly one of the two views is visible: with zero favorites the list is gone and the
        // message shows, otherwise the reverse.
        boolean empty = adapter.getCount() == 0;
        mFavoritesList.setVisibility(empty ? View.GONE : View.VISIBLE);
        mEmptyMessage.setVisibility(empty ? View.VISIBLE : View.GONE);
    }
}

/*
 * Keeps the set of favorite comic IDs in a private SharedPreferences file, with one boolean key
 * per ID, behind a lazily created singleton. toggle flips an ID's state through addFavorite or
 * removeFavorite, shows a short toast and posts EventBus events. loadFavorites and isFavorite read
 * the same file.
 */
package be.misavio.rcg.randomcomicbrowser;

import android.content.SharedPreferences;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Map;

/**
 * Singleton to manage favorites of comics
 */
public class Favorites {

    private static Favorites mInstance;
    private String TAG = "FAVORITES";
    private SharedPreferences mPreferences;
    /**
     * While this is false the constructor keeps stored favorites; if it is true, every creation of
     * the instance wipes the whole file.
     */
    private boolean mClearFavorites = false;
    private Toast mToast = null;

    protected Favorites() {
        mPreferences = ApplicationProvider.getContext().getSharedPreferences("ComicFavorites", ApplicationProvider.getContext().MODE_PRIVATE);
        if (mClearFavorites) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.clear();
            editor.apply();
        }
    }

    /**
     * Returns the current instance of this object, or creates a new one if it doesn't exist yet
     */
    public static Favorites getInstance() {
        if (mInstance == null) {
            mInstance = new Favorites();
        }
        return mInstance;
    }

    /**
     * Returns an ArrayList of all the favorites (string of IDs)
     */
    public ArrayList<String> loadFavorites() {
        Map<String, ?> allFavorites = mPreferences.getAll();
        ArrayList<String> favs = new ArrayList<>();
        for (Map.Entry<String, ?> entry : allFavorites.entrySet()) {
            // getAll returns every key in the file, so only entries whose value reads as true
            // count; removed IDs are deleted keys and never appear.
            if (entry.getKey() != null && Boolean.parseBoolean(entry.getValue().toString())) {
                favs.add(entry.getKey());
            }
        }
        return favs;
    }

    /**
     * Toggles the favorite-state of an ID
     */
    public boolean toggle(String id) {
        // Returns the ID's new state. A null ID returns false, shows no toast and posts no event.
        boolean result = false;
        if (id != null) {
            if (isFavorite(id)) {
                removeFavorite(id);
                // Cancelling the previous toast makes quick repeated toggles replace the message
                // instead of queuing it.
                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = Toast.makeText(ApplicationProvider.getContext(),
                        ApplicationProvider.getContext().getResources().getString(R.string.toast_favorite_removed), Toast.LENGTH_SHORT);
                mToast.show();
                EventBus.getDefault().post(new FavoriteRemovedEvent());
            } else {
                addFavorite(id);
                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = Toast.makeText(ApplicationProvider.getContext(),
                        ApplicationProvider.getContext().getResources().getString(R.string.toast_favorite_added), Toast.LENGTH_SHORT);
                mToast.show();
                EventBus.getDefault().post(new FavoriteAddedEvent());
            }
            // Posted after the added or removed event on both branches.
            EventBus.getDefault().post(new FavoritesUpdatedEvent());
            // apply updates the in-memory preferences at once, so this read already sees the
            // change.
            result = isFavorite(id);
        }
        return result;
    }

    /**
     * Returns true if the provided ID is a favorite
     */
    public boolean isFavorite(String id) {
        return id != null ? mPreferences.getBoolean(id, false) : false;
    }

    /**
     * Adds an ID to the favorites list
     */
    public void addFavorite(String id) {
        if (id != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean(id, true);
            editor.apply();
        }
    }

    /**
     * Removes an ID from the favorites list
     */
    public void removeFavorite(String id) {
        // Deletes the key rather than storing false, which keeps the file limited to current
        // favorites.
        if (isFavorite(id)) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.remove(id);
            editor.apply();
        }
    }

    /**
     * These marker events carry no fields, so subscribers learn only that a change happened.
     */
    public static class FavoritesUpdatedEvent {}
    public static class FavoriteAddedEvent {}
    public static class FavoriteRemovedEvent {}
}

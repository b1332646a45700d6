package be.misavio.rcg.randomcomicbrowser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.Arrays;

/**
 * Frame that shows a comic image, a favorite icon and a loader. mComicId stays null while an image
 * is loading.
 */
public class ComicView extends FrameLayout {

    private String TAG = "COMICVIEW";

    /**
     * Only setFeaturedComic clears this flag, and nothing sets it back. This view never reads it;
     * isFavoriteEligible exposes it.
     */
    private boolean mFavoriteEligible = true;

    private ImageView mFavorite;
    private ImageView mComic;
    private ProgressBar mLoader;
    private String mComicId;
    private String mComicUrl;
    private String mComicTitle;

    public ComicView(Context context) {
        super(context);
        init(null, 0);
    }

    public ComicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ComicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Inflate the layout
        inflate(getContext(), R.layout.comic_view, this);
        mComic = findViewById(R.id.comic_panel);
        mLoader = findViewById(R.id.progress_loader);
        mFavorite = findViewById(R.id.icon_favorite);
        mFavorite.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavoriteComic();
            }
        });
    }

    /**
     * Toggles the favorite and votes in the DB
     */
    public void toggleFavoriteComic() {
        // The toggle must run first, so isFavorite below reports the new state when choosing "1"
        // or "-1".
        toggleFavorite();
        String[] ids = null;
        String comicId = getComicId();
        if (comicId != null) {
            // Splits before each capital letter. The space put in front keeps a leading piece, which
            // a split at index 0 no longer gives since Java 8, so pieces 1 to 3 are the panel parts.
            // Example: "xAbCdEf" gives [ x, Ab, Cd, Ef] and "AbCdEf" gives [ , Ab, Cd, Ef], so Ab,
            // Cd and Ef are sent.
            String[] split = (" " + comicId).split("(?=\\p{Upper})");
            if (split.length > 3) {
                ids = Arrays.copyOfRange(split, 1, 4);
            }
        }
        if (ids != null) {
            ComicDatabase.getInstance().saveRating(ids, isFavorite() ? "1" : "-1"); // save to database
        }
    }

    /**
     * Toggles removing or adding this comic to this favorites
     */
    public void toggleFavorite() {
        // With a null ID, Favorites.toggle changes nothing, but the icon is still refreshed.
        Favorites.getInstance().toggle(mComicId);
        updateFavoriteIcon();
    }

    /**
     * Updates the favorite icon with the right state for this comic
     */
    public void updateFavoriteIcon() {
        setIsFavorite(isFavorite());
    }

    /**
     * Sets the icon state according to the passed boolean
     */
    public void setIsFavorite(boolean isFavorite) {
        // A full-opacity icon marks a favorite; a faded one (0.3) marks anything else.
        mFavorite.setAlpha(isFavorite ? 1.0f : 0.3f);
    }

    /**
     * Returns whether or not this object is marked as favorite in the stored favorites
     */
    public boolean isFavorite() {
        boolean result = false;
        // A null or empty ID is never a favorite, and preferences are not read for it.
        if (mComicId != null && !mComicId.equals("")) {
            result = Favorites.getInstance().isFavorite(mComicId);
        }
        return result;
    }

    public void setComicId(String id) {
        // Every ID change refreshes the icon, so clearing the ID to null dims it.
        mComicId = id;
        updateFavoriteIcon();
    }

    public String getComicId() {
        return mComicId;
    }
    public void setFeaturedComic(String title, String url) {
        mFavoriteEligible = false;
        mComicUrl = url;
        mComicTitle = title;
    }

    /**
     * Shows the loading bar instead of the comic view
     */
    public void showLoader() {
        setLoaderVisible(true);
    }

    /**
     * Hides the loading bar, showing the comic view
     */
    public void hideLoader() {
        setLoaderVisible(false);
    }

    /**
     * Toggles loader view vs real data view
     */
    private void setLoaderVisible(boolean visible) {
        // The favorite icon is hidden together with the image while loading.
        mFavorite.setVisibility(visible ? View.GONE : View.VISIBLE);
        mComic.setVisibility(visible ? View.GONE : View.VISIBLE);
        mLoader.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the image view within this comic
     */
    public ImageView getImageView() {
        return mComic;
    }

    /**
     * Returns true if this comic is eligible for favoriteing, false if this is not
     * possible for this comic
     */
    public boolean isFavoriteEligible() {
        return mFavoriteEligible;
    }

    public String getComicUrl() {
        return mComicUrl;
    }

    public String getComicTitle() {
        return mComicTitle;
    }
}

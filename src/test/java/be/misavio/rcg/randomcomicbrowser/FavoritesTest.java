/*
 * Drives the favorite star and the favorite toggle on the random comic of a running MainActivity,
 * and checks each effect: the Favorites store, the toast, the star's alpha, the tracker hit, the
 * Favorites page, and the vote as seen in the Rank page's weekly list. Votes are counted by the
 * entries logged under the DATABASE tag, one per answered vote.
 */
package be.misavio.rcg.randomcomicbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    private ActivityController<MainActivity> mController;
    private ComicView mComic;
    private String mId;

    @Before
    public void setUp() throws Exception {
        TestSupport.startStandIn();
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mComic = mController.get().findViewById(R.id.random_comic);
        // Each test begins from a loaded random comic, whose ID mId keeps for the assertions.
        TestSupport.waitFor(() -> mComic.getComicId() != null);
        mId = mComic.getComicId();
    }

    @After
    public void tearDown() {
        mController.destroy();
    }

    /**
     * The IDs of the comics that a list shows; none while its empty message stands in its place.
     */
    private List<String> shownIds(int listId) throws Exception {
        ListView list = mController.get().findViewById(listId);
        List<ComicView> comics = new ArrayList<>();
        // The visibility check ends the loop at once when the empty message has replaced the list,
        // which gives an empty result.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a new ComicView, which loads its comic
            // after this call; the wait below holds until every one has its ID.
            comics.add((ComicView) list.getAdapter().getView(i, null, list));
        }
        TestSupport.waitFor(() -> comics.stream().allMatch(comic -> comic.getComicId() != null));
        return comics.stream().map(ComicView::getComicId).collect(Collectors.toList());
    }

    /**
     * Waits for the given number of vote answers, then resumes the activity so that the Rank page
     * reloads, until its weekly list holds the comic or not as asked.
     */
    private void waitForWeekly(int votes, String id, boolean holdsComic) throws Exception {
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag("DATABASE").size() == votes);
        // Pausing and resuming makes the Rank page fetch its lists again, since it reloads on
        // resume.
        mController.pause().resume();
        TestSupport.waitFor(() -> shownIds(R.id.list_ranking).contains(id) == holdsComic);
    }

    @Test
    public void starStoresTheFavoriteAndVotesForIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        View star = mComic.findViewById(R.id.icon_favorite);

        star.performClick();
        assertTrue(Favorites.getInstance().isFavorite(mId));
        assertEquals(context.getString(R.string.toast_favorite_added), ShadowToast.getTextOfLatestToast());
        // 1.0 is the star's alpha for a favorite, and 0.3, checked below, is its alpha for a comic
        // that is not one.
        assertEquals(1.0f, star.getAlpha(), 0);
        assertEquals(1, TestSupport.hits("ADD_FAVORITE"));
        waitForWeekly(1, mId, true);

        star.performClick();
        assertFalse(Favorites.getInstance().isFavorite(mId));
        assertEquals(context.getString(R.string.toast_favorite_removed), ShadowToast.getTextOfLatestToast());
        assertEquals(0.3f, star.getAlpha(), 0);
        assertEquals(1, TestSupport.hits("REMOVE_FAVORITE"));
        // The second vote is the removal; after it the weekly list must no longer hold the comic.
        waitForWeekly(2, mId, false);
    }

    @Test
    public void favoritesPageFollowsTheFavorites() throws Exception {
        View star = mComic.findViewById(R.id.icon_favorite);
        View emptyMessage = mController.get().findViewById(R.id.no_favorites_message);
        assertEquals(View.VISIBLE, emptyMessage.getVisibility());

        star.performClick();
        assertEquals(List.of(mId), shownIds(R.id.list_favorites));
        assertEquals(View.GONE, emptyMessage.getVisibility());

        star.performClick();
        assertEquals(List.of(), shownIds(R.id.list_favorites));
        assertEquals(View.VISIBLE, emptyMessage.getVisibility());
        // Both toggles sent a vote; the test ends only after both answers are logged.
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag("DATABASE").size() == 2);
    }

    @Test
    public void voteTakesThePanelPartsAfterALeadingPiece() throws Exception {
        mComic.setComicId("xAlarmEggIce");
        mComic.toggleFavoriteComic();
        // The ID "xAlarmEggIce" ranks as "AlarmEggIce": the vote leaves out the leading "x" and
        // keeps the panel parts.
        waitForWeekly(1, "AlarmEggIce", true);
        mComic.toggleFavoriteComic();
        waitForWeekly(2, "AlarmEggIce", false);
    }
}
